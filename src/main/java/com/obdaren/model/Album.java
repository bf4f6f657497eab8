package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Album {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("create_at")
    @Expose
    private String createdAt;
    @SerializedName("update_at")
    @Expose
    private String updatedAt;
    @SerializedName("owner")
    @Expose
    private Integer owner;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * place, city, country, price and albumViews are typed Object. Gson fills them with whatever
     * the JSON holds: a String, a Double for any number, a Map, a List or null. Callers must check
     * the type before casting.
     */
    @SerializedName("place")
    @Expose
    private Object place;
    @SerializedName("city")
    @Expose
    private Object city;
    @SerializedName("country")
    @Expose
    private Object country;
    @SerializedName("datetime")
    @Expose
    private String datetime;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("owner_image")
    @Expose
    private String ownerImage;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("media_watermark")
    @Expose
    private Integer mediaWatermark;
    @SerializedName("permission")
    @Expose
    private String permission;
    @SerializedName("subscription_method")
    @Expose
    private String subscriptionMethod;
    /**
     * countFollowers and countPhotos are primitive int. A missing or null key leaves them at 0, so
     * 0 cannot be told apart from absent.
     */
    @SerializedName("count_followers")
    @Expose
    private int countFollowers;
    @SerializedName("count_photos")
    @Expose
    private int countPhotos;
    @SerializedName("price")
    @Expose
    private Object price;
    @SerializedName("album_views")
    @Expose
    private Object albumViews;
    /**
     * isPrivate and status are boxed, so they are null when the key is absent. Unboxing them
     * without a check throws.
     */
    @SerializedName("is_private")
    @Expose
    private Integer isPrivate;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * Starts as an empty list so a response without "photo" still gives an empty list. An explicit
     * JSON null, or setPhoto(null), makes it null.
     */
    @SerializedName("photo")
    @Expose
    private List<Photo> photo = new ArrayList<Photo>();

    /**
     * 
     * @return
     *     The albumViews
     */
    public Object getAlbumViews() {
        return albumViews;
    }

    /**
     * 
     * @return
     *     The city
     */
    public Object getCity() {
        return city;
    }

    /**
     * 
     * @return
     *     The code
     */
    public String getCode() {
        return code;
    }

    /**
     * 
     * @return
     *     The countFollowers
     */
    public int getCountFollowers() {
        return countFollowers;
    }

    /**
     * 
     * @return
     *     The countPhotos
     */
    public int getCountPhotos() {
        return countPhotos;
    }

    /**
     * 
     * @return
     *     The country
     */
    public Object getCountry() {
        return country;
    }

    /**
     * 
     * @return
     *     The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 
     * @return
     *     The datetime
     */
    public String getDatetime() {
        return datetime;
    }

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The isPrivate
     */
    public Integer getIsPrivate() {
        return isPrivate;
    }

    /**
     * 
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }

    /**
     * 
     * @return
     *     The mediaWatermark
     */
    public Integer getMediaWatermark() {
        return mediaWatermark;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return
     *     The owner
     */
    public Integer getOwner() {
        return owner;
    }

    /**
     * 
     * @return
     *     The ownerImage
     */
    public String getOwnerImage() {
        return ownerImage;
    }

    /**
     * 
     * @return
     *     The ownerName
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * 
     * @return
     *     The permission
     */
    public String getPermission() {
        return permission;
    }

    /**
     * 
     * @return
     *     The photo
     */
    public List<Photo> getPhoto() {
        // Returns the field itself, not a copy, so changes to the list change the album.
        return photo;
    }

    /**
     * 
     * @return
     *     The place
     */
    public Object getPlace() {
        return place;
    }

    /**
     * 
     * @return
     *     The price
     */
    public Object getPrice() {
        return price;
    }

    /**
     * 
     * @return
     *     The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 
     * @return
     *     The subscriptionMethod
     */
    public String getSubscriptionMethod() {
        return subscriptionMethod;
    }

    /**
     * 
     * @return
     *     The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 
     * @param albumViews
     *     The album_views
     */
    public void setAlbumViews(Object albumViews) {
        this.albumViews = albumViews;
    }

    /**
     * 
     * @param city
     *     The city
     */
    public void setCity(Object city) {
        this.city = city;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 
     * @param countFollowers
     *     The count_followers
     */
    public void setCountFollowers(int countFollowers) {
        this.countFollowers = countFollowers;
    }

    /**
     * 
     * @param countPhotos
     *     The count_photos
     */
    public void setCountPhotos(int countPhotos) {
        this.countPhotos = countPhotos;
    }

    /**
     * 
     * @param country
     *     The country
     */
    public void setCountry(Object country) {
        this.country = country;
    }

    /**
     * 
     * @param createdAt
     *     The create_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 
     * @param datetime
     *     The datetime
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @param isPrivate
     *     The is_private
     */
    public void setIsPrivate(Integer isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * 
     * @param link
     *     The link
     */
    public Album setLink(String link) {
        // setLink, setOwnerImage and setOwnerName return this for chaining. The other setters
        // return void and cannot be chained.
        this.link = link;
        return this;
    }

    /**
     * 
     * @param mediaWatermark
     *     The media_watermark
     */
    public void setMediaWatermark(Integer mediaWatermark) {
        this.mediaWatermark = mediaWatermark;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param owner
     *     The owner
     */
    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    /**
     * 
     * @param ownerImage
     *     The owner_image
     */
    public Album setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
        return this;
    }

    /**
     * 
     * @param ownerName
     *     The owner_name
     */
    public Album setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    /**
     * 
     * @param permission
     *     The permission
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * 
     * @param photo
     *     The photo
     */
    public void setPhoto(List<Photo> photo) {
        this.photo = photo;
    }

    /**
     * 
     * @param place
     *     The place
     */
    public void setPlace(Object place) {
        this.place = place;
    }

    /**
     * 
     * @param price
     *     The price
     */
    public void setPrice(Object price) {
        this.price = price;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 
     * @param subscriptionMethod
     *     The subscription_method
     */
    public void setSubscriptionMethod(String subscriptionMethod) {
        this.subscriptionMethod = subscriptionMethod;
    }

    /**
     * 
     * @param updatedAt
     *     The update_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
