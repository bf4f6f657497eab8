/*
 * Holds one album-share notification as read from JSON: the album, the notification id, the
 * sharer's name and image, and a time string. It has only getters, so values come from Gson
 * filling the fields or stay at their defaults.
 */
package com.obdaren.model;

import com.google.gson.annotations.SerializedName;

public class SharedNotification {

    /**
     * A primitive int, so a missing "album_id" reads as 0 rather than null.
     */
    @SerializedName("album_id")
    private int shareNotificationAlbumId;

    @SerializedName("album_name")
    private String shareNotificationAlbumName;

    @SerializedName("share_notification_id")
    private int shareNotificationId;

    /**
     * Mapped from the "share_by_image" key; the value is stored as the raw string.
     */
    @SerializedName("share_by_image")
    private String shareNotificationRequesterImage;

    @SerializedName("share_by_name")
    private String shareNotificationRequesterName;

    /**
     * Kept as a raw string; no date parsing happens here.
     */
    @SerializedName("share_notification_time")
    private String shareNotificationTime;

    public int getShareNotificationAlbumId() {
        return shareNotificationAlbumId;
    }

    public String getShareNotificationAlbumName() {
        return shareNotificationAlbumName;
    }

    public int getShareNotificationId() {
        return shareNotificationId;
    }

    public String getShareNotificationRequesterImage() {
        return shareNotificationRequesterImage;
    }

    public String getShareNotificationRequesterName() {
        return shareNotificationRequesterName;
    }

    public String getShareNotificationTime() {
        return shareNotificationTime;
    }
}
