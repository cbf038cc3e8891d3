/*
 * Bubble event announcing that a bubble went to the background, carrying only context and bubble
 * ids.
 */
package com.startapp.android.soda.events.bus;

public class BubbleSentToBackgroundEvent extends BubbleEvent {

    public BubbleSentToBackgroundEvent(String contextId, String bubbleId) {
        super(contextId, bubbleId);
    }

    @Override
    public String getEventType() {
        return "soda_event_type_bubble_sent_to_bg";
    }

}
