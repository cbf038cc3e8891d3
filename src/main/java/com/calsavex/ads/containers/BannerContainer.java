/*
 * Wraps one banner ad from a placement in a centered RelativeLayout that can be added to a parent.
 * getContainedView builds the layout on its first call: it looks up the ad by request id, renders
 * it if it has not been rendered, sizes its view and puts it into a new layout, which is cached
 * for later calls. bindTo adds that cached layout to the parent it is given.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.Banner;
import com.calsavex.ads.placements.Placement;

public class BannerContainer extends InlineContainer {

    private final Context context;
    private final String adRequestId;

    /**
     * Stays null while building fails, so each call to getContainedView tries the build again.
     */
    private RelativeLayout containerLayout;
    private View view;
    private final Placement placement;
    private AdUnit adUnit;

    public BannerContainer(Context context, Placement placement, String adRequestId) {
        this.context = context;
        this.adRequestId = adRequestId;
        this.placement = placement;
    }

    private void buildContainedView() {
        try {
            // Any exception during lookup or rendering ends the build and leaves containerLayout
            // null.
            renderAd(placement.getAdRequestById(this.adRequestId).getAd());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (adUnit != null && view != null) {
            // A zero width or height falls back to 320 or 50 before AdUnit.getPxToDp converts it
            // for the layout parameters.
            int width = adUnit.getWidth() != 0 ? adUnit.getWidth() : 320;
            int height = adUnit.getHeight() != 0 ? adUnit.getHeight() : 50;

            width = AdUnit.getPxToDp(width);
            height = AdUnit.getPxToDp(height);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(params);

            containerLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            containerLayout.setLayoutParams(containerLayoutParams);

            // The view may still belong to an earlier layout, and addView throws for a child that
            // already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            containerLayout.addView(view);
        }
    }

    @Override
    public void bindTo(ViewGroup parent) {
        // A null result, which happens when the ad or its view is missing, leaves the parent
        // unchanged.
        View adView = getContainedView();
        if (adView != null) {
            parent.addView(adView);
        }
    }

    public View getContainedView() {
        if (containerLayout == null) {
            buildContainedView();
        }
        return containerLayout;
    }

    private void renderAd(AdUnit ad) {
        if (ad != null) {
            this.adUnit = ad;

            try {
                if (!this.adUnit.hasBeenRendered()) {
                    this.adUnit.render(context);
                }

                // A failed render or cast is caught and logged here, which leaves view unset so no
                // layout is built.
                this.view = ((Banner) this.adUnit).getView();
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }
        }
    }
}
