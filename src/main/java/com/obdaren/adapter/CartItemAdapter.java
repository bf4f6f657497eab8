/*
 * Lists the cart's photos and lets the user enter a quantity for each print size of each photo.
 * The entered quantities are kept in mSavedArray, which the constructor loads from CartPreference
 * and which getSavedValues and setSavedValues expose. onBindViewHolder inflates one size row per
 * StudioSize and refills its quantity from mSavedArray. The TextWatcher on each quantity field
 * writes edits back through saveItem or removeItem, recomputes that photo's total from all its
 * size rows, and asks CartActivity to recompute the cart total. The remove icon deletes the item
 * through RemoveCartItemAsyncTask, and tapping the image opens a preview. Both callbacks cast the
 * hosting activity to CartActivity.
 */
package com.obdaren.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.CartActivity;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.helper.ApiResponse;
import com.obdaren.helper.RemoveCartItemAsyncTask;
import com.obdaren.model.Cart;
import com.obdaren.model.Studio;
import com.obdaren.model.checkout.CartCheckoutData;
import com.obdaren.model.checkout.CartCheckoutItems;
import com.obdaren.preference.CartPreference;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.Font;
import com.obdaren.utils.InternetConnection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {
    public Activity mContext;
    /**
     * These three fields only hold the views of the size row being built in onBindViewHolder's
     * loop. Each iteration overwrites them.
     */
    private TextView mStudioSizeTextView;
    private TextView mStudioPriceTextView;
    private EditText mPhotoQuantity;
    /**
     * printAmount and totalAmount are scratch values for afterTextChanged; totalAmount is reset to
     * zero at the start of every edit.
     */
    private double printAmount;
    private double totalAmount = 0;
    /**
     * The caller's list itself is kept, so removals made here also change the caller's list.
     */
    private ArrayList<Cart> tempValue;
    /**
     * Read once at construction and sent with every remove request.
     */
    private int mMemberId;

    /**
     * Maps each media id to a CartCheckoutData, whose inner SparseArray maps print-size id to a
     * CartCheckoutItems holding that size id and its quantity.
     */
    SparseArray<CartCheckoutData> mSavedArray;

    public CartItemAdapter(Activity context, ArrayList<Cart> objects) {
        tempValue = objects;
        mContext = context;
        this.mMemberId = MemberPreference.getMemberId(mContext);
        mSavedArray = CartPreference.getFilterItemArray(mContext);
        AppLog.showLogD("TAG", "Saved Array Pring from Constructor : " + mSavedArray);
    }

    /**
     * Flattens the values in SparseArray key order and returns null for null input; keys {7:a,
     * 3:b} give [b, a].
     */
    public static List<CartCheckoutItems> getCheckoutDataList(SparseArray<CartCheckoutItems> cartCheckoutItemses) {
        if (cartCheckoutItemses == null) {
            return null;
        }

        List<CartCheckoutItems> cartCheckoutItemsList = new ArrayList<>(cartCheckoutItemses.size());
        for (int i = 0; i < cartCheckoutItemses.size(); i++) {
            CartCheckoutItems items = cartCheckoutItemses.valueAt(i);
            cartCheckoutItemsList.add(items);
        }

        return cartCheckoutItemsList;
    }

    public SparseArray<CartCheckoutData> getSavedValues() {
        return mSavedArray;
    }

    public void setSavedValues(SparseArray<CartCheckoutData> values) {
        this.mSavedArray = values;
    }

    /**
     * True only when the media entry exists and its inner array also contains the size id.
     */
    private boolean isSavedPhoto(int mediaId, int subItemId) {
        if (mSavedArray.indexOfKey(mediaId) < 0) {
            return false;
        }

        CartCheckoutData checkoutData = mSavedArray.get(mediaId);
        SparseArray<CartCheckoutItems> items = checkoutData.getCartCheckoutItems();
        return (items.indexOfKey(subItemId) >= 0);
    }

    /**
     * Deletes only the size entry. A media entry whose inner array becomes empty stays in
     * mSavedArray.
     */
    private void removeItem(int mediaId, int subItemId) {
        if (mSavedArray.indexOfKey(mediaId) < 0) {
            return;
        }

        CartCheckoutData checkoutData = mSavedArray.get(mediaId);

        SparseArray<CartCheckoutItems> items = checkoutData.getCartCheckoutItems();
        int index = items.indexOfKey(subItemId);
        AppLog.showLogD("TAG", "ARRAY ITEM SIZE : " + items.size() + " : " +index);
        if (index >= 0) {
            items.delete(subItemId);
            AppLog.showLogD("TAG", "DELETED ITEM : NOW SIZE " + items.size());
        }
    }

    /**
     * Updates or inserts the size quantity. For example, saveItem(12, 3, 2) on an empty map gives
     * {12: {3: 2}}, and a later saveItem(12, 3, 5) replaces that entry through setValueAt.
     */
    private void saveItem(int mediaId, int subItemId, int quantity) {
        SparseArray<CartCheckoutItems> items;

        if (mSavedArray.indexOfKey(mediaId) >= 0) {
            CartCheckoutData checkoutData = mSavedArray.get(mediaId);
            items = checkoutData.getCartCheckoutItems();

            int index = items.indexOfKey(subItemId);
            if ( index >= 0 ) {
                items.setValueAt(index, new CartCheckoutItems(subItemId, quantity));
            } else {
                items.put(subItemId, new CartCheckoutItems(subItemId, quantity));
            }
        } else {
            // A media id not seen before gets a fresh inner array holding just this size.
            items = new SparseArray<>();
            items.put(subItemId, new CartCheckoutItems(subItemId, quantity));
        }

        // Runs on both branches and replaces the media entry with a new CartCheckoutData wrapping
        // the same inner array.
        mSavedArray.put(mediaId, new CartCheckoutData(mediaId, items));

        AppLog.showLogD("TAG", "Array Size after Save : " + mSavedArray.size());
    }

    @Override
    public int getItemCount() {
        return tempValue.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Cart cartData = tempValue.get(position);
        String mOwnerID = cartData.getOwnerId().toString();
        String mMemberID = cartData.getMemberId().toString();
        String mCartName;
        String mCartPrice;

        if (cartData.getMediaCaption() != null) {
            mCartName = cartData.getMediaCaption();
        } else {
            mCartName = "";
        }


        mCartPrice = String.format(mContext.getString(R.string.string_dollar_price), String.format("%s",cartData.getMediaPrice()));

        holder.mCartPrice.setText(mCartPrice);
        holder.mCartName.setText(mCartName);

        // The owner notice is shown when the photo's owner id and the cart's member id have the
        // same string form.
        if(mOwnerID.equals(mMemberID)) {
            holder.mowner_photo.setText("You are the owner of this photo");
        } else {
            // The else branch overwrites the text so that a recycled row does not keep the owner
            // notice of a previous photo.
            holder.mowner_photo.setText(" ");
        }


        Picasso.with(mContext).load(cartData.getMediaLink())
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .into(holder.mCartImage);

        if (cartData.getCartPhotoPrintSize() != null) {
            try {
                // Holders are recycled, so size rows left from the previous photo must be cleared
                // first or they would pile up.
                holder.mCartPhotoSizePriceCustomView.removeAllViews();
                int size = cartData.getCartPhotoPrintSize().size();

                AppLog.showLogE("===", "Size of Cart Inner Items : " + size);
                if (size > 0) {
                    holder.mCartSizePriceTitleView.setVisibility(View.VISIBLE);
                    holder.mCartPhotoSizePriceCustomView.setVisibility(View.VISIBLE);
                    final LayoutInflater inflater = LayoutInflater.from(mContext);

                    for (int i = 0; i < size; i++) {

                        // Inflated without a parent and added to the container at the end of each
                        // iteration.
                        final View view = inflater.inflate(R.layout.size_price_quantity_layout, null, false);
                        final Studio.StudioSize studioSize = cartData.getCartPhotoPrintSize().get(i);

                        AppLog.showLogE("TAG", "ID : "+ studioSize.getId() + " ON Pos: " +i);

                        view.setId(studioSize.getId());

                        mStudioSizeTextView = (TextView) view.findViewById(R.id.studio_photo_album_size);
                        mStudioPriceTextView = (TextView) view.findViewById(R.id.studio_photo_album_price);
                        mPhotoQuantity = (EditText) view.findViewById(R.id.photo_quantity);

                        mStudioSizeTextView.setText(studioSize.getSize());
                        mStudioPriceTextView.setText("" + studioSize.getPrice());
                        // The quantity field is tagged with its size id.
                        mPhotoQuantity.setTag(studioSize.getId());

                        // Restores the saved quantity, or clears the field so that nothing carries
                        // over visually.
                        if (isSavedPhoto(cartData.getMediaId(), studioSize.getId())) {
                            int qty = mSavedArray.get(cartData.getMediaId()).getCartCheckoutItems().get(studioSize.getId()).getQuantity();
                            mPhotoQuantity.setText(qty + "");
                        } else {
                            mPhotoQuantity.setText("");
                        }

                        // Attached after the text is set, so filling the new field does not fire a
                        // save. The loop index i ties the watcher to this size's position in the
                        // list.
                        mPhotoQuantity.addTextChangedListener(new TextWatcher(holder, i, cartData.getCartPhotoPrintSize()));

                        // Every iteration tags the container with the same media id.
                        holder.mCartPhotoSizePriceCustomView.setTag(cartData.getMediaId());
                        holder.mCartPhotoSizePriceCustomView.addView(view);
                    }
                } else {
                    holder.mCartSizePriceTitleView.setVisibility(View.GONE);
                    holder.mCartPhotoSizePriceCustomView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception while building the rows is only logged, and the rows added so far
                // remain.
                Log.w("TAG", "Index :- " + e.getMessage());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_cart_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Shares its name with the Android interface it implements; only afterTextChanged does any
     * work.
     */
    private class TextWatcher implements android.text.TextWatcher {

        ViewHolder mSubViewHolder;
        int sizeIndex;
        private ArrayList<Studio.StudioSize> studioSizes;

        /**
         * studioSizes is kept here but is replaced in afterTextChanged by the list of the holder's
         * current item.
         */
        public TextWatcher(ViewHolder viewHolder, int position, ArrayList<Studio.StudioSize> studioSizes) {
            mSubViewHolder = viewHolder;
            sizeIndex = position;
            this.studioSizes = studioSizes;
        }

        @Override
        public void afterTextChanged(Editable s) {
            totalAmount = 0;
            EditText tempText;
            final int childCount = mSubViewHolder.mCartPhotoSizePriceCustomView.getChildCount();

            // The position is looked up at edit time, so the item edited is the one the holder is
            // bound to now.
            int pos = mSubViewHolder.getAdapterPosition();
            Cart data = tempValue.get(pos);

            studioSizes = data.getCartPhotoPrintSize();
            // An empty field sets this size's quantity to 0.0. Otherwise the text is parsed as a
            // double.
            studioSizes.get(sizeIndex).setQuantity(!TextUtils.isEmpty(s) ? Double.parseDouble(s.toString()) : 0.0);

            // Only a positive integer quantity is saved. An empty field or "0" removes the size
            // from mSavedArray.
            int qty = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());

            AppLog.showLogD("TAG", "QTY : " + qty + " : " + data.getId() + " - ItemId: " + studioSizes.get(sizeIndex).getId());

            if (qty > 0) {
                saveItem(data.getMediaId(), studioSizes.get(sizeIndex).getId(), qty);
            } else {
                removeItem(data.getMediaId(), studioSizes.get(sizeIndex).getId());
            }

            // Walks every size row in the container, not just the edited one. Child i matches
            // studioSizes index i because onBindViewHolder adds rows in list order.
            for (int i = 0; i < childCount; i++) {
                final View view = mSubViewHolder.mCartPhotoSizePriceCustomView.getChildAt(i);
                tempText = (EditText) view.findViewById(R.id.photo_quantity);

                int QtyEnter;
                Double Price;

                TextView StudioAlbumPrize = (TextView) view.findViewById(R.id.studio_photo_album_price);

                // Quantities are copied back only from non-empty fields; an empty field counts as
                // 0 in the total.
                if (!tempText.getText().toString().equals("")) {
                    QtyEnter = Integer.parseInt(tempText.getText().toString());
                    studioSizes.get(i).setQuantity(QtyEnter);
                } else {
                    QtyEnter = 0;
                }

                // Reads the price back from the text set during binding. For example, prices 2.5
                // and 4.0 with quantities 3 and empty give 3 × 2.5 + 0 = 7.5.
                Price = Double.parseDouble(StudioAlbumPrize.getText().toString());
                printAmount = QtyEnter * Price;
                totalAmount = totalAmount + printAmount;
            }
            // Stores the photo's total on its Cart, then CartActivity recomputes the grand total
            // from the whole list.
            data.setTotal(totalAmount);
            ((CartActivity) mContext).findTotalAmount(tempValue, true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Inner class so that it can use the adapter's context for fonts and its list and saved map
     * for clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mCartImage;
        private ImageView mCartRemoveIcon;
        private TextView mCartName;
        private TextView mCartPrice;
        private TextView mowner_photo;

        private LinearLayout mCartPhotoSizePriceCustomView;
        private LinearLayout mCartSizePriceTitleView;
        public final View mView;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCartImage = (ImageView) view.findViewById(R.id.cart_image);
            mCartRemoveIcon = (ImageView) view.findViewById(R.id.cart_remove_icon);
            mCartName = (TextView) view.findViewById(R.id.cart_name);
            mCartPrice = (TextView) view.findViewById(R.id.cart_price);
            mowner_photo = (TextView) view.findViewById(R.id.name_of_owner);

            mCartName.setTypeface(Font.getFontUbuntuL(mContext));
            mCartPrice.setTypeface(Font.getFontRobotoRegular(mContext));
            mowner_photo.setTypeface(Font.getFontRobotoRegular(mContext));

            mCartPhotoSizePriceCustomView = (LinearLayout) view.findViewById(R.id.size_price_custom_view);
            mCartSizePriceTitleView = (LinearLayout) view.findViewById(R.id.size_price_title);

            // The holder listens to both views, and onClick tells them apart by reference.
            mCartRemoveIcon.setOnClickListener(this);
            mCartImage.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v == mCartRemoveIcon) {
                try {
                    // Captured before the request so that the success callback clears the saved
                    // quantities of this photo's media id.
                    final Cart cartData = tempValue.get(getAdapterPosition());
                    if (InternetConnection.checkConnection(mContext)) {

                        // The non-cancelable dialog blocks the screen until the callback dismisses
                        // it.
                        final ProgressDialog pDialog = new ProgressDialog(mContext);
                        pDialog.setCancelable(false);
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setMessage("Removing...");
                        pDialog.show();

                        RemoveCartItemAsyncTask removeCartItemTask = new RemoveCartItemAsyncTask(mContext, new ApiResponse() {
                            @Override
                            public void apiResponseProcessing(String result, int positionIndex) {

                                // Dismissed whatever the result is. Results other than "success"
                                // and "access_denied" do nothing else.
                                pDialog.dismiss();
                                String mResponse = result;
                                AppLog.showLogI("Daily Studio", " Response : " + mResponse);
                                if (mResponse.equals("success")) {
                                    try {
                                        // positionIndex is the adapter position at click time,
                                        // passed to the task and handed back in the callback.
                                        tempValue.remove(positionIndex);
                                        mSavedArray.remove(cartData.getMediaId());
                                    } catch (Exception e) {
                                        AppLog.showLogI("Daily Studio", "exception : " + e.getLocalizedMessage());
                                    }
                                    ObdaRen.isCartUpdated = true;
                                    // An empty cart disables checkout.
                                    if (tempValue.size() == 0) {
                                        ((CartActivity) mContext).cartCheckoutButton.setEnabled(false);
                                    }
                                    notifyDataSetChanged();
                                    ((CartActivity) mContext).findTotalAmount(tempValue, true);
                                    notifyItemRemoved(positionIndex);
                                } else if (mResponse.equals("access_denied")) {

                                    // Clears stored member data, closes the cart and sends the
                                    // user to login.
                                    MemberPreference.clearPreference(mContext);
                                    mContext.finish();
                                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                }
                            }
                        }, mMemberId, cartData.getMediaId(), getAdapterPosition());
                        removeCartItemTask.execute();
                    } else {
                        ObdaRen.noInternetConnectionToast(mContext);
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
            // Opens the preview with the photo's link under the key "cartphoto".
            if (v == mCartImage) {
                Intent cartPreviewIntent = new Intent(mContext, PhotoPreviewActivity.class);
                Cart cartData = tempValue.get(getAdapterPosition());
                String imageLink = cartData.getMediaLink();

                cartPreviewIntent.putExtra("cartphoto", imageLink);
                AppLog.showLogE("Links", cartData.getMediaLink());
                mContext.startActivity(cartPreviewIntent);
            }
        }
    }
}
