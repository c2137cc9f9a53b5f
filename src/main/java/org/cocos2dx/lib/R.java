package org.cocos2dx.lib;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int done = 0x7f0c003e;
        public static final int go = 0x7f0c0040;
        public static final int next = 0x7f0c0057;
        public static final int search = 0x7f0c0058;
        public static final int send = 0x7f0c005a;
    }
}
