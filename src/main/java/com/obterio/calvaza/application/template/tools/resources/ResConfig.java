/*
 * Defines the string keys under which template resources are looked up, grouped into nested
 * classes by the kind of value each key stands for: arrays, booleans, colours, drawables,
 * dimensions, fonts, gravities, view ids, integers, layouts, strings, typefaces, toggles and text
 * transforms. No state or behaviour lives here; every field is a public static final String
 * initialised from a literal, so callers read a key as ResConfig.group.name and pass its value on
 * to whatever resolves the resource. Lookups depend on the string value, not on the field name.
 * Because these fields are compile-time constants, Java copies their values into each calling
 * class, so an edited value reaches a caller only once that caller is recompiled.
 */
package com.obterio.calvaza.application.template.tools.resources;

/**
 * This class contains all generic resources
 * aliases used in the template.
 */
@SuppressWarnings("unused")
public final class ResConfig {

    // SUMMARY
    // array : String[]
    // bool : boolean
    // color : color value
    // dimen : dimension value
    // drawable : image reference
    // font : font path
    // gravity : gravity value
    // id : id value to reference view
    // integer : integer value
    // layout : layout reference
    // toggle : a setting that have 0 or 1 as possible value
    // string : text value
    // texttransform : text value to describe the text format (upperCase...)
    // typeface : a list of font attribute (weight...) to set font at once

    public static final class array
    {
        /**
         * The resource key for the home blocks.
         */
        public static final String ihmdata_accueil_homebloc = "ihmdata_accueil_homebloc";
        /**
         * The resource key for the filter tags.
         */
        public static final String filter_tags = "filter_tags";
        /**
         * Resource identifier for available app languages.
         */
        public static final String available_languages = "available_languages";
        /**
         * The paths to the images displayed in the header of the ride selection grid.
         */
        public static final String grid_ride_choice_header_images = "grid_ride_choice_header_images";
        /**
         * The paths to the images displayed in the footer of the ride selection grid.
         */
        public static final String grid_ride_choice_footer_images = "grid_ride_choice_footer_images";
        /**
         * The paths to the zips containing the images displayed in the header of the ride selection grid.
         */
        public static final String grid_ride_choice_header_zips = "grid_ride_choice_header_zips";
        /**
         * The paths to the zips containing the images displayed in the footer of the ride selection grid.
         */
        public static final String grid_ride_choice_footer_zips = "grid_ride_choice_footer_zips";
    }

    /**
     * Keys for on/off settings, each naming one flag. The class stores no true or false defaults,
     * only the names under which the values are looked up. Keys that read alike remain independent
     * entries, so related switches, such as the two tablet orientation keys below, can be set in
     * any combination without anything here checking them against each other.
     */
    public static final class bool
    {

        /**
         * The compiler checks only field names, never these literal values, so a misspelt value
         * still compiles. Changing a value changes which resource every caller asks for, once
         * those callers are recompiled.
         */
        public static final String default_map_must_have_pois = "default_map_must_have_pois";

        /**
         * The field name and its value are spelled identically, so a plain text search for either
         * finds both the declaration and the resource entry.
         */
        public static final String poi_can_be_filtered = "poi_can_be_filtered";

        /**
         * A boolean whose value indicates whether the tablet supports portrait orientation.
         */
        public static final String tablet_support_portrait = "tablet_support_portrait";

        /**
         * A boolean whose value indicates whether the tablet supports landscape orientation.
         */
        public static final String tablet_support_landscape = "tablet_support_landscape";


        public static final String has_qr_code_scanner = "has_qr_code_scanner";
        /**
         * A boolean to indicate if the actionbar has a shadow.
         */
        public static final String has_actionbar_shadow = "has_actionbar_shadow";

        /**
         * The alert keys from here down are separate flags. Nothing in this class makes one depend
         * on another, so enabling alert_only_for_unalerted_poi and alert_only_for_unread_poi
         * together is as expressible as enabling either alone.
         */
        public static final String alert_realtime_highlight = "alert_realtime_highlight";

        /**
         * When true, only POIs that have not been alerted yet are alerted.
         */
        public static final String alert_only_for_unalerted_poi = "alert_only_for_unalerted_poi";

        public static final String alert_with_song = "alert_with_song";

        /**
         * When true, only POIs that are not read yet are alerted.
         */
        public static final String alert_only_for_unread_poi = "alert_only_for_unread_poi";

        /**
         * Distinct from does_not_crop_video further down in the same group; the two cropping keys
         * are looked up separately, so changing one leaves the other's setting untouched.
         */
        public static final String does_not_crop_fullscreen_video = "does_not_crop_fullscreen_video";

        /**
         * The display_ and show_ keys that follow each name one flag. Their order and grouping in
         * this class have no effect on lookups, since only the string values are used.
         */
        public static final String display_all_level_map_list = "display_all_level_map_list";
        public static final String display_ride_subject_below_title_in_list = "display_ride_subject_below_title_in_list";
        public static final String display_up_level_title_in_poi_list = "display_up_level_title_in_poi_list";
        public static final String show_ride_name_over_poi_title_in_details = "show_ride_name_over_poi_title_in_details";
        public static final String show_poi_more_about = "show_poi_more_about";
        public static final String show_play_with_subpoi_button = "show_play_with_subpoi_button";

        public static final String show_navigation = "show_navigation";
        /**
         * A boolean to choose whether the native actionbar is used in a theme.
         */
        public static final String has_native_actionbar = "has_native_actionbar";
        /**
         * A boolean to choose whether the home menu button has to be visible or not in a theme.
         */
        public static final String has_home_menu_button = "has_home_menu_button";

        /**
         * A boolean to display the footer icons above their titles.
         */
        public static final String is_icon_above_title_in_footer = "is_icon_above_title_in_footer";
        public static final String is_ride_book_enabled = "is_ride_book_enabled";

        public static final String map_has_scale_button = "map_has_scale_button";
        public static final String show_link_to_other_tour = "show_link_to_other_tour";

        /**
         * A plain key like use_old_media_system further down; this class does not tie the two
         * together, and which audio or media path a flag selects is decided by the code that reads
         * it.
         */
        public static final String use_v2_audio_lib = "use_v2_audio_lib";

        /**
         * The fullscreen and landscape game keys are two separate flags, so all four combinations
         * of their values are expressible.
         */
        public static final String poi_game_is_fullscreen = "poi_game_is_fullscreen";
        public static final String poi_game_is_landscape = "poi_game_is_landscape";

        public static final String crop_parcours_ref_image = "crop_parcours_ref_image";

        /**
         * When true will use the old media system.
         */
        public static final String use_old_media_system = "use_old_media_system";

        public static final String hide_list_button_in_poi_detail = "hide_list_button_in_poi_detail";

        public static final String use_calvaza_download_manager = "use_calvaza_download_manager";

        /**
         * use_new_poi_game and use_old_game are separate keys rather than one setting with two
         * states, so a configuration can set both to true or both to false; this class does not
         * rule that out.
         */
        public static final String use_new_poi_game = "use_new_poi_game";

        public static final String show_poi_image_legend = "show_poi_image_legend";
        /**
         * shows the help navigation buttons.
         */
        public static final String show_help_navigation = "show_help_navigation";


        /**
         * The quit-dialog and auto-start keys for the game are independent of the two game keys
         * above and of each other.
         */
        public static final String has_html_game_a_confirm_quit_dialog = "has_html_game_a_confirm_quit_dialog";
        public static final String auto_start_poi_game = "auto_start_poi_game";

        public static final String use_real_back_navigation = "use_real_back_navigation";

        /**
         * Uses a specific ride detail on landscape tablets.
         */
        public static final String use_specific_landscape_tablet_ride_detail = "use_specific_landscape_tablet_ride_detail";

        /**
         * Unrelated in this class to show_ride_name_over_poi_title_in_details higher up; each key
         * is resolved on its own, so both can be set in one configuration.
         */
        public static final String display_ride_name_above_poi_title = "display_ride_name_above_poi_title";
        public static final String use_new_ride_detail = "use_new_ride_detail";
        public static final String show_poi_sources = "show_poi_sources";

        public static final String has_tutorial_at_first_ride = "has_tutorial_at_first_ride";

        /**
         * The ride selection grid is configured through several groups: this bool key, the four
         * grid_ride_choice_* keys in array and use_2x2_choice_when_less_than_3_rides below. Each
         * is looked up on its own.
         */
        public static final String use_ride_selection_grid_layout = "use_ride_selection_grid_layout";

        public static final String use_smart_stop_parent_retrievment = "use_smart_stop_parent_retrievment";

        /**
         * The three poi_selection_ keys share a prefix but are independent flags, as is
         * poi_details_has_alert right after them.
         */
        public static final String poi_selection_use_same_depth = "poi_selection_use_same_depth";

        public static final String poi_selection_has_back_button = "poi_selection_has_back_button";

        public static final String poi_selection_has_alert = "poi_selection_has_alert";

        public static final String poi_details_has_alert = "poi_details_has_alert";

        public static final String geoloc_must_launch_poi_details_of_depth_0 = "geoloc_must_launch_poi_details_of_depth_0";

        public static final String start_discover_with_list = "start_discover_with_list";

        public static final String show_only_store_image_in_pager = "show_only_store_image_in_pager";

        public static final String show_ride_subject_in_ride_details = "show_ride_subject_in_ride_details";

        public static final String should_hide_video_controls_in_poi_details = "should_hide_video_controls_in_poi_details";

        public static final String display_start_quiz_button_on_poi_page = "display_start_quiz_button_on_poi_page";

        /**
         * Displays the alert button.
         */
        public static final String is_alert_button_enabled = "is_alert_button_enabled";

        /**
         * Carousel cropping is keyed twice, once with the suffix _poi and once with _store, so the
         * two kinds of carousel can be configured differently.
         */
        public static final String center_crop_carousel_images_poi = "center_crop_carousel_images_poi";
        public static final String center_crop_carousel_images_store = "center_crop_carousel_images_store";
        public static final String does_not_crop_video = "does_not_crop_video";

        /**
         * This key and is_alert_button_enabled above are separate entries; neither depends on the
         * other here.
         */
        public static final String use_old_alert_layout = "use_old_alert_layout";

        public static final String center_crop_indoor_map = "center_crop_indoor_map";

        public static final String use_ride_title_color_for_media_description_in_poi_details = "use_ride_title_color_for_media_description_in_poi_details";

        /**
         * When true and there are fewer than 3 rides, the ride selection grid will use a 2x2 layout.
         */
        public static final String use_2x2_choice_when_less_than_3_rides = "use_2x2_choice_when_less_than_3_rides";

        public static final String use_up_navigation = "use_up_navigation";

        public static final String auto_reset_read_state = "auto_reset_read_state";

        /**
         * The two discover placements, in the footer and below the detail, are separate keys, so
         * both, either or neither can be switched on.
         */
        public static final String show_discover_in_footer = "show_discover_in_footer";
        public static final String show_discover_below_detail = "show_discover_below_detail";
        public static final String geoloc_must_remove_alert_of_not_child_poi = "geoloc_must_remove_alert_of_not_child_poi";

        /**
         * Pull to refresh is keyed per screen: this key for home and
         * pull_to_refresh_on_ride_details further down.
         */
        public static final String pull_to_refresh_on_home = "pull_to_refresh_on_home";
        public static final String show_unique_ride_choice = "show_unique_ride_choice";


        public static final String hide_progress_dialog = "hide_progress_dialog";

        /**
         * The localize, favourites and notes flags here each name one setting. The id group holds
         * indicator keys with similar names, but this class makes no link between groups.
         */
        public static final String open_info_dialog_on_map_localize = "open_info_dialog_on_map_localize";
        public static final String use_localize_button_in_poi_footer = "use_localize_button_in_poi_footer";
        public static final String can_set_poi_in_favorites = "can_set_poi_in_favorites";
        public static final String can_add_notes_to_poi = "can_add_notes_to_poi";

        public static final String must_show_unique_map_title = "must_show_unique_map_title";

        /**
         * Change the opacity on already read item on the poi list.
         */
        public static final String less_alpha_on_read_poi_list_item = "less_alpha_on_read_poi_list_item";

        public static final String use_staggered_home_block_in_landscape_tablet = "use_staggered_home_block_in_landscape_tablet";
        public static final String pull_to_refresh_on_ride_details = "pull_to_refresh_on_ride_details";
        public static final String crop_read_state_icon_in_poi_list = "crop_read_state_icon_in_poi_list";

        /**
         * Sharing is keyed twice, once in general and once with the suffix _in_details; the two
         * values are looked up independently.
         */
        public static final String can_share_poi = "can_share_poi";
        public static final String can_share_poi_in_details = "can_share_poi_in_details";

        public static final String auto_play_media = "auto_play_media";

        public static final String use_old_game = "use_old_game";

        /**
         * The remaining bool keys follow in no particular grouping. Adding a flag here only
         * declares its key; callers refer to the field, and lookups use its value.
         */
        public static final String can_delete_ride_in_ride_details = "can_delete_ride_in_ride_details";
        public static final String crop_splashscreen = "crop_splashscreen";
        public static final String go_to_home_on_header_logo_click = "go_to_home_on_header_logo_click";
        public static final String must_update_poi_list_for_map_selection = "must_update_poi_list_for_map_selection";
        public static final String show_asset_name_in_fullscreen = "show_asset_name_in_fullscreen";
        public static final String show_poi_navigation_in_footer = "show_poi_navigation_in_footer";
        public static final String use_crashlytics = "use_crashlytics";
        public static final String use_local_score = "use_local_score";

    }

    /**
     * Keys for colour values. Most start with ihmdata_ and end with _color or _backgroundcolor,
     * for example ihmdata_poi_title_color next to ihmdata_poi_subtitle_color, so a title and its
     * subtitle take their colours from separate entries.
     */
    public static final class color
    {

        public static final String bg_custom_navbar_color = "bg_custom_navbar_color";
        public static final String ihmdata_common_background_backgroundcolor = "ihmdata_common_background_backgroundcolor";
        /**
         * Keys ending in _backgroundcolor and in _color are distinct entries even for the same
         * element, as with ihmdata_parcours_choice_ride_title_backgroundcolor and
         * ihmdata_parcours_choice_ride_title_color below.
         */
        public static final String ihmdata_store1_btvisite_backgroundcolor = "ihmdata_store1_btvisite_backgroundcolor";
        public static final String ihmdata_store1_titre_color = "ihmdata_store1_titre_color";
        public static final String ihmdata_parcours_choice_ride_title_backgroundcolor = "ihmdata_parcours_choice_ride_title_backgroundcolor";
        public static final String ihmdata_parcours_choice_ride_title_color = "ihmdata_parcours_choice_ride_title_color";
        public static final String ihmdata_parcours_choice_title_color = "ihmdata_parcours_choice_title_color";
        public static final String ihmdata_parcours_choice_ride_subtitle_color = "ihmdata_parcours_choice_ride_subtitle_color";
        public static final String ihmdata_parcours_choice_subtitle_color = "ihmdata_parcours_choice_subtitle_color";
        public static final String ihmdata_poi_title_color = "ihmdata_poi_title_color";
        public static final String ihmdata_poi_subtitle_color = "ihmdata_poi_subtitle_color";
        /**
         * The keypad, list and map icon text stems reappear in texttransform with the suffix
         * _texttransform in place of _color, one key per property.
         */
        public static final String ihmdata_theme_keypad_icon_text_color = "ihmdata_theme_keypad_icon_text_color";
        public static final String ihmdata_theme_list_icon_text_color = "ihmdata_theme_list_icon_text_color";
        public static final String ihmdata_theme_map_icon_text_color = "ihmdata_theme_map_icon_text_color";
        public static final String ihmdata_theme_tourlist_tour_title_color = "ihmdata_theme_tourlist_tour_title_color";
        public static final String ihmdata_theme_tourlist_tour_subtitle_color = "ihmdata_theme_tourlist_tour_subtitle_color";
        public static final String ihmdata_accueil_contentmid_backgroundcolor = "ihmdata_accueil_contentmid_backgroundcolor";
        public static final String ihmdata_accueil_contentmid_paragraphe_color = "ihmdata_accueil_contentmid_paragraphe_color";
        /**
         * The next and previous buttons also have keys in drawable, dimen, typeface and
         * texttransform, and the more button has keys in drawable and texttransform; each property
         * of a button is looked up separately.
         */
        public static final String ihmdata_common_bt_next_text_color = "ihmdata_common_bt_next_text_color";
        public static final String ihmdata_common_bt_previous_text_color = "ihmdata_common_bt_previous_text_color";
        public static final String ihmdata_common_bt_more_text_color = "ihmdata_common_bt_more_text_color";

        /**
         * A color value for footer
         */
        public static final String module_footer_text_color = "module_footer_text_color";

        /**
         * The background color of the status bar.
         */
        public static final String status_bar_background_color = "status_bar_background_color";

    }

    /**
     * Keys for image references. Most button and footer icons come in pairs of a base key and the
     * same name with the suffix _on, for example ihmdata_common_bt_next_image_src and
     * ihmdata_common_bt_next_image_src_on; both members of a pair are separate lookups.
     */
    public static final class drawable
    {
        /**
         * The constant key for a {@link Integer} res drawable id
         */
        public static final String player_progress = "player_progress";

        /**
         * user location marker
         */
        final public static String map_localized_marker = "map_localized_marker";

        /**
         * key of the header image of the image match game poi
         */
        public static final String game_imagematch_poi_header = "game_imagematch_poi_header";
        /**
         * These two keys use the prefix ihm_data_, unlike the ihmdata_ keys around them; lookups
         * match the value character for character.
         */
        public static final String ihm_data_common_bt_localize = "ihm_data_common_bt_localize";
        public static final String ihm_data_common_bt_localize_on = "ihm_data_common_bt_localize_on";
        public static final String ihmdata_common_bt_next_image_src = "ihmdata_common_bt_next_image_src";
        public static final String ihmdata_common_bt_previous_image_src = "ihmdata_common_bt_previous_image_src";
        public static final String ihmdata_common_bt_next_image_src_on = "ihmdata_common_bt_next_image_src_on";
        public static final String ihmdata_common_bt_previous_image_src_on = "ihmdata_common_bt_previous_image_src_on";
        /**
         * The read and default list-item icons are two separate keys, not a base key with an _on
         * counterpart.
         */
        public static final String ihmdata_common_list_btpoi_read_src = "ihmdata_common_list_btpoi_read_src";
        public static final String ihmdata_common_list_btpoi_default_src = "ihmdata_common_list_btpoi_default_src";
        public static final String ihmdata_theme_media_fullscreen_image_src = "ihmdata_theme_media_fullscreen_image_src";
        public static final String ihmdata_common_bt_more_src = "ihmdata_common_bt_more_src";
        public static final String ihmdata_common_bt_more_src_on = "ihmdata_common_bt_more_src_on";
        /**
         * Declared singly, with no _on counterpart in this group.
         */
        public static final String ic_clickable_logo = "ic_clickable_logo";
        /**
         * the icon to represent a list of poi in the footer
         */
        public static final String module_footer_template_ic_list = "module_footer_template_ic_list";
        /**
         * the icon to represent a map of poi in the footer
         */
        public static final String module_footer_template_ic_map = "module_footer_template_ic_map";
        /**
         * the state icon to represent a list of poi in the footer
         */
        public static final String module_footer_template_ic_list_on = "module_footer_template_ic_list_on";
        /**
         * the state icon to represent a map of poi in the footer
         */
        public static final String module_footer_template_ic_map_on = "module_footer_template_ic_map_on";
        /**
         * the icon to represent a ride book in the footer
         */
        public static final String module_footer_template_ic_ride_book = "module_footer_template_ic_ride_book";
        /**
         * the state icon to represent a ride book in the footer
         */
        public static final String module_footer_template_ic_ride_book_on = "module_footer_template_ic_ride_book_on";
    }

    /**
     * Keys for dimension values. Both the suffixes _textsize and _fontsize occur, so the suffix
     * says nothing about the kind of value; membership of this group does.
     */
    public static final class dimen
    {
        public static final String ihmdata_parcours_choice_subtitle_textsize = "ihmdata_parcours_choice_subtitle_textsize";
        public static final String ihmdata_theme_tourlist_tour_title_fontsize = "ihmdata_theme_tourlist_tour_title_fontsize";
        public static final String ihmdata_theme_tourlist_tour_subtitle_fontsize = "ihmdata_theme_tourlist_tour_subtitle_fontsize";
        public static final String ihmdata_common_bt_next_text_fontsize = "ihmdata_common_bt_next_text_fontsize";
        public static final String ihmdata_common_bt_previous_text_fontsize = "ihmdata_common_bt_next_previous_fontsize";
        /**
         * A size key, separate from the bool key show_help_navigation; the two are looked up
         * independently.
         */
        public static final String help_navigation_button_size = "help_navigation_button_size";

        /**
         * A corner radius for the player.
         */
        public static final String player_corner_radius = "player_corner_radius";

        /**
         * Shares the ride_detail_tour_title stem with a key in gravity; size and alignment come
         * from separate entries.
         */
        public static final String ride_detail_tour_title_textsize = "ride_detail_tour_title_textsize";
    }


    /**
     * Keys for font paths, one per label. Each has a weight key with the same stem in typeface,
     * for example ihmdata_poi_title_fontfamily here and ihmdata_poi_title_fontweight there;
     * typeface also holds four stems with no family key here: the tour-list title and subtitle and
     * the next and previous button texts.
     */
    public static final class font
    {

        public static final String ihmdata_parcours_title_fontfamily = "ihmdata_parcours_title_fontfamily";
        public static final String ihmdata_parcours_state_title_fontfamily = "ihmdata_parcours_state_title_fontfamily";
        public static final String ihmdata_parcours_choice_title_fontfamily = "ihmdata_parcours_choice_title_fontfamily";
        public static final String ihmdata_parcours_choice_subtitle_fontfamily = "ihmdata_parcours_choice_subtitle_fontfamily";
        public static final String ihmdata_poi_title_fontfamily = "ihmdata_poi_title_fontfamily";
    }

    /**
     * Alignment keys in title and subtitle pairs for ride detail and POI details. Each is its own
     * entry, so a title and its subtitle can be aligned differently.
     */
    public static final class gravity
    {

        public static final String ride_detail_tour_title_gravity = "ride_detail_tour_title_gravity";
        public static final String ride_detail_tour_subtitle_gravity = "ride_detail_tour_subtitle_gravity";
        public static final String poi_details_title_gravity = "poi_details_title_gravity";
        public static final String poi_details_subtitle_gravity = "poi_details_subtitle_gravity";
    }

    /**
     * Keys naming view ids. The five module_calendar_item_* ids share their prefix with the single
     * key in layout, module_calendar_item.
     */
    public static final class id
    {
        public static final String module_calendar_item_title = "module_calendar_item_title";
        public static final String module_calendar_item_description = "module_calendar_item_description";
        public static final String module_calendar_item_date = "module_calendar_item_date";
        public static final String module_calendar_item_distance = "module_calendar_item_distance";
        public static final String module_calendar_item_image = "module_calendar_item_image";
        public static final String agenda_list_listview = "agenda_list_listview";
        /**
         * The notes and favourite indicator ids resemble the bool keys can_add_notes_to_poi and
         * can_set_poi_in_favorites only by name; no group refers to another in this class.
         */
        public static final String module_poilist_item_notes_indicator = "module_poilist_item_notes_indicator";
        public static final String module_poilist_item_favorite_indicator = "module_poilist_item_favorite_indicator";
        /**
         * The three poi_detail_ ids are separate keys with a shared prefix.
         */
        public static final String poi_detail_next_depth = "poi_detail_next_depth";
        public static final String poi_detail_go_to_tour = "poi_detail_go_to_tour";
        public static final String poi_detail_game_start = "poi_detail_game_start";
    }

    /**
     * Keys for integer values; only two are defined. The zoom key here is separate from
     * map_initial_zoom, which sits in the string group.
     */
    public static final class integer
    {
        public static final String map_user_center_zoom = "map_user_center_zoom";
        public static final String minimum_score_for_stop_bonus = "minimum_score_for_stop_bonus";
    }

    /**
     * Holds a single layout key.
     */
    public static final class layout
    {
        public static final String module_calendar_item = "module_calendar_item";
    }

    /**
     * Keys for text values. Some names suggest numbers, such as map_center_latitude and
     * map_initial_zoom, yet they sit in this group rather than in integer or dimen; the group, not
     * the name, marks which kind of resource a key stands for.
     */
    public static final class string
    {

        public static final String ihmdata_accueil_contentmid_paragraphe_content = "ihmdata_accueil_contentmid_paragraphe_content";
        public static final String poi_map_footer_overridden_title = "poi_map_footer_overridden_title";

        public static final String map_center_latitude = "map_center_latitude";
        public static final String map_center_longitude = "map_center_longitude";
        public static final String map_initial_zoom = "map_initial_zoom";
        public static final String ihmdata_notification_type = "ihmdata_notification_type";

        public static final String ihmdata_imagematch_fontname = "ihmdata_imagematch_fontname";

        public static final String indoor_location = "indoor_location";

        public static final String map_indoor_marker_type = "map_indoor_marker_type";

        /**
         * The reward keys hold only lookup names; whatever text the lookup returns is not stored
         * in this class.
         */
        public static final String reward_retailers_url = "reward_retailers_url";

        /**
         * The bundledata_ keys use a prefix different from the ihmdata_ keys above; the value is
         * matched exactly as written.
         */
        public static final String bundledata_replacemenubtbyhomebt = "bundledata_replacemenubtbyhomebt";

        public static final String bundledata_showdashboard = "bundledata_showdashboard";

        public static final String contribution_subjects = "contribution_subjects";
        public static final String reward_basic_http_auth = "reward_basic_http_auth";
        public static final String google_calendar_ical_url = "google_calendar_ical_url";
        public static final String contribution_email_to = "contribution_email_to";
        public static final String reset_ride_param_label = "reset_ride_param_label";
        public static final String reset_ride_param_message = "reset_ride_param_message";

        public static final String help_asset_id = "help_asset_id";

        /**
         * Declared in the text group, like the map keys above, even though its name refers to a
         * width.
         */
        public static final String homeblock_two_column_width = "homeblock_two_column_width";
    }

    /**
     * Keys for typeface settings, one per label. Five stems match keys in font, so family and
     * weight for one label come from two separate entries in two groups.
     */
    public static final class typeface
    {

        public static final String ihmdata_parcours_title_fontweight = "ihmdata_parcours_title_fontweight";
        public static final String ihmdata_parcours_state_title_fontweight = "ihmdata_parcours_state_title_fontweight";
        public static final String ihmdata_parcours_choice_title_fontweight = "ihmdata_parcours_choice_title_fontweight";
        public static final String ihmdata_parcours_choice_subtitle_fontweight = "ihmdata_parcours_choice_subtitle_fontweight";
        public static final String ihmdata_poi_title_fontweight = "ihmdata_poi_title_fontweight";
        public static final String ihmdata_theme_tourlist_tour_title_fontweight = "ihmdata_theme_tourlist_tour_title_fontweight";
        public static final String ihmdata_theme_tourlist_tour_subtitle_fontweight = "ihmdata_theme_tourlist_tour_subtitle_fontweight";
        public static final String ihmdata_common_bt_next_text_fontweight = "ihmdata_common_bt_next_text_fontweight";
        public static final String ihmdata_common_bt_previous_text_fontweight = "ihmdata_common_bt_previous_text_fontweight";
    }

    /**
     * Two toggle keys. The summary above gives their values as 0 or 1, and they are kept apart
     * from the bool group.
     */
    public static final class toggle
    {

        public static final String ihmdata_search_qrcode_activation = "ihmdata_search_qrcode_activation";
        public static final String ihmdata_theme_map_zoom_out_image_activation = "ihmdata_theme_map_zoom_out_image_activation";
    }

    /**
     * Text transform keys. Each of the eight stems here also has a key in color, for example
     * ihmdata_theme_keypad_icon_text_texttransform and ihmdata_theme_keypad_icon_text_color, so a
     * label's colour and its text transform are looked up separately.
     */
    public static final class texttransform
    {

        public static final String ihmdata_theme_keypad_icon_text_texttransform = "ihmdata_theme_keypad_icon_text_texttransform";
        public static final String ihmdata_theme_list_icon_text_texttransform = "ihmdata_theme_list_icon_text_texttransform";
        public static final String ihmdata_theme_tourlist_tour_title_texttransform = "ihmdata_theme_tourlist_tour_title_texttransform";
        public static final String ihmdata_theme_tourlist_tour_subtitle_texttransform = "ihmdata_theme_tourlist_tour_subtitle_texttransform";
        public static final String ihmdata_theme_map_icon_text_texttransform = "ihmdata_theme_map_icon_text_texttransform";
        public static final String ihmdata_common_bt_next_text_texttransform = "ihmdata_common_bt_next_text_texttransform";
        public static final String ihmdata_common_bt_previous_text_texttransform = "ihmdata_common_bt_previous_text_texttransform";
        public static final String ihmdata_common_bt_more_text_texttransform = "ihmdata_common_bt_more_text_texttransform";

    }



}
