/*
 * Medium rectangle placement that adds only an ORTB loader and container creation to the base
 * class. Both container paths build a fresh MediumRectangleContainer.
 */
package com.calsavex.ads.placements;

import android.content.Context;
import android.view.View;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.MediumRectangleContainer;

public class MediumRectanglePlacement extends Placement implements InlinePlacementInterface {
    public MediumRectanglePlacement(String id, String name) {
        super(id, name);
        super.type = AdUnitType.MEDIUMRECTANGLE;
    }

    /**
     * @deprecated use {@link #getContainer(Context, String)} instead
     */
    @Deprecated
    public View getMediumRectangle(Context context, String adRequestId) {
        // Uses the same construction as getContainer, but returns only the wrapped view and drops
        // the container object.
        MediumRectangleContainer container = new MediumRectangleContainer(context, this, adRequestId);
        return container.getContainedView();
    }

    /**
     * Passes the body and listener to the base ORTB flow, which registers the request only after
     * it initialises without error.
     */
    public void loadMRECTFromORTB(String requestBody, OnORTBLoadListener listener) {
        newORTBRequest(requestBody, listener);
    }

    @Override
    public MediumRectangleContainer getContainer(Context context, String adRequestId) {
        return new MediumRectangleContainer(context, this, adRequestId);
    }
}
