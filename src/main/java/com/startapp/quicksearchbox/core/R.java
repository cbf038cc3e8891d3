package com.startapp.quicksearchbox.core;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int web_search = 2131820857;
        public static int local_apps = 2131820677;
        public static int searchable_apps = 2131820819;
        public static int calendars = 2131820596;
        public static int contacts = 2131820628;

        public static int media_store = 2131820718;
        public static int media_audio = 2131820716;
        public static int media_image = 2131820717;
        public static int media_video = 2131820719;
        public static int google_play = 2131820666;
        public static int sms_folders = 2131820830;
        public static int sms_inbox = 2131820831;
        public static int sms_sent = 2131820834;
        public static int sms_outbox = 2131820832;
        public static int sms_draft = 2131820828;
        public static int sms_queued = 2131820833;
        public static int sms_failed = 2131820829;

        public static int phone_storage = 2131820803;
        public static int sim_storage = 2131820826;
        public static int pictures = 2131820804;
        public static int video = 2131820855;
        public static int audio = 2131820588;
        public static int files = 2131820646;
        public static int playlists = 2131820805;

        public static int auto_complete_engine_title = 2131820589;
        public static int item_couldnt_be_opened = 2131820675;
        public static int fmt_email_phone_note = 2131820655;
        public static int fmt_phone_note = 2131820660;
        public static int fmt_calendar = 2131820650;
        public static int fmt_from = 2131820656;
        public static int fmt_email_phone = 2131820654;
        public static int fmt_account_name_template = 2131820648;
        public static int fmt_email_note = 2131820653;
        public static int fmt_phone = 2131820659;
        public static int fmt_note = 2131820658;
        public static int fmt_email = 2131820652;
    }
}
