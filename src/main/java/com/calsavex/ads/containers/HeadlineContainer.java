/*
 * Places one headline ad into a parent ViewGroup, finding the ad in the placement by request id.
 * bindTo renders the ad if needed and requires it to implement InfeedAdInterface. It then wraps
 * the ad's view in the RelativeLayout from getAdView, gives that wrapper a fixed id and adds it to
 * the parent. The bound flag turns repeated calls into no-ops until unbindFrom empties the parent
 * and clears the flag.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.placements.Placement;

public class HeadlineContainer extends InlineContainer {
    private final Context context;
    private final String adRequestId;

    private View view;
    /**
     * Set only once the view is actually added, so a failed bind is tried again on the next
     * bindTo.
     */
    private boolean bound;
    private final Placement placement;
    private AdUnit adUnit;

    public HeadlineContainer(Context context, Placement placement, String adRequestId) {
        this.context = context;
        this.adRequestId = adRequestId;
        this.placement = placement;

        bound = false;
    }

    private void renderAd(AdUnit ad) throws DioSdkException {
        if (ad != null) {
            if (!(ad instanceof InfeedAdInterface)) {
                // bindTo catches and logs this; adUnit is not assigned, so nothing gets bound.
                throw new DioSdkException("trying to load a non-infeed ad as infeed or headline");
            }

            this.adUnit = ad;

            try {
                if (!this.adUnit.hasBeenRendered()) {
                    this.adUnit.render(context);
                }

                this.view = ((InfeedAdInterface) this.adUnit).getView();
            } catch (DioSdkInternalException e) {
                Log.e("HeadlineContainer", e.getLocalizedMessage());
            } catch (AdViewException e) {
                Log.e("HeadlineContainer", "Cannot get ad view.");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindTo(ViewGroup container) {
        if (!bound) {
            try {
                renderAd(placement.getAdRequestById(adRequestId).getAd());
            } catch (DioSdkException e) {
                Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
            }

            // Both must be present, because renderAd only logs a failed render or view lookup and
            // leaves view null.
            if (adUnit != null && view != null) {
                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The CENTER_IN_PARENT rule takes effect only if the container's own parent is a
                // RelativeLayout.
                container.setLayoutParams(containerLayoutParams);

                ViewGroup viewParent = (ViewGroup) view.getParent();
                if (viewParent != null) {
                    viewParent.removeView(view);
                }

                RelativeLayout technicalView = getAdView(context);
                technicalView.setId(R.string.rootHeadlineContainer);
                technicalView.addView(view);

                container.addView(technicalView);

                bound = true;

            }
        }
    }

    public boolean isBoundToParent() {
        return bound;
    }

    /**
     * Removes every child of the parent, not only this ad's wrapper, and clears bound even when
     * parent is null.
     */
    public void unbindFrom(ViewGroup parent) {
        if (parent != null) {
            parent.removeAllViews();
        }
        bound = false;
    }
}
