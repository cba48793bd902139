package com.peltabex.android.unitybinding;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[]{attr.fontProviderAuthority, attr.fontProviderCerts, attr.fontProviderFetchStrategy, attr.fontProviderFetchTimeout, attr.fontProviderPackage, attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{attr.font, attr.fontStyle, attr.fontWeight};

        private styleable() {
        }
    }

    public static final class style {
        public static final int InAppBrowserTheme = 2131558406;
        public static final int TextAppearance_Compat_Notification = 2131558407;
        public static final int TextAppearance_Compat_Notification_Info = 2131558408;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558409;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558410;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558411;
        public static final int TextAppearance_Compat_Notification_Media = 2131558412;
        public static final int TextAppearance_Compat_Notification_Time = 2131558413;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558414;
        public static final int TextAppearance_Compat_Notification_Title = 2131558415;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558416;
        public static final int Theme_DeviceDefault_Light_Dialog_NoActionBar_PeltabexDialog = 2131558417;
        public static final int Widget_Compat_NotificationActionContainer = 2131558420;
        public static final int Widget_Compat_NotificationActionText = 2131558421;
        public static final int com_peltabex_android_BillboardActivityTheme = 2131558422;
        public static final int com_peltabex_android_BillboardFragmentFullscreenDefault = 2131558423;
        public static final int com_peltabex_android_BillboardFragmentFullscreenHide = 2131558424;
        public static final int com_peltabex_android_BillboardFragmentFullscreenUnder = 2131558425;
        public static final int com_peltabex_mediation_Theme_Translucent = 2131558426;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492870;
        public static final int common_google_play_services_unknown_issue = 2131492871;
        public static final int status_bar_notification_info_overflow = 2131492959;
        public static final int title_activity_in_app_browser = 2131492960;
        public static final int peltabex_sdk_build = 2131492961;
        public static final int peltabex_sdk_version = 2131492962;

        private string() {
        }
    }

    public static final class raw {
        public static final int configurator_config = 2131427328;
        public static final int dispatcher_config = 2131427329;
        public static final int test123 = 2131427330;
        public static final int uxm_schema = 2131427331;

        private raw() {
        }
    }

    public static final class layout {
        public static final int activity_in_app_browser = 2131230721;
        public static final int notification_action = 2131230728;
        public static final int notification_action_tombstone = 2131230729;
        public static final int notification_media_action = 2131230730;
        public static final int notification_media_cancel_action = 2131230731;
        public static final int notification_template_big_media = 2131230732;
        public static final int notification_template_big_media_custom = 2131230733;
        public static final int notification_template_big_media_narrow = 2131230734;
        public static final int notification_template_big_media_narrow_custom = 2131230735;
        public static final int notification_template_custom_big = 2131230736;
        public static final int notification_template_icon_group = 2131230737;
        public static final int notification_template_lines_media = 2131230738;
        public static final int notification_template_media = 2131230739;
        public static final int notification_template_media_custom = 2131230740;
        public static final int notification_template_part_chronometer = 2131230741;
        public static final int notification_template_part_time = 2131230742;
        public static final int peltabex_activity_billboard_management = 2131230743;
        public static final int peltabex_fragment_billboard = 2131230744;
        public static final int peltabex_marketing_content_view = 2131230745;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int google_play_services_version = 2131165185;
        public static final int status_bar_notification_info_maxnum = 2131165186;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131099651;
        public static final int action_container = 2131099652;
        public static final int action_divider = 2131099653;
        public static final int action_image = 2131099654;
        public static final int action_text = 2131099656;
        public static final int actions = 2131099657;
        public static final int async = 2131099658;
        public static final int back_button = 2131099659;
        public static final int blocking = 2131099660;
        public static final int cancel_action = 2131099667;
        public static final int chronometer = 2131099668;
        public static final int end_padder = 2131099669;
        public static final int forever = 2131099670;
        public static final int forward_button = 2131099671;
        public static final int icon = 2131099672;
        public static final int icon_group = 2131099673;
        public static final int info = 2131099674;
        public static final int italic = 2131099680;
        public static final int line1 = 2131099688;
        public static final int line3 = 2131099689;
        public static final int media_actions = 2131099692;
        public static final int normal = 2131099693;
        public static final int notification_background = 2131099694;
        public static final int notification_main_column = 2131099695;
        public static final int notification_main_column_container = 2131099696;
        public static final int refressh_button = 2131099697;
        public static final int right_icon = 2131099698;
        public static final int right_side = 2131099699;
        public static final int status_bar_latest_event_content = 2131099700;
        public static final int text = 2131099701;
        public static final int text2 = 2131099702;
        public static final int time = 2131099704;
        public static final int title = 2131099705;
        public static final int peltabex_marketing_content_view_close_button = 2131099706;
        public static final int peltabex_marketing_content_view_web_view = 2131099707;
        public static final int webview = 2131099710;
        public static final int webview_controls = 2131099711;

        private id() {
        }
    }

    public static final class drawable {
        public static final int close_button_normal = 2131034112;
        public static final int close_button_pressed = 2131034113;
        public static final int close_button_red = 2131034114;
        public static final int ic_arrow_back_white_24dp = 2131034117;
        public static final int ic_arrow_forward_white_24dp = 2131034118;
        public static final int ic_close_white_24dp = 2131034119;
        public static final int ic_open_in_browser_white_24dp = 2131034121;
        public static final int ic_refresh_white_24dp = 2131034122;
        public static final int ic_share_white_24dp = 2131034123;
        public static final int notification_action_background = 2131034124;
        public static final int notification_bg = 2131034125;
        public static final int notification_bg_low = 2131034126;
        public static final int notification_bg_low_normal = 2131034127;
        public static final int notification_bg_low_pressed = 2131034128;
        public static final int notification_bg_normal = 2131034129;
        public static final int notification_bg_normal_pressed = 2131034130;
        public static final int notification_icon_background = 2131034131;
        public static final int notification_template_icon_bg = 2131034132;
        public static final int notification_template_icon_low_bg = 2131034133;
        public static final int notification_tile_bg = 2131034134;
        public static final int notify_panel_notification_icon_bg = 2131034135;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968578;
        public static final int compat_button_inset_vertical_material = 2130968579;
        public static final int compat_button_padding_horizontal_material = 2130968580;
        public static final int compat_button_padding_vertical_material = 2130968581;
        public static final int compat_control_corner_material = 2130968582;
        public static final int fab_margin = 2130968583;
        public static final int notification_action_icon_size = 2130968584;
        public static final int notification_action_text_size = 2130968585;
        public static final int notification_big_circle_margin = 2130968586;
        public static final int notification_content_margin_start = 2130968587;
        public static final int notification_large_icon_height = 2130968588;
        public static final int notification_large_icon_width = 2130968589;
        public static final int notification_main_column_padding_top = 2130968590;
        public static final int notification_media_narrow_margin = 2130968591;
        public static final int notification_right_icon_size = 2130968592;
        public static final int notification_right_side_padding_top = 2130968593;
        public static final int notification_small_icon_background_padding = 2130968594;
        public static final int notification_small_icon_size_as_large = 2130968595;
        public static final int notification_subtext_size = 2130968596;
        public static final int notification_top_pad = 2130968597;
        public static final int notification_top_pad_large_text = 2130968598;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903050;
        public static final int notification_icon_bg_color = 2130903051;
        public static final int notification_material_background_media_default_color = 2130903052;
        public static final int primary_text_default_material_dark = 2130903053;
        public static final int ripple_material_light = 2130903054;
        public static final int secondary_text_default_material_dark = 2130903055;
        public static final int secondary_text_default_material_light = 2130903056;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130771968;
        public static final int fontProviderAuthority = 2130771969;
        public static final int fontProviderCerts = 2130771970;
        public static final int fontProviderFetchStrategy = 2130771971;
        public static final int fontProviderFetchTimeout = 2130771972;
        public static final int fontProviderPackage = 2130771973;
        public static final int fontProviderQuery = 2130771974;
        public static final int fontStyle = 2130771975;
        public static final int fontWeight = 2130771976;

        private attr() {
        }
    }
}
