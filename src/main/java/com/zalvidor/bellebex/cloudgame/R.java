package com.zalvidor.bellebex.cloudgame;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static int st_cloud_floating = 2131165356;
		public static int st_cloud_game_back = 2131165357;
		public static int st_cloud_game_close = 2131165358;
		public static int st_cloud_game_know = 2131165359;
		public static int st_cloud_game_start = 2131165360;
		public static int cloud_game_tip_background = 2131165288;
	}

	public static final class id {
		private id() {
		}

		public static int card_view = 2131230844;
		public static int cv_start = 2131230883;
		public static int iv_back = 2131230992;
		public static int iv_close = 2131230993;
		public static int iv_st_cloud_floating = 2131231005;
		public static int iv_start = 2131231009;
		public static int tv_bubble_tip = 2131231264;
		public static int tv_tips = 2131231296;
	}

	public static final class layout {
		private layout() {
		}

		public static int st_cloud_game_result_message_view = 2131427467;
		public static int st_cloud_game_start_view = 2131427468;
		public static int st_cloud_game_top_tip_view = 2131427469;
		public static int st_floating_view = 2131427471;
	}
}
