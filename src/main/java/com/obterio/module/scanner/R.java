package com.obterio.module.scanner;

public final class R {
    public static final class array {
        /** Array of country codes. 
         */
        public static final int country_codes = 2131230721;
        public static final int preferences_front_light_options = 2131230728;
        public static final int preferences_front_light_values = 2131230729;
    }
    public static final class attr {
        public static final int zxing_possible_result_points = 2130772275;
        public static final int zxing_result_view = 2130772276;
        public static final int zxing_scanner_layout = 2130772279;
        public static final int zxing_viewfinder_laser = 2130772277;
        public static final int zxing_viewfinder_mask = 2130772278;
    }
    public static final class color {
        public static final int contents_text = 2131492928;
        public static final int encode_view = 2131492948;
        public static final int possible_result_points = 2131493042;
        public static final int result_minor_text = 2131493052;
        public static final int result_points = 2131493053;
        public static final int result_text = 2131493054;
        public static final int result_view = 2131493055;
        public static final int status_text = 2131493065;
        public static final int transparent = 2131493070;
        public static final int viewfinder_laser = 2131493071;
        public static final int viewfinder_mask = 2131493072;
        public static final int zxing_custom_possible_result_points = 2131493081;
        public static final int zxing_custom_result_view = 2131493082;
        public static final int zxing_custom_viewfinder_laser = 2131493083;
        public static final int zxing_custom_viewfinder_mask = 2131493084;
        public static final int zxing_possible_result_points = 2131493085;
        public static final int zxing_result_view = 2131493086;
        public static final int zxing_status_text = 2131493087;
        public static final int zxing_transparent = 2131493088;
        public static final int zxing_viewfinder_laser = 2131493089;
        public static final int zxing_viewfinder_mask = 2131493090;
    }
    public static final class dimen {
        public static final int half_padding = 2131296386;
        public static final int standard_padding = 2131296442;
    }
    public static final class drawable {
        /**  The main launcher icon. 
         */
        public static final int launcher_icon = 2130837797;
        public static final int share_via_barcode = 2130837850;
    }
    public static final class id {
        public static final int app_picker_list_item_icon = 2131558717;
        public static final int app_picker_list_item_label = 2131558718;
        public static final int barcode_image_view = 2131558740;
        public static final int bookmark_title = 2131558735;
        public static final int bookmark_url = 2131558736;
        public static final int contents_supplement_text_view = 2131558747;
        public static final int contents_text_view = 2131558746;
        public static final int decode = 2131558410;
        public static final int decode_failed = 2131558411;
        public static final int decode_succeeded = 2131558412;
        public static final int format_text_view = 2131558741;
        public static final int help_contents = 2131558768;
        public static final int history_detail = 2131558770;
        public static final int history_title = 2131558769;
        public static final int image_view = 2131558757;
        public static final int launch_product_query = 2131558414;
        public static final int menu_encode = 2131558975;
        public static final int menu_help = 2131558974;
        public static final int menu_history = 2131558972;
        public static final int menu_history_clear_text = 2131558977;
        public static final int menu_history_send = 2131558976;
        public static final int menu_settings = 2131558973;
        public static final int menu_share = 2131558971;
        public static final int meta_text_view = 2131558745;
        public static final int meta_text_view_label = 2131558744;
        public static final int page_number_view = 2131558956;
        public static final int preview_view = 2131558737;
        public static final int query_button = 2131558954;
        public static final int query_text_view = 2131558953;
        public static final int quit = 2131558417;
        public static final int restart_preview = 2131558418;
        public static final int result_button_view = 2131558748;
        public static final int result_list_view = 2131558955;
        public static final int result_view = 2131558739;
        public static final int return_scan_result = 2131558419;
        public static final int share_app_button = 2131558958;
        public static final int share_bookmark_button = 2131558959;
        public static final int share_clipboard_button = 2131558961;
        public static final int share_contact_button = 2131558960;
        public static final int share_text_view = 2131558962;
        public static final int snippet_view = 2131558957;
        public static final int status_view = 2131558749;
        public static final int time_text_view = 2131558743;
        public static final int type_text_view = 2131558742;
        public static final int viewfinder_view = 2131558738;
        public static final int zxing_back_button = 2131558422;
        public static final int zxing_barcode_scanner = 2131558970;
        public static final int zxing_barcode_surface = 2131558967;
        public static final int zxing_camera_error = 2131558423;
        public static final int zxing_decode = 2131558424;
        public static final int zxing_decode_failed = 2131558425;
        public static final int zxing_decode_succeeded = 2131558426;
        public static final int zxing_possible_result_points = 2131558427;
        public static final int zxing_prewiew_size_ready = 2131558428;
        public static final int zxing_status_view = 2131558969;
        public static final int zxing_viewfinder_view = 2131558968;
    }
    public static final class layout {
        public static final int app_picker_list_item = 2130903104;
        public static final int bookmark_picker_list_item = 2130903110;
        public static final int capture = 2130903111;
        public static final int encode = 2130903115;
        public static final int help = 2130903122;
        public static final int history_list_item = 2130903123;
        public static final int search_book_contents = 2130903194;
        public static final int search_book_contents_header = 2130903195;
        public static final int search_book_contents_list_item = 2130903196;
        public static final int share = 2130903200;
        public static final int zxing_barcode_scanner = 2130903205;
        public static final int zxing_capture = 2130903206;
    }
    public static final class menu {
        public static final int capture = 2131689472;
        public static final int encode = 2131689473;
        public static final int history = 2131689474;
    }
    public static final class raw {
        public static final int beep = 2131099648;
        public static final int zxing_beep = 2131099650;
    }
    public static final class string {
        public static final int app_name = 2131165253;
        public static final int app_picker_name = 2131165254;
        public static final int bookmark_picker_name = 2131165255;
        public static final int button_add_calendar = 2131165256;
        public static final int button_add_contact = 2131165257;
        public static final int button_book_search = 2131165258;
        public static final int button_cancel = 2131165259;
        public static final int button_custom_product_search = 2131165260;
        public static final int button_dial = 2131165261;
        public static final int button_email = 2131165262;
        public static final int button_get_directions = 2131165263;
        public static final int button_mms = 2131165264;
        public static final int button_ok = 2131165265;
        public static final int button_open_browser = 2131165266;
        public static final int button_product_search = 2131165267;
        public static final int button_search_book_contents = 2131165268;
        public static final int button_share_app = 2131165269;
        public static final int button_share_bookmark = 2131165270;
        public static final int button_share_by_email = 2131165271;
        public static final int button_share_by_sms = 2131165272;
        public static final int button_share_clipboard = 2131165273;
        public static final int button_share_contact = 2131165274;
        public static final int button_show_map = 2131165275;
        public static final int button_sms = 2131165276;
        public static final int button_web_search = 2131165277;
        public static final int button_wifi = 2131165278;
        public static final int contents_contact = 2131165279;
        public static final int contents_email = 2131165280;
        public static final int contents_location = 2131165281;
        public static final int contents_phone = 2131165282;
        public static final int contents_sms = 2131165283;
        public static final int contents_text = 2131165284;
        public static final int history_clear_one_history_text = 2131165285;
        public static final int history_clear_text = 2131165286;
        public static final int history_email_title = 2131165287;
        public static final int history_empty = 2131165288;
        public static final int history_empty_detail = 2131165289;
        public static final int history_send = 2131165290;
        public static final int history_title = 2131165291;
        public static final int menu_encode_mecard = 2131165292;
        public static final int menu_encode_vcard = 2131165293;
        public static final int menu_help = 2131165294;
        public static final int menu_history = 2131165295;
        public static final int menu_settings = 2131165296;
        public static final int menu_share = 2131165297;
        public static final int msg_bulk_mode_scanned = 2131165298;
        public static final int msg_camera_framework_bug = 2131165299;
        public static final int msg_default_format = 2131165300;
        public static final int msg_default_meta = 2131165301;
        public static final int msg_default_mms_subject = 2131165302;
        public static final int msg_default_status = 2131165303;
        public static final int msg_default_time = 2131165304;
        public static final int msg_default_type = 2131165305;
        public static final int msg_encode_contents_failed = 2131165306;
        public static final int msg_error = 2131165307;
        public static final int msg_google_books = 2131165308;
        public static final int msg_google_product = 2131165309;
        public static final int msg_intent_failed = 2131165310;
        public static final int msg_invalid_value = 2131165311;
        public static final int msg_redirect = 2131165312;
        public static final int msg_sbc_book_not_searchable = 2131165313;
        public static final int msg_sbc_failed = 2131165314;
        public static final int msg_sbc_no_page_returned = 2131165315;
        public static final int msg_sbc_page = 2131165316;
        public static final int msg_sbc_results = 2131165317;
        public static final int msg_sbc_searching_book = 2131165318;
        public static final int msg_sbc_snippet_unavailable = 2131165319;
        public static final int msg_share_explanation = 2131165320;
        public static final int msg_share_text = 2131165321;
        public static final int msg_sure = 2131165322;
        public static final int msg_unmount_usb = 2131165323;
        public static final int preferences_actions_title = 2131165324;
        public static final int preferences_auto_focus_title = 2131165325;
        public static final int preferences_auto_open_web_title = 2131165326;
        public static final int preferences_bulk_mode_summary = 2131165327;
        public static final int preferences_bulk_mode_title = 2131165328;
        public static final int preferences_copy_to_clipboard_title = 2131165329;
        public static final int preferences_custom_product_search_summary = 2131165330;
        public static final int preferences_custom_product_search_title = 2131165331;
        public static final int preferences_decode_1D_industrial_title = 2131165332;
        public static final int preferences_decode_1D_product_title = 2131165333;
        public static final int preferences_decode_Aztec_title = 2131165334;
        public static final int preferences_decode_Data_Matrix_title = 2131165335;
        public static final int preferences_decode_PDF417_title = 2131165336;
        public static final int preferences_decode_QR_title = 2131165337;
        public static final int preferences_device_bug_workarounds_title = 2131165338;
        public static final int preferences_disable_barcode_scene_mode_title = 2131165339;
        public static final int preferences_disable_continuous_focus_summary = 2131165340;
        public static final int preferences_disable_continuous_focus_title = 2131165341;
        public static final int preferences_disable_exposure_title = 2131165342;
        public static final int preferences_disable_metering_title = 2131165343;
        public static final int preferences_front_light_auto = 2131165344;
        public static final int preferences_front_light_off = 2131165345;
        public static final int preferences_front_light_on = 2131165346;
        public static final int preferences_front_light_summary = 2131165347;
        public static final int preferences_front_light_title = 2131165348;
        public static final int preferences_general_title = 2131165349;
        public static final int preferences_invert_scan_summary = 2131165350;
        public static final int preferences_invert_scan_title = 2131165351;
        public static final int preferences_name = 2131165352;
        public static final int preferences_orientation_title = 2131165353;
        public static final int preferences_play_beep_title = 2131165354;
        public static final int preferences_remember_duplicates_summary = 2131165355;
        public static final int preferences_remember_duplicates_title = 2131165356;
        public static final int preferences_result_title = 2131165357;
        public static final int preferences_scanning_title = 2131165358;
        public static final int preferences_search_country = 2131165359;
        public static final int preferences_supplemental_summary = 2131165360;
        public static final int preferences_supplemental_title = 2131165361;
        public static final int preferences_vibrate_title = 2131165362;
        public static final int result_address_book = 2131165363;
        public static final int result_calendar = 2131165364;
        public static final int result_email_address = 2131165365;
        public static final int result_geo = 2131165366;
        public static final int result_isbn = 2131165367;
        public static final int result_product = 2131165368;
        public static final int result_sms = 2131165369;
        public static final int result_tel = 2131165370;
        public static final int result_text = 2131165371;
        public static final int result_uri = 2131165372;
        public static final int result_wifi = 2131165373;
        public static final int sbc_name = 2131165374;
        public static final int wifi_changing_network = 2131165375;
        public static final int zxing_app_name = 2131165376;
        public static final int zxing_button_ok = 2131165377;
        public static final int zxing_msg_camera_framework_bug = 2131165378;
        public static final int zxing_msg_default_status = 2131165379;
    }
    public static final class style {
        public static final int CaptureTheme = 2131361985;
        public static final int ResultButton = 2131362007;
        public static final int ShareButton = 2131362008;
        public static final int zxing_CaptureTheme = 2131361822;
    }
    public static final class xml {
        public static final int preferences = 2131034115;
    }
    public static final class styleable {
        public static final int[] zxing_finder = { 2130772275, 2130772276, 2130772277, 2130772278 };
        public static final int zxing_finder_zxing_possible_result_points = 0;
        public static final int zxing_finder_zxing_result_view = 1;
        public static final int zxing_finder_zxing_viewfinder_laser = 2;
        public static final int zxing_finder_zxing_viewfinder_mask = 3;
        public static final int[] zxing_view = { 2130772279 };
        public static final int zxing_view_zxing_scanner_layout = 0;
    }
}
