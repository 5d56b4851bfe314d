package com.bellebex.commonlib;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_permission_popup_window = 0x7f07005f;
    }

    public static final class id {
        private id() {
        }

        public static int tv_permission_popup_window_content = 0x7f080227;
    }

    public static final class layout {
        private layout() {
        }

        public static int layot_permission_popup_window = 0x7f0b0046;
    }

}
