/*
 * Holds one phone contact as read from or written to JSON by Gson under the keys named on each
 * field: names and numbers, two separate ids, a status and type code, a checked flag, update and
 * data-version strings, a member id and a photo reference. It is a plain holder with a getter and
 * setter per field.
 */
package com.obdaren.model;

import com.google.gson.annotations.SerializedName;

public class Contacts {

    /**
     * The _id key is separate from contact_id below; both are kept as strings and set
     * independently.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String contactName;
    @SerializedName("number")
    private String contactNumber;
    @SerializedName("contact_id")
    private String contactId;
    /**
     * status and type are plain ints whose meanings this class does not define; both default to 0
     * when their keys are absent.
     */
    @SerializedName("status")
    private int contactStatus;
    @SerializedName("type")
    private int contactType;
    /**
     * Stored as a primitive boolean, so it defaults to false when absent; the getter boxes it, and
     * setContactIsChecked unboxes its Boolean argument, so passing null throws
     * NullPointerException.
     */
    @SerializedName("is_checked")
    private boolean contactIsChecked;
    @SerializedName("update_time")
    private String contactUpdateTime;
    @SerializedName("data_version")
    private String contactDataVersion;
    @SerializedName("member_id")
    private String contactMemberId;
    /**
     * The photo key is kept as a plain String; nothing here parses it as a URI.
     */
    @SerializedName("photo")
    private String contactPhotoUri;

    public String getContactDataVersion() {
        return contactDataVersion;
    }

    public String getContactId() {
        return contactId;
    }

    public Boolean getContactIsChecked() {
        return contactIsChecked;
    }

    public String getContactMemberId() {
        return contactMemberId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactPhotoUri() {
        return contactPhotoUri;
    }

    public int getContactStatus() {
        return contactStatus;
    }

    public int getContactType() {
        return contactType;
    }

    public String getContactUpdateTime() {
        return contactUpdateTime;
    }

    public String getId() {
        return id;
    }

    public void setContactDataVersion(String contactDataVersion) {
        this.contactDataVersion = contactDataVersion;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactIsChecked(Boolean contactIsChecked) {
        this.contactIsChecked = contactIsChecked;
    }

    public void setContactMemberId(String contactMemberId) {
        this.contactMemberId = contactMemberId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContactPhotoUri(String contactPhotoUri) {
        this.contactPhotoUri = contactPhotoUri;
    }

    public void setContactStatus(int contactStatus) {
        this.contactStatus = contactStatus;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public void setContactUpdateTime(String contactUpdateTime) {
        this.contactUpdateTime = contactUpdateTime;
    }

    public void setId(String id) {
        this.id = id;
    }
}
