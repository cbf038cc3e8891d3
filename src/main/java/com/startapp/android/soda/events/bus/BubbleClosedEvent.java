package com.startapp.android.soda.events.bus;

public class BubbleClosedEvent extends BubbleEvent {

    public BubbleClosedEvent(String contextId, String bubbleProductId) {
        super(contextId, bubbleProductId);
    }

    @Override
    public String getEventType() {
        return "soda_event_type_bubble_closed";
    }

}
