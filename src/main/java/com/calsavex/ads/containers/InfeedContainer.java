/*
 * Places one in-feed ad directly into a parent ViewGroup, finding it in the placement by request
 * id and sizing it from the placement's settings. bindTo renders the ad if it has not been
 * rendered and requires it to implement InfeedAdInterface. It then computes layout params for the
 * ad view, sets the parent to full width with wrapped height, takes the view out of any earlier
 * parent and adds it. The bound flag turns repeated bindTo calls into no-ops until unbindFrom
 * empties the parent and clears the flag.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.placements.InfeedPlacement;
import com.calsavex.ads.placements.Placement;

public class InfeedContainer extends InlineContainer {

    private final Context context;
    private final String adRequestId;
    private View view;
    /**
     * Set only after the view is added, so a bind that found no ad or no view is tried again on
     * the next call.
     */
    private boolean bound;

    private final Placement placement;
    private AdUnit adUnit;

    public InfeedContainer(Context context, Placement placement, String adRequestId) {
        this.context = context;
        this.adRequestId = adRequestId;
        this.placement = placement;

        bound = false;
    }

    private void renderAd(AdUnit ad) throws DioSdkException {
        if (ad != null) {
            if (!(ad instanceof InfeedAdInterface)) {
                // bindTo catches and logs this; adUnit is not assigned, so nothing gets bound.
                throw new DioSdkException("trying to load a non-infeed ad as infeed");
            }

            this.adUnit = ad;

            try {
                if (!this.adUnit.hasBeenRendered()) {
                    this.adUnit.render(context);
                }

                this.view = ((InfeedAdInterface) this.adUnit).getView();
            } catch (DioSdkInternalException e) {
                Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
            } catch (AdViewException e) {
                // Only logged; view stays unset, so bindTo adds nothing.
                Log.e(this.getClass().getSimpleName(), "Player is not defined");
            }
        }
    }

    @Override
    public void bindTo(ViewGroup parent) {
        if (!bound) {
            try {
                renderAd(placement.getAdRequestById(adRequestId).getAd());
            } catch (DioSdkException e) {
                Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
            }

            if (adUnit != null && view != null) {
                // These casts require the placement to be an InfeedPlacement.
                boolean fullWidth = ((InfeedPlacement) placement).isFullWidth();
                boolean frameless = ((InfeedPlacement) placement).isFrameless();

                // A zero width or height falls back to 300 or 250; these numbers are used only for
                // the aspect ratio of frameless video.
                int width = adUnit.getWidth() != 0 ? adUnit.getWidth() : 300;
                int height = adUnit.getHeight() != 0 ? adUnit.getHeight() : 250;

                RelativeLayout.LayoutParams params;
                // Full width uses the device width in pixels. Frameless video keeps the ad's own
                // ratio: a 640 by 360 ad on a screen 1080 pixels wide gets 1080 by 607. Everything
                // else gets a height of five sixths of the width, so 1080 gives 900.
                if (fullWidth) {
                    int pxWidth = Controller.getInstance().deviceDescriptor.getPxWidth();
                    float ratio = (float) height / width;

                    if (frameless && adUnit instanceof VideoAd) {
                        params = new RelativeLayout.LayoutParams(pxWidth, (int) (ratio * pxWidth));
                    } else {
                        params = new RelativeLayout.LayoutParams(pxWidth, (int) ((5f/6f) * pxWidth));
                    }

                } else {
                    // When not full width, the ad's own size is ignored and 300 by 250, passed
                    // through getPxToDp, is always used.
                    width = AdUnit.getPxToDp(300);
                    height = AdUnit.getPxToDp(250);

                    params = new RelativeLayout.LayoutParams(width, height);
                }

                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(params);

                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Replaces the parent's own layout params with full width and wrapped height, and
                // the centering rule applies only inside a RelativeLayout.
                parent.setLayoutParams(containerLayoutParams);

                ViewGroup viewParent = (ViewGroup) view.getParent();
                if (viewParent != null) {
                    viewParent.removeView(view);
                }

                parent.addView(view);
                bound = true;
            }
        }
    }

    public boolean isBoundToParent() {
        return bound;
    }

    /**
     * Removes every child of the parent, not only the ad view, and clears bound even when parent
     * is null.
     */
    public void unbindFrom(ViewGroup parent) {
        if (parent != null) {
            parent.removeAllViews();
        }
        bound = false;
    }
}
