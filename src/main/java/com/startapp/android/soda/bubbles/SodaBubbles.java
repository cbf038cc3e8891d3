package com.startapp.android.soda.bubbles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.startapp.android.common.util.Logger;
import com.startapp.android.soda.AppContextProvider;
import com.startapp.android.soda.SodaException;
import com.startapp.android.soda.SodaSessionManager;
import com.startapp.android.soda.events.BubbleEventListener;
import com.startapp.android.soda.events.LoadBubblesListener;
import com.startapp.android.soda.events.bus.BubbleCloseRequestEvent;
import com.startapp.android.soda.events.bus.SodaEventBus;
import com.startapp.android.soda.loader.BubbleLoader;
import com.startapp.android.soda.messaging.NativeMessageDetails;
import com.startapp.android.soda.model.SodaContext;

/**
 * Represents the interface to the SODA bubbles engine.
 */

public class SodaBubbles {

    private static final String TAG = "SodaBubbles";

    private SodaContext sodaContext;

    private Context context;

    private BubbleEventListener eventListener;

    /**
     * Bubbles started on this instance that have not yet closed or failed to display. The shared
     * receiver is unregistered only when this drops to zero.
     */
    private int runningBubbles;

    /**
     * Shared by every listener registration of this instance. It only handles events for this
     * instance's own context id.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String contextId = intent.getStringExtra("soda_event_key_context_id");
            String bubbleId = intent.getStringExtra("soda_event_key_bubble_id");
            String eventType = intent.getAction();

            // Events missing an action, bubble id or context id are dropped. Events for another
            // SodaContext are also dropped, so several SodaBubbles instances can listen at once.
            if (eventType == null || bubbleId == null || contextId == null ||
                    !contextId.equals(sodaContext.getContextId())) {
                return;
            }
            Logger.log(TAG, Log.VERBOSE, "New event: context = " + contextId + ", bubble = " + bubbleId + ", type = " + eventType);

            // bubble displayed
            if (eventType.equals("soda_event_type_bubble_displayed")) {
                eventListener.onBubbleDisplayed(bubbleId);

            } else if (eventType.equals("soda_event_type_bubble_sent_to_bg")) {
                eventListener.onBubbleSentToBackground(bubbleId);

            } else if (eventType.equals("soda_event_type_bubble_returned_from_bg")) {
                eventListener.onBubbleReturnedFromBackground(bubbleId);

            } else if (eventType.equals("soda_event_type_bubble_closed")) {
                eventListener.onBubbleClosed(bubbleId);
                if (--runningBubbles <= 0) {
                    unregisterBroadcastReceiver();
                }

            } else if (eventType.equals("soda_event_type_failed_to_display_bubble")) {
                // The code is -1 when the event carries none.
                int errorCode = intent.getIntExtra("soda_event_key_error_code", -1);
                String errorDescription = intent.getStringExtra("soda_event_key_error_description");
                SodaException exception = new SodaException(errorDescription, errorCode);
                eventListener.onFailedToDisplayBubble(bubbleId, exception);
                if (--runningBubbles <= 0) {
                    unregisterBroadcastReceiver();
                }

            } else if (eventType.equals("soda_event_type_bubble_sent_local_message")) {
                Parcelable parcelable = intent.getParcelableExtra("soda_event_key_soda_message");
                // A local-message event without a message is ignored, and the listener is not
                // called.
                if (parcelable != null) {
                    NativeMessageDetails messageDetails = (NativeMessageDetails) parcelable;
                    eventListener.onBubbleSentLocalMessage(bubbleId, messageDetails);
                }
            } else if (eventType.equals("soda_event_type_outgoing_message")) {
                String sodaMessage = intent.getStringExtra("soda_event_key_outgoing_soda_message");
                // An outgoing-message event without a message is ignored.
                if (sodaMessage != null) {
                    eventListener.onBubbleSentMessage(bubbleId, sodaMessage);
                }
            }
        }
    };

	/**
     * Constructs a new instance of SODA bubble engine with the provided application Context.
     */
	public SodaBubbles(Context appContext, SodaContext sodaContext) {
        // Publishes the application context to the shared provider before anything else in this
        // instance runs.
        AppContextProvider.getInstance().setContext(appContext);

		this.context = appContext;
        this.sodaContext = sodaContext;

        // The session's current user is copied into the SodaContext once, at construction.
        this.sodaContext.setCurrentUser(SodaSessionManager.getInstance().getCurrentUser());
    }

    /**
     * Loads the bubbles for the SodaContext.
     *
     * @param loadBubblesListener - The listener to pass along to the loading process
     */
    public void loadBubbles(LoadBubblesListener loadBubblesListener) {
        BubbleLoader.getInstance().loadBubbles(sodaContext, loadBubblesListener);
    }

    /**
     * Starts a specific bubble according to its bubble identifier.
     * @param bubbleId - The bubble identifier to start
     * @param bubbleEventListener - The event listener to pass along
     */
    public void startBubbleWithBubbleId(String bubbleId, BubbleEventListener bubbleEventListener) {
	    // Registers before starting, so events raised while the bubble starts already find the
	    // receiver.
	    registerEventListener(bubbleEventListener);
        SodaSessionManager.getInstance().startBubbleWithBubbleId(this.context, sodaContext, bubbleId);
	}

    /**
     * Starts a specific bubble according to its message identifier.
     *
     * @param messageId - The message identifier of the message holding the bubble's metadata
     * @param bubbleEventListener - The event listener to pass along
     */
	public void startBubbleWithMessageId(final String messageId, BubbleEventListener bubbleEventListener) {
        registerEventListener(bubbleEventListener);
        SodaSessionManager.getInstance().startBubbleWithMessageId(context, this.sodaContext, messageId);
	}

    /**
     * Requests to close the bubble with the given bubbleId.
     */
    public void hideBubble(String bubbleId) {
        // Only posts the request and does not unregister. Unregistering happens when the closed
        // event of the last running bubble is received.
        SodaEventBus.post(new BubbleCloseRequestEvent(sodaContext.getContextId(), bubbleId));
    }

    /**
     * This will override the event listener for the SodaBubbles instance.
     */
    private void registerEventListener(BubbleEventListener bubbleEventListener) {
        // A null listener keeps the previous listener and registrations. A non-null one replaces
        // the listener for every bubble of this instance. Every start counts as a running bubble.
        runningBubbles++;
        if (bubbleEventListener != null) {
            eventListener = bubbleEventListener;
            registerBroadcastReceiver();
        }
    }

    /**
     * One registration per event type. unregisterBroadcastReceiver removes all of them at once.
     */
    private void registerBroadcastReceiver() {
        // Drops an earlier registration first, so a second start does not deliver each event twice.
        unregisterBroadcastReceiver();
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_displayed");
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_sent_to_bg");
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_returned_from_bg");
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_closed");
        SodaEventBus.register(eventReceiver, "soda_event_type_failed_to_display_bubble");
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_sent_local_message");
        SodaEventBus.register(eventReceiver, "soda_event_type_outgoing_message");
    }

    private void unregisterBroadcastReceiver() {
        SodaEventBus.unregister(eventReceiver);
    }
}
