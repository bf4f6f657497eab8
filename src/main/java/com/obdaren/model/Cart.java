/*
 * Holds one cart entry as mapped from JSON by Gson: the media item's id, caption, link and price,
 * the member and owner ids, a total, and a list of chosen print sizes. The print-size list carries
 * no @SerializedName or @Expose, unlike every other field, and is public, so it can be filled in
 * code directly or through its setter.
 */
package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cart {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("caption")
    @Expose
    private String mediaCaption;
    @SerializedName("link")
    @Expose
    private String mediaLink;
    @SerializedName("media_id")
    @Expose
    private Integer mediaId;
    @SerializedName("member_id")
    @Expose
    private Integer memberId;
    @SerializedName("owner_id")
    @Expose
    private String ownerId;
    @SerializedName("total")
    @Expose
    private double total;
    /**
     * total and mediaPrice are primitive doubles, so a key missing from the JSON leaves them at
     * 0.0 rather than null.
     */
    @SerializedName("price")
    @Expose
    private double mediaPrice;

    /**
     * Starts as an empty list, so the getter returns an empty list rather than null until the
     * field is replaced; the setter stores the given list itself, including null.
     */
    public ArrayList<Studio.StudioSize> cartPhotoPrintSize = new ArrayList<Studio.StudioSize>();

    public ArrayList<Studio.StudioSize> getCartPhotoPrintSize() {
        return cartPhotoPrintSize;
    }

    public Integer getId() {
        return id;
    }

    public String getMediaCaption() {
        return mediaCaption;
    }

    public Integer getMediaId() {
        return mediaId;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public double getMediaPrice() {
        return mediaPrice;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Boxes the primitive field, so the result is never null; setTotal unboxes its Double
     * argument, so passing null throws NullPointerException.
     */
    public Double getTotal() {
        return total;
    }

    public void setCartPhotoPrintSize(ArrayList<Studio.StudioSize> cartPhotoPrintSize) {
        this.cartPhotoPrintSize = cartPhotoPrintSize;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMediaCaption(String mediaCaption) {
        this.mediaCaption = mediaCaption;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
