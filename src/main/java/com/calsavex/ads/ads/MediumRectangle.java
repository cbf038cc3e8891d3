/*
 * Creates medium-rectangle ad units from JSON, reusing the in-feed HTML behaviour while turning
 * off web view scaling and postponing screen captures by two seconds.
 */
package com.calsavex.ads.ads;

import android.os.Handler;
import android.view.View;

import org.json.JSONObject;

public class MediumRectangle
        extends Infeed.InfeedHtml
{
    public MediumRectangle(JSONObject jsonObject)
    {
        super(jsonObject);
        this.adUnitType = AdUnitType.MEDIUMRECTANGLE;
    }

    /**
     * Returns null for any subtype other than html, so callers must handle a missing unit.
     */
    public static AdUnit factory(JSONObject jsonObject) {
        if(jsonObject.optString("subtype").equals("html")){
            return new MediumRectangle(jsonObject);
        }

        return null;
    }

    /**
     * Empty override, so the inherited scaling step does nothing for this unit.
     */
    @Override
    protected void scaleWebView() {

    }

    @Override
    public View getView() {
        return super.getView();
    }

    // Delay the capture so the ad content has time to render
    @Override
    public void getScreenScreenCapture(final AdUnit.ScreenCaptureListener listener) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MediumRectangle.super.getScreenScreenCapture(listener);
            }
        }, 2000L);

    }
}
