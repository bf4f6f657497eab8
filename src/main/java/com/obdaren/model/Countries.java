/*
 * Gson model of one country row as the server sends it, with its id, name and telephone code.
 */
package com.obdaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the server's country list (getAllCountry).
 */
public class Countries {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Has no setter, so only Gson fills it, from tele_code.
     */
    @SerializedName("tele_code")
    private String teleCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeleCode() {
        return teleCode;
    }
}
