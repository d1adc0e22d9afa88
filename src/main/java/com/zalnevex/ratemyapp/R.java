package com.zalnevex.ratemyapp;

public final class R {
	public static final class string {
		public static final int rate_message = 0x7f070047;
		public static final int rate = 0x7f070045;
		public static final int never_button = 0x7f070043;
		public static final int later_button = 0x7f070042;
		public static final int rate_button = 0x7f070046;
		public static final int rate_score = 0x7f070048;
		public static final int not_now = 0x7f070044;
		public static final int email_feedback = 0x7f070040;
		public static final int send_email = 0x7f070049;
		public static final int value_email = 0x7f07004a;
		public static final int value_store = 0x7f07004b;
		public static final int email_subject = 0x7f070041;
	}
}
