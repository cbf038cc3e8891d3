/*
 * Bubble event for a message a bubble sent locally, carrying the NativeMessageDetails object as a
 * parcelable extra.
 */
package com.startapp.android.soda.events.bus;

import android.content.Intent;
import android.os.Parcelable;

import com.startapp.android.soda.messaging.NativeMessageDetails;

public class BubbleSentLocalMessageEvent extends BubbleEvent {

    private NativeMessageDetails message;

    public BubbleSentLocalMessageEvent(String contextId, String bubbleId, NativeMessageDetails message) {
        super(contextId, bubbleId);
        this.message = message;
    }

    public NativeMessageDetails getMessage() {
        return message;
    }

    @Override
    public Intent buildBroadcastIntent() {
        Intent intent = super.buildBroadcastIntent();
        // The cast requires the message's runtime class to implement Parcelable, otherwise
        // building the intent throws ClassCastException; a null message passes the cast.
        intent.putExtra("soda_event_key_soda_message", (Parcelable) message);
        return intent;
    }

    @Override
    public String getEventType() {
        return "soda_event_type_bubble_sent_local_message";
    }
}
