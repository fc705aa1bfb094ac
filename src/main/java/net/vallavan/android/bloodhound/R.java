package net.vallavan.android.bloodhound;

public final class R {
    public R() {
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = new int[]{2130772003, 2130772004, 2130772005};
        public static final int[] LoadingImageView = new int[]{2130772270, 2130772271, 2130772272};
        public static final int[] SignInButton = new int[]{2130772374, 2130772375, 2130772376};

        public styleable() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131427692;

        public style() {
        }
    }

    public static final class string {
        public static final int accept = 2131296275;
        public static final int common_google_play_services_enable_button = 2131296276;
        public static final int common_google_play_services_enable_text = 2131296277;
        public static final int common_google_play_services_enable_title = 2131296278;
        public static final int common_google_play_services_install_button = 2131296279;
        public static final int common_google_play_services_install_title = 2131296281;
        public static final int common_google_play_services_notification_ticker = 2131296282;
        public static final int common_google_play_services_unknown_issue = 2131296283;
        public static final int common_google_play_services_unsupported_text = 2131296284;
        public static final int common_google_play_services_update_button = 2131296285;
        public static final int common_google_play_services_update_text = 2131296286;
        public static final int common_google_play_services_update_title = 2131296287;
        public static final int common_google_play_services_updating_text = 2131296288;
        public static final int common_google_play_services_wear_update_text = 2131296289;
        public static final int common_open_on_phone = 2131296290;
        public static final int common_signin_button_text = 2131296291;
        public static final int common_signin_button_text_long = 2131296292;
        public static final int create_calendar_message = 2131296293;
        public static final int create_calendar_title = 2131296294;
        public static final int decline = 2131296299;
        public static final int store_picture_message = 2131296306;
        public static final int store_picture_title = 2131296307;

        public string() {
        }
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165184;

        public raw() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558410;

        public integer() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131755155;
        public static final int adjust_width = 2131755156;
        public static final int auto = 2131755072;
        public static final int dark = 2131755170;
        public static final int icon_only = 2131755167;
        public static final int light = 2131755171;
        public static final int none = 2131755055;
        public static final int standard = 2131755168;
        public static final int wide = 2131755169;

        public id() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837608;
        public static final int common_google_signin_btn_icon_dark = 2130837609;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837610;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837611;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837612;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837613;
        public static final int common_google_signin_btn_icon_light = 2130837614;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837615;
        public static final int common_google_signin_btn_icon_light_focused = 2130837616;
        public static final int common_google_signin_btn_icon_light_normal = 2130837617;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837618;
        public static final int common_google_signin_btn_text_dark = 2130837619;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837620;
        public static final int common_google_signin_btn_text_dark_focused = 2130837621;
        public static final int common_google_signin_btn_text_dark_normal = 2130837622;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837623;
        public static final int common_google_signin_btn_text_light = 2130837624;
        public static final int common_google_signin_btn_text_light_disabled = 2130837625;
        public static final int common_google_signin_btn_text_light_focused = 2130837626;
        public static final int common_google_signin_btn_text_light_normal = 2130837627;
        public static final int common_google_signin_btn_text_light_pressed = 2130837628;

        public drawable() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624532;
        public static final int common_google_signin_btn_text_dark_default = 2131623985;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623986;
        public static final int common_google_signin_btn_text_dark_focused = 2131623987;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623988;
        public static final int common_google_signin_btn_text_light = 2131624533;
        public static final int common_google_signin_btn_text_light_default = 2131623989;
        public static final int common_google_signin_btn_text_light_disabled = 2131623990;
        public static final int common_google_signin_btn_text_light_focused = 2131623991;
        public static final int common_google_signin_btn_text_light_pressed = 2131623992;

        public color() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130772003;
        public static final int adSizes = 2130772004;
        public static final int adUnitId = 2130772005;
        public static final int buttonSize = 2130772374;
        public static final int circleCrop = 2130772272;
        public static final int colorScheme = 2130772375;
        public static final int imageAspectRatio = 2130772271;
        public static final int imageAspectRatioAdjust = 2130772270;
        public static final int scopeUris = 2130772376;

        public attr() {
        }
    }
}
