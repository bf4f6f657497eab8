/*
 * Holds one past order as read by Gson: order and payment status, date, member and transaction
 * ids, the media item with its album name, price, caption, narrative and link, and a list of
 * photos. It has getters only, so its values come from deserialization and cannot be changed
 * afterwards through this class.
 */
package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderHistory {

    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    /**
     * orderStatus is a String while paymentStatus is an Integer, which is null when its key is
     * absent.
     */
    @SerializedName("order_status")
    @Expose
    private String orderStatus;
    @SerializedName("date")
    @Expose
    private String orderDate;
    @SerializedName("payment_status")
    @Expose
    private Integer paymentStatus;
    @SerializedName("member_id")
    @Expose
    private Integer memberId;
    @SerializedName("transaction_id")
    @Expose
    private String transactionId;
    @SerializedName("media_id")
    @Expose
    private Integer mediaId;
    @SerializedName("name")
    @Expose
    private String albumName;
    /**
     * A primitive double, so a missing price reads as 0.0.
     */
    @SerializedName("price")
    @Expose
    private double mediaPrice;
    @SerializedName("caption")
    @Expose
    private String caption;
    @SerializedName("narrative")
    @Expose
    private String narrative;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * Has no initializer, so getPhotos returns null, not an empty list, when the photos key is
     * absent.
     */
    @SerializedName("photos")
    @Expose
    private ArrayList<Photo> photos;

    public String getAlbumName() {
        return albumName;
    }

    public String getCaption() {
        return caption;
    }

    public String getLink() {
        return link;
    }

    public Integer getMediaId() {
        return mediaId;
    }

    public double getMediaPrice() {
        return mediaPrice;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public String getNarrative() {
        return narrative;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public Integer getPaymentStatus() {
        return paymentStatus;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
