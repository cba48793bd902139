package com.peltabex.mediation.fusesdk;

public final class R {
    private R() {}

        public static final class string {
        public static final int app_name = 2131492870;
        public static final int common_google_play_services_unknown_issue = 2131492871;
        public static final int title_activity_in_app_browser = 2131492960;
        private string() {}
    }

        public static final class layout {
        public static final int activity_in_app_browser = 2131230721;
        private layout() {}
    }

        public static final class integer {
        public static final int google_play_services_version = 2131165185;
        private integer() {}
    }

        public static final class id {
        public static final int back_button = 2131099659;
        public static final int forward_button = 2131099671;
        public static final int normal = 2131099693;
        public static final int refressh_button = 2131099697;
        public static final int text = 2131099701;
        public static final int text2 = 2131099702;
        public static final int webview = 2131099710;
        public static final int webview_controls = 2131099711;
        private id() {}
    }

        public static final class drawable {
        public static final int ic_arrow_back_white_24dp = 2131034117;
        public static final int ic_arrow_forward_white_24dp = 2131034118;
        public static final int ic_close_white_24dp = 2131034119;
        public static final int ic_open_in_browser_white_24dp = 2131034121;
        public static final int ic_refresh_white_24dp = 2131034122;
        public static final int ic_share_white_24dp = 2131034123;
        private drawable() {}
    }

        public static final class dimen {
        public static final int fab_margin = 2130968583;
        private dimen() {}
    }

        public static final class style {
        public static final int InAppBrowserTheme = 2131558406;
        public static final int com_peltabex_mediation_Theme_Translucent = 2131558426;
        private style() {}
    }

}
