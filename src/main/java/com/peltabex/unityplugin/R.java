package com.peltabex.unityplugin;

public final class R {
    private R() {}

        public static final class raw {
        public static final int uxm_schema = 2131427331;
        private raw() {}
    }

}
