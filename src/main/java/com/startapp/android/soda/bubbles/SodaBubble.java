package com.startapp.android.soda.bubbles;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.startapp.android.common.util.Logger;
import com.startapp.android.soda.AppContextProvider;
import com.startapp.android.soda.model.BubbleDetails;
import com.startapp.android.soda.model.metadata.MetaData;
import com.startapp.android.soda.util.DurationUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a Soda bubble and all its relevant data.
 * The SodaBubble information is extracted from the BubbleDetails object.
 */
public class SodaBubble implements Parcelable, Serializable {

    private static final String TAG = "SodaBubble";

    private String id;
    private String title;
    private String description;
    private String icon;
    private String category;
    private int priority;
    private String impressionUrl;
    /**
     * Carried through parceling, so a copy made from a Parcel keeps the "already sent" state.
     */
    private boolean impressionSent = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later field into the wrong member.
     */
    public SodaBubble(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        icon = in.readString();
        category = in.readString();
        priority = in.readInt();
        impressionUrl = in.readString();
        impressionSent = in.readInt() == 1;
    }

    /**
     * Constructs a bubble from the given bubble details.
     *
     * @param bubbleDetail - The bubble detail object to extract the bubble details from
     */
    public SodaBubble(BubbleDetails bubbleDetail) {
        // Bubbles built from details always start with no impression sent.
        this.id = bubbleDetail.getId();
        this.title = bubbleDetail.getTitle();
        this.description = bubbleDetail.getDescription();
        this.icon = bubbleDetail.getIcon();
        this.category = bubbleDetail.getCategory();
        this.priority = bubbleDetail.getPriority();
        this.impressionUrl = bubbleDetail.getImpressionUrl();
    }

    /**
     * @return The ID of the Bubble
     */
    public String getBubbleId() {
        return id;
    }

    /**
     * @return The title of the Bubble
     */
    public String getBubbleTitle() {
        return title;
    }

    /**
     * @return The description of the Bubble
     */
    public String getBubbleDescription() {
        return description;
    }

    /**
     * @return The icon of the Bubble as String
     */
    public String getBubbleIcon() {
        return icon;
    }

    /**
     * @return The category of the Bubble
     */
    public String getBubbleCategory() {
        return category;
    }

    /**
     * @return The priority of the Bubble
     */
    public int getBubblePriority() {
        return priority;
    }

    /**
     * @return The list of keywords associated with the Bubble.
     */
    public List<String> getKeywords() {
        // Keywords are not stored on the bubble. They are looked up by id in the MetaData
        // singleton on every call, so they follow the current metadata.
        return MetaData.getInstance().getKeywords(getBubbleId());
    }

    /**
     * Sends an impression.
     * Sent only once per bubble instance.
     */
    public void sendImpression() {
        if (!impressionSent) {
            // The flag is set before the URL check, so a bubble with no impression URL still
            // counts as sent and never reports later.
            impressionSent = true;
            if (impressionUrl != null) {
                Logger.log(TAG, Log.DEBUG, "Sending Impression for [" + id +"]");
                DurationUtils.reportImpression(AppContextProvider.getContext(), impressionUrl);
            }
        } else {
            Logger.log(TAG, Log.DEBUG, "Already sent impression for [" + id +"]");
        }
    }

    public static final Creator<SodaBubble> CREATOR = new Creator<SodaBubble>() {
        @Override
        public SodaBubble createFromParcel(Parcel in) {
            return new SodaBubble(in);
        }

        @Override
        public SodaBubble[] newArray(int size) {
            return new SodaBubble[size];
        }
    };

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(category);
        dest.writeInt(priority);
        dest.writeString(impressionUrl);
        // Written as an int, 1 for sent and 0 otherwise. The reader treats only 1 as true.
        dest.writeInt(impressionSent ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The impression URL and sent flag are left out of the string.
        return "SodaBubble{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", category='" + category + '\'' +
                ", priority=" + priority +
                '}';
    }
}
