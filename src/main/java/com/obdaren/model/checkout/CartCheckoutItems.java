package com.obdaren.model.checkout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Quantity of prints ordered in one studio size for a cart photo; sent under "hard_copy".
 */
public class CartCheckoutItems {

    @SerializedName("studio_size_id")
    @Expose
    private int id;
    @SerializedName("quantity")
    @Expose
    private int quantity;

    public CartCheckoutItems(int id, int quantity) {
        this.id = id;
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }
}
