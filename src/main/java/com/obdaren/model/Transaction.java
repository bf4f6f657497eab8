package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a member's transactions. A row with a buyer name is a sale to that buyer (credit);
 * a row without one is the member's own purchase (debit).
 */
public class Transaction {

    @SerializedName("data")
    @Expose
    private List<Data> data = new ArrayList<>();

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("buyer_name")
        @Expose
        private String buyerName;
        @SerializedName("amount")
        @Expose
        private double amount;
        @SerializedName("datetime")
        @Expose
        private String datetime;
        @SerializedName("link")
        @Expose
        private List<ImageLink> link = new ArrayList<>();

        public Integer getId() {
            return id;
        }

        public String getBuyerName() {
            return buyerName;
        }

        public double getAmount() {
            return amount;
        }

        public String getDatetime() {
            return datetime;
        }

        public List<ImageLink> getLink() {
            return link;
        }
    }

    public static class ImageLink {
        @SerializedName("link")
        @Expose
        private String link;

        public String getLink() {
            return link;
        }
    }
}
