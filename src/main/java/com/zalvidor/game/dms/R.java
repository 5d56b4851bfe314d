package com.zalvidor.game.dms;

public final class R {
    private R() {
    }

    public static final class string {
        public static int game_view_content_description = 0x7f0d0058;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 0x7f0e00ef;

        private style() {
        }
    }
}
