package com.obterio.module.map;

public final class R {
	public static final class array {
		public static final int map_bounds=0x7f080006;
		public static final int map_initial_bounds=0x7f080007;
	}
	public static final class bool {
		public static final int map_compass=0x7f0b0020;
		public static final int map_control=0x7f0b0021;
		public static final int map_has_scale_button=0x7f0b0022;
		public static final int map_kml=0x7f0b0023;
		public static final int map_online=0x7f0b0024;
		public static final int map_scale=0x7f0b0025;
		public static final int map_user_center=0x7f0b0026;
		public static final int map_user_follow=0x7f0b0027;
		public static final int map_user_position=0x7f0b0028;
	}
	public static final class color {
		public static final int kml_line_color=0x7f0c008d;
	}
	public static final class dimen {
		public static final int first_marker_size_multiplier=0x7f09007d;
		public static final int map_description=0x7f09008e;
		public static final int map_description_small=0x7f09008f;
		public static final int map_image=0x7f090090;
		public static final int map_image_small=0x7f090091;
		public static final int map_marker_size=0x7f090092;
		public static final int map_outdoor_marker_size=0x7f090093;
		public static final int map_panoramic_description=0x7f090094;
		public static final int map_panoramic_subtitle=0x7f090095;
		public static final int map_panoramic_title=0x7f090096;
		public static final int map_small_container_height=0x7f090097;
		public static final int map_small_container_width=0x7f090098;
		public static final int map_subdescription=0x7f090099;
		public static final int map_subdescription_small=0x7f09009a;
		public static final int map_subtitle_medium=0x7f09009b;
		public static final int map_title=0x7f09009c;
		public static final int map_title_medium=0x7f09009d;
		public static final int map_title_small=0x7f09009e;
		public static final int map_user_position_marker_size=0x7f09009f;
	}
	public static final class drawable {
		public static final int bg_bubble_map=0x7f020060;
		public static final int bonuspack_bubble=0x7f02006d;
		public static final int btn_moreinfo=0x7f020072;
		public static final int ic_favorite_indicator=0x7f0200db;
		public static final int ic_map_user=0x7f0200e7;
		public static final int ic_notes_indicator=0x7f0200ea;
		public static final int ic_zoom_in=0x7f0200f8;
		public static final int ic_zoom_out=0x7f0200f9;
		public static final int module_map_template_compass=0x7f020145;
		public static final int moreinfo_arrow=0x7f020146;
		public static final int moreinfo_arrow_pressed=0x7f020147;
		public static final int static_marker_small_background=0x7f02015c;
	}
	public static final class id {
		public static final int bubble_container=0x7f0d0140;
		public static final int bubble_description=0x7f0d0147;
		public static final int bubble_has_notes=0x7f0d0144;
		public static final int bubble_image=0x7f0d0141;
		public static final int bubble_is_favorite=0x7f0d0143;
		public static final int bubble_layout=0x7f0d013f;
		public static final int bubble_layout_text=0x7f0d0145;
		public static final int bubble_poi_state_wrapper=0x7f0d0142;
		public static final int bubble_static_description=0x7f0d014d;
		public static final int bubble_static_image=0x7f0d014a;
		public static final int bubble_static_layout=0x7f0d0149;
		public static final int bubble_static_layout_text=0x7f0d014b;
		public static final int bubble_static_marker=0x7f0d01d0;
		public static final int bubble_static_subdescription=0x7f0d014e;
		public static final int bubble_static_title=0x7f0d014c;
		public static final int bubble_subdescription=0x7f0d0148;
		public static final int bubble_title=0x7f0d0146;
		public static final int map_layout=0x7f0d00df;
		public static final int map_layout_center=0x7f0d01cf;
	}
	public static final class integer {
		public static final int kml_line_width=0x7f0e000d;
	}
	public static final class layout {
		public static final int bonuspack_bubble=0x7f030041;
		public static final int bonuspack_bubble_static=0x7f030042;
		public static final int bonuspack_bubble_static_medium=0x7f030043;
		public static final int bonuspack_bubble_static_panoramic=0x7f030044;
		public static final int bonuspack_bubble_static_small=0x7f030045;
		public static final int module_map_center=0x7f03007e;
		public static final int module_map_layout=0x7f03007f;
		public static final int module_map_static_marker=0x7f030080;
	}
	public static final class string {
		public static final int content_description=0x7f0700db;
		public static final int map_choice_title=0x7f070179;
		public static final int map_error_no_such_file=0x7f07017a;
		public static final int map_error_no_such_row=0x7f07017b;
	}
}
