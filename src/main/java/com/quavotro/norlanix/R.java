package com.quavotro.norlanix;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;
        public static int mc_bg = 0x7f020005;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        public static int splash_empty = 0x7f040016;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0a0003;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_NorlaNix = 0x7f0b0009;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f0d0000;

        private xml() {
        }
    }
}
