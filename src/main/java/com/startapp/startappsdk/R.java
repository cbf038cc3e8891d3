package com.startapp.startappsdk;

public final class R {
    private R() {}

    public static final class id {
        public static int io_start_banner_description = 2131231054;
        public static int io_start_banner_download = 2131231055;
        public static int io_start_banner_photo = 2131231056;
        public static int io_start_banner_rating = 2131231057;
        public static int io_start_banner_title = 2131231058;
        public static int io_start_fullscreen_info = 2131231059;
        public static int io_start_fullscreen_main = 2131231060;
        public static int io_start_list3d_close = 2131231061;
        public static int io_start_list3d_description = 2131231062;
        public static int io_start_list3d_download = 2131231063;
        public static int io_start_list3d_photo = 2131231064;
        public static int io_start_list3d_rating = 2131231065;
        public static int io_start_list3d_title = 2131231066;
        public static int io_start_navigation_bar = 2131231067;
        public static int io_start_navigation_bar_back = 2131231068;
        public static int io_start_navigation_bar_close = 2131231069;
        public static int io_start_navigation_bar_external = 2131231070;
        public static int io_start_navigation_bar_forward = 2131231071;
        public static int io_start_navigation_bar_progress = 2131231072;
        public static int io_start_navigation_bar_title = 2131231073;
        public static int io_start_navigation_bar_title_url = 2131231074;
        public static int io_start_video_main = 2131231075;
        public static int io_start_video_view = 2131231076;

        private id() {}
    }
}
