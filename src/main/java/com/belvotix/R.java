package com.belvotix;

public final class R {
    public static final class drawable {

        public static final int ic_notify=0x7f06006a;
    }

    public static final class string {

        public static final int app_name=0x7f0b001d;
    }
}
