package android.support.compat;

public final class R {
	public static final class id {
		public static final int action_container = 2131296277;
		public static final int action_divider = 2131296279;
		public static final int action_image = 2131296280;
		public static final int action_text = 2131296293;
		public static final int actions = 2131296299;
		public static final int async = 2131296332;
		public static final int blocking = 2131296353;
		public static final int chronometer = 2131296467;
		public static final int forever = 2131296617;
		public static final int icon = 2131296890;
		public static final int icon_group = 2131296891;
		public static final int info = 2131296899;
		public static final int italic = 2131296912;
		public static final int line1 = 2131296933;
		public static final int line3 = 2131296934;
		public static final int normal = 2131297032;
		public static final int notification_background = 2131297033;
		public static final int notification_main_column = 2131297034;
		public static final int notification_main_column_container = 2131297035;
		public static final int right_icon = 2131297136;
		public static final int right_side = 2131297137;
		public static final int tag_transition_group = 2131297365;
		public static final int text = 2131297370;
		public static final int text2 = 2131297371;
		public static final int time = 2131297384;
		public static final int title = 2131297392;
	}

	public static final class styleable {
		public static final int[] FontFamily = {
				2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823
		};
		public static final int[] FontFamilyFont = {
				16844082, 16844083, 16844095, 2130968816, 2130968824, 2130968826
		};

		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
	}
}
