package com.startapp.sdk.ads.banner;

import android.os.Handler;
import android.os.Message;

/** 
 * A {@link Handler.Callback} that triggers loading of a {@link BannerBase}.
 */
public final class BannerLoadHandler implements Handler.Callback {

    public final BannerBase bannerBase;

    public BannerLoadHandler(BannerBase banner) {
        this.bannerBase = banner;
    }

    // Messages 1 and 2 both load the banner, with the message object as the argument.
    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 2:
            case 1:
                // message.obj must be a String or null; any other type throws ClassCastException.
                bannerBase.loadBannerImpl((String) message.obj);
                break;
        }
        // Reports every message as handled, including unknown codes, so the Handler's own
        // handleMessage never runs.
        return true;
    }
}
