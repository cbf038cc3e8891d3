/*
 * Describes one media file parsed from JSON, with every attribute kept as a string, and
 * chooseVideo picks one file from a list using a duration and each file's bitrate.
 */
package com.calsavex.ads.ads.models;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoData {
    private final String bitrate;
    private final String delivery;
    private final String videoUrl;
    private final String width;
    private final String height;
    private final String type;

    public VideoData(String videoUrl, String delivery, String bitrate, String width, String height, String type) {
        this.videoUrl = videoUrl;
        this.delivery = delivery;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /**
     * optString turns a missing key into "", so an entry without a video URL fails isValid.
     */
    public static VideoData convertVideoData(JSONObject videoTree) {
        return new VideoData(videoTree.optString("videoUrl"), videoTree.optString("delivery"),
                videoTree.optString("bitrate"), videoTree.optString("width"), videoTree.optString("height"),
                videoTree.optString("type"));
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getDelivery() {
        return delivery;
    }

    /**
     * An empty or non-numeric height yields 0 instead of an exception, and getWidth behaves the
     * same way.
     */
    public int getHeight() {
        try {
            return Integer.parseInt(height);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getWidth() {
        try {
            return Integer.parseInt(width);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isValid() {
        return !videoUrl.isEmpty();
    }

    /**
     * Returns null for an empty list or zero duration, and a single entry is returned without any
     * type or bitrate check.
     */
    public static VideoData chooseVideo(ArrayList<VideoData> mediaFiles, int duration) {
        if (mediaFiles.isEmpty() || duration == 0) {
            return null;
        }

        // Starts at 0 with a strict greater-than test, so on equal bitrates the earlier entry is
        // kept.
        int selectedBitrate = 0;
        VideoData selectedVideo = null;

        if (mediaFiles.size() == 1) {
            return mediaFiles.get(0);
        }

        // Only "video/mp4" entries are considered, and an unparsable bitrate is printed and
        // skipped. If no entry qualifies, the result is null.
        for (VideoData mediaFile : mediaFiles) {
            String videoType = mediaFile.getType();
            if (videoType != null && videoType.equals("video/mp4")) {
                try {
                    int bitrate = Integer.parseInt(mediaFile.getBitrate());

                    // For example, duration 30 with bitrate 2000 gives 7500, which is within the
                    // 15360 limit, while bitrate 5000 gives 18750 and is skipped.
                    int size = duration * bitrate / 8;

                    if (size > 15 * 1024) {
                        continue;
                    }

                    // Among entries under the size limit, the highest bitrate between 200 and
                    // 20000 inclusive wins.
                    if (bitrate > selectedBitrate && bitrate >= 200 && bitrate <= 20000) {
                        selectedBitrate = bitrate;
                        selectedVideo = mediaFile;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return selectedVideo;
    }
}
