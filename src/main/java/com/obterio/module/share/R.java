package com.obterio.module.share;

public final class R {
    public static final class attr {
        public static final int com_facebook_auxiliary_view_position = 0x7f01012b;
        public static final int com_facebook_confirm_logout = 0x7f01012d;
        public static final int com_facebook_foreground_color = 0x7f010127;
        public static final int com_facebook_horizontal_alignment = 0x7f01012c;
        public static final int com_facebook_is_cropped = 0x7f010132;
        public static final int com_facebook_login_text = 0x7f01012e;
        public static final int com_facebook_logout_text = 0x7f01012f;
        public static final int com_facebook_object_id = 0x7f010128;
        public static final int com_facebook_object_type = 0x7f010129;
        public static final int com_facebook_preset_size = 0x7f010131;
        public static final int com_facebook_style = 0x7f01012a;
        public static final int com_facebook_tooltip_mode = 0x7f010130;
    }

    public static final class color {
        public static final int com_facebook_blue = 0x7f0c0022;
        public static final int com_facebook_button_background_color = 0x7f0c0023;
        public static final int com_facebook_button_background_color_disabled = 0x7f0c0024;
        public static final int com_facebook_button_background_color_pressed = 0x7f0c0025;
        public static final int com_facebook_button_like_background_color_selected = 0x7f0c0026;
        public static final int com_facebook_button_login_silver_background_color = 0x7f0c0027;
        public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0c0028;
        public static final int com_facebook_button_send_background_color = 0x7f0c0029;
        public static final int com_facebook_button_send_background_color_pressed = 0x7f0c002a;
        public static final int com_facebook_likeboxcountview_border_color = 0x7f0c002b;
        public static final int com_facebook_likeboxcountview_text_color = 0x7f0c002c;
        public static final int com_facebook_likeview_text_color = 0x7f0c002d;
        public static final int com_facebook_share_button_text_color = 0x7f0c002e;
    }

    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 0x7f090055;
        public static final int com_facebook_likeboxcountview_border_width = 0x7f090056;
        public static final int com_facebook_likeboxcountview_caret_height = 0x7f090057;
        public static final int com_facebook_likeboxcountview_caret_width = 0x7f090058;
        public static final int com_facebook_likeboxcountview_text_padding = 0x7f090059;
        public static final int com_facebook_likeboxcountview_text_size = 0x7f09005a;
        public static final int com_facebook_likeview_edge_padding = 0x7f09005b;
        public static final int com_facebook_likeview_internal_padding = 0x7f09005c;
        public static final int com_facebook_likeview_text_size = 0x7f09005d;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f09005e;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f09005f;
        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f090060;
        public static final int com_facebook_share_button_compound_drawable_padding = 0x7f090061;
        public static final int com_facebook_share_button_padding_bottom = 0x7f090062;
        public static final int com_facebook_share_button_padding_left = 0x7f090063;
        public static final int com_facebook_share_button_padding_right = 0x7f090064;
        public static final int com_facebook_share_button_padding_top = 0x7f090065;
        public static final int com_facebook_share_button_text_size = 0x7f090066;
        public static final int com_facebook_tooltip_horizontal_padding = 0x7f090067;
    }

    public static final class drawable {
        public static final int com_facebook_button_background = 0x7f02007b;
        public static final int com_facebook_button_icon = 0x7f02007c;
        public static final int com_facebook_button_like_background = 0x7f02007d;
        public static final int com_facebook_button_like_icon_selected = 0x7f02007e;
        public static final int com_facebook_button_login_silver_background = 0x7f02007f;
        public static final int com_facebook_button_send_background = 0x7f020080;
        public static final int com_facebook_button_send_icon = 0x7f020081;
        public static final int com_facebook_close = 0x7f020082;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f020083;
        public static final int com_facebook_profile_picture_blank_square = 0x7f020084;
        public static final int com_facebook_tooltip_black_background = 0x7f020085;
        public static final int com_facebook_tooltip_black_bottomnub = 0x7f020086;
        public static final int com_facebook_tooltip_black_topnub = 0x7f020087;
        public static final int com_facebook_tooltip_black_xout = 0x7f020088;
        public static final int com_facebook_tooltip_blue_background = 0x7f020089;
        public static final int com_facebook_tooltip_blue_bottomnub = 0x7f02008a;
        public static final int com_facebook_tooltip_blue_topnub = 0x7f02008b;
        public static final int com_facebook_tooltip_blue_xout = 0x7f02008c;
        public static final int messenger_bubble_large_blue = 0x7f02012a;
        public static final int messenger_bubble_large_white = 0x7f02012b;
        public static final int messenger_bubble_small_blue = 0x7f02012c;
        public static final int messenger_bubble_small_white = 0x7f02012d;
        public static final int messenger_button_blue_bg_round = 0x7f02012e;
        public static final int messenger_button_blue_bg_selector = 0x7f02012f;
        public static final int messenger_button_send_round_shadow = 0x7f020130;
        public static final int messenger_button_white_bg_round = 0x7f020131;
        public static final int messenger_button_white_bg_selector = 0x7f020132;
    }

    public static final class id {
        public static final int automatic = 0x7f0d004f;
        public static final int bottom = 0x7f0d0045;
        public static final int center = 0x7f0d003b;
        public static final int com_facebook_body_frame = 0x7f0d0160;
        public static final int com_facebook_button_xout = 0x7f0d0162;
        public static final int com_facebook_fragment_container = 0x7f0d015e;
        public static final int com_facebook_login_activity_progress_bar = 0x7f0d015f;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0d0164;
        public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0d0163;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0d0161;
        public static final int normal = 0x7f0d001e;
        public static final int open_graph = 0x7f0d0047;
        public static final int module_share_listview = 0x7f0d01e5;
        public static final int top = 0x7f0d0046;
        public static final int standard = 0x7f0d003e;
        public static final int page = 0x7f0d0048;
        public static final int unknown = 0x7f0d0049;
        public static final int box_count = 0x7f0d004a;
        public static final int button = 0x7f0d004b;
        public static final int messenger_send_button = 0x7f0d01b6;
        public static final int never_display = 0x7f0d0051;
        public static final int display_always = 0x7f0d0050;
        public static final int inline = 0x7f0d004c;
        public static final int left = 0x7f0d004d;
        public static final int right = 0x7f0d004e;
        public static final int large = 0x7f0d0052;
        public static final int small = 0x7f0d0053;
        public static final int label = 0x7f0d01b1;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 0x7f030048;
        public static final int com_facebook_login_fragment = 0x7f030049;
        public static final int com_facebook_tooltip_bubble = 0x7f03004a;
        public static final int messenger_button_send_blue_large = 0x7f030070;
        public static final int messenger_button_send_blue_round = 0x7f030071;
        public static final int messenger_button_send_blue_small = 0x7f030072;
        public static final int messenger_button_send_white_large = 0x7f030073;
        public static final int messenger_button_send_white_round = 0x7f030074;
        public static final int messenger_button_send_white_small = 0x7f030075;
        public static final int module_share_chooser = 0x7f030085;
        public static final int module_share_chooser_item = 0x7f030086;
    }

    public static final class string {
        public static final int com_facebook_image_download_unknown_error = 0x7f070013;
        public static final int com_facebook_internet_permission_error_message = 0x7f070014;
        public static final int com_facebook_internet_permission_error_title = 0x7f070015;
        public static final int com_facebook_like_button_liked = 0x7f070016;
        public static final int com_facebook_like_button_not_liked = 0x7f070017;
        public static final int com_facebook_loading = 0x7f070018;
        public static final int com_facebook_loginview_cancel_action = 0x7f070019;
        public static final int com_facebook_loginview_log_in_button = 0x7f07001a;
        public static final int com_facebook_loginview_log_in_button_long = 0x7f07001b;
        public static final int com_facebook_loginview_log_out_action = 0x7f07001c;
        public static final int com_facebook_loginview_log_out_button = 0x7f07001d;
        public static final int com_facebook_loginview_logged_in_as = 0x7f07001e;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f07001f;
        public static final int com_facebook_send_button_text = 0x7f070020;
        public static final int com_facebook_share_button_text = 0x7f070021;
        public static final int com_facebook_tooltip_default = 0x7f070022;
        public static final int messenger_send_button_text = 0x7f070040;
        public static final int module_share_application_text = 0x7f07017d;
        public static final int module_share_canceled = 0x7f07017e;
        public static final int module_share_error = 0x7f07017f;
        public static final int module_share_item_text = 0x7f070180;
        public static final int module_share_succeed = 0x7f070181;
	public static final int app_share_facebook = 0x7f07015d;
	public static final int app_share_genera_subject = 0x7f07015e;
	public static final int app_share_general = 0x7f0700c7;
	public static final int app_share_twitter = 0x7f0700c8;
	public static final int module_share_via = 0x7f070182;
	public static final int poi_share_facebook = 0x7f070184;
	public static final int poi_share_genera_subject = 0x7f070185;
	public static final int poi_share_general = 0x7f070120;
	public static final int poi_share_twitter = 0x7f070121;
    }

    public static final class style {
        public static final int MessengerButton = 0x7f0a00c8;
        public static final int MessengerButton_Blue = 0x7f0a00c9;
        public static final int MessengerButton_Blue_Large = 0x7f0a00ca;
        public static final int MessengerButton_Blue_Small = 0x7f0a00cb;
        public static final int MessengerButton_White = 0x7f0a00cc;
        public static final int MessengerButton_White_Large = 0x7f0a00cd;
        public static final int MessengerButton_White_Small = 0x7f0a00ce;
        public static final int MessengerButtonText = 0x7f0a00cf;
        public static final int MessengerButtonText_Blue = 0x7f0a00d0;
        public static final int MessengerButtonText_Blue_Large = 0x7f0a00d1;
        public static final int MessengerButtonText_Blue_Small = 0x7f0a00d2;
        public static final int MessengerButtonText_White = 0x7f0a00d3;
        public static final int MessengerButtonText_White_Large = 0x7f0a00d4;
        public static final int MessengerButtonText_White_Small = 0x7f0a00d5;
        public static final int com_facebook_button = 0x7f0a016c;
        public static final int com_facebook_button_like = 0x7f0a016d;
        public static final int com_facebook_button_send = 0x7f0a016e;
        public static final int com_facebook_button_share = 0x7f0a016f;
        public static final int com_facebook_loginview_default_style = 0x7f0a0170;
        public static final int com_facebook_loginview_silver_style = 0x7f0a0171;
        public static final int tooltip_bubble_text = 0x7f0a0175;
    }

    public static final class styleable {
        public static final int[] com_facebook_like_view = {
                0x7f010127, 0x7f010128, 0x7f010129, 0x7f01012a, 0x7f01012b, 0x7f01012c
        };
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = {
                0x7f01012d, 0x7f01012e, 0x7f01012f, 0x7f010130
        };
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = {
                0x7f010131, 0x7f010132
        };
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
