package com.obterio.module.download;

public final class R {
	public static final class string {
		public static final int module_downloadmanager_fail=0x7f0701b4;
		public static final int module_downloadmanager_pause=0x7f0701b5;
		public static final int module_downloadmanager_start=0x7f0701b6;
		public static final int module_downloadmanager_success=0x7f0701b7;
		public static final int module_downloadmanager_update=0x7f0701b8;
	}
}
