package com.obterio.module.alert;

public final class R {
    public static final class bool {
        public static final int alert_realtime_highlight = 0x7f0b0006;
        public static final int alert_sound = 0x7f0b0007;
        public static final int alert_vibrate = 0x7f0b0008;
    }
    public static final class color {
        public static final int first_alert_bg_color = 0x7f0c0055;
        public static final int alert_bg_color = 0x7f0c0007;
        public static final int alert_stroke_color = 0x7f0c0009;
    }
    public static final class dimen {
        public static final int alert_image = 0x7f090050;
        public static final int alert_stroke_width = 0x7f090051;
        public static final int alert_text_normal = 0x7f090052;
        public static final int alert_text_title = 0x7f090053;
    }
    public static final class drawable {
        public static final int alert_background = 0x7f020050;
        public static final int alert_background_2 = 0x7f020051;
        public static final int alert_background_3 = 0x7f020052;
        public static final int alert_item_background = 0x7f020053;
        public static final int alert_stroke_background = 0x7f020054;
        public static final int arrow_white = 0x7f02005c;
    }
    public static final class id {
        public static final int alert_item_image = 0x7f0d01b7;
        public static final int alert_item_right = 0x7f0d01b8;
        public static final int alert_item_title = 0x7f0d01b9;
        public static final int alert_item_subtitle = 0x7f0d01ba;
        public static final int alert_listview = 0x7f0d01bb;
    }
    public static final class layout {
        public static final int module_alert_item = 0x7f030076;
        public static final int module_alert_layout = 0x7f030077;
        public static final int module_alert_layout_arrowless = 0x7f030078;
    }
    public static final class string {
        public static final int alert_near_of = 0x7f07018c;
        public static final int content_description = 0x7f0700db;
    }
}
