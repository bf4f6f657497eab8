/*
 * Holds one notification mapped by Gson: an int id plus the album name, the requester's name and
 * image, and a time, each kept as a String.
 */
package com.obdaren.model;

import com.google.gson.annotations.SerializedName;

public class Notification {

    /**
     * Has a getter but no setter, so the id is only set when Gson fills the field and otherwise
     * stays at its default of 0.
     */
    @SerializedName("notification_id")
    private int notificationId;
    @SerializedName("album_name")
    private String notificationAlbumName;
    @SerializedName("requester_image")
    private String notificationRequesterImage;
    @SerializedName("requester_name")
    private String notificationRequesterName;
    /**
     * The time stays a String; nothing here parses or validates it.
     */
    @SerializedName("notification_time")
    private String notificationTime;

    public String getNotificationAlbumName() {
        return notificationAlbumName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationRequesterImage() {
        return notificationRequesterImage;
    }

    public String getNotificationRequesterName() {
        return notificationRequesterName;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationAlbumName(String notificationAlbumName) {
        this.notificationAlbumName = notificationAlbumName;
    }

    public void setNotificationRequesterImage(String notificationRequesterImage) {
        this.notificationRequesterImage = notificationRequesterImage;
    }

    public void setNotificationRequesterName(String notificationRequesterName) {
        this.notificationRequesterName = notificationRequesterName;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }
}
