package com.obterio.module.navigationdrawer;

public final class R {
    public static final class styleable {
        public static final int[] ProgressPieView = { 16842901, 16842904, 16843087, 2130772180, 2130772181, 2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188, 2130772189, 2130772190, 2130772191, 2130772192, 2130772193 };
        public static final int ProgressPieView_android_text = 2;
        public static final int ProgressPieView_android_textColor = 1;
        public static final int ProgressPieView_android_textSize = 0;
        public static final int ProgressPieView_ppvBackgroundColor = 9;
        public static final int ProgressPieView_ppvCounterclockwise = 7;
        public static final int ProgressPieView_ppvImage = 15;
        public static final int ProgressPieView_ppvInverted = 6;
        public static final int ProgressPieView_ppvMax = 4;
        public static final int ProgressPieView_ppvProgress = 3;
        public static final int ProgressPieView_ppvProgressColor = 10;
        public static final int ProgressPieView_ppvProgressFillType = 16;
        public static final int ProgressPieView_ppvShowStroke = 12;
        public static final int ProgressPieView_ppvShowText = 13;
        public static final int ProgressPieView_ppvStartAngle = 5;
        public static final int ProgressPieView_ppvStrokeColor = 11;
        public static final int ProgressPieView_ppvStrokeWidth = 8;
        public static final int ProgressPieView_ppvTypeface = 14;
    }
    public static final class attr {
        public static final int ppvBackgroundColor = 2130772186;
        public static final int ppvCounterclockwise = 2130772184;
        public static final int ppvImage = 2130772192;
        public static final int ppvInverted = 2130772183;
        public static final int ppvMax = 2130772181;
        public static final int ppvProgress = 2130772180;
        public static final int ppvProgressColor = 2130772187;
        public static final int ppvProgressFillType = 2130772193;
        public static final int ppvShowStroke = 2130772189;
        public static final int ppvShowText = 2130772190;
        public static final int ppvStartAngle = 2130772182;
        public static final int ppvStrokeColor = 2130772188;
        public static final int ppvStrokeWidth = 2130772185;
        public static final int ppvTypeface = 2130772191;
    }
    public static final class bool {
        public static final int has_native_actionbar = 2131427356;
    }
    public static final class color {
        public static final int alert_arrow_color = 2131492870;
        public static final int alert_stroke_color = 2131492873;
        public static final int bg_custom_navbar_color = 2131492878;
        public static final int color_clear_text = 2131492892;
        public static final int color_dark_grey_transparent = 2131492893;
        public static final int color_grey_dark = 2131492894;
        public static final int color_grey_light = 2131492895;
        public static final int color_grey_transparent = 2131492896;
        public static final int color_grey_ultra_light = 2131492897;
        public static final int custom_navbar_button_alert_color = 2131492929;
        public static final int custom_navbar_button_back_color = 2131492930;
        public static final int custom_navbar_button_help_color = 2131492931;
        public static final int custom_navbar_button_menu_color = 2131492932;
        public static final int drawer_layout_right_footer = 2131492947;
        public static final int ihmdata_common_background_backgroundcolor = 2131492960;
        public static final int ihmdata_store1_download_background_color = 2131492988;
        public static final int ihmdata_store1_download_color = 2131492989;
        public static final int ihmdata_store1_download_progress_color = 2131492990;
        public static final int ihmdata_store1_download_progress_text_color = 2131492991;
        public static final int ihmdata_store1_update_color = 2131492998;
        public static final int ihmdata_store1_update_failure_text_color = 2131492999;
        public static final int ihmdata_store1_update_success_text_color = 2131493000;
        public static final int linavigation_header_color = 2131493006;
        public static final int navigation_update_drawer_bgcolor = 2131493030;
    }
    public static final class dimen {
        public static final int drawer_left_title_textsize = 2131296380;
        public static final int navigation_header_button_padding = 2131296417;
        public static final int navigation_header_button_size = 2131296418;
        public static final int navigation_header_button_textsize = 2131296419;
        public static final int navigation_header_height = 2131296420;
        public static final int navigation_menu_item_description = 2131296421;
        public static final int navigation_menu_item_title = 2131296422;
        public static final int navigation_update_drawer_height = 2131296423;
    }
    public static final class drawable {
        public static final int bg_alert_bubble = 2130837597;
        public static final int bg_custom_navbar = 2130837601;
        public static final int clear = 2130837626;
        public static final int drawer_shadow = 2130837695;
        public static final int ic_alert_custom = 2130837711;
        public static final int ic_alert_custom_disabled = 2130837712;
        public static final int ic_alert_custom_on = 2130837713;
        public static final int ic_back = 2130837714;
        public static final int ic_back_custom = 2130837715;
        public static final int ic_back_custom_on = 2130837716;
        public static final int ic_back_on = 2130837717;
        public static final int ic_drawer = 2130837718;
        public static final int ic_drawer_custom = 2130837719;
        public static final int ic_drawer_custom_on = 2130837720;
        public static final int ic_drawer_on = 2130837721;
        public static final int ic_help_custom = 2130837729;
        public static final int ic_help_custom_on = 2130837730;
        public static final int ic_main_logo = 2130837734;
        public static final int ihmdata_store1_cancel_src = 2130837786;
        public static final int ihmdata_store1_download_src = 2130837787;
        public static final int ihmdata_store1_failure_src = 2130837788;
        public static final int ihmdata_store1_success_src = 2130837790;
        /**  Icon for missing images. 
         */
        public static final int missing = 2130837811;
        public static final int navigation_drawer_share = 2130837832;
        public static final int navigation_ic_alert_custom = 2130837833;
        public static final int navigation_ic_back = 2130837834;
        public static final int navigation_ic_back_custom = 2130837835;
        public static final int navigation_ic_drawer = 2130837836;
        public static final int navigation_ic_drawer_custom = 2130837837;
        public static final int navigation_ic_help_custom = 2130837838;
        public static final int share = 2130837848;
        public static final int share_on = 2130837849;
    }
    public static final class id {
        public static final int alert_container = 2131558913;
        public static final int cancel_download = 2131558815;
        public static final int cancel_update = 2131558904;
        public static final int center = 2131558459;
        public static final int custom_actionbar = 2131558891;
        public static final int custom_actionbar_alert_arrow = 2131558900;
        public static final int custom_actionbar_alert_button = 2131558897;
        public static final int custom_actionbar_alert_button_bubble = 2131558899;
        public static final int custom_actionbar_alert_button_image = 2131558898;
        public static final int custom_actionbar_back_button = 2131558894;
        public static final int custom_actionbar_help_button = 2131558895;
        public static final int custom_actionbar_help_button_image = 2131558896;
        public static final int custom_actionbar_logo = 2131558892;
        public static final int custom_actionbar_menu_button = 2131558893;
        public static final int description = 2131558775;
        public static final int dialog_drawer = 2131558901;
        public static final int download_label = 2131558906;
        public static final int download_progress = 2131558908;
        public static final int drawer_layout = 2131558889;
        public static final int drawer_layout_left_back_icon = 2131558916;
        public static final int drawer_layout_left_button_header = 2131558915;
        public static final int drawer_layout_left_content = 2131558914;
        public static final int drawer_layout_left_listview = 2131558919;
        public static final int drawer_layout_left_title_header = 2131558917;
        public static final int drawer_layout_left_title_header_separator = 2131558918;
        public static final int drawer_layout_replace = 2131558912;
        public static final int drawer_layout_right_clear = 2131558922;
        public static final int drawer_layout_right_content = 2131558920;
        /**  id des widgets du header right 
         */
        public static final int drawer_layout_right_header_image = 2131558921;
        public static final int drawer_layout_right_listview = 2131558923;
        public static final int failure_icon = 2131558818;
        public static final int icon = 2131558492;
        public static final int radial = 2131558460;
        public static final int root_view = 2131558890;
        public static final int share_layout = 2131558924;
        public static final int success_icon = 2131558910;
        public static final int title = 2131558493;
        public static final int update_download_container = 2131558903;
        public static final int update_download_failure_container = 2131558911;
        public static final int update_download_progress_container = 2131558907;
        public static final int update_download_success_container = 2131558909;
        public static final int update_drawer = 2131558902;
        public static final int update_message = 2131558905;
    }
    public static final class layout {
        public static final int navigation_drawer_layout = 2130903177;
        public static final int navigation_drawer_left_list_item = 2130903178;
        public static final int navigation_drawer_right_list_item = 2130903179;
    }
    public static final class string {
        public static final int content_description = 2131165403;
        public static final int drawer_left_title = 2131165536;
        public static final int ihmdata_store1_download_content = 2131165539;
        public static final int ihmdata_store1_download_failure_text_content = 2131165540;
        public static final int ihmdata_store1_download_progress_text_content = 2131165541;
        public static final int ihmdata_store1_update_content = 2131165542;
        public static final int ihmdata_store1_update_failure_text_content = 2131165543;
        public static final int ihmdata_store1_update_success_text_content = 2131165544;
        public static final int left_navigation_drawer_close = 2131165559;
        public static final int left_navigation_drawer_open = 2131165560;
        public static final int navigation_alert = 2131165450;
        public static final int navigation_back = 2131165451;
        public static final int navigation_help = 2131165452;
        public static final int navigation_menu = 2131165453;
        public static final int right_navigation_clear_list = 2131165575;
        public static final int right_navigation_drawer_close = 2131165576;
        public static final int right_navigation_drawer_open = 2131165577;
    }
}
