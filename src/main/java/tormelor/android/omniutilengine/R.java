package tormelor.android.omniutilengine;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f02005d;
	}
	
	public static final class id {
		public static final int menu_settings = 0x7f0a0005;
	}
	
	public static final class layout {
		public static final int activity_omni_util_engine = 0x7f030003;
	}
	
	public static final class menu {
		public static final int activity_omni_util_engine = 0x7f090003;
	}
	
	public static final class string {
		public static final int app_name = 0x7f060000;
		public static final int hello_world = 0x7f060001;
		public static final int menu_settings = 0x7f060002;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		/** Application theme.
        */
		public static final int AppTheme = 0x7f070001;
	}
	
	public static final class xml {
		public static final int device_filter = 0x7f04000a;
	}
}
