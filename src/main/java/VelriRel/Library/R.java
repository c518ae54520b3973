package VelriRel.Library;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static int aliceblue=0x7f03000d;
        public static int backcolor=0x7f030002;
        public static int bluecolor=0x7f030007;
        public static int cyancolor=0x7f03000e;
        public static int forecolor=0x7f030003;
        public static int ghostwhite=0x7f03000c;
        public static int greencolor=0x7f030008;
        public static int gripper=0x7f030004;
        public static int halfline=0x7f030001;
        public static int hour=0x7f030005;
        public static int line=0x7f030000;
        public static int redcolor=0x7f030009;
        public static int silvercolor=0x7f03000a;
        public static int textcolor=0x7f030006;
        public static int whitesmoke=0x7f03000b;
    }
    public static final class layout {
        public static int layout_border=0x7f020000;
    }
}
