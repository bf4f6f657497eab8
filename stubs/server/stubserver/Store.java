/*
 * Part of a small working replacement for the app's backend, whose real server cannot be had. This
 * is its in-memory store: plain classes with public fields, so every endpoint file (and test code)
 * reads and changes them directly. Lock the store (synchronized (store)) when touching it from
 * outside a request; requests already run under that lock.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class Member {
        public int id;
        public String username, email, contact_no, password, name, gender, birth_date, location;
        public int country_id = 1;
        /** Absolute URL of the profile image, or null. */
        public String image;
        public String verification_code;
        public int verification_status;
        public int status = 1;
        /** Money earned from sales of this member's photos in paid orders (cart area adds to it). */
        public double balance;
    }

    public static class Album {
        public int id, owner;
        public String name, description = "", place = "", city = "", country = "1";
        /** "open" or "private". */
        public String permission = "open";
        /** "auto" or "request". */
        public String subscription_method = "auto";
        /** As sent: "" for a free album. */
        public String price = "";
        public String create_at = now(), update_at = create_at;
        public int album_views;
        public final Set<Integer> followers = new LinkedHashSet<>();

        public boolean isPrivate() {
            return "private".equalsIgnoreCase(permission);
        }
    }

    public static class Photo {
        public int id, album_id, owner;
        public String caption = "";
        /** Stored file name (see StubServer.fileUrl). */
        public String file;
        public double price;
        public int mobile_views;
        public String create_at = now(), update_at = create_at;
    }

    public static class CartItem {
        public int id, member_id, photo_id, owner_id;
        public String create_at = now();
    }

    /** A request to follow an album whose subscription_method is "request". */
    public static class FollowRequest {
        public int id, album_id, requester_id, owner_id;
        public String create_at = now();
    }

    /** An album shared by a member with another member. */
    public static class Share {
        public int id, album_id, by_member_id, with_member_id;
        public String create_at = now();
        /** Set when the share notification is deleted; the album stays shared. */
        public boolean notification_deleted;
    }

    public static class Token {
        public int member_id;
        public long expires_at;
    }

    public static class StoredFile {
        public byte[] data;
        public String content_type;
    }

    public final Map<Integer, Member> members = new LinkedHashMap<>();
    public final Map<Integer, Album> albums = new LinkedHashMap<>();
    public final Map<Integer, Photo> photos = new LinkedHashMap<>();
    public final List<CartItem> carts = new ArrayList<>();
    public final List<FollowRequest> followRequests = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final Map<String, Token> accessTokens = new HashMap<>();
    /** Refresh token → member id. Refresh tokens are never rotated or revoked. */
    public final Map<String, Integer> refreshTokens = new HashMap<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    private int nextId = 1;

    /** One counter for every kind of row, so ids are unique across the store. */
    public synchronized int nextId() {
        return nextId++;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Member memberByLogin(String usernameOrEmail) {
        for (Member m : members.values()) {
            if (usernameOrEmail != null && (usernameOrEmail.equalsIgnoreCase(m.username)
                    || usernameOrEmail.equalsIgnoreCase(m.email))) return m;
        }
        return null;
    }

    public List<Photo> photosOf(Album a) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) if (p.album_id == a.id) list.add(p);
        return list;
    }

    public boolean inCart(int memberId, int photoId) {
        for (CartItem c : carts) if (c.member_id == memberId && c.photo_id == photoId) return true;
        return false;
    }

    public boolean sharedWith(Album a, int memberId) {
        for (Share s : shares) if (s.album_id == a.id && s.with_member_id == memberId) return true;
        return false;
    }

    public FollowRequest followRequest(Album a, int memberId) {
        for (FollowRequest f : followRequests) if (f.album_id == a.id && f.requester_id == memberId) return f;
        return null;
    }

    /** Albums on a member's timeline: own, followed or shared with them. */
    public boolean onTimeline(Album a, int memberId) {
        return a.owner == memberId || a.followers.contains(memberId) || sharedWith(a, memberId);
    }

    /** Albums a member may open or find: timeline albums plus every open album. */
    public boolean canSee(Album a, int memberId) {
        return !a.isPrivate() || onTimeline(a, memberId);
    }
}
