package com.obterio.module.dashboard;

public final class R {

	public static final class string {
		
		public static final int module_dashboard_action_alerted = 2131165604;
		public static final int module_dashboard_action_consulted = 2131165605;
		public static final int module_dashboard_action_shared = 2131165606;
		public static final int module_dashboard_clear = 2131165607;
		public static final int module_dashboard_error_add = 2131165608;
		public static final int module_dashboard_error_delete = 2131165609;
		public static final int module_dashboard_error_update = 2131165610;
	};
	
	public static final class xml {
		
		public static final int tables = 2131034116;
		
	}
	
}
