package com.obterio.module.footer;

public final class R {
	public static final class drawable {
		public static final int module_footer_list = 0x7f020134;
		public static final int module_footer_template_ic_ride_book_on = 0x7f02013e;
		public static final int module_footer_template_ic_ride_book = 0x7f02013d;
		public static final int module_footer_text = 0x7f020144;
		public static final int module_footer_template_keyboard = 0x7f020141;
		public static final int module_footer_template_list = 0x7f020142;
		public static final int module_footer_template_map = 0x7f020143;
		public static final int module_footer_template_ic_filter = 0x7f020135;
		public static final int module_footer_template_ic_filter_on = 0x7f020136;
		public static final int module_footer_template_ic_keyboard = 0x7f020137;
		public static final int module_footer_template_ic_keyboard_on = 0x7f020138;
		public static final int module_footer_template_ic_list = 0x7f020139;
		public static final int module_footer_template_ic_list_on = 0x7f02013a;
		public static final int module_footer_template_ic_map = 0x7f02013b;
		public static final int module_footer_template_ic_map_on = 0x7f02013c;
	}
	
	public static final class layout {
		public static final int module_footer_layout_template = 0x7f03007a;
	}
	
	public static final class color {
		public static final int module_footer_background_color = 0x7f0c009f;
		public static final int module_footer_text_color = 0x7f0c00a0;
		public static final int module_footer_text_color_on = 0x7f0c00a1;
	}
	
	public static final class dimen {
		public static final int footer_icon_padding = 0x7f090080;
		public static final int footer_icon_margin = 0x7f09007f;
		public static final int footer_height = 0x7f09007e;
		public static final int footer_text = 0x7f090081;
		public static final int icon_drawable_max_size = 0x7f090088;
	}
	public static final class id {
		public static final int module_footer_filter = 0x7f0d01c2;
		public static final int module_footer_share = 0x7f0d01c4;
		public static final int module_footer_keyboard = 0x7f0d01c3;
		public static final int module_footer_next_poi = 0x7f0d01c6;
		public static final int module_footer_previous_poi = 0x7f0d01c5;
		public static final int module_footer_ride_book = 0x7f0d01c7;
		public static final int module_footer_map = 0x7f0d01c8;
		public static final int module_footer_list = 0x7f0d01c9;
		public static final int module_footer_discover = 0x7f0d01ca;
		public static final int module_footer = 0x7f0d01c1;


	}
	
	public static final class string {
		public static final int module_footer_filter = 0x7f0700f2;
        public static final int module_footer_ride_book = 0x7f0700f8;
		public static final int module_footer_keyboard = 0x7f0700f3;
		public static final int module_footer_list = 0x7f0700f4;
		public static final int module_footer_map = 0x7f0700f5;
		public static final int module_footer_share = 0x7f0700f9;
		public static final int module_footer_next = 0x7f0700f6;
		public static final int module_footer_previous = 0x7f0700f7;
		public static final int content_description = 0x7f0700db;
	}
}
