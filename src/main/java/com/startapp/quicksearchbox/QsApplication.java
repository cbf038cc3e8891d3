package com.startapp.quicksearchbox;

import android.app.Application;

/**
 * Sets up the app's shared objects in Qs.
 */
public class QsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Qs.init();
    }
}
