/*
 * Wraps a medium rectangle ad in a centered RelativeLayout and adds that wrapper to a host layout.
 * The wrapper is built lazily on the first getContainedView call: the ad is fetched by request id,
 * rendered once with the stored context, and sized through AdUnit.getPxToDp, with 300x250 used
 * when the ad reports zero. bindTo first detaches the wrapper from any previous parent, so the
 * same container can be bound to new host views.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.MediumRectangle;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.placements.Placement;

public class MediumRectangleContainer extends InlineContainer {
    private final String adRequestId;
    private final Placement placement;
    private View adView;
    private AdUnit adUnit;
    private RelativeLayout wrapperLayout;
    private Context context;

    public MediumRectangleContainer(Context context, Placement placement, String adRequestId) {
        this.context = context;
        this.adRequestId = adRequestId;
        this.placement = placement;
    }

    /**
     * A null unit is ignored and a unit of another type throws. Render and view errors are only
     * logged and leave adView as it was, which stops createMediumRectangle when no view was ever
     * obtained.
     */
    private void loadAdUnit(AdUnit adUnit) throws DioSdkException {
        if (adUnit != null) {
            if (adUnit instanceof MediumRectangle) {
                this.adUnit = adUnit;

                try {
                    if (!adUnit.hasBeenRendered()) {
                        this.adUnit.render(this.context);
                    }

                    this.adView = ((MediumRectangle) this.adUnit).getView();
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
                }
            } else {
                throw new DioSdkException("Cannot load ad, current ad unit is not a MediumRectangle");
            }
        }

    }

    /**
     * Does nothing while the wrapper cannot be built; a later call tries again.
     */
    @Override
    public void bindTo(ViewGroup viewGroup) {
        View containedView = getContainedView();
        if (containedView != null) {
            if (containedView.getParent() != null) {
                ((ViewGroup) containedView.getParent()).removeView(containedView);
            }
            viewGroup.addView(containedView);
        }
    }

    public void createMediumRectangle() {

        try {
            loadAdUnit(placement.getAdRequestById(adRequestId).getAd());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (this.adUnit == null || this.adView == null) {
            return;
        }
        // A zero size from the ad falls back to 300 wide and 250 high before conversion.
        int width = AdUnit.getPxToDp(this.adUnit.getWidth() != 0 ? this.adUnit.getWidth(): 300);
        int height = AdUnit.getPxToDp(this.adUnit.getHeight() != 0 ? this.adUnit.getHeight(): 250);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.adView.setLayoutParams(params);

        wrapperLayout =  new RelativeLayout(this.context);

        RelativeLayout.LayoutParams wrapperLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapperLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        wrapperLayout.setLayoutParams(wrapperLayoutParams);

        if (this.adView.getParent() != null) {
            ((ViewGroup) this.adView.getParent()).removeView(this.adView);
        }

        wrapperLayout.addView(this.adView);
    }

    /**
     * wrapperLayout stays null after a failed attempt, so each call repeats the lookup and render.
     */
    public View getContainedView() {
        if (this.wrapperLayout == null) {
            createMediumRectangle();
        }

        return this.wrapperLayout;
    }

    /**
     * Affects only a wrapper or render that has not happened yet; an existing wrapper keeps the
     * context it was built with.
     */
    public void updateContext(Context context) {
        this.context = context;
    }
}
