/*
 * Contact, sharing and notification endpoints of the small working replacement for the app's
 * backend, whose real server cannot be had: matching phone numbers to members, a contact's profile
 * and album tabs, sharing an album with members, album follow requests and shared-album
 * notifications. Notification lists come whole (the app always asks from offset 0).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContactApi {

    static void register(StubServer s) {
        Store store = s.store;
        // Members without a picture get this one, as the app loads member_image without a null check.
        String avatar = s.fileUrl(s.storeFile(StubServer.png(0x999999, 64, 64), null));

        s.register("getContactInvite", r -> {
            Store.Member me = s.auth(r);
            JsonArray data = new JsonArray();
            for (JsonElement e : contacts(r.get("contacts"))) {
                JsonObject c = e.getAsJsonObject();
                Store.Member m = byNumber(store, c.has("number") ? c.get("number").getAsString() : "");
                if (m == null || m.id == me.id) continue;
                JsonObject o = new JsonObject();
                o.add("_id", c.get("_id"));
                o.addProperty("name", name(m));
                o.addProperty("member_id", String.valueOf(m.id));
                o.addProperty("photo", m.image);
                data.add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("getUserTimelineDetail", r -> {
            Store.Member me = s.auth(r);
            Store.Member m = member(store, r.get("contact_member_id"));
            JsonObject user = new JsonObject();
            user.addProperty("member_image", m.image != null ? m.image : avatar);
            user.addProperty("member_name", name(m));
            JsonArray users = new JsonArray();
            users.add(user);
            r.fields.put("limit", "0");
            JsonObject album = new JsonObject();
            album.add("shared_album", s.albumsJson(StubServer.page(albumsOf(store, m, me, true), r)));
            album.add("open_album", s.albumsJson(StubServer.page(albumsOf(store, m, me, false), r)));
            JsonObject data = new JsonObject();
            data.add("user_detail", users);
            data.add("album", album);
            return reply(s, data);
        });

        String[] tabs = {"getUserTimelineOpenAlbum", "getUserTimelineSharedAlbum"};
        for (int i = 0; i < tabs.length; i++) {
            boolean shared = i == 1;
            s.register(tabs[i], r -> {
                Store.Member me = s.auth(r);
                Store.Member m = member(store, r.get("contact_member_id"));
                JsonObject data = new JsonObject();
                data.add(shared ? "shared_album" : "open_album", s.albumsJson(StubServer.page(albumsOf(store, m, me, shared), r)));
                data.addProperty("limit", StubServer.PAGE_SIZE);
                return reply(s, data);
            });
        }

        s.register("shareAlbumWithContact", r -> {
            Store.Member me = s.auth(r);
            Store.Album a = store.albums.get(r.getInt("album_id", -1));
            if (a == null || (a.owner != me.id && a.isPrivate())) throw StubServer.error("not_found", "Album not found.");
            int shared = 0;
            for (JsonElement e : contacts(r.get("share_with_member_id"))) {
                JsonElement id = e.getAsJsonObject().get("member_id");
                if (id == null || id.isJsonNull()) continue;
                Store.Member m = member(store, id.getAsString());
                if (m.id == me.id) continue;
                store.shares.removeIf(x -> x.album_id == a.id && x.with_member_id == m.id);
                Store.Share x = new Store.Share();
                x.id = store.nextId();
                x.album_id = a.id;
                x.by_member_id = me.id;
                x.with_member_id = m.id;
                store.shares.add(x);
                shared++;
            }
            if (shared == 0) throw StubServer.error("no_contacts", "Select at least one contact.");
            return StubServer.ok();
        });

        s.register("getCountNotification", r -> {
            Store.Member me = s.auth(r);
            JsonObject data = new JsonObject();
            data.addProperty("request_notification", requests(store, me).size());
            data.addProperty("share_notification", shares(store, me).size());
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("getMemberNotification", r -> {
            Store.Member me = s.auth(r);
            JsonArray list = new JsonArray();
            for (Store.FollowRequest f : requests(store, me)) {
                Store.Member m = store.members.get(f.requester_id);
                JsonObject o = new JsonObject();
                o.addProperty("notification_id", f.id);
                o.addProperty("requester_name", name(m));
                o.addProperty("requester_image", m.image != null ? m.image : avatar);
                o.addProperty("album_name", store.albums.get(f.album_id).name);
                o.addProperty("notification_time", f.create_at);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("request_notification", list);
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("albumRequestProcess", r -> {
            Store.Member me = s.auth(r);
            Store.FollowRequest f = null;
            for (Store.FollowRequest x : requests(store, me)) if (x.id == r.getInt("notification_id", -1)) f = x;
            if (f == null) throw StubServer.error("not_found", "Request not found.");
            // 0 = accept, 1 = decline.
            if (r.getInt("request_status", 1) == 0) store.albums.get(f.album_id).followers.add(f.requester_id);
            store.followRequests.remove(f);
            return StubServer.ok();
        });

        s.register("getShareNotification", r -> {
            Store.Member me = s.auth(r);
            JsonArray list = new JsonArray();
            for (Store.Share x : shares(store, me)) {
                Store.Member by = store.members.get(x.by_member_id);
                JsonObject o = new JsonObject();
                o.addProperty("share_notification_id", x.id);
                o.addProperty("album_id", x.album_id);
                o.addProperty("album_name", store.albums.get(x.album_id).name);
                o.addProperty("share_by_name", name(by));
                o.addProperty("share_by_image", by.image != null ? by.image : avatar);
                o.addProperty("share_notification_time", x.create_at);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("share_notification", list);
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("deleteShareNotification", r -> {
            Store.Member me = s.auth(r);
            for (Store.Share x : shares(store, me)) {
                if (x.id == r.getInt("share_notification_id", -1)) {
                    x.notification_deleted = true;
                    return StubServer.ok();
                }
            }
            throw StubServer.error("not_found", "Notification not found.");
        });
    }

    /** The "contacts" array of a form field holding {"contacts":[...]}. */
    private static JsonArray contacts(String field) {
        try {
            return JsonParser.parseString(field).getAsJsonObject().getAsJsonArray("contacts");
        } catch (RuntimeException e) {
            throw StubServer.error("invalid_request", "contacts must be {\"contacts\":[...]}");
        }
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** The member with this phone number; a leading country code on either side is ignored. */
    static Store.Member byNumber(Store store, String number) {
        String n = digits(number);
        if (n.length() < 5) return null;
        for (Store.Member m : store.members.values()) {
            String c = digits(m.contact_no);
            if (c.length() >= 5 && (n.endsWith(c) || c.endsWith(n))) return m;
        }
        return null;
    }

    private static Store.Member member(Store store, String id) {
        Store.Member m = null;
        try {
            m = store.members.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            // not a member id
        }
        if (m == null) throw StubServer.error("not_found", "Member not found.");
        return m;
    }

    private static String name(Store.Member m) {
        return m.name != null && !m.name.isEmpty() ? m.name : m.username;
    }

    /** A contact's open albums, or those the contact shared with the viewer; newest first. */
    private static List<Store.Album> albumsOf(Store store, Store.Member contact, Store.Member viewer, boolean shared) {
        List<Store.Album> list = new ArrayList<>();
        for (Store.Album a : store.albums.values()) {
            if (a.owner != contact.id) continue;
            boolean sharedWithViewer = false;
            for (Store.Share x : store.shares) {
                if (x.album_id == a.id && x.with_member_id == viewer.id && x.by_member_id == contact.id) sharedWithViewer = true;
            }
            if (shared ? sharedWithViewer : !a.isPrivate()) list.add(a);
        }
        Collections.reverse(list);
        return list;
    }

    /** Pending requests to follow the member's albums, newest first. */
    private static List<Store.FollowRequest> requests(Store store, Store.Member owner) {
        List<Store.FollowRequest> list = new ArrayList<>();
        for (Store.FollowRequest f : store.followRequests) if (f.owner_id == owner.id && store.albums.containsKey(f.album_id)) list.add(f);
        Collections.reverse(list);
        return list;
    }

    /** The member's share notifications not yet deleted, newest first. */
    private static List<Store.Share> shares(Store store, Store.Member with) {
        List<Store.Share> list = new ArrayList<>();
        for (Store.Share x : store.shares) {
            if (x.with_member_id == with.id && !x.notification_deleted && store.albums.containsKey(x.album_id)) list.add(x);
        }
        Collections.reverse(list);
        return list;
    }

    private static JsonObject reply(StubServer s, JsonObject data) {
        JsonObject o = StubServer.ok();
        o.addProperty("url", s.filesBase());
        o.add("data", data);
        return o;
    }
}
