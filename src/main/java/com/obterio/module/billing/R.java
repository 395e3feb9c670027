package com.obterio.module.billing;

public final class R {
    public static final class string {
        public static final int billing_response_result_billing_unavailable=2131165581;
        public static final int billing_response_result_developer_error=2131165582;
        public static final int billing_response_result_error=2131165583;
        public static final int billing_response_result_item_already_owned=2131165584;
        public static final int billing_response_result_item_not_owned=2131165585;
        public static final int billing_response_result_item_unavailable=2131165586;
        public static final int billing_response_result_ok=2131165587;
        public static final int billing_response_result_service_unavailable=2131165588;
        public static final int billing_response_result_user_canceled=2131165589;
        public static final int iabhelper_bad_response=2131165591;
        public static final int iabhelper_invalid_consumption=2131165592;
        public static final int iabhelper_missing_token=2131165593;
        public static final int iabhelper_remote_exception=2131165594;
        public static final int iabhelper_send_intent_failed=2131165595;
        public static final int iabhelper_subscriptions_not_available=2131165596;
        public static final int iabhelper_success=2131165597;
        public static final int iabhelper_unknown_error=2131165598;
        public static final int iabhelper_unknown_purchase_response=2131165599;
        public static final int iabhelper_user_cancelled=2131165600;
        public static final int iabhelper_verification_failed=2131165601;
        public static final int play_store_disconnected=2131165626;
        public static final int play_store_invalid_product=2131165627;
        public static final int play_store_no_api_key=2131165628;
        public static final int play_store_support_error=2131165629;
        public static final int play_store_unavailable=2131165630;
    }
}
