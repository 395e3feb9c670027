package com.calvaza.ridebook;

public final class R {
    public static final class anim {
        /** <code>0x7f04000a</code> */
        public static final int rec_indicator_blink = 0x7f04000a;
    }
    public static final class color {
        /** <code>0x7f0c0077</code> */
        public static final int ihmdata_ridebook_login_button_background_color = 0x7f0c0077;
        /** <code>0x7f0c0078</code> */
        public static final int ihmdata_ridebook_login_button_color = 0x7f0c0078;
        /** <code>0x7f0c0079</code> */
        public static final int ihmdata_ridebook_login_color = 0x7f0c0079;
    }
    public static final class drawable {
        /** <code>0x7f02005e</code> */
        public static final int bg_attachment_button = 0x7f02005e;
        /** <code>0x7f020068</code> */
        public static final int bg_rec_indicator = 0x7f020068;
        /** <code>0x7f0200e8</code> */
        public static final int ic_microphone = 0x7f0200e8;
        /** <code>0x7f0200f1</code> */
        public static final int ic_photo = 0x7f0200f1;
        /** <code>0x7f0200f3</code> */
        public static final int ic_ride_book_note_delete = 0x7f0200f3;
        /** <code>0x7f0200f5</code> */
        public static final int ic_ridebook_media_delete = 0x7f0200f5;
        /** <code>0x7f0200f7</code> */
        public static final int ic_video = 0x7f0200f7;
    }
    public static final class id {
        /** <code>0x7f0d0089</code> */
        public static final int camera_preview = 0x7f0d0089;
        /** <code>0x7f0d0227</code> */
        public static final int content_textview = 0x7f0d0227;
        /** <code>0x7f0d0226</code> */
        public static final int date_textview = 0x7f0d0226;
        /** <code>0x7f0d0225</code> */
        public static final int delete_button = 0x7f0d0225;
        /** <code>0x7f0d0228</code> */
        public static final int delete_button_icon = 0x7f0d0228;
        /** <code>0x7f0d0128</code> */
        public static final int media_preview = 0x7f0d0128;
        /** <code>0x7f0d01a5</code> */
        public static final int ridebook_email = 0x7f0d01a5;
        /** <code>0x7f0d017b</code> */
        public static final int ridebook_message = 0x7f0d017b;
        /** <code>0x7f0d01a4</code> */
        public static final int ridebook_message_not_cancel = 0x7f0d01a4;
        /** <code>0x7f0d017a</code> */
        public static final int ridebook_message_not_now = 0x7f0d017a;
        /** <code>0x7f0d01a3</code> */
        public static final int ridebook_message_validate = 0x7f0d01a3;
        /** <code>0x7f0d0179</code> */
        public static final int ridebook_message_yes = 0x7f0d0179;
        /** <code>0x7f0d0122</code> */
        public static final int photo_capture_button = 0x7f0d0122;
        /** <code>0x7f0d0125</code> */
        public static final int rec_indicator = 0x7f0d0125;
        /** <code>0x7f0d0124</code> */
        public static final int rec_infos = 0x7f0d0124;
        /** <code>0x7f0d0123</code> */
        public static final int video_capture_button = 0x7f0d0123;
    }
    public static final class layout {
        /** <code>0x7f030057</code> */
        public static final int inc_ask_ridebook_login = 0x7f030057;
        /** <code>0x7f030061</code> */
        public static final int inc_ridebook_login = 0x7f030061;
        /** <code>0x7f030062</code> */
        public static final int inc_ridebook_login_success = 0x7f030062;
        /** <code>0x7f030099</code> */
        public static final int ridebook_note_listitem = 0x7f030099;
        /** <code>0x7f030039</code> */
        public static final int activity_ridebook_camera = 0x7f030039;
    }
    public static final class string {
        /** <code>0x7f0700c4</code> */
        public static final int HOURS_AGO = 0x7f0700c4;
        /** <code>0x7f0700c5</code> */
        public static final int a_moment_ago = 0x7f0700c5;
        /** <code>0x7f0701d4</code> */
        public static final int bundledata_urlapi = 0x7f0701d4;
        /** <code>0x7f0701d5</code> */
        public static final int bundledata_urlcdv = 0x7f0701d5;
        /** <code>0x7f0700dc</code> */
        public static final int delete_note_confirm = 0x7f0700dc;
        /** <code>0x7f0700dd</code> */
        public static final int delete_note_confirm_title = 0x7f0700dd;
        /** <code>0x7f070162</code> */
        public static final int hours_ago = 0x7f070162;
        /** <code>0x7f0700e8</code> */
        public static final int login_ridebook_hint = 0x7f0700e8;
        /** <code>0x7f0700e9</code> */
        public static final int login_ridebook_hint_email = 0x7f0700e9;
        /** <code>0x7f0700ea</code> */
        public static final int login_ridebook_no_note_text = 0x7f0700ea;
        /** <code>0x7f0700eb</code> */
        public static final int login_ridebook_no_note_title = 0x7f0700eb;
        /** <code>0x7f0700ec</code> */
        public static final int login_ridebook_not_cancel = 0x7f0700ec;
        /** <code>0x7f0700ed</code> */
        public static final int login_ridebook_not_now = 0x7f0700ed;
        /** <code>0x7f0700ee</code> */
        public static final int login_ridebook_success = 0x7f0700ee;
        /** <code>0x7f0700ef</code> */
        public static final int login_ridebook_validate = 0x7f0700ef;
        /** <code>0x7f0700f0</code> */
        public static final int login_ridebook_yes = 0x7f0700f0;
        /** <code>0x7f0700f1</code> */
        public static final int minutes_ago = 0x7f0700f1;
        /** <code>0x7f07012f</code> */
        public static final int ride_book_note_delete = 0x7f07012f;
    }
}
