/*
 * Builds the banner view after a successful load. It picks MREC, Cover or Banner by the format
 * held in the load listener and passes in that listener's preferences and error source. Each view
 * gets the caller's BannerListener and an attach-state listener tied back to this creator. A
 * creator hands out one view: a second create call throws IllegalStateException.
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.View;

import com.startapp.sdk.internal.BannerAttachListener;

public final class StandardBannerCreator implements BannerCreator {

    public final StandardBannerLoadListener adListener;

    public boolean created;

    public StandardBannerCreator(StandardBannerLoadListener bannerAdListener) {
        this.adListener = bannerAdListener;
    }

    @Override
    public final View create(Context context, BannerListener listener) {
        // created is set only after a view is built, so a view constructor that throws leaves the
        // creator usable for another try.
        if (this.created) {
            throw new IllegalStateException();
        } else {
            switch(adListener.format) {
                case MREC:
                    Mrec mrec = new Mrec(context, false, adListener.preferences, adListener.errorSource);
                    mrec.setBannerListener(listener);
                    mrec.addOnAttachStateChangeListener(new BannerAttachListener(this, mrec));
                    created = true;
                    return mrec;
                case COVER:
                    Cover cover = new Cover(context, false, adListener.preferences, adListener.errorSource);
                    cover.setBannerListener(listener);
                    cover.addOnAttachStateChangeListener(new BannerAttachListener(this, cover));
                    created = true;
                    return cover;
                // Any format other than MREC and COVER gets a plain Banner.
                default:
                    Banner banner = new Banner(context, false, adListener.preferences,adListener.errorSource);
                    banner.setBannerListener(listener);
                    banner.addOnAttachStateChangeListener(new BannerAttachListener(this, banner));
                    created = true;
                    return banner;
            }
        }
    }
}
