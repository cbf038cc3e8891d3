/*
 * Root of every event posted through SodaEventBus: each subclass names its type, which becomes the
 * intent's action, and the context id always goes along as an extra.
 */
package com.startapp.android.soda.events.bus;

import android.content.Intent;

public abstract class SodaEvent {

    private String contextId;

    public SodaEvent(String contextId) {
        this.contextId = contextId;
    }

    public String getContextId() {
        return contextId;
    }

    public abstract String getEventType();

    public Intent buildBroadcastIntent() {
        Intent intent = new Intent(getEventType());
        intent.putExtra("soda_event_key_context_id", contextId);
        return intent;
    }

    @Override
    public String toString() {
        // getClass().getName() reports the concrete subclass, not SodaEvent.
        return "SodaEvent: type=" + getClass().getName() + ", contextId=" + contextId;
    }
}
