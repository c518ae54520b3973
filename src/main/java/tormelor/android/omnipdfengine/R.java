package tormelor.android.omnipdfengine;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837597;
    }

    public static final class id {
        public static final int menu_settings = 2131361797;
    }

    public static final class layout {
        public static final int activity_omni_pdfengine = 2130903042;
        public static final int activity_omni_util_engine = 2130903043;
    }

    public static final class menu {
        public static final int activity_omni_pdfengine = 2131296258;
        public static final int activity_omni_util_engine = 2131296259;

    }

    public static final class raw {
        public static final int arimo = 2131034112;
        public static final int arimob = 2131034113;
        public static final int arimobi = 2131034114;
        public static final int arimoi = 2131034115;
        public static final int cmaps = 2131034116;
        public static final int cmyk_rgb = 2131034117;
        public static final int cousine = 2131034118;
        public static final int cousineb = 2131034119;
        public static final int cousinebi = 2131034120;
        public static final int cousinei = 2131034121;
        public static final int rdf008 = 2131034122;
        public static final int rdf013 = 2131034123;
        public static final int tinos = 2131034125;
        public static final int tinosb = 2131034126;
        public static final int tinosbi = 2131034127;
        public static final int tinosi = 2131034128;
        public static final int umaps = 2131034130;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099649;
        public static final int menu_settings = 2131099650;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;

        /**
         * Application theme.
         */
        public static final int AppTheme = 2131165185;
    }

    public static final class xml {
        public static final int device_filter = 2130968586;
    }
}
