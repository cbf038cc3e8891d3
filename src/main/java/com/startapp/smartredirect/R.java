package com.startapp.smartredirect;

public final class R {
    private R() {}

    public static final class style {
        public static int SmartRedirectTheme = 2131886492;
        public static int SmartRedirectTheme_Translucent = 2131886493;

        private style() {}
    }
}
