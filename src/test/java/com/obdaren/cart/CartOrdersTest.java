/*
 * End-to-end buying flow against the stub server. It covers the cart, its totals and removal,
 * choosing prints at a studio, and checkout by mobile money, card and free order. It also covers
 * order history paging and details, the transactions list, sessions renewed after expired access
 * tokens, pages delivered on the main thread, and failures shown as failures. setUp gives the
 * seller a "Market" album priced 1500 with two photos, gives the buyer one photo of their own, and
 * logs the buyer in. CartApi wraps the same server for studios and orders. Tests fill the store
 * directly under its lock, then chain screens by building each activity from the intent the
 * previous one started.
 */
package com.obdaren.cart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.AllTransactionActivity;
import com.obdaren.activities.CartActivity;
import com.obdaren.activities.CheckoutActivity;
import com.obdaren.activities.OrderDetailsActivity;
import com.obdaren.activities.OrderHistoryActivity;
import com.obdaren.activities.PaymentViewActivity;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.activities.StudioActivity;
import com.obdaren.expandlayout.ExpandLayout;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Billing;
import stubserver.CartApi;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, prints, checkout (mobile money, card, free), order history and details, transactions. */
@RunWith(RobolectricTestRunner.class)
public class CartOrdersTest {

    static {
        // Runs once when the class loads, before any setUp.
        Backend.server();
    }

    private Application app;
    /**
     * Wraps the same server as Backend, so studios and orders it creates are what the screens
     * load.
     */
    private CartApi api;
    private Store.Member seller, buyer;
    /**
     * own belongs to the buyer; the totals below count it as 0, so three items at 1500, 1500 and 0
     * make 3000.
     */
    private Store.Photo sunset, boats, own;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        api = CartApi.of(Backend.server());
        seller = Backend.member("seller");
        Store.Album market = Backend.album(seller, "Market");
        // Photos in this album cost 1500 each, the figure behind the cart, checkout and order
        // amounts below.
        market.price = "1500";
        sunset = Backend.photo(market, "Sunset");
        boats = Backend.photo(market, "Boats");
        buyer = Backend.member("buyer");
        own = Backend.photo(Backend.album(buyer, "Mine"), "Me");
        MemberPreference.saveMember(app, Backend.login(buyer));
    }

    /**
     * Each item records who holds it, the photo and the photo's owner, under a fresh store id; all
     * are inserted under one lock.
     */
    private static void toCart(Store.Member m, Store.Photo... photos) {
        synchronized (Backend.store()) {
            for (Store.Photo p : photos) {
                Store.CartItem c = new Store.CartItem();
                c.id = Backend.store().nextId();
                c.member_id = m.id;
                c.photo_id = p.id;
                c.owner_id = p.owner;
                Backend.store().carts.add(c);
            }
        }
    }

    /**
     * Read under the same lock the writers take.
     */
    private static boolean inCart(Store.Member m, Store.Photo p) {
        synchronized (Backend.store()) {
            return Backend.store().inCart(m.id, p.id);
        }
    }

    private static <T extends View> T layout(T v) {
        // A fixed 480×8000 size lets a list lay out and bind many rows at once without a real
        // window to size it.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 8000);
        return v;
    }

    private static View row(RecyclerView list, int position) {
        // Layout is repeated on every poll, so rows whose data arrived later are bound before the
        // holder is looked up.
        Backend.await("no row " + position, () -> layout(list).findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The cart with its items loaded. */
    private CartActivity cart(int items) {
        CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The progress bar turning GONE marks the end of loading, so the item count can be checked
        // at once.
        Backend.await("cart not loaded", () -> a.findViewById(R.id.cart_progressbar).getVisibility() == View.GONE);
        assertEquals(items, ((RecyclerView) a.findViewById(R.id.cart_recycler_view)).getAdapter().getItemCount());
        return a;
    }

    /** Cart → NEXT → StudioActivity → Skip: the checkout intent. */
    private Intent checkoutIntent(int items) {
        CartActivity a = cart(items);
        a.findViewById(R.id.cart_checkout_button).performClick();
        // The cart starts the studio for a result, so its intent is taken from the for-result
        // queue.
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        studio.findViewById(R.id.skip_goto_checkout).performClick();
        // Skip starts checkout as a plain activity, so its intent is the next one started by the
        // studio.
        return next(studio);
    }

    private static CheckoutActivity pay(Intent intent, int option) {
        CheckoutActivity c = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // Option 0 means the free order path: no payment choice is checked and place_order_button
        // is pressed instead of checkout_button.
        if (option != 0) ((RadioButton) c.findViewById(option)).setChecked(true);
        c.findViewById(option != 0 ? R.id.checkout_button : R.id.place_order_button).performClick();
        // The status panel turning visible marks the end of the payment call for every path.
        Backend.await("no status", () -> c.findViewById(R.id.payment_status_parent_layout).getVisibility() == View.VISIBLE);
        return c;
    }

    private static int icon(CheckoutActivity c) {
        // The icon is identified by the resource its background drawable was created from, such as
        // R.drawable.failed.
        return shadowOf(c.findViewById(R.id.payment_status_icon).getBackground()).getCreatedFromResId();
    }

    private static RecyclerView history(Intent intent, int rows) {
        OrderHistoryActivity h = Robolectric.buildActivity(OrderHistoryActivity.class, intent).setup().get();
        RecyclerView list = h.findViewById(R.id.order_history_outer_recycler_view);
        // Lays the list out on each poll and waits for exactly rows orders; with more than 10 this
        // includes the second page.
        Backend.await("orders not listed", () -> layout(list).getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void cartListsTotalsRemovesAndPreviews() throws Exception {
        toCart(buyer, sunset, boats, own);
        CartActivity a = cart(3);
        RecyclerView list = a.findViewById(R.id.cart_recycler_view);
        // Row 0 is sunset at 1500; the buyer's own photo is row 2 and shows the owner notice
        // instead of a seller name.
        assertEquals("UGX 1500.0", text(row(list, 0), R.id.cart_price));
        assertEquals("Sunset", text(row(list, 0), R.id.cart_name));
        assertEquals(" ", text(row(list, 0), R.id.name_of_owner));
        assertEquals("You are the owner of this photo", text(row(list, 2), R.id.name_of_owner));
        assertEquals("3 Items", text(a, R.id.cart_item_count));
        // 1500 + 1500 + 0 for own gives 3000.
        assertEquals("= UGX3000.0", text(a, R.id.cart_total_amount));

        row(list, 0).findViewById(R.id.cart_image).performClick();
        Intent preview = next(a);
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the file URL of the tapped photo.
        assertEquals(Backend.server().fileUrl(sunset.file), preview.getStringExtra("cartphoto"));

        // Removing boats leaves 1500 + 0: two items and a total of 1500, with the progress dialog
        // closed again.
        row(list, 1).findViewById(R.id.cart_remove_icon).performClick();
        Backend.await("not removed", () -> list.getAdapter().getItemCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(inCart(buyer, boats));
        assertEquals("2 Items", text(a, R.id.cart_item_count));
        assertEquals("= UGX1500.0", text(a, R.id.cart_total_amount));

        // The removed photo is no longer sent on.
        a.findViewById(R.id.cart_checkout_button).performClick();
        // Checkout sends the remaining photos as JSON; boats must not be among them.
        JSONArray photos = new JSONObject(shadowOf(a).getNextStartedActivityForResult().intent
                .getStringExtra("photos")).getJSONArray("photos");
        assertEquals(2, photos.length());
        for (int i = 0; i < 2; i++) assertNotEquals(boats.id, photos.getJSONObject(i).getInt("media_id"));
    }

    @Test
    public void printsChosenAtAStudioGoToCheckout() throws Exception {
        toCart(buyer, sunset, boats, own);
        CartActivity a = cart(3);
        a.findViewById(R.id.cart_checkout_button).performClick();
        Intent toStudio = shadowOf(a).getNextStartedActivityForResult().intent;
        StudioActivity s = Robolectric.buildActivity(StudioActivity.class, toStudio).setup().get();
        RecyclerView studios = s.findViewById(R.id.studioRecyclerView);
        // The two studios are the ones CartApi holds.
        Backend.await("no studios", () -> studios.getAdapter() != null && studios.getAdapter().getItemCount() == 2);
        View studio = row(studios, 0);
        ExpandLayout sizes = studio.findViewById(R.id.expandableLayout);
        // A studio's sizes stay collapsed until its row is tapped.
        assertFalse(sizes.isExpanded());
        studio.findViewById(R.id.studio_list_item_relativelayout).performClick();
        assertTrue(sizes.isExpanded());
        LinearLayout table = studio.findViewById(R.id.size_price_custom_view);
        // The first studio offers three sizes; the first is 4x6 at 1000.
        assertEquals(3, table.getChildCount());
        assertEquals("4x6", text(table.getChildAt(0), R.id.studio_photo_album_size));
        assertEquals("1000.0", text(table.getChildAt(0), R.id.studio_photo_album_price));
        studio.findViewById(R.id.select_studio_button).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The studio's result is handed to the cart by hand, as the activity that started it would
        // receive it.
        shadowOf(a).receiveResult(toStudio, Activity.RESULT_OK, shadowOf(s).getResultIntent());

        RecyclerView list = a.findViewById(R.id.cart_recycler_view);
        LinearLayout quantities = row(list, 0).findViewById(R.id.size_price_custom_view);
        assertEquals(3, quantities.getChildCount());
        ((EditText) quantities.getChildAt(0).findViewById(R.id.photo_quantity)).setText("2");
        assertEquals("= UGX5000.0", text(a, R.id.cart_total_amount));
        // With prints chosen, the button reads CHECKOUT.
        assertEquals("CHECKOUT", text(a, R.id.cart_checkout_button));

        a.findViewById(R.id.cart_checkout_button).performClick();
        Intent checkout = next(a);
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        CartApi.Studio chosen = api.studios.get(0);
        // Checkout receives the chosen studio's id and the 5000 total.
        assertEquals(chosen.id, checkout.getIntExtra("studio_id", 0));
        assertEquals(5000.0, checkout.getDoubleExtra("amount", 0), 0);
        JSONObject first = new JSONObject(checkout.getStringExtra("photos")).getJSONArray("photos").getJSONObject(0);
        assertEquals(sunset.id, first.getInt("media_id"));
        JSONObject print = first.getJSONArray("hard_copy").getJSONObject(0);
        // The first photo's hard_copy entry names the size id and a quantity of 2.
        assertEquals(chosen.sizes.get(0).id, print.getInt("studio_size_id"));
        assertEquals(2, print.getInt("quantity"));

        // Skip goes to checkout with what the cart sent, no studio.
        StudioActivity skip = Robolectric.buildActivity(StudioActivity.class, toStudio).setup().get();
        skip.findViewById(R.id.skip_goto_checkout).performClick();
        Intent digital = next(skip);
        assertEquals(CheckoutActivity.class.getName(), digital.getComponent().getClassName());
        // Default -1 makes this a check that studio_id is present and 0, not just missing.
        assertEquals(0, digital.getIntExtra("studio_id", -1));
        // Skipping keeps the 3000 the cart sent.
        assertEquals(3000.0, digital.getDoubleExtra("amount", 0), 0);
        assertTrue(skip.isFinishing());
    }

    @Test
    public void studioWithoutALogoShowsThePlaceholderInARecycledRow() {
        // Ten extra studios without an image make 12 with CartApi's two; the list is kept so
        // finally can remove them.
        List<CartApi.Studio> plain = new ArrayList<>();
        synchronized (Backend.store()) {
            for (int i = 0; i < 10; i++) {
                CartApi.Studio st = new CartApi.Studio();
                st.id = Backend.store().nextId();
                st.name = "Plain " + i;
                st.image = "";
                plain.add(st);
            }
            api.studios.addAll(plain);
        }
        try {
            toCart(buyer, sunset);
            CartActivity a = cart(1);
            a.findViewById(R.id.cart_checkout_button).performClick();
            StudioActivity s = Robolectric.buildActivity(StudioActivity.class,
                    shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView studios = s.findViewById(R.id.studioRecyclerView);
            // 12 studios: the two with logos first, then the ten plain ones.
            Backend.await("no studios", () -> studios.getAdapter() != null && studios.getAdapter().getItemCount() == 12);
            // Picasso hands finished images to the main thread in batches, so the clock must move.
            Backend.await("logos not shown", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Rows 0 and 1 show loaded images, for which logo returns -1.
                return logo(studios, 0) == -1 && logo(studios, 1) == -1;
            });
            // Scrolling down binds the rows that showed a logo again, to studios without one.
            while (studios.canScrollVertically(1)) {
                // Scrolls 40 px at a time to the end; every bound row from 2 on must show the
                // placeholder, so a recycled row that held a logo must not keep it.
                studios.scrollBy(0, 40);
                Backend.await(() -> true);
                for (int i = 2; i < 12; i++) {
                    if (studios.findViewHolderForAdapterPosition(i) != null) {
                        assertEquals("row " + i, R.drawable.ic_daily_studio_circle, logo(studios, i));
                    }
                }
            }
        } finally {
            synchronized (Backend.store()) {
                // Removed under the lock so later tests see only CartApi's own studios.
                api.studios.removeAll(plain);
            }
        }
    }

    /** The resource the studio row's logo came from, or -1 for a loaded image. */
    private static int logo(RecyclerView studios, int position) {
        RecyclerView.ViewHolder h = studios.findViewHolderForAdapterPosition(position);
        // Returns 0 when the row is not bound; the scroll loop only checks bound rows.
        return h == null ? 0 : shadowOf(((ImageView) h.itemView.findViewById(R.id.studio_logos)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mobileMoneyShowsTheDeclinedPaymentAndLeadsToOrderHistory() {
        toCart(buyer, sunset, own);
        // Sunset and own give 1500 + 0, the amount shown before paying.
        CheckoutActivity c = pay(checkoutIntent(2), R.id.mobile_money);
        assertEquals("UGX. 1500.0 ", text(c, R.id.checkout_show_amount_text));
        assertEquals(R.drawable.failed, icon(c));
        assertEquals("Payment not made", text(c, R.id.payment_status_heading));
        assertTrue(text(c, R.id.payment_status_message).contains("declined"));
        // The last order stored is marked Failed and sunset stays in the cart.
        assertEquals("Failed", api.orders.get(api.orders.size() - 1).status);
        assertTrue(inCart(buyer, sunset));

        c.findViewById(R.id.payment_status_button).performClick();
        Intent toHistory = next(c);
        assertEquals(OrderHistoryActivity.class.getName(), toHistory.getComponent().getClassName());
        // History is opened with CLEAR_TASK, so Back cannot return to the checkout.
        assertTrue((toHistory.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The one failed order is listed as Failed.
        assertEquals("Failed", text(row(history(toHistory, 1), 0), R.id.order_history_order_status));
    }

    @Test
    public void cardPaymentReturnsToShopAndTheOrderStaysUnpaid() {
        toCart(buyer, sunset);
        CheckoutActivity c = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent(1)).setup().get();
        ((RadioButton) c.findViewById(R.id.credit_card)).setChecked(true);
        c.findViewById(R.id.checkout_button).performClick();
        // Checkout finishes once it has started the payment screen.
        Backend.await("no payment screen", c::isFinishing);
        Intent toPayment = next(c);
        assertEquals(PaymentViewActivity.class.getName(), toPayment.getComponent().getClassName());
        // The gateway data passed on holds the amount 1500.
        assertTrue(toPayment.getStringExtra("getWayResult").contains("\"amount\":1500"));

        PaymentViewActivity p = Robolectric.buildActivity(PaymentViewActivity.class, toPayment).setup().get();
        WebView web = p.findViewById(R.id.webViewTesting);
        // Loading the shop's home URL must be intercepted, returning true, and must close the
        // payment view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CartApi.SHOP_HOME));
        assertTrue(p.isFinishing());
        View order = row(history(next(p), 1), 0);
        // The order is listed with the 1500 amount and stays Pending.
        assertEquals("Pending", text(order, R.id.order_history_order_status));
        assertEquals("UGX 1500.0", text(order, R.id.order_history_order_amount));
    }

    @Test
    public void freeOrderIsPlacedAndListed() {
        // The Free album gets no price, so gift costs 0 like own.
        Store.Album free = Backend.album(seller, "Free");
        Store.Photo gift = Backend.photo(free, "Gift");
        toCart(buyer, gift, own);
        CheckoutActivity c = pay(checkoutIntent(2), 0);
        // With nothing to pay the pay button is hidden.
        assertEquals(View.GONE, c.findViewById(R.id.checkout_button).getVisibility());
        assertEquals(R.drawable.success, icon(c));
        assertEquals("Success", text(c, R.id.payment_status_heading));
        // A placed free order takes the gift out of the cart.
        assertFalse(inCart(buyer, gift));

        c.findViewById(R.id.payment_status_button).performClick();
        View order = row(history(next(c), 1), 0);
        assertEquals("Success", text(order, R.id.order_history_order_status));
        // The free order's amount is 0.
        assertEquals("UGX 0.0", text(order, R.id.order_history_order_amount));
    }

    @Test
    public void orderHistoryPagesAndShowsOrderDetails() {
        toCart(buyer, sunset, own);
        CartApi.Studio studio = api.studios.get(0);
        CartApi.Order paid;
        synchronized (Backend.store()) {
            // Eleven unpaid orders plus one paid order make 12, more than one page of 10, so
            // history(…, 12) also waits for the second page.
            for (int i = 0; i < 11; i++) api.order(buyer, "{\"photos\":[{\"media_id\":" + own.id + "}]}", 0);
            // Sunset at 1500 plus two 4x6 prints at 1000 gives the 3500 shown in row 0.
            paid = api.order(buyer, "{\"photos\":[{\"media_id\":" + sunset.id + ",\"hard_copy\":[{\"studio_size_id\":"
                    + studio.sizes.get(0).id + ",\"quantity\":2}]}]}", studio.id);
            api.paid(paid);
        }
        RecyclerView list = history(new Intent(), 12);
        View first = row(list, 0);
        // The paid order, created last, must be row 0.
        assertEquals("#" + paid.id, text(first, R.id.order_history_order_number));
        assertEquals("UGX 3500.0", text(first, R.id.order_history_order_amount));
        assertEquals("Success", text(first, R.id.order_history_order_status));
        // getLastSetColor reads the colour last set on the badge's background.
        assertEquals(ContextCompat.getColor(app, R.color.order_success), shadowOf((GradientDrawable)
                first.findViewById(R.id.order_history_order_status).getBackground()).getLastSetColor());
        // The paid order must show a real date, not the "----" text.
        assertNotEquals("----", text(first, R.id.order_history_order_date));
        // Row 11 is one of the unpaid orders and is Pending.
        assertEquals("Pending", text(row(list, 11), R.id.order_history_order_status));
        // Each badge keeps its own colour once the rows after it are bound.
        assertEquals(ContextCompat.getColor(app, R.color.order_success), ((GradientDrawable)
                first.findViewById(R.id.order_history_order_status).getBackground()).getColor().getDefaultColor());

        first.performClick();
        // The list's context is the history activity that starts the details screen.
        Intent toDetails = next((Activity) list.getContext());
        OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, toDetails).setup().get();
        assertEquals("#" + paid.id, text(d, R.id.order_history_order_number));
        // The details screen shows the amount without the UGX prefix.
        assertEquals("3500.0", text(d, R.id.order_history_order_amount));
        TextView status = d.findViewById(R.id.order_history_order_status);
        assertEquals("Success", status.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.order_success),
                shadowOf((GradientDrawable) status.getBackground()).getLastSetColor());
        View photo = row((RecyclerView) d.findViewById(R.id.order_history_outer_recycler_view), 0);
        assertEquals("UGX 1500.0", text(photo, R.id.order_detail_sub_view_price));
        assertEquals("Sunset", text(photo, R.id.order_detail_sub_view_description));
        View print = ((LinearLayout) photo.findViewById(R.id.order_detail_size_price_custom_view)).getChildAt(0);
        assertEquals("4x6", text(print, R.id.order_detail_photo_size));
        // The print price shows here as "1000", without a decimal.
        assertEquals("1000", text(print, R.id.order_detail_photo_price));
        assertEquals("2", text(print, R.id.order_detail_photo_quantity));
        photo.performClick();
        // Tapping the photo passes its JSON on, which holds its name.
        assertTrue(next(d).getStringExtra("photo").contains("Sunset"));
    }

    @Test
    public void transactionsShowSalesAsCreditsAndPurchasesAsDebits() {
        Store.Member other = Backend.member("other");
        Store.Album prints = Backend.album(other, "Prints");
        prints.price = "700";
        Store.Photo bought = Backend.photo(prints, "Bought");
        toCart(buyer, sunset);
        // The seller sells sunset to the buyer for 1500 and buys bought from another member for
        // 700.
        toCart(seller, bought);
        CartApi.Order sale, purchase;
        synchronized (Backend.store()) {
            sale = api.order(buyer, "{\"photos\":[{\"media_id\":" + sunset.id + "}]}", 0);
            api.paid(sale);
            purchase = api.order(seller, "{\"photos\":[{\"media_id\":" + bought.id + "}]}", 0);
            api.paid(purchase);
        }
        // The transactions screen is opened as the seller, for whom one order is a sale and one a
        // purchase.
        MemberPreference.saveMember(app, Backend.login(seller));
        AllTransactionActivity a = Robolectric.buildActivity(AllTransactionActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.transaction_history_view);
        Backend.await("no transactions", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is the purchase, shown as a debit of -700.0.
        View debit = row(list, 0);
        assertEquals("You bought", text(debit, R.id.buyer_name_textview));
        assertEquals("-700.0", text(debit, R.id.t_aamount_textview));
        assertEquals("#" + purchase.id, text(debit, R.id.transaction_id_textview));
        View credit = row(list, 1);
        assertEquals(buyer.name, text(credit, R.id.buyer_name_textview));
        TextView amount = credit.findViewById(R.id.t_aamount_textview);
        assertEquals("+1500.0", amount.getText().toString());
        // A credit of +1500.0 is coloured green.
        assertEquals(ContextCompat.getColor(app, R.color.holo_green_light), amount.getCurrentTextColor());
        ((LinearLayout) credit.findViewById(R.id.image_link_linear_layout)).getChildAt(0)
                .findViewById(R.id.transaction_imageview).performClick();
        // The thumbnail opens the preview with sunset's file URL.
        assertEquals(Backend.server().fileUrl(sunset.file), next(a).getStringExtra("cartphoto"));
    }

    // ---- sessions, paging and failures ---------------------------------------------------------

    @Test
    public void cartAndOrderHistoryLoadAfterTheAccessTokenExpired() {
        toCart(buyer, sunset);
        // Tokens expire before the cart loads; the cart must still load its one item.
        Backend.server().expireTokens(buyer);
        cart(1);
        synchronized (Backend.store()) {
            api.order(buyer, "{\"photos\":[{\"media_id\":" + sunset.id + "}]}", 0);
        }
        // Expired again before history, which must still list the one order.
        Backend.server().expireTokens(buyer);
        history(new Intent(), 1);
    }

    @Test
    public void checkoutRetriesTheSameCallAfterTheAccessTokenExpired() {
        toCart(buyer, sunset);
        Intent intent = checkoutIntent(1);
        Backend.server().expireTokens(buyer);
        // Billing.testPaid is a static flag that lets mobile money succeed here; finally resets it
        // so other tests keep the declined path.
        Billing.testPaid = true;
        try {
            CheckoutActivity c = pay(intent, R.id.mobile_money);
            assertEquals(R.drawable.success, icon(c));
            // This success path uses the heading "SUCCESS", unlike the free order's "Success".
            assertEquals("SUCCESS", text(c, R.id.payment_status_heading));
        } finally {
            Billing.testPaid = false;
        }
        assertFalse(inCart(buyer, sunset));
        // The paid order takes sunset out of the cart and credits the seller's balance with 1500.
        assertEquals(1500.0, seller.balance, 0);

        toCart(buyer, boats);
        Intent card = checkoutIntent(1);
        // Tokens expire again before the card checkout, which must still reach the payment screen.
        Backend.server().expireTokens(buyer);
        CheckoutActivity c = Robolectric.buildActivity(CheckoutActivity.class, card).setup().get();
        ((RadioButton) c.findViewById(R.id.credit_card)).setChecked(true);
        c.findViewById(R.id.checkout_button).performClick();
        Backend.await("no payment screen", c::isFinishing);
        assertEquals(PaymentViewActivity.class.getName(), next(c).getComponent().getClassName());

        Store.Photo gift = Backend.photo(Backend.album(seller, "Free"), "Gift");
        toCart(buyer, gift);
        synchronized (Backend.store()) {
            // boats is removed directly, so the next cart holds only the gift.
            Backend.store().carts.removeIf(item -> item.member_id == buyer.id && item.photo_id == boats.id);
        }
        Intent free = checkoutIntent(1);
        Backend.server().expireTokens(buyer);
        // The free order is placed after yet another expiry.
        assertEquals(R.drawable.success, icon(pay(free, 0)));
        assertFalse(inCart(buyer, gift));
    }

    @Test
    public void cartAndOrderPagesReachTheListsOnlyOnTheMainThread() {
        toCart(buyer, own);
        // Held before the activity is built, so the cart load cannot finish yet.
        Backend.holdTasks();
        CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView items = a.findViewById(R.id.cart_recycler_view);
        Backend.runHeldTasks();
        // The held load has run but its result has not reached the list, which must still be
        // empty.
        assertEquals(0, items.getAdapter().getItemCount());
        Backend.await("cart not shown", () -> items.getAdapter().getItemCount() == 1);

        synchronized (Backend.store()) {
            // Twelve orders give a first page of 10 and a second of 2.
            for (int i = 0; i < 12; i++) api.order(buyer, "{\"photos\":[{\"media_id\":" + own.id + "}]}", 0);
        }
        OrderHistoryActivity h = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        RecyclerView orders = h.findViewById(R.id.order_history_outer_recycler_view);
        Backend.await("first page not shown", () -> orders.getAdapter().getItemCount() == 10);
        Backend.holdTasks();
        // Layout while tasks are held is where the next-page request is made; it runs on release,
        // yet the list must stay at 10 until the result is posted to the main thread.
        layout(orders);
        Backend.runHeldTasks();
        assertEquals(10, orders.getAdapter().getItemCount());
        Backend.await("next page not shown", () -> layout(orders).getAdapter().getItemCount() == 12);
    }

    @Test
    public void checkoutWithoutACartCloses() {
        // Built without a cart in its intent, checkout finishes at once.
        assertTrue(Robolectric.buildActivity(CheckoutActivity.class).setup().get().isFinishing());
    }

    @Test
    public void failedRemovalAndFailedFreeOrderAreShownAsFailures() {
        Store.Photo gift = Backend.photo(Backend.album(seller, "Free"), "Gift");
        toCart(buyer, gift, sunset);
        CartActivity a = cart(2);
        synchronized (Backend.store()) {
            // Sunset's cart item is deleted behind the screen, so removing its row fails on the
            // server.
            Backend.store().carts.removeIf(item -> item.photo_id == sunset.id);
        }
        RecyclerView list = a.findViewById(R.id.cart_recycler_view);
        row(list, 1).findViewById(R.id.cart_remove_icon).performClick();
        // The failed removal must still close the progress dialog.
        Backend.await("dialog left open", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Both rows stay after the failure.
        assertEquals(2, list.getAdapter().getItemCount());

        // A new cart now finds only the gift.
        Intent free = checkoutIntent(1);
        // Pricing the gift at 500 after the intent was built makes the order sent as free fail.
        gift.price = 500;
        CheckoutActivity c = pay(free, 0);
        assertEquals(R.drawable.failed, icon(c));
        assertEquals("Order not placed", text(c, R.id.payment_status_heading));
        // The failed order leaves the gift in the cart.
        assertTrue(inCart(buyer, gift));
    }
}
