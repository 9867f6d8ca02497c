package com.lanmerix.ew4hd;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int dialogbackgournd = 0x7f060000;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f040000;
		public static final int activity_vertical_margin = 0x7f040001;
		public static final int text_size_large = 0x7f040002;
		public static final int text_size_normal = 0x7f040003;
	}
	public static final class drawable {
		public static final int icon = 0x7f020000;
	}
	public static final class layout {
		public static final int main = 0x7f030000;
	}
	public static final class string {
		public static final int DeviceUnable_msg = 0x7f050003;
		public static final int S_Negative = 0x7f050001;
		public static final int S_Positive = 0x7f050002;
		public static final int app_name = 0x7f050000;
		public static final int data_format_error = 0x7f050007;
		public static final int get_data_success = 0x7f050004;
		public static final int pay_app_user_name = 0x7f050005;
		public static final int pay_callback_toast = 0x7f050006;
	}
	public static final class style {
		public static final int myDialogTheme = 0x7f070000;
		public static final int myDialogTheme2 = 0x7f070001;
	}
}
