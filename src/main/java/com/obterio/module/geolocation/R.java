package com.obterio.module.geolocation;

public final class R {
	public static final class xml {
		public static final int device_filter=0x7f050001;
	}
	public static final class string {
		public static final int close=0x7f070196;
		public static final int module_geolocation_gps_disabled=0x7f0701b9;
		public static final int module_geolocation_location=0x7f0700fa;
		public static final int module_geolocation_network_disabled=0x7f0700fb;
		public static final int common_parameters=0x7f0700d4;
	}
}
