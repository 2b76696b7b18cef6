// Part of the backend stand-in (the app's REST and chat server, not available here): the signed-in
// user's own profile and children. me shows the user; update_profile stores the fields the profile
// form edits (images sent as files are stored and served back); add_kid, edit_kid and delete_kid
// change the user's children. Each reply is data {user} with the user as Views shows it.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ProfileRoutes {
    /** The user keys that the profile form edits. */
    private static final String[] TEXT_KEYS = {"image_url", "cover_image_url", "address", "about"};
    private static final String[] NUMBER_KEYS = {"role_id", "district", "work_status", "birthday"};
    private static final String[] ID_LIST_KEYS = {"language_ids", "parent_profile_ids", "user_interest_ids"};

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("me", call -> reply(call, call.requireUser()));
        api.register("update_profile", ProfileRoutes::updateProfile);
        api.register("add_kid", call -> {
            JsonObject user = call.requireUser();
            JsonObject kid = new JsonObject();
            kid.addProperty("parent_id", call.userId());
            fillKid(call, kid);
            call.store.insert("kids", kid);
            return reply(call, user);
        });
        api.register("edit_kid", call -> {
            JsonObject user = call.requireUser();
            fillKid(call, myKid(call, call.getInt("id")));
            return reply(call, user);
        });
        api.register("delete_kid", call -> {
            JsonObject user = call.requireUser();
            call.store.table("kids").remove(myKid(call, call.getInt("kid_id")).get("id").getAsInt());
            return reply(call, user);
        });
    }

    private static JsonObject updateProfile(Api.Call call) throws Api.ApiException {
        JsonObject user = call.requireUser();
        String name = call.get("username").trim();
        if (name.isEmpty()) {
            throw new Api.ApiException(1101, "Please enter your name.");
        }
        if (call.fields.containsKey("user_interest_ids") && call.ids("user_interest_ids").size() > 4) {
            throw new Api.ApiException(1102, "Choose up to four interests.");
        }
        user.addProperty("username", name);
        for (String key : TEXT_KEYS) {
            if (call.fields.containsKey(key)) {
                user.add(key, call.json(key));
            }
        }
        for (String key : NUMBER_KEYS) {
            if (call.fields.containsKey(key)) {
                user.addProperty(key, (long) call.getDouble(key));
            }
        }
        if (call.fields.containsKey("long") && call.fields.containsKey("lat")) {
            user.addProperty("long", call.getDouble("long"));
            user.addProperty("lat", call.getDouble("lat"));
        }
        for (String key : ID_LIST_KEYS) {
            if (call.fields.containsKey(key)) {
                JsonArray ids = new JsonArray();
                call.ids(key).forEach(ids::add);
                user.add(key, ids);
            }
        }
        if (call.fields.containsKey("available_time")) {
            JsonArray times = new JsonArray();
            for (JsonElement element : call.json("available_time").getAsJsonArray()) {
                JsonObject time = element.getAsJsonObject();
                JsonObject stored = new JsonObject();
                stored.add("identity", time.get("identity"));
                stored.add("days", time.get("days"));
                stored.add("start_time", time.get("start_time"));
                stored.add("end_time", time.get("end_time"));
                times.add(stored);
            }
            user.add("available_time", times);
        }
        return reply(call, user);
    }

    /** Copies the kid's fields from the call; a kid needs a name, a gender and a birthday. */
    private static void fillKid(Api.Call call, JsonObject kid) throws Api.ApiException {
        String name = call.get("name").trim();
        if (name.isEmpty()) {
            throw new Api.ApiException(1111, "Please enter the child's name.");
        }
        if (call.getInt("gender") < 1 || call.getInt("gender") > 3) {
            throw new Api.ApiException(1112, "Please choose a gender.");
        }
        if (call.getDouble("birthday") == 0) {
            throw new Api.ApiException(1113, "Please choose the birthday.");
        }
        kid.addProperty("name", name);
        kid.addProperty("gender", call.getInt("gender"));
        kid.addProperty("birthday", (long) call.getDouble("birthday"));
        kid.addProperty("about", call.get("about"));
        kid.add("image_url", call.json("image_url"));
        JsonArray interests = new JsonArray();
        call.ids("kid_interest_ids").forEach(interests::add);
        kid.add("kid_interest_ids", interests);
    }

    /** The caller's own kid with this id. */
    private static JsonObject myKid(Api.Call call, int id) throws Api.ApiException {
        JsonObject kid = call.store.get("kids", id);
        if (kid == null || kid.get("parent_id").getAsInt() != call.userId()) {
            throw new Api.ApiException(1114, "This child is not in your profile.");
        }
        return kid;
    }

    private static JsonObject reply(Api.Call call, JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("user", Views.user(call, user));
        return data;
    }
}
