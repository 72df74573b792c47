package com.welbelia.common;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon=0x7f08006f;
        public static final int loading_bg=0x7f080070;
        public static final int loading_spinner=0x7f080071;
        public static final int progress_indeterminate=0x7f08007e;
        private drawable() {}
    }

    public static final class id {
        public static final int button1=0x7f09004a;
        public static final int editText1=0x7f09005e;
        public static final int linearLayout1=0x7f090076;
        public static final int rootViewGroup=0x7f09008b;
        public static final int textView1=0x7f0900bb;

        private id() {
        }
    }

    public static final class layout {
        public static final int keyboard_input=0x7f0c001f;
        public static final int main=0x7f0c0020;
        private layout() {}
    }

    public static final class string {
        public static final int app_name=0x7f0d0038;
        private string() {}
    }
}
