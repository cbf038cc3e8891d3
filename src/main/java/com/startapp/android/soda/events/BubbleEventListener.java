package com.startapp.android.soda.events;

import com.startapp.android.soda.SodaException;
import com.startapp.android.soda.messaging.NativeMessageDetails;

public abstract class BubbleEventListener {

    public void onBubbleDisplayed(String contextId){};

    public void onBubbleSentToBackground(String contextId){};

    public void onBubbleReturnedFromBackground(String contextId){};

    public void onBubbleClosed(String contextId){};

    public void onFailedToDisplayBubble(String contextId, SodaException e){};

    public void onBubbleSentLocalMessage(String contextId, NativeMessageDetails message){};

    public void onBubbleSentMessage(String contextId, String sodaMessageJsonString){};
}
