package com.obdaren.br.com.customsearchable.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One suggestion row: header text, optional sub header and two optional icon resources (0 when
 * absent). Parcelable, because a clicked item travels to the searchable activity as an extra.
 */
public class ResultItem implements Parcelable {

    private String header;
    private String subHeader;
    private Integer leftIcon;
    private Integer rightIcon;

    public ResultItem(String header, String subHeader, Integer leftIcon, Integer rightIcon) {
        this.header = header;
        this.subHeader = subHeader;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    /**
     * Reads must follow writeToParcel's order: header, sub header, left icon, right icon.
     */
    protected ResultItem(Parcel in) {
        header = in.readString();
        subHeader = in.readString();
        leftIcon = in.readInt();
        rightIcon = in.readInt();
    }

    public static final Creator<ResultItem> CREATOR = new Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(Parcel in) {
            return new ResultItem(in);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };

    public String getHeader() {
        return header;
    }

    /**
     * One-line suggestions have no sub header; "" is returned then, as callers log the value.
     */
    public String getSubHeader() {
        return subHeader == null ? "" : subHeader;
    }

    public Integer getLeftIcon() {
        return leftIcon;
    }

    public Integer getRightIcon() {
        return rightIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(header);
        dest.writeString(subHeader);
        dest.writeInt(leftIcon);
        dest.writeInt(rightIcon);
    }
}
