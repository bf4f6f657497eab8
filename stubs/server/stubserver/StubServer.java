/*
 * A small working replacement for the app's backend, whose real server cannot be had. It answers
 * the app's calls (POST <base>/app/ws/1.4/<name>, form or multipart bodies, always HTTP 200 with a
 * JSON object) from an in-memory Store, issues access/refresh tokens, and serves stored images by
 * GET <base>/files/<name>. Tests start it through com.obdaren.testing.Backend; main() runs it alone.
 *
 * Adding endpoints: write a class in this package (e.g. CartApi) with
 *     static void register(StubServer s) { s.register("getAllCart", r -> { Store.Member m = s.auth(r); ... return json; }); }
 * and add one line "CartApi.register(this);" to the constructor below. Read fields with r.get/getInt,
 * files with r.file; throw s.error(code, text) (or s.auth's access_denied) for an error reply; use
 * ok(), page(), albumJson/photoJson/memberJson for replies. Requests run one at a time, holding the store's lock.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    public static final String WS_PREFIX = "/app/ws/1.4/";
    public static final int PAGE_SIZE = 10;

    public interface Endpoint {
        JsonObject handle(Request r) throws Exception;
    }

    public static class Part {
        public String filename, contentType;
        public byte[] data;
    }

    public static class Request {
        public final String name;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();

        Request(String name) {
            this.name = name;
        }

        public String get(String key) {
            return fields.get(key);
        }

        public String get(String key, String def) {
            String v = fields.get(key);
            return v == null ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(fields.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public Part file(String key) {
            return files.get(key);
        }
    }

    /** Thrown by an endpoint to answer with an error reply. */
    public static class ApiError extends RuntimeException {
        public final String result, error;

        public ApiError(String result, String error, String description) {
            super(description);
            this.result = result;
            this.error = error;
        }
    }

    /** Leaves out null members (e.g. a member without image), so no "null" text reaches the app. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final boolean verbose = Boolean.getBoolean("obdaren.stub.verbose");

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(WS_PREFIX, this::handleWs);
        http.createContext("/files/", this::handleFile);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        AccountApi.register(this);
        AlbumApi.register(this);
        ContactApi.register(this);
        CartApi.register(this);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The "url" base of album replies; ends with '/'. */
    public String filesBase() {
        return baseUrl() + "/files/";
    }

    public String fileUrl(String name) {
        return filesBase() + name;
    }

    // ---- replies -------------------------------------------------------------------------

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        return o;
    }

    public static JsonObject ok(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    /** An error to throw: {"result":"error","error":code,"error_description":text,"message":text}. */
    public static ApiError error(String code, String text) {
        return new ApiError("error", code, text);
    }

    public static JsonObject errorJson(String result, String code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("error", code);
        o.addProperty("error_description", text);
        o.addProperty("message", text);
        return o;
    }

    /** The page of list that the request's "limit" field (an offset) asks for. */
    public static <T> List<T> page(List<T> list, Request r) {
        int from = Math.min(Math.max(r.getInt("limit", 0), 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }

    // ---- tokens --------------------------------------------------------------------------

    public static long tokenSeconds() {
        return Long.getLong("obdaren.stub.token_seconds", 3600);
    }

    /** The member owning the request's access_token; throws access_denied if it is unknown or expired. */
    public Store.Member auth(Request r) {
        Store.Token t = store.accessTokens.get(r.get("access_token", ""));
        if (t == null || t.expires_at <= System.currentTimeMillis() || !store.members.containsKey(t.member_id)) {
            throw error("access_denied", "The access token provided is invalid or has expired.");
        }
        return store.members.get(t.member_id);
    }

    /** Expires every access token of the member (the refresh token stays valid). */
    public void expireTokens(Store.Member m) {
        synchronized (store) {
            for (Store.Token t : store.accessTokens.values()) if (t.member_id == m.id) t.expires_at = 0;
        }
    }

    private String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The member object plus a new access token and a refresh token (login/refresh reply shape). */
    public JsonObject memberWithTokens(Store.Member m, String refreshToken) {
        synchronized (store) {
            Store.Token t = new Store.Token();
            t.member_id = m.id;
            t.expires_at = System.currentTimeMillis() + tokenSeconds() * 1000;
            String access = newToken();
            store.accessTokens.put(access, t);
            if (refreshToken == null) {
                refreshToken = newToken();
                store.refreshTokens.put(refreshToken, m.id);
            }
            JsonObject o = memberJson(m);
            o.addProperty("access_token", access);
            o.addProperty("expires_in", tokenSeconds());
            o.addProperty("token_type", "Bearer");
            o.addProperty("refresh_token", refreshToken);
            return o;
        }
    }

    // ---- JSON views of store rows ---------------------------------------------------------

    public static final String[][] COUNTRIES = {
            {"1", "Ghana", "GH", "233"}, {"2", "Nigeria", "NG", "234"}, {"3", "Kenya", "KE", "254"},
            {"4", "India", "IN", "91"}, {"5", "United Kingdom", "GB", "44"}, {"6", "United States", "US", "1"}};

    public static String[] country(int id) {
        for (String[] c : COUNTRIES) if (c[0].equals(String.valueOf(id))) return c;
        return new String[]{String.valueOf(id), "", "", ""};
    }

    public JsonObject memberJson(Store.Member m) {
        String[] c = country(m.country_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("user_id", m.id);
        o.addProperty("name", m.name == null ? "" : m.name);
        o.addProperty("username", m.username);
        o.addProperty("email", m.email);
        o.addProperty("contact_no", m.contact_no);
        o.addProperty("gender", m.gender == null ? "" : m.gender);
        o.addProperty("location", m.location == null ? "" : m.location);
        o.addProperty("country_name", c[1]);
        o.addProperty("country_code", c[3]);
        o.addProperty("country_id", m.country_id);
        o.addProperty("status", m.status);
        o.addProperty("birth_date", m.birth_date == null ? "" : m.birth_date);
        o.addProperty("image", m.image);
        o.addProperty("verification_status", m.verification_status);
        return o;
    }

    private String displayName(Store.Member m) {
        return m == null ? null : m.name != null && !m.name.isEmpty() ? m.name : m.username;
    }

    /** An album as the app's Album model reads it; link = up to 5 newest photo files, relative to filesBase(). */
    public JsonObject albumJson(Store.Album a) {
        Store.Member owner = store.members.get(a.owner);
        List<Store.Photo> photos = store.photosOf(a);
        List<String> names = new ArrayList<>();
        for (int i = photos.size() - 1; i >= 0 && names.size() < 5; i--) names.add(photos.get(i).file);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("create_at", a.create_at);
        o.addProperty("update_at", a.update_at);
        o.addProperty("owner", a.owner);
        o.addProperty("name", a.name);
        o.addProperty("description", a.description);
        o.addProperty("place", a.place);
        o.addProperty("city", a.city);
        o.addProperty("country", country(Integer.parseInt(a.country))[1]);
        o.addProperty("datetime", a.update_at);
        if (!names.isEmpty()) o.addProperty("link", String.join(",", names));
        o.addProperty("owner_image", owner == null ? null : owner.image);
        o.addProperty("owner_name", displayName(owner));
        o.addProperty("media_watermark", 0);
        o.addProperty("permission", a.permission);
        o.addProperty("subscription_method", a.subscription_method);
        o.addProperty("count_followers", a.followers.size());
        o.addProperty("count_photos", photos.size());
        o.addProperty("price", a.price);
        o.addProperty("album_views", a.album_views);
        o.addProperty("is_private", a.isPrivate() ? 1 : 0);
        o.addProperty("status", 1);
        o.addProperty("code", "A" + a.id);
        return o;
    }

    /** A photo as the app's Photo model reads it; cart_status is 0 when it is in viewer's cart, else 1. */
    public JsonObject photoJson(Store.Photo p, Store.Member viewer) {
        Store.Member owner = store.members.get(p.owner);
        Store.Album album = store.albums.get(p.album_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("album_id", p.album_id);
        o.addProperty("album_name", album == null ? null : album.name);
        o.addProperty("caption", p.caption);
        o.addProperty("cart_status", viewer != null && store.inCart(viewer.id, p.id) ? 0 : 1);
        o.addProperty("create_at", p.create_at);
        o.addProperty("update_at", p.update_at);
        o.addProperty("datetime", p.create_at);
        o.addProperty("link", fileUrl(p.file));
        o.addProperty("mobile_views", p.mobile_views);
        o.addProperty("owner", String.valueOf(p.owner));
        o.addProperty("owner_image", owner == null ? null : owner.image);
        o.addProperty("owner_name", displayName(owner));
        o.addProperty("price", p.price);
        o.addProperty("status", 1);
        o.addProperty("type", "image");
        o.add("hard_copy", new JsonArray());
        return o;
    }

    public JsonArray albumsJson(List<Store.Album> albums) {
        JsonArray a = new JsonArray();
        for (Store.Album x : albums) a.add(albumJson(x));
        return a;
    }

    public JsonArray photosJson(List<Store.Photo> photos, Store.Member viewer) {
        JsonArray a = new JsonArray();
        for (Store.Photo x : photos) a.add(photoJson(x, viewer));
        return a;
    }

    // ---- files -----------------------------------------------------------------------------

    /** Stores bytes and returns the new file name (served at fileUrl(name)). */
    public String storeFile(byte[] data, String contentType) {
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        String type = png ? "image/png" : jpeg ? "image/jpeg" : contentType != null ? contentType : "application/octet-stream";
        Store.StoredFile f = new Store.StoredFile();
        f.data = data;
        f.content_type = type;
        synchronized (store) {
            String name = "f" + store.nextId() + (type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg" : "");
            store.files.put(name, f);
            return name;
        }
    }

    /** A solid-colour PNG (rgb like 0x3366cc). */
    public static byte[] png(int rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[raw.size() + 1024];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // ---- seeding (demo data and tests) -------------------------------------------------------

    /** A verified member with the given password; email = username@example.com. */
    public Store.Member createMember(String username, String password) {
        synchronized (store) {
            Store.Member m = new Store.Member();
            m.id = store.nextId();
            m.username = username;
            m.name = username;
            m.email = username + "@example.com";
            m.contact_no = String.valueOf(5550000 + m.id);
            m.password = password;
            m.verification_status = 1;
            store.members.put(m.id, m);
            return m;
        }
    }

    public Store.Album createAlbum(Store.Member owner, String name, String permission, String subscriptionMethod) {
        synchronized (store) {
            Store.Album a = new Store.Album();
            a.id = store.nextId();
            a.owner = owner.id;
            a.name = name;
            a.permission = permission;
            a.subscription_method = subscriptionMethod;
            store.albums.put(a.id, a);
            return a;
        }
    }

    public Store.Photo addPhoto(Store.Album a, String caption, byte[] image) {
        String file = storeFile(image, null);
        synchronized (store) {
            Store.Photo p = new Store.Photo();
            p.id = store.nextId();
            p.album_id = a.id;
            p.owner = a.owner;
            p.caption = caption;
            p.file = file;
            try {
                p.price = a.price.isEmpty() ? 0 : Double.parseDouble(a.price);
            } catch (NumberFormatException e) {
                p.price = 0;
            }
            store.photos.put(p.id, p);
            a.update_at = Store.now();
            return p;
        }
    }

    private void seedDemo() {
        Store.Member ama = createMember("ama", "secret1");
        ama.name = "Ama Mensah";
        ama.image = fileUrl(storeFile(png(0xcc6633, 64, 64), null));
        Store.Member kofi = createMember("kofi", "secret1");
        kofi.name = "Kofi Boateng";
        kofi.image = fileUrl(storeFile(png(0x3366cc, 64, 64), null));
        Store.Album beach = createAlbum(ama, "Beach day", "open", "auto");
        beach.price = "2";
        int[] colours = {0x2288cc, 0xeecc66, 0x66aa44};
        for (int i = 0; i < colours.length; i++) addPhoto(beach, "Beach " + (i + 1), png(colours[i], 320, 240));
        Store.Album wedding = createAlbum(kofi, "Wedding", "open", "request");
        addPhoto(wedding, "The couple", png(0xaa3355, 320, 240));
        addPhoto(wedding, "Guests", png(0x553399, 320, 240));
        beach.followers.add(kofi.id);
        System.out.println("demo members: ama / secret1, kofi / secret1");
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        s.seedDemo();
        System.out.println("stub server running at " + s.baseUrl() + WS_PREFIX
                + "  (set obdaren.main_url=" + s.baseUrl() + "/app/)");
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handleWs(HttpExchange ex) throws IOException {
        JsonObject reply;
        String name = ex.getRequestURI().getPath().substring(WS_PREFIX.length());
        try {
            Request r = parse(name, ex);
            if (verbose) System.out.println("stub <- " + name + " " + r.fields + " " + r.files.keySet());
            Endpoint e = endpoints.get(name);
            if (e == null) {
                reply = errorJson("error", "not_found", "Unknown endpoint " + name);
            } else {
                synchronized (store) {
                    reply = e.handle(r);
                }
            }
        } catch (ApiError e) {
            reply = errorJson(e.result, e.error, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = errorJson("error", "server_error", String.valueOf(e));
        }
        if (verbose) System.out.println("stub -> " + name + " " + reply);
        send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        if (f == null) {
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, f.content_type, f.data);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No keep-alive: a pooled connection that the server closed when idle would fail the app's next call.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static Request parse(String name, HttpExchange ex) throws IOException {
        Request r = new Request(name);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r);
        if (type != null && type.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (bm.find()) parseMultipart(body, bm.group(1), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void parseForm(String s, Request r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int end = indexOf(body, next, dataStart);
            if (end < 0) break;
            byte[] data = Arrays.copyOfRange(body, dataStart, end);
            String partName = null, filename = null, partType = null;
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(h);
                    if (m.find()) partName = m.group(1);
                    Matcher f = FILENAME.matcher(h);
                    if (f.find()) filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    partType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            if (partName != null) {
                if (filename != null) {
                    Part p = new Part();
                    p.filename = filename;
                    p.contentType = partType;
                    p.data = data;
                    r.files.put(partName, p);
                } else {
                    r.fields.put(partName, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
