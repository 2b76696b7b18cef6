// Part of the backend stand-in (the app's REST and chat server, not available here): config, push
// tokens and accounts. Mails that a real server would send (verification, password reset) are kept
// in the "mails" table; GET /verify/<code> verifies the email of the account that the code was sent
// to.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

public class AccountRoutes {

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("config", AccountRoutes::config);
        api.register("push_token", call -> {
            if (call.user != null) {
                call.user.addProperty("_push_token", call.get("push_token"));
            }
            return new JsonObject();
        });
        api.register("login", call -> {
            JsonObject user = call.store.findOne("users", u -> u.get("email").getAsString().equalsIgnoreCase(call.get("email"))
                    && u.has("_password") && u.get("_password").getAsString().equals(call.get("password")));
            if (user == null) {
                throw new Api.ApiException(1001, "The email or the password is incorrect.");
            }
            return session(call, user);
        });
        api.register("login_facebook", call -> {
            JsonObject user = facebookUser(call);
            if (user == null) {
                throw new Api.ApiException(1414, "This Facebook account is not registered.");
            }
            return session(call, user);
        });
        api.register("register", call -> {
            JsonObject user = newUser(call);
            user.addProperty("_password", call.get("password"));
            mail(call, user, "Verify your email", call.host + "verify/" + user.get("_verify_code").getAsString());
            return session(call, user);
        });
        api.register("register_facebook", call -> {
            if (call.get("facebook_access_token").isEmpty() || facebookUser(call) != null) {
                throw new Api.ApiException(1003, "This Facebook account is already registered.");
            }
            JsonObject user = newUser(call);
            user.addProperty("_facebook_token", call.get("facebook_access_token"));
            user.addProperty("is_verified", 1);
            return session(call, user);
        });
        api.register("forgot_password", call -> {
            JsonObject user = byEmail(call, call.get("email"));
            if (user == null) {
                throw new Api.ApiException(1004, "No account uses this email.");
            }
            // The reset link is a fresh UUID kept only in the stored mail, and no path serves
            // /reset/, so opening it gets a 404 here.
            mail(call, user, "Reset your password", call.host + "reset/" + UUID.randomUUID());
            return new JsonObject();
        });
        api.register("change_password", call -> {
            JsonObject user = call.requireUser();
            if (!user.has("_password") || !user.get("_password").getAsString().equals(call.get("current_password"))) {
                throw new Api.ApiException(1005, "The current password is incorrect.");
            }
            user.addProperty("_password", call.get("new_password"));
            return new JsonObject();
        });
        api.register("resend_verify_email", call -> {
            JsonObject user = call.requireUser();
            mail(call, user, "Verify your email", call.host + "verify/" + user.get("_verify_code").getAsString());
            return new JsonObject();
        });
    }

    /** The option lists, named in the language of the call; the token back when it is valid. */
    private static JsonObject config(Api.Call call) {
        JsonObject data = new JsonObject();
        if (call.user != null) {
            data.addProperty("access_token", call.get("access_token"));
        }
        for (Map.Entry<String, JsonElement> list : call.store.options.entrySet()) {
            JsonArray options = new JsonArray();
            for (JsonElement element : list.getValue().getAsJsonArray()) {
                JsonObject option = element.getAsJsonObject().deepCopy();
                if (call.isChinese()) {
                    option.add("name", option.get("name_tc"));
                }
                option.remove("name_tc");
                options.add(option);
            }
            data.add(list.getKey(), options);
        }
        return data;
    }

    /** Marks the email of the code's account verified; false for an unknown code. */
    static boolean verify(Store store, String code) {
        synchronized (store) {
            JsonObject user = store.findOne("users", u -> u.get("_verify_code").getAsString().equals(code));
            if (user != null) {
                user.addProperty("is_verified", 1);
            }
            return user != null;
        }
    }

    private static JsonObject byEmail(Api.Call call, String email) {
        return call.store.findOne("users", u -> u.get("email").getAsString().equalsIgnoreCase(email));
    }

    private static JsonObject facebookUser(Api.Call call) {
        String token = call.get("facebook_access_token");
        return call.store.findOne("users", u -> u.has("_facebook_token") && u.get("_facebook_token").getAsString().equals(token));
    }

    private static JsonObject newUser(Api.Call call) throws Api.ApiException {
        if (byEmail(call, call.get("email")) != null) {
            throw new Api.ApiException(1002, "This email is already registered.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", call.get("username"));
        user.addProperty("email", call.get("email"));
        user.addProperty("is_verified", 0);
        user.addProperty("image_url", "");
        user.addProperty("cover_image_url", "");
        user.addProperty("role_id", 0);
        user.addProperty("district", 0);
        user.addProperty("work_status", 0);
        user.addProperty("address", "");
        // Every new account starts at these fixed coordinates, whatever location the app sent.
        user.addProperty("long", 114.1721535);
        user.addProperty("lat", 22.298785);
        user.addProperty("birthday", 0);
        user.addProperty("about", "");
        user.add("language_ids", new JsonArray());
        user.add("parent_profile_ids", new JsonArray());
        user.add("user_interest_ids", new JsonArray());
        user.add("available_time", new JsonArray());
        user.add("_following", new JsonArray());
        user.addProperty("_verify_code", UUID.randomUUID().toString());
        return call.store.insert("users", user);
    }

    /** Signs the user in with a new token: data {access_token, user}. */
    private static JsonObject session(Api.Call call, JsonObject user) {
        String token = UUID.randomUUID().toString();
        call.store.tokens.put(token, user.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.add("user", Views.user(call, user));
        return data;
    }

    private static void mail(Api.Call call, JsonObject user, String subject, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", user.get("email").getAsString());
        mail.addProperty("subject", subject);
        mail.addProperty("link", link);
        call.store.insert("mails", mail);
    }
}
