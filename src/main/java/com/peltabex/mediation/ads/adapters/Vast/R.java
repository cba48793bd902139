package com.peltabex.mediation.ads.adapters.Vast;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int InAppBrowserTheme = 0x7f0d0006;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0c0006;
        public static final int title_activity_in_app_browser = 0x7f0c0060;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_in_app_browser = 0x7f080001;

        private layout() {
        }
    }

    public static final class id {
        public static final int back_button = 0x7f06000b;
        public static final int forward_button = 0x7f060017;
        public static final int refressh_button = 0x7f060031;
        public static final int webview = 0x7f06003e;
        public static final int webview_controls = 0x7f06003f;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_arrow_back_white_24dp = 0x7f050005;
        public static final int ic_arrow_forward_white_24dp = 0x7f050006;
        public static final int ic_close_white_24dp = 0x7f050007;
        public static final int ic_open_in_browser_white_24dp = 0x7f050009;
        public static final int ic_refresh_white_24dp = 0x7f05000a;
        public static final int ic_share_white_24dp = 0x7f05000b;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 0x7f040007;

        private dimen() {
        }
    }
}
