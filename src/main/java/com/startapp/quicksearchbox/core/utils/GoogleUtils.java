package com.startapp.quicksearchbox.core.utils;

import java.util.Locale;

public class GoogleUtils {

    /**
     * The language as Google's hl parameter takes it: the language code, with the country when
     * the locale has one, e.g. "en" or "pt-BR".
     */
    public static String getLanguage(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
