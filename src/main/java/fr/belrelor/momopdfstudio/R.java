package fr.belrelor.momopdfstudio;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int subtitle = 0x7f0f00b9;

        private string() {
        }
    }

    public static final class id {
        public static int btnLang = 0x7f080064;
        public static int btnNextPage = 0x7f080065;
        public static int btnOpenPdf = 0x7f080066;
        public static int btnPrevPage = 0x7f080067;
        public static int btnTheme = 0x7f080068;
        public static int btnTools = 0x7f080069;
        public static int btnUndo = 0x7f08006a;
        public static int btnZoomIn = 0x7f08006b;
        public static int btnZoomOut = 0x7f08006c;
        public static int ivPdfPage = 0x7f0800f2;
        public static int progressBar = 0x7f080171;
        public static int tvPageInfo = 0x7f0801ed;
        public static int tvStatus = 0x7f0801ee;
        public static int tvSubtitle = 0x7f0801ef;
        public static int tvTitle = 0x7f0801f0;

        private id() {
        }
    }

    public static final class style {
        public static int Theme_MomoPdfStudio = 0x7f100274;

        private style() {
        }
    }
}
