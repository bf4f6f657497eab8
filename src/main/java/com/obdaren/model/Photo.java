/*
 * Describes one photo as Gson maps it from JSON, with album, owner, price, view count, status,
 * timestamps and a list of print options. Each print option is a HardCopy holding a studio, size,
 * price and quantity. Fields are mostly boxed, so a missing key leaves null, but cartStatus and
 * price are primitives and fall back to 0. Four setters return the Photo so calls on them can be
 * chained; the rest return nothing.
 */
package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Photo {
    /**
     * Boxed Integer: null when the JSON omits album_id, so callers must check it before unboxing.
     */
    @Expose
    @SerializedName("album_id")
    private Integer albumId;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    @Expose
    @SerializedName("caption")
    private String caption;
    /**
     * A primitive int, so a missing "cart_status" key and an explicit 0 both read back as 0.
     */
    @Expose
    @SerializedName("cart_status")
    private int cartStatus;
    /**
     * The JSON key is "create_at" while the field is createdAt; renaming the field is harmless,
     * but changing the key string breaks the mapping.
     */
    @Expose
    @SerializedName("create_at")
    private String createdAt;
    @Expose
    @SerializedName("datetime")
    private String datetime;
    /**
     * Starts as an empty list, so a photo whose JSON lacks "hard_copy" still gives an empty list
     * rather than null.
     */
    @Expose
    @SerializedName("hard_copy")
    private ArrayList<HardCopy> hardCopy = new ArrayList<>();
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("link")
    private String link;
    /**
     * Null when absent; the count is stored as received and never changed here.
     */
    @Expose
    @SerializedName("mobile_views")
    private Integer mobileViews;
    @Expose
    @SerializedName("owner")
    private String owner;
    @Expose
    @SerializedName("owner_image")
    private String ownerImage;
    @Expose
    @SerializedName("owner_name")
    private String ownerName;
    /**
     * A double, unlike HardCopy.price which is an Integer, so mixing the two in sums needs an
     * explicit conversion.
     */
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * Same key and field name mismatch as createdAt: the key is "update_at".
     */
    @Expose
    @SerializedName("update_at")
    private String updatedAt;

    /**
     * One print offer for the photo, tying a studio and a size (studioSizeId) to a price and a
     * quantity; a non-static inner class, so it is built through a Photo instance.
     */
    public class HardCopy {
        @Expose
        @SerializedName("id")
        private Integer id;
        /**
         * Integer, so Gson rejects a fractional price such as 9.5 here even though Photo.price
         * accepts it.
         */
        @Expose
        @SerializedName("price")
        private Integer price;
        @Expose
        @SerializedName("quantity")
        private Integer quantity;
        @Expose
        @SerializedName("size")
        private String size;
        @Expose
        @SerializedName("studio_id")
        private Integer studioId;
        @Expose
        @SerializedName("studio_name")
        private String studioName;
        @Expose
        @SerializedName("studio_size_id")
        private Integer studioSizeId;

        public Integer getId() {
            return this.id;
        }

        public Integer getPrice() {
            return this.price;
        }

        public Integer getQuantity() {
            return this.quantity;
        }

        public String getSize() {
            return this.size;
        }

        public Integer getStudioId() {
            return this.studioId;
        }

        public String getStudioName() {
            return this.studioName;
        }

        public Integer getStudioSizeId() {
            return this.studioSizeId;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }

        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setStudioId(Integer studioId) {
            this.studioId = studioId;
        }

        public void setStudioName(String studioName) {
            this.studioName = studioName;
        }

        public void setStudioSizeId(Integer studioSizeId) {
            this.studioSizeId = studioSizeId;
        }
    }

    public Integer getAlbumId() {
        return this.albumId;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * Returns 0 when the key was missing, never null.
     */
    public int getCartStatus() {
        return this.cartStatus;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDatetime() {
        return this.datetime;
    }

    /**
     * Returns the live list, not a copy: adding or removing items changes this photo's print
     * options directly.
     */
    public ArrayList<HardCopy> getHardCopy() {
        return this.hardCopy;
    }

    public Integer getId() {
        return this.id;
    }

    public String getLink() {
        return this.link;
    }

    public Integer getMobileViews() {
        return this.mobileViews;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getOwnerImage() {
        return this.ownerImage;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    /**
     * Returns 0.0 when the JSON had no price.
     */
    public double getPrice() {
        return this.price;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getType() {
        return this.type;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns this, so it can be chained, for example photo.setAlbumName(a).setPrice(p); the void
     * setters end a chain.
     */
    public Photo setAlbumName(String albumName) {
        this.albumName = albumName;
        return this;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCartStatus(int cartStatus) {
        this.cartStatus = cartStatus;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Replaces the list reference; passing null makes getHardCopy return null instead of an empty
     * list.
     */
    public void setHardCopy(ArrayList<HardCopy> hardCopy) {
        this.hardCopy = hardCopy;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMobileViews(Integer mobileViews) {
        this.mobileViews = mobileViews;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Photo setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
        return this;
    }

    public Photo setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    /**
     * Chainable like setAlbumName, setOwnerImage and setOwnerName.
     */
    public Photo setPrice(double price) {
        this.price = price;
        return this;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
