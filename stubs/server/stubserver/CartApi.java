/*
 * Cart, print studio, checkout, order and transaction endpoints of the small working replacement for
 * the app's backend, whose real server cannot be had. Carts live in the Store (addToCart is AlbumApi's);
 * studios, orders and their photos live here.
 *
 * Payment is NOT rebuilt: the billing service and the card gateway are plain stand-ins that always
 * answer unpaid. Mobile money (payIntegration) asks Billing, which declines, so the order is kept
 * as Failed; only test code may set Billing.testPaid, and then the order is paid: the cart empties,
 * each seller's balance grows by the price of their photos and both sides see a transaction. A card
 * order (createPendingOrder) stays Pending: the gateway stand-in (its own small HTTP server, the
 * payment_request_url) only shows a page saying the payment was not made, with a link back to the
 * shop's home URL that PaymentViewActivity watches. A free order (placeOrder, total 0) is placed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

public class CartApi {

    /** The shop's home URL, where the card gateway sends the buyer back. */
    public static final String SHOP_HOME = "https://www.photo-shop.example/";

    public static class StudioSize {
        public int id;
        public String size;
        public double price;
    }

    public static class Studio {
        public int id;
        public String name, address, contact_no, image;
        public final List<StudioSize> sizes = new ArrayList<>();
    }

    /** Prints of one size ordered for a photo. */
    public static class Print {
        public StudioSize size;
        public int quantity;
    }

    /** A photo in an order, kept as it was when ordered. */
    public static class Line {
        public int photo_id, owner_id;
        public double price;
        public String caption, link, album_name;
        public final List<Print> prints = new ArrayList<>();
    }

    public static class Order {
        public int id, member_id;
        public Studio studio;
        /** "Success", "Failed" or "Pending". */
        public String status = "Pending";
        /** Set only when the order has been paid for. */
        public boolean paid;
        public double amount;
        public String date = Store.now();
        public final List<Line> lines = new ArrayList<>();
    }

    private static final Map<Store, CartApi> APIS = new WeakHashMap<>();

    public final List<Studio> studios = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    private final StubServer s;
    private HttpServer gateway;

    private CartApi(StubServer s) {
        this.s = s;
    }

    /** This server's cart state (for test seeding). */
    public static CartApi of(StubServer s) {
        synchronized (APIS) {
            return APIS.get(s.store);
        }
    }

    static void register(StubServer s) {
        CartApi api = new CartApi(s);
        synchronized (APIS) {
            APIS.put(s.store, api);
        }
        api.studio("Lens & Light Studio", "12 Kampala Road, Kampala", "+256 700 100200", 0x336699,
                new String[]{"4x6", "5x7", "8x10"}, new double[]{1000, 2000, 5000});
        api.studio("Daily Prints", "4 Jinja Road, Kampala", "+256 700 300400", 0x993366,
                new String[]{"4x6", "A4"}, new double[]{800, 4000});
        Store store = s.store;

        s.register("getAllCart", r -> {
            Store.Member m = s.auth(r);
            JsonArray data = new JsonArray();
            for (Store.CartItem c : store.carts) {
                Store.Photo p = store.photos.get(c.photo_id);
                if (c.member_id != m.id || p == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("media_id", p.id);
                o.addProperty("member_id", m.id);
                o.addProperty("owner_id", String.valueOf(p.owner));
                o.addProperty("caption", p.caption);
                o.addProperty("link", s.fileUrl(p.file));
                o.addProperty("price", p.price);
                o.addProperty("total", 0);
                data.add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("deleteFromCart", r -> {
            Store.Member m = s.auth(r);
            int photoId = r.getInt("photo_id", -1);
            if (!store.carts.removeIf(c -> c.member_id == m.id && c.photo_id == photoId)) {
                throw StubServer.error("not_found", "This photo is not in your cart.");
            }
            return StubServer.ok("Photo removed from cart.");
        });

        s.register("getAllStudio", r -> {
            s.auth(r);
            JsonArray data = new JsonArray();
            for (Studio st : api.studios) data.add(studioJson(st));
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("payIntegration", r -> {
            Order order = api.order(s.auth(r), r.get("photos", ""), r.getInt("studio_id", 0));
            JsonObject reply = Billing.pay(store.members.get(order.member_id), order.amount);
            if ("0".equals(reply.get("StatusCode").getAsString())) {
                api.paid(order);
                reply.addProperty("message_heading", "Payment received");
            } else {
                order.status = "Failed";
                reply.addProperty("TransactionStatus", "FAILED");
                reply.addProperty("message_heading", "Payment not made");
                reply.addProperty("custom_message", reply.get("StatusMessage").getAsString()
                        + " Your order #" + order.id + " is unpaid.");
            }
            return reply;
        });

        s.register("createPendingOrder", r -> {
            Order order = api.order(s.auth(r), r.get("photos", ""), r.getInt("studio_id", 0));
            int amount = (int) Math.round(order.amount);
            JsonObject data = new JsonObject();
            data.addProperty("payment_request_url", api.gatewayUrl());
            data.addProperty("query_string", "reference_number=" + order.id + "&amount=" + amount + "&currency=UGX");
            data.addProperty("reference_number", order.id);
            data.addProperty("amount", amount);
            data.addProperty("currency", "UGX");
            data.addProperty("locale", "en");
            data.addProperty("transaction_type", "sale");
            data.addProperty("transaction_uuid", "order-" + order.id);
            data.addProperty("signed_date_time", order.date);
            JsonObject o = StubServer.ok("Order created, waiting for payment.");
            o.add("data", data);
            return o;
        });

        s.register("placeOrder", r -> {
            Order order = api.order(s.auth(r), r.get("photos", ""), r.getInt("studio_id", 0));
            JsonObject o = new JsonObject();
            if (order.amount > 0) {
                order.status = "Failed";
                o.addProperty("StatusCode", "-1");
                o.addProperty("TransactionStatus", "FAILED");
                o.addProperty("message_heading", "Order not placed");
                o.addProperty("custom_message", "This order costs UGX " + order.amount + "; please pay for it at checkout.");
                return o;
            }
            order.status = "Success";
            api.removeFromCart(order);
            o.addProperty("StatusCode", "0");
            o.addProperty("TransactionStatus", "Success");
            o.addProperty("message_heading", "Order placed");
            o.addProperty("custom_message", "Your order #" + order.id + " has been placed.");
            return o;
        });

        s.register("getAllOrder", r -> {
            Store.Member m = s.auth(r);
            List<Order> mine = new ArrayList<>();
            for (Order order : api.orders) if (order.member_id == m.id) mine.add(order);
            Collections.reverse(mine);
            JsonArray data = new JsonArray();
            for (Order order : StubServer.page(mine, r)) data.add(orderJson(order));
            JsonObject o = StubServer.ok();
            o.add("data", data);
            o.addProperty("limit", StubServer.PAGE_SIZE);
            o.addProperty("url", s.filesBase());
            return o;
        });

        s.register("getAllTransaction", r -> {
            Store.Member m = s.auth(r);
            JsonArray data = new JsonArray();
            for (int i = api.orders.size() - 1; i >= 0; i--) {
                Order order = api.orders.get(i);
                if (!order.paid) continue;
                if (order.member_id == m.id) {
                    data.add(transactionJson(order, null, order.amount, order.lines));
                } else {
                    List<Line> sold = new ArrayList<>();
                    double amount = 0;
                    for (Line l : order.lines) {
                        if (l.owner_id == m.id) {
                            sold.add(l);
                            amount += l.price;
                        }
                    }
                    Store.Member buyer = store.members.get(order.member_id);
                    if (!sold.isEmpty()) data.add(transactionJson(order, buyer.name != null ? buyer.name : buyer.username, amount, sold));
                }
            }
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });
    }

    private void studio(String name, String address, String contact, int colour, String[] sizes, double[] prices) {
        Studio st = new Studio();
        st.id = s.store.nextId();
        st.name = name;
        st.address = address;
        st.contact_no = contact;
        st.image = s.fileUrl(s.storeFile(StubServer.png(colour, 32, 32), null));
        for (int i = 0; i < sizes.length; i++) {
            StudioSize size = new StudioSize();
            size.id = s.store.nextId();
            size.size = sizes[i];
            size.price = prices[i];
            st.sizes.add(size);
        }
        studios.add(st);
    }

    /**
     * A new order of photosJson ({"photos":[{"media_id":..,"hard_copy":[{"studio_size_id":..,"quantity":..}]}]},
     * the form field "photos"), all of them in the member's cart, with prints of the studio studioId. The
     * amount is what the cart shows: other members' photo prices plus all prints.
     */
    public Order order(Store.Member m, String photosJson, int studioId) {
        Studio studio = null;
        for (Studio st : studios) if (st.id == studioId) studio = st;
        JsonArray photos;
        try {
            photos = JsonParser.parseString(photosJson).getAsJsonObject().getAsJsonArray("photos");
        } catch (RuntimeException e) {
            throw StubServer.error("invalid_request", "The photos of the order could not be read.");
        }
        if (photos == null || photos.size() == 0) throw StubServer.error("invalid_request", "There are no photos to order.");
        Order order = new Order();
        order.member_id = m.id;
        order.studio = studio;
        for (JsonElement e : photos) {
            JsonObject item = e.getAsJsonObject();
            Store.Photo p = s.store.photos.get(item.get("media_id").getAsInt());
            if (p == null || !s.store.inCart(m.id, p.id)) throw StubServer.error("not_found", "A photo of the order is not in your cart.");
            Store.Album album = s.store.albums.get(p.album_id);
            Line line = new Line();
            line.photo_id = p.id;
            line.owner_id = p.owner;
            line.price = p.owner == m.id ? 0 : p.price;
            line.caption = p.caption;
            line.link = s.fileUrl(p.file);
            line.album_name = album == null ? null : album.name;
            order.amount += line.price;
            JsonArray hardCopy = item.has("hard_copy") ? item.getAsJsonArray("hard_copy") : new JsonArray();
            for (JsonElement h : hardCopy) {
                Print print = new Print();
                int sizeId = h.getAsJsonObject().get("studio_size_id").getAsInt();
                if (studio != null) for (StudioSize size : studio.sizes) if (size.id == sizeId) print.size = size;
                print.quantity = h.getAsJsonObject().get("quantity").getAsInt();
                if (print.size == null || print.quantity <= 0) throw StubServer.error("invalid_request", "A print size or quantity is not valid.");
                line.prints.add(print);
                order.amount += print.size.price * print.quantity;
            }
            order.lines.add(line);
        }
        order.id = s.store.nextId();
        orders.add(order);
        return order;
    }

    /** Marks the order paid: the photos leave the cart and each seller earns the price of their photos. */
    public void paid(Order order) {
        order.status = "Success";
        order.paid = true;
        removeFromCart(order);
        for (Line l : order.lines) {
            Store.Member seller = s.store.members.get(l.owner_id);
            if (seller != null && l.owner_id != order.member_id) seller.balance += l.price;
        }
    }

    private void removeFromCart(Order order) {
        for (Line l : order.lines) s.store.carts.removeIf(c -> c.member_id == order.member_id && c.photo_id == l.photo_id);
    }

    private static JsonObject studioJson(Studio st) {
        JsonObject o = new JsonObject();
        o.addProperty("id", st.id);
        o.addProperty("name", st.name);
        o.addProperty("address", st.address);
        o.addProperty("contact_no", st.contact_no);
        o.addProperty("image", st.image);
        JsonArray sizes = new JsonArray();
        for (StudioSize size : st.sizes) {
            JsonObject z = new JsonObject();
            z.addProperty("id", size.id);
            z.addProperty("size", size.size);
            z.addProperty("price", size.price);
            sizes.add(z);
        }
        o.add("studio_size", sizes);
        return o;
    }

    private static JsonObject orderJson(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("order_id", order.id);
        o.addProperty("order_status", order.status);
        o.addProperty("date", order.date);
        o.addProperty("payment_status", order.paid ? 1 : 0);
        o.addProperty("member_id", order.member_id);
        o.addProperty("transaction_id", "T" + order.id);
        o.addProperty("price", order.amount);
        JsonArray photos = new JsonArray();
        for (Line l : order.lines) {
            JsonObject p = new JsonObject();
            p.addProperty("id", l.photo_id);
            p.addProperty("link", l.link);
            p.addProperty("price", l.price);
            p.addProperty("caption", l.caption);
            p.addProperty("album_name", l.album_name);
            p.addProperty("owner", String.valueOf(l.owner_id));
            JsonArray hardCopy = new JsonArray();
            for (Print print : l.prints) {
                JsonObject h = new JsonObject();
                h.addProperty("id", print.size.id);
                h.addProperty("price", (int) Math.round(print.size.price));
                h.addProperty("quantity", print.quantity);
                h.addProperty("size", print.size.size);
                h.addProperty("studio_id", order.studio.id);
                h.addProperty("studio_name", order.studio.name);
                h.addProperty("studio_size_id", print.size.id);
                hardCopy.add(h);
            }
            p.add("hard_copy", hardCopy);
            photos.add(p);
        }
        o.add("photos", photos);
        return o;
    }

    /** A credit (buyerName set: a sale to that buyer) or a debit (buyerName null: the member's purchase). */
    private static JsonObject transactionJson(Order order, String buyerName, double amount, List<Line> lines) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("buyer_name", buyerName);
        o.addProperty("amount", amount);
        o.addProperty("datetime", order.date);
        JsonArray links = new JsonArray();
        for (Line l : lines) {
            JsonObject link = new JsonObject();
            link.addProperty("link", l.link);
            links.add(link);
        }
        o.add("link", links);
        return o;
    }

    /** The card gateway stand-in's payment page, served by its own small HTTP server (started on first use). */
    private String gatewayUrl() throws IOException {
        if (gateway == null) {
            gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            gateway.createContext("/pay", this::payPage);
            gateway.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stub-card-gateway");
                t.setDaemon(true);
                return t;
            }));
            gateway.start();
        }
        return "http://127.0.0.1:" + gateway.getAddress().getPort() + "/pay";
    }

    /** Always: the payment was not made; the order stays unpaid. */
    private void payPage(HttpExchange ex) throws IOException {
        StubServer.Request r = StubServer.parse("pay", ex);
        String html = "<html><head><title>Payment not completed</title></head><body>"
                + "<h2>Payment not completed</h2><p>The card payment for order #" + r.getInt("reference_number", 0)
                + " was not made. You have not been charged and the order stays unpaid.</p>"
                + "<p><a href=\"" + SHOP_HOME + "\">Return to shop</a></p></body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
