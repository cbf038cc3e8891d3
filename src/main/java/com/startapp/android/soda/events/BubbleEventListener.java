/*
 * Callback base for bubble lifecycle and message events; every method has an empty default body,
 * so a subclass overrides only the events it cares about.
 */
package com.startapp.android.soda.events;

import com.startapp.android.soda.SodaException;
import com.startapp.android.soda.messaging.NativeMessageDetails;

public abstract class BubbleEventListener {

    public void onBubbleDisplayed(String bubbleId){};

    public void onBubbleSentToBackground(String bubbleId){};

    public void onBubbleReturnedFromBackground(String bubbleId){};

    public void onBubbleClosed(String bubbleId){};

    public void onFailedToDisplayBubble(String bubbleId, SodaException e){};

    public void onBubbleSentLocalMessage(String bubbleId, NativeMessageDetails message){};

    public void onBubbleSentMessage(String bubbleId, String sodaMessageJsonString){};
}
