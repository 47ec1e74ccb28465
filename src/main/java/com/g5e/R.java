package com.g5e;

public final class R {
	public static final class drawable {
		public static final int logo = 0x7f020020;
	}

	public static final class id {
		public static final int appIcon = 0x7f050027;
		public static final int description = 0x7f05002d;
		public static final int notificationLayout = 0x7f050026;
		public static final int progress_bar = 0x7f05002c;
		public static final int progress_bar_frame = 0x7f05002b;
		public static final int progress_text = 0x7f050028;
		public static final int time_remaining = 0x7f05002a;
		public static final int title = 0x7f050029;
	}

	public static final class layout {
		public static final int status_bar_ongoing_event_progress_bar = 0x7f03000f;
	}

	public static final class string {
		public static final int notification_download_complete = 0x7f060019;
		public static final int notification_download_failed = 0x7f06001a;
		public static final int notification_time_remaining = 0x7f06001b;
		public static final int state_completed = 0x7f060021;
		public static final int state_connecting = 0x7f06001f;
		public static final int state_downloading = 0x7f060020;
		public static final int state_failed = 0x7f06002d;
		public static final int state_failed_cancelled = 0x7f06002c;
		public static final int state_failed_fetching_url = 0x7f06002a;
		public static final int state_failed_sdcard_full = 0x7f06002b;
		public static final int state_failed_unlicensed = 0x7f060029;
		public static final int state_fetching_url = 0x7f06001e;
		public static final int state_idle = 0x7f06001d;
		public static final int state_paused_by_request = 0x7f060024;
		public static final int state_paused_network_setup_failure = 0x7f060023;
		public static final int state_paused_network_unavailable = 0x7f060022;
		public static final int state_paused_roaming = 0x7f060027;
		public static final int state_paused_sdcard_unavailable = 0x7f060028;
		public static final int state_paused_wifi_disabled = 0x7f060026;
		public static final int state_paused_wifi_unavailable = 0x7f060025;
		public static final int state_unknown = 0x7f06001c;
		public static final int text_button_cancel = 0x7f060034;
		public static final int text_button_no = 0x7f060033;
		public static final int text_button_resume_cellular = 0x7f06002f;
		public static final int text_button_wifi_settings = 0x7f060030;
		public static final int text_button_yes = 0x7f060032;
		public static final int text_close = 0x7f060031;
		public static final int text_paused_cellular = 0x7f06002e;
	}

	public static final class style {
		public static final int ButtonBackground = 0x7f090005;
		public static final int NotificationText = 0x7f090002;
		public static final int NotificationTextSecondary = 0x7f090006;
		public static final int NotificationTextShadow = 0x7f090003;
		public static final int NotificationTitle = 0x7f090004;
	}
}
