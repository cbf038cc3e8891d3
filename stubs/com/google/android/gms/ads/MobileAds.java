// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app's
// AdMob adapters call; it loads no ads over the network and shows plain placeholders.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    /**
     * Completes at once, with no mediation adapters.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters = Collections.emptyMap();
        listener.onInitializationComplete(() -> adapters);
    }
}
