package com.obterio.module.datastorage;

public final class R {
	public static final class string {
		public static final int module_datastorage_reset_ride_succeed=0x7f0701b3;
	}
	public static final class integer {
		public static final int game_min_score_for_reward = 0x7f0e0008;
		public static final int game_total_score = 0x7f0e0009;
	}
}
