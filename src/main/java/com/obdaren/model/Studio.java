package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the studio list. A Data is also handed from StudioActivity back to the cart as
 * JSON, and its sizes become the print sizes of every cart photo.
 */
public class Studio {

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
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("contact_no")
        @Expose
        private String contactNo;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("studio_size")
        @Expose
        private ArrayList<StudioSize> studioSize = new ArrayList<>();

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getContactNo() {
            return contactNo;
        }

        public String getImage() {
            return image;
        }

        public ArrayList<StudioSize> getStudioSize() {
            return studioSize;
        }
    }

    /**
     * One print size with its price; quantity is what the user typed in the cart and is not read
     * from the server.
     */
    public static class StudioSize {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("size")
        @Expose
        private String size;
        @SerializedName("price")
        @Expose
        private double price;
        private double quantity;

        public Integer getId() {
            return id;
        }

        public String getSize() {
            return size;
        }

        public double getPrice() {
            return price;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }
    }
}
