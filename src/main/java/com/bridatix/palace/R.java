package com.bridatix.palace;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int frame1=0x7f020000;
        public static final int frame2=0x7f020001;
        public static final int frame3=0x7f020002;
        public static final int frame4=0x7f020003;
        public static final int frame5=0x7f020004;
        public static final int frame6=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int intro=0x7f020008;
        public static final int myanimation=0x7f020009;
        public static final int skip=0x7f02000a;
    }
    public static final class id {
        public static final int imageButton1=0x7f060002;
        public static final int imageView1=0x7f060003;
        public static final int textView1=0x7f060004;
        public static final int videoView1=0x7f060001;
        public static final int webView1=0x7f060000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int intro=0x7f030001;
        public static final int splash=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        /**  Application theme. */
        public static final int AppTheme=0x7f050001;
    }
}
