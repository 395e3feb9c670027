package com.obterio.module.databinding;

public final class R {
    public static final class string {
        public static final int module_databinding_auth_public_key = 0x7f0701f7;
        public static final int module_databinding_auth_user_id = 0x7f0701f8;

        public static final int module_databinding_cache_reset_succeed = 0x7f0701ab;

        public static final int module_databinding_error_auth = 0x7f0701ac;
        public static final int module_databinding_error_empty = 0x7f0701ad;
        public static final int module_databinding_error_network = 0x7f0701ae;
        public static final int module_databinding_error_parsing = 0x7f0701af;
        public static final int module_databinding_error_server = 0x7f0701b0;
        public static final int module_databinding_error_timeout = 0x7f0701b1;
        public static final int module_databinding_error_unknown = 0x7f0701b2;
   }
}
