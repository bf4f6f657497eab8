/*
 * Album, photo, timeline, search and add-to-cart endpoints of the small working replacement for the
 * app's backend, whose real server cannot be had. Timelines hold a member's own, followed and
 * shared-with albums (newest first); search and album details also reach every open album. Paging
 * follows the app: the "limit" field is the offset, the reply's "limit" the page size.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class AlbumApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.register("createAlbum", r -> {
            Store.Member m = s.auth(r);
            Store.Album a = s.createAlbum(m, r.get("name", ""), r.get("permission", "open").toLowerCase(),
                    r.get("subscription_method", "auto").toLowerCase());
            a.description = r.get("description", "");
            a.price = r.get("price", "").trim();
            a.place = r.get("place", "");
            a.city = r.get("city", "");
            a.country = r.get("country", "1");
            JsonObject o = StubServer.ok("Album created.");
            o.addProperty("id", a.id);
            return o;
        });

        s.register("getAlbumDetailsById", r -> {
            Store.Member m = s.auth(r);
            Store.Album a = visibleAlbum(s, r, m);
            if (a.owner != m.id && r.getInt("limit", 0) == 0) a.album_views++;
            JsonObject album = s.albumJson(a);
            List<Store.Photo> photos = store.photosOf(a);
            Collections.reverse(photos);
            album.add("photo", s.photosJson(StubServer.page(photos, r), m));
            JsonObject data = new JsonObject();
            data.add("album", album);
            data.addProperty("follow_status", followStatus(store, a, m));
            data.addProperty("is_owner", a.owner == m.id ? 1 : 0);
            return listReply(s, data);
        });

        s.register("followProcessAlbum", r -> {
            Store.Member m = s.auth(r);
            Store.Album a = visibleAlbum(s, r, m);
            String message;
            if (a.owner == m.id) {
                throw StubServer.error("not_allowed", "You own this album.");
            } else if (r.getInt("follow_status", 0) == 0) {
                a.followers.remove(m.id);
                store.followRequests.remove(store.followRequest(a, m.id));
                message = "You no longer follow " + a.name + ".";
            } else if (a.followers.contains(m.id)) {
                message = "You follow " + a.name + ".";
            } else if ("request".equalsIgnoreCase(a.subscription_method)) {
                if (store.followRequest(a, m.id) == null) {
                    Store.FollowRequest f = new Store.FollowRequest();
                    f.id = store.nextId();
                    f.album_id = a.id;
                    f.requester_id = m.id;
                    f.owner_id = a.owner;
                    store.followRequests.add(f);
                }
                message = "Your request to follow " + a.name + " has been sent.";
            } else {
                a.followers.add(m.id);
                message = "You follow " + a.name + ".";
            }
            JsonObject data = new JsonObject();
            data.addProperty("follow_status", followStatus(store, a, m));
            data.add("album", s.albumJson(a));
            JsonObject o = StubServer.ok(message);
            o.add("data", data);
            return o;
        });

        s.register("deleteAlbum", r -> {
            Store.Album a = ownAlbum(s, r, s.auth(r));
            for (Store.Photo p : store.photosOf(a)) removePhoto(store, p);
            store.followRequests.removeIf(f -> f.album_id == a.id);
            store.shares.removeIf(x -> x.album_id == a.id);
            store.albums.remove(a.id);
            return StubServer.ok("Album deleted.");
        });

        s.register("albumImageUpload", r -> {
            Store.Album a = ownAlbum(s, r, s.auth(r));
            StubServer.Part p = r.file("image");
            if (p == null || p.data.length == 0) throw StubServer.error("no_file", "No image was uploaded.");
            s.addPhoto(a, r.get("caption", ""), p.data);
            return uploaded(s, a, 1);
        });

        s.register("albumImageUploadMultiple", r -> {
            Store.Album a = ownAlbum(s, r, s.auth(r));
            int n = 0;
            for (Map.Entry<String, StubServer.Part> e : r.files.entrySet()) {
                if (!e.getKey().matches("image\\d*") || e.getValue().data.length == 0) continue;
                s.addPhoto(a, r.get("caption" + e.getKey().substring(5), ""), e.getValue().data);
                n++;
            }
            if (n == 0) throw StubServer.error("no_file", "No image was uploaded.");
            return uploaded(s, a, n);
        });

        s.register("deleteAlbumPhoto", r -> {
            Store.Member m = s.auth(r);
            Store.Photo p = store.photos.get(r.getInt("photo_id", -1));
            if (p == null || p.owner != m.id) throw StubServer.error("not_found", "Photo not found.");
            removePhoto(store, p);
            Store.Album a = store.albums.get(p.album_id);
            a.update_at = Store.now();
            JsonObject data = new JsonObject();
            data.add("album", s.albumJson(a));
            JsonObject o = StubServer.ok("Photo deleted.");
            o.add("data", data);
            return o;
        });

        s.register("updateCaption", r -> {
            Store.Member m = s.auth(r);
            Store.Photo p = store.photos.get(r.getInt("photo_id", -1));
            if (p == null || p.owner != m.id) throw StubServer.error("not_found", "Photo not found.");
            p.caption = r.get("caption", "");
            p.update_at = Store.now();
            return StubServer.ok("Caption updated.");
        });

        s.register("getPhotoAlbumTimeline", r -> {
            Store.Member m = s.auth(r);
            r.fields.put("limit", "0");
            JsonObject data = new JsonObject();
            int count = 0;
            for (Store.CartItem c : store.carts) if (c.member_id == m.id) count++;
            data.addProperty("cart_count", count);
            data.add("photo", s.photosJson(StubServer.page(timelinePhotos(store, m, false), r), m));
            data.add("album", s.albumsJson(StubServer.page(albums(store, m, 0), r)));
            return listReply(s, data);
        });

        s.register("getPhotoTimeline", r -> {
            Store.Member m = s.auth(r);
            return listReply(s, s.photosJson(StubServer.page(timelinePhotos(store, m, false), r), m));
        });

        s.register("getMyPhotoTimeline", r -> {
            Store.Member m = s.auth(r);
            return listReply(s, s.photosJson(StubServer.page(timelinePhotos(store, m, true), r), m));
        });

        String[] albumLists = {"getAlbumTimeline", "getCreatedByMeAlbumTimeline", "getSharedWithMeAlbumTimeline"};
        for (int i = 0; i < albumLists.length; i++) {
            int kind = i;
            s.register(albumLists[i], r -> listReply(s, s.albumsJson(StubServer.page(albums(store, s.auth(r), kind), r))));
        }

        s.register("getSearchedAlbumName", r -> {
            Store.Member m = s.auth(r);
            String q = r.get("search_string", "").trim().toLowerCase();
            List<Store.Album> found = new ArrayList<>();
            for (Store.Album a : store.albums.values()) {
                if (store.canSee(a, m.id) && a.name.toLowerCase().contains(q)) found.add(a);
            }
            Collections.reverse(found);
            return listReply(s, s.albumsJson(StubServer.page(found, r)));
        });

        s.register("addToCart", r -> {
            Store.Member m = s.auth(r);
            Store.Photo p = store.photos.get(r.getInt("photo_id", -1));
            if (p == null || !store.canSee(store.albums.get(p.album_id), m.id)) {
                throw StubServer.error("not_found", "Photo not found.");
            }
            if (!store.inCart(m.id, p.id)) {
                Store.CartItem c = new Store.CartItem();
                c.id = store.nextId();
                c.member_id = m.id;
                c.photo_id = p.id;
                c.owner_id = p.owner;
                store.carts.add(c);
            }
            return StubServer.ok("Photo added to cart.");
        });
    }

    /** 0 = not following, 1 = following (or owner), 2 = request pending. */
    static int followStatus(Store store, Store.Album a, Store.Member m) {
        if (a.owner == m.id || a.followers.contains(m.id)) return 1;
        return store.followRequest(a, m.id) != null ? 2 : 0;
    }

    /** kind 0 = timeline (own, followed, shared), 1 = created by me, 2 = shared with me; newest first. */
    static List<Store.Album> albums(Store store, Store.Member m, int kind) {
        List<Store.Album> list = new ArrayList<>();
        for (Store.Album a : store.albums.values()) {
            if (kind == 0 ? store.onTimeline(a, m.id) : kind == 1 ? a.owner == m.id : store.sharedWith(a, m.id)) list.add(a);
        }
        list.sort((x, y) -> y.update_at.equals(x.update_at) ? y.id - x.id : y.update_at.compareTo(x.update_at));
        return list;
    }

    /** Photos of the member's timeline albums (or only their own), newest first. */
    static List<Store.Photo> timelinePhotos(Store store, Store.Member m, boolean mine) {
        List<Store.Photo> list = new ArrayList<>();
        for (Store.Photo p : store.photos.values()) {
            if (mine ? p.owner == m.id : store.onTimeline(store.albums.get(p.album_id), m.id)) list.add(p);
        }
        Collections.reverse(list);
        return list;
    }

    /** {"result":"success","url":filesBase,"limit":page size,"data":data}. */
    static JsonObject listReply(StubServer s, com.google.gson.JsonElement data) {
        JsonObject o = StubServer.ok();
        o.addProperty("url", s.filesBase());
        o.addProperty("limit", StubServer.PAGE_SIZE);
        o.add("data", data);
        return o;
    }

    static Store.Album visibleAlbum(StubServer s, StubServer.Request r, Store.Member m) {
        Store.Album a = s.store.albums.get(r.getInt("album_id", -1));
        if (a == null || !s.store.canSee(a, m.id)) throw StubServer.error("not_found", "Album not found.");
        return a;
    }

    static Store.Album ownAlbum(StubServer s, StubServer.Request r, Store.Member m) {
        Store.Album a = s.store.albums.get(r.getInt("album_id", -1));
        if (a == null || a.owner != m.id) throw StubServer.error("not_found", "Album not found.");
        return a;
    }

    static void removePhoto(Store store, Store.Photo p) {
        store.photos.remove(p.id);
        store.carts.removeIf(c -> c.photo_id == p.id);
    }

    private static JsonObject uploaded(StubServer s, Store.Album a, int n) {
        JsonObject data = new JsonObject();
        data.add("album", s.albumJson(a));
        JsonObject o = StubServer.ok(n + (n == 1 ? " photo" : " photos") + " uploaded.");
        o.addProperty("url", s.filesBase());
        o.add("data", data);
        return o;
    }
}
