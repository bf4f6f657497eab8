package com.obdaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * One member an album is shared with; the selection list compares entries by member id.
 */
public class ShareAlbum {

    @SerializedName("member_id")
    private String memberId;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShareAlbum)) {
            return false;
        }
        String other = ((ShareAlbum) o).memberId;
        return memberId == null ? other == null : memberId.equals(other);
    }

    @Override
    public int hashCode() {
        return memberId == null ? 0 : memberId.hashCode();
    }
}
