package com.calrodex.libFileDialog;

public final class R {
    public static final class drawable {
        public static final int dir_up = 2130837530;
        public static final int file_icon = 2130837531;
        public static final int folder_icon = 2130837532;
        public static final int folder_icon_light = 2130837533;
        public static final int ic_launcher = 2130837541;
    }

    public static final class id {
        public static final int currentDirectoryTextView = 2131361842;
        public static final int fileListView = 2131361843;
        public static final int selectCurrentDirectoryButton = 2131361841;
        public static final int upDirectoryButton = 2131361840;
    }

    public static final class layout {
        public static final int ua_com_vassiliev_filebrowser_layout = 2130903048;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
