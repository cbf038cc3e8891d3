/*
 * Handles each incoming message: after setting up the SDK and display helpers, it saves the
 * message, posts a system notification for it and broadcasts it inside the app. The notification's
 * large icon comes asynchronously from BitmapCache, so the notification is built either in the
 * cache callback or at once with a fallback icon. All messages of one bubble share a notification
 * id, so each new message replaces that bubble's earlier notification, which lists the bubble's
 * stored messages when there is more than one.
 */
package com.startapp.android.bubblebar;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.startapp.android.bubblebar.data.BubbleMessageStore;
import com.startapp.android.bubblebar.data.BubbleMetadata;
import com.startapp.android.bubblebar.bitmaps.BitmapCache;
import com.startapp.android.bubblebar.bitmaps.BitmapCacheCallbacks;
import com.startapp.android.bubblebar.bitmaps.BitmapRequest;
import com.startapp.android.bubblebar.utils.DisplayUtils;
import com.startapp.android.bubblebar.utils.Logger;
import com.startapp.android.bubblebar.utils.NotificationSettings;
import com.startapp.android.bubblebar.utils.SdkInitializer;
import com.startapp.android.soda.firebase.SodaFirebaseMessagingService;
import com.startapp.android.soda.messaging.NativeMessageDetails;

import java.io.Serializable;
import java.util.List;
import java.util.ListIterator;

public class BubbleBarMessagingService extends SodaFirebaseMessagingService {

    private static final String TAG = "SodaMessagingService";

    /**
     * The message is stored before the notification is built because the notification reads the
     * bubble's stored messages; the first message of a bubble then yields a list of one and a
     * plain single-message notification.
     */
    @Override
    public void onSodaMessageReceived(final NativeMessageDetails details) {
        Logger.logDebug(TAG, "onSodaMessageReceived");
        // Both setups come first because the steps below depend on them: DisplayUtils supplies the
        // dp-to-pixel icon size and the notification manager.
        SdkInitializer.getInstance().initialize(getApplicationContext());
        DisplayUtils.init(getApplicationContext());

        // store the message in the local store
        BubbleMessageStore.store(details);
        // send push notification
        sendSodaPushNotification(details);
        // send message event
        sendMessageEvent(details);
    }

    /**
     * A notification is sent only for a message with priority above zero while push notifications
     * are enabled. The icon is requested at 50 dp square. A memory-cached icon calls back at once
     * on this thread and a fetched one calls back on the main thread. An uninitialized cache, a
     * failed load or a bubble with no icon URL falls back to the bundled drawable.
     */
    private void sendSodaPushNotification(final NativeMessageDetails details) {
        if (shouldSendPushNotification(details)) {
            String bubbleDefaultIconUrl = BubbleMetadata.getIconUrl(details.getBubbleId());
            if (bubbleDefaultIconUrl != null) {
                BitmapCache.getBitmapAsync(
                        new BitmapRequest(bubbleDefaultIconUrl, DisplayUtils.dpToPx(getApplicationContext(),50), DisplayUtils.dpToPx(getApplicationContext(),50)),
                        new BitmapCacheCallbacks() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                sendSodaPushNotification(details, bitmap);
                            }

                            @Override
                            public void onBitmapFailedToLoad(String errorMessage) {
                                sendSodaPushNotification(details, getDefaultLargeNotificationIcon());
                            }
                        });
            } else {
                sendSodaPushNotification(details, getDefaultLargeNotificationIcon());
            }
        } else {
            Logger.logWarning(TAG, "Can't send push notification for message: " + details.getSodaMessageId());
        }
    }

    /**
     * Protected so a subclass can supply another sound; by default it is the system default
     * notification sound.
     */
    protected Uri getNotificationSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * The broadcast stays within this app under the action soda_message_event. The cast requires
     * the details object to be Serializable. The result, true when some receiver got it, is
     * ignored by the caller.
     */
    private boolean sendMessageEvent(final NativeMessageDetails details) {
        Intent intent = new Intent("soda_message_event");
        intent.putExtra("soda_message", (Serializable) details);
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private int getSmallNotificationIcon() {
        return R.drawable.small_notification_icon;
    }

    private Bitmap getDefaultLargeNotificationIcon() {
        return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_notification_icon);
    }

    /**
     * A message with priority 0 or less is still stored and broadcast but never shown.
     */
    private boolean shouldSendPushNotification(final NativeMessageDetails details) {
        return BubbleBarSDK.pushNotificationsEnabled() && details.getPriority() > 0;
    }

    /**
     * Each notification is its own group summary keyed by bubble id. It is posted under an id
     * derived from the bubble id, so notify() replaces the previous notification for the same
     * bubble.
     */
    private void sendSodaPushNotification(final NativeMessageDetails details, Bitmap bitmap) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setLargeIcon(bitmap)
                .setSmallIcon(getSmallNotificationIcon())
                .setAutoCancel(true)
                .setSound(getNotificationSound())
                .setGroup(details.getBubbleId()) // grouping is done by bubbleId
                .setGroupSummary(true)
                .setPriority(getNotificationPriority(details))
                .setContentIntent(buildPendingIntent(details));

        // if there are other messages from the same bubble, group them
        List<NativeMessageDetails> bubbleMessages = BubbleMessageStore.getBubbleMessages(details);
        // One stored message shows its own title and description; more show a summary line and an
        // inbox list.
        if (bubbleMessages.size() == 1) {
            notification.setContentTitle(details.getTitle());
            notification.setContentText(details.getDescription());
        } else {
            String bubbleTitle = BubbleMetadata.getTitle(details.getBubbleId());
            notification.setContentText(bubbleTitle + ": " + bubbleMessages.size() + " new messages");
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(bubbleTitle);
            // Walks from the end of the list backward, so the last stored messages come first;
            // with 13 stored messages, lines come from positions 12 down to 3 and the first three
            // are left out.
            ListIterator<NativeMessageDetails> iterator = bubbleMessages.listIterator(bubbleMessages.size());
            // show maximum 10 messages
            for (int i = 0; iterator.hasPrevious() && (i < 10); ++i) {
                inboxStyle.addLine(iterator.previous().getDescription());
            }
            notification.setStyle(inboxStyle);
        }
        DisplayUtils.getNotificationManager(this).notify(getNotificationGroupId(details), notification.build());
    }

    private int getNotificationGroupId(final NativeMessageDetails details) {
        return details.getBubbleId().hashCode();
    }

    private PendingIntent buildPendingIntent(final NativeMessageDetails details) {
        // Starts empty so that, when no activity is configured or its class can't be loaded, a
        // pending intent is still built but targets no component.
        Intent notificationIntent = new Intent();
        String targetActivityClassName = NotificationSettings.getActivityClassName(getApplicationContext());
        if (targetActivityClassName != null) {
            try {
                // Opens the configured activity when the user taps on the notification
                notificationIntent = new Intent(getApplicationContext(), Class.forName(targetActivityClassName));
                // A unique action per message, plus the message id as an extra
                notificationIntent.setAction("soda_notification_intent_action_" + details.getSodaMessageId());
                notificationIntent.putExtra("soda_notification_intent_msg_id", details.getSodaMessageId());
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } catch (Exception e) {
                // Activity class not available: fall back to the empty intent
            }
        }

        // Request code 0 is shared by all messages and PendingIntent matching ignores extras, so
        // only the per-message action keeps each message's intent separate instead of
        // FLAG_UPDATE_CURRENT overwriting one shared intent's message id.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * High unless the setting is explicitly false; a null setting keeps high.
     */
    private int getNotificationPriority(final NativeMessageDetails details) {
        int priority = NotificationCompat.PRIORITY_HIGH;
        Boolean priorityNotification = NotificationSettings.isPriorityEnabled();
        if (priorityNotification != null && !priorityNotification) {
            priority = NotificationCompat.PRIORITY_LOW;
        }
        return priority;
    }

}
