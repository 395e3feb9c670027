package com.obterio.module.homebloc;

public final class R {
    public static final class layout {
        public static final int module_homebloc_item = 0x7f03007b;
        public static final int module_homebloc_layout = 0x7f03007c;
    }
    public static final class id {
        public static final int module_homebloc_item_image = 0x7f0d01cb;
        public static final int module_homebloc_gridview = 0x7f0d01cc;
    }
    public static final class string {
        public static final int content_description = 0x7f0700db;
    }
}
