/*
 * Infeed placement that adds three display flags with their defaults, an ORTB loader and a
 * container factory to the base class.
 */
package com.calsavex.ads.placements;

import android.content.Context;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.InfeedContainer;

public class InfeedPlacement extends Placement implements InlinePlacementInterface {

    /**
     * The defaults are not full width, framed, and timer shown. The setters below change them with
     * no checks.
     */
    private boolean fullWidth = false;
    private boolean frameless = false;
    private boolean showTimer = true;

    public InfeedPlacement(String id, String name) {
        super(id, name);
        super.type = AdUnitType.INFEED;
    }

    public boolean isFrameless() {
        return frameless;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    /**
     * Delegates to the base ORTB flow, and the listener receives the loaded ad or a DIOError.
     */
    public void loadInfeedFromORTB(String requestBody, OnORTBLoadListener listener) {
        newORTBRequest(requestBody, listener);
    }

    public void setFrameless(boolean frameless) {
        this.frameless = frameless;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
    }

    @Override
    public InfeedContainer getContainer(Context context, String adRequestId) {
        return new InfeedContainer(context, this, adRequestId);
    }
}
