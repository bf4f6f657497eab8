/*
 * Holds a member's profile together with the token fields access_token, token_type, expires_in and
 * refresh_token, all mapped from JSON by Gson into one object. Most setters return this so calls
 * can be chained, for example new Member().setName(n).setEmail(e); setCountry, setCountryCode and
 * setCountryId return void and so can only end a chain or stand alone.
 */
package com.obdaren.model;

import com.google.gson.annotations.SerializedName;

public class Member {

    /**
     * id and user_id are separate keys held in separate ints; both default to 0 when absent, so a
     * 0 cannot be told apart from a missing value.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("name")
    private String name;
    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    @SerializedName("contact_no")
    private String contact;
    @SerializedName("gender")
    private String gender;

    @SerializedName("location")
    private String location;
    /**
     * The country_name key lands in a field called country; country_code and country_id sit beside
     * it and each has its own setter, so nothing keeps the three consistent.
     */
    @SerializedName("country_name")
    private String country;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("country_id")
    private int countryId;

    @SerializedName("status")
    private int status;

    @SerializedName("birth_date")
    private String birthDate;

    @SerializedName("image")
    private String image;

    /**
     * These five fields have package-private access, unlike the private ones above, so any class
     * in com.obdaren.model can read and write them without the accessors.
     */
    @SerializedName("verification_status")
    int verificationStatus;

    @SerializedName("access_token")
    String accessToken;

    /**
     * expires_in is kept as a String, so a caller that needs it as a number of seconds or a time
     * must parse it first.
     */
    @SerializedName("expires_in")
    String expiresIn;

    @SerializedName("token_type")
    String tokenType;

    @SerializedName("refresh_token")
    String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getContact() {
        return contact;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getEmail() {
        return email;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getStatus() {
        return status;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getVerificationStatus() {
        return verificationStatus;
    }

    public Member setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public Member setBirthDate(String birthDate) {
        this.birthDate = birthDate;
        return this;
    }

    public Member setContact(String contact) {
        this.contact = contact;
        return this;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public Member setEmail(String email) {
        this.email = email;
        return this;
    }

    public Member setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public Member setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public Member setId(int id) {
        this.id = id;
        return this;
    }

    public Member setImage(String image) {
        this.image = image;
        return this;
    }

    public Member setLocation(String location) {
        this.location = location;
        return this;
    }

    public Member setName(String name) {
        this.name = name;
        return this;
    }

    public Member setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public Member setStatus(int status) {
        this.status = status;
        return this;
    }

    public Member setTokenType(String tokenType) {
        this.tokenType = tokenType;
        return this;
    }

    public Member setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public Member setUsername(String username) {
        this.username = username;
        return this;
    }

    public Member setVerificationStatus(int verificationStatus) {
        this.verificationStatus = verificationStatus;
        return this;
    }
}
