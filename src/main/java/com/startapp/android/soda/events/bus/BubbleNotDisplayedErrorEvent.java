/*
 * Bubble event reporting that a bubble could not be displayed, carrying the SodaException for
 * listeners to read.
 */
package com.startapp.android.soda.events.bus;

import android.content.Intent;

import com.startapp.android.soda.SodaException;

public class BubbleNotDisplayedErrorEvent extends BubbleEvent {

    private SodaException ex;

    public BubbleNotDisplayedErrorEvent(String contextId, String bubbleId, SodaException ex) {
        super(contextId, bubbleId);
        this.ex = ex;
    }

    public SodaException getException() {
        return ex;
    }

    @Override
    public Intent buildBroadcastIntent(){
        Intent intent = super.buildBroadcastIntent();
        // Code and message are read from ex when the intent is built, not when the event is made,
        // so ex must be non-null by then.
        intent.putExtra("soda_event_key_error_code", ex.getCode());
        intent.putExtra("soda_event_key_error_description", ex.getMessage());
        return intent;
    }

    @Override
    public String getEventType() {
        return "soda_event_type_failed_to_display_bubble";
    }

}
