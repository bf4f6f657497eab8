/*
 * Pairs a photo URL with its caption, mapped from JSON keys and passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle the two strings in the
 * same order.
 */
package com.obdaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhotoCaption implements Parcelable{

    @SerializedName("photo_url")
    String photoUrl;

    @SerializedName("photo_caption")
    String photoCaption;

    public PhotoCaption(){}

    /**
     * Reads photoUrl before photoCaption because writeToParcel writes them in that order; swapping
     * either side swaps the values.
     */
    protected PhotoCaption(Parcel in) {
        photoUrl = in.readString();
        photoCaption = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild objects from a Parcel, so it must stay
     * public static and named CREATOR.
     */
    public static final Creator<PhotoCaption> CREATOR = new Creator<PhotoCaption>() {
        @Override
        public PhotoCaption createFromParcel(Parcel in) {
            return new PhotoCaption(in);
        }

        @Override
        public PhotoCaption[] newArray(int size) {
            return new PhotoCaption[size];
        }
    };

    public String getPhotoCaption() {
        return photoCaption;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public PhotoCaption setPhotoCaption(String photoCaption) {
        this.photoCaption = photoCaption;
        return this;
    }

    public PhotoCaption setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only two strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed and are read back as null.
        dest.writeString(photoUrl);
        dest.writeString(photoCaption);
    }
}
