package com.dravitor.app;

public final class R {
    public static final class style {
        public static final int Theme_DraviTor = 0x7f030000;
    }

    public static final class string {
        public static final int app_name = 0x7f020000;
    }

    public static final class drawable {
        public static final int focus_fishing_reference = 0x7f010000;
    }
}
