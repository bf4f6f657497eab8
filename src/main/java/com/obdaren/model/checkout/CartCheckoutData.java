package com.obdaren.model.checkout;

import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cart photo at checkout with its print quantities keyed by studio size id. The SparseArray is
 * transient: CartPreference writes it out as the "hard_copy" list.
 */
public class CartCheckoutData {

    @SerializedName("media_id")
    @Expose
    private int mediaId;
    private transient SparseArray<CartCheckoutItems> cartCheckoutItems;

    public CartCheckoutData(int mediaId, SparseArray<CartCheckoutItems> cartCheckoutItems) {
        this.mediaId = mediaId;
        this.cartCheckoutItems = cartCheckoutItems;
    }

    public SparseArray<CartCheckoutItems> getCartCheckoutItems() {
        return cartCheckoutItems;
    }
}
