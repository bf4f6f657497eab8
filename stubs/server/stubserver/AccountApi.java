/*
 * Account endpoints of the small working replacement for the app's backend, whose real server
 * cannot be had: login and token refresh, registration, countries, verification codes (written to
 * stdout instead of sent by SMS), profile changes, profile image upload, password change/reset,
 * balance and mobile-money deposit (through the Billing stand-in, which always declines).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void newCode(Store.Member m) {
        m.verification_code = String.valueOf(1000 + RANDOM.nextInt(9000));
        System.out.println("verification code for " + m.username + ": " + m.verification_code);
    }

    private static void set(JsonObject data, String field, String message) {
        JsonArray a = new JsonArray();
        a.add(message);
        data.add(field, a);
    }

    static void register(StubServer s) {
        Store store = s.store;

        s.register("login", r -> {
            Store.Member m = store.memberByLogin(r.get("username"));
            if (m == null || !r.get("password", "").equals(m.password)) {
                throw StubServer.error("invalid_credentials", "The username or password is incorrect.");
            }
            JsonObject o = s.memberWithTokens(m, null);
            o.addProperty("result", "success");
            return o;
        });

        s.register("login_with_refresh_token", r -> {
            Integer id = store.refreshTokens.get(r.get("refresh_token", ""));
            if (id == null || !store.members.containsKey(id)) {
                throw StubServer.error("access_denied", "The refresh token is invalid.");
            }
            JsonObject o = s.memberWithTokens(store.members.get(id), r.get("refresh_token"));
            o.addProperty("result", "success");
            return o;
        });

        s.register("createMember", r -> {
            JsonObject invalid = new JsonObject();
            for (Store.Member m : store.members.values()) {
                if (r.get("username", "").equalsIgnoreCase(m.username)) set(invalid, "username", "The username has already been taken.");
                if (r.get("email", "").equalsIgnoreCase(m.email)) set(invalid, "email", "The email has already been taken.");
                if (r.get("contact_no", "").equals(m.contact_no)) set(invalid, "contact_no", "The contact no has already been taken.");
            }
            if (invalid.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("result", "validation_error");
                o.addProperty("message", "The given data was invalid.");
                o.add("data", invalid);
                return o;
            }
            Store.Member m = s.createMember(r.get("username"), r.get("password"));
            m.name = m.username;
            m.email = r.get("email");
            m.contact_no = r.get("contact_no");
            m.country_id = r.getInt("country_id", 1);
            m.verification_status = 0;
            newCode(m);
            JsonObject o = StubServer.ok("Member created.");
            o.add("data", s.memberWithTokens(m, null));
            return o;
        });

        s.register("getAllCountry", r -> {
            JsonArray data = new JsonArray();
            for (String[] c : StubServer.COUNTRIES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(c[0]));
                o.addProperty("name", c[1]);
                o.addProperty("code", c[2]);
                o.addProperty("tele_code", c[3]);
                data.add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("userVerification", r -> {
            Store.Member m = s.auth(r);
            if (m.verification_code == null) newCode(m);
            if (!m.verification_code.equals(r.get("activation_code", "").trim())) {
                throw StubServer.error("invalid_code", "The verification code is incorrect.");
            }
            m.verification_status = 1;
            return StubServer.ok("Your account has been verified.");
        });

        s.register("resendCode", r -> {
            Store.Member m = s.auth(r);
            newCode(m);
            return StubServer.ok("A new verification code has been sent to " + m.contact_no + ".");
        });

        s.register("updateMember", r -> {
            Store.Member m = s.auth(r);
            m.name = r.get("name", m.name);
            m.gender = r.get("gender", m.gender);
            m.birth_date = r.get("birth_date", m.birth_date);
            m.location = r.get("location", m.location);
            JsonObject o = StubServer.ok("Profile updated.");
            o.add("data", s.memberJson(m));
            return o;
        });

        s.register("imageUpload", r -> {
            Store.Member m = s.auth(r);
            StubServer.Part p = r.file("file");
            if (p == null || p.data.length == 0) throw StubServer.error("no_file", "No image was uploaded.");
            m.image = s.fileUrl(s.storeFile(p.data, p.contentType));
            JsonObject o = StubServer.ok("Profile image uploaded.");
            o.addProperty("member_image", m.image);
            return o;
        });

        s.register("changePassword", r -> {
            Store.Member m = s.auth(r);
            if (!r.get("old_password", "").equals(m.password)) {
                // No "error" key: the app reads any "error" before "result" (UserProfileActivity).
                JsonObject o = new JsonObject();
                o.addProperty("result", "pass_not_match_error");
                o.addProperty("message", "The old password is incorrect.");
                return o;
            }
            m.password = r.get("new_password");
            return StubServer.ok("Your password has been changed.");
        });

        s.register("getMemberProfileData", r -> {
            JsonObject o = StubServer.ok();
            o.add("data", s.memberJson(s.auth(r)));
            return o;
        });

        s.register("updateMemberProfileData", r -> {
            Store.Member m = s.auth(r);
            JsonObject invalid = new JsonObject();
            for (Store.Member x : store.members.values()) {
                if (x == m) continue;
                if (r.get("email", "").equalsIgnoreCase(x.email)) set(invalid, "email", "The email has already been taken.");
                if (r.get("contact_no", "").equals(x.contact_no)) set(invalid, "contact_no", "The contact no has already been taken.");
            }
            if (invalid.size() > 0) {
                JsonObject o = StubServer.errorJson("validation_error", "validation_error", "The given data was invalid.");
                o.add("data", invalid);
                return o;
            }
            m.name = r.get("name", m.name);
            m.email = r.get("email", m.email);
            m.contact_no = r.get("contact_no", m.contact_no);
            m.gender = r.get("gender", m.gender);
            m.birth_date = r.get("birth_date", m.birth_date);
            m.location = r.get("location", m.location);
            m.country_id = r.getInt("country_id", m.country_id);
            JsonObject o = StubServer.ok("Profile updated.");
            o.add("data", s.memberJson(m));
            return o;
        });

        s.register("password/email", r -> {
            String email = r.get("email", "");
            for (Store.Member m : store.members.values()) {
                if (!email.isEmpty() && email.equalsIgnoreCase(m.email)) {
                    System.out.println("password reset link for " + m.username + " sent to " + m.email);
                    return StubServer.ok("We have e-mailed your password reset link.");
                }
            }
            throw StubServer.error("not_found", "We can't find a user with that e-mail address.");
        });

        s.register("getOutstandingAmount", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("amount", s.auth(r).balance);
            JsonObject o = StubServer.ok();
            o.add("data", data);
            return o;
        });

        s.register("depositMobileMoney", r -> {
            JsonObject o = Billing.deposit(s.auth(r));
            o.addProperty("result", "success");
            return o;
        });
    }
}
