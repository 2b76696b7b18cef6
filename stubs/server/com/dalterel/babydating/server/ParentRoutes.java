// Part of the backend stand-in (the app's REST and chat server, not available here): parents'
// profiles and follows. A user's follows are the ids in its "_following"; following someone
// notifies them.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ParentRoutes {

    static void register(BackendServer server) {
        Api api = server.api;
        // data.users: the user, or an empty array when there is none.
        api.register("user", call -> {
            JsonArray users = new JsonArray();
            JsonObject row = call.store.get("users", call.getInt("user_id"));
            if (row != null) {
                users.add(Views.user(call, row));
            }
            JsonObject data = new JsonObject();
            data.add("users", users);
            return data;
        });
        // data.followings: one page of the users that user_id (the caller for 0) follows, whose
        // names hold the keyword.
        api.register("followings", call -> {
            int userId = call.getInt("user_id") == 0 ? call.requireUser().get("id").getAsInt() : call.getInt("user_id");
            JsonObject row = call.store.get("users", userId);
            if (row == null) {
                throw new Api.ApiException(1404, "This user does not exist.");
            }
            String keyword = call.get("keyword").trim().toLowerCase();
            List<JsonObject> followings = new ArrayList<>();
            for (int id : Store.ids(row, "_following")) {
                JsonObject following = call.store.get("users", id);
                if (following != null && following.get("username").getAsString().toLowerCase().contains(keyword)) {
                    followings.add(Views.user(call, following));
                }
            }
            JsonObject data = new JsonObject();
            data.add("followings", call.page(followings));
            return data;
        });
        // data.user: the followed user as the caller now sees it.
        api.register("follow_user", call -> {
            JsonObject me = call.requireUser();
            JsonObject other = other(call);
            if (!Store.hasId(me, "_following", other.get("id").getAsInt())) {
                Store.addId(me, "_following", other.get("id").getAsInt());
                call.store.notify(other.get("id").getAsInt(), "user", me.get("id").getAsInt(),
                        me.get("username").getAsString() + " started following you.", me.get("image_url").getAsString());
            }
            JsonObject data = new JsonObject();
            data.add("user", Views.user(call, other));
            return data;
        });
        api.register("unfollow_user", call -> {
            JsonObject me = call.requireUser();
            JsonObject other = other(call);
            Store.removeId(me, "_following", other.get("id").getAsInt());
            JsonObject data = new JsonObject();
            data.add("user", Views.user(call, other));
            return data;
        });
    }

    /** The user that user_id names, other than the caller. */
    private static JsonObject other(Api.Call call) throws Api.ApiException {
        JsonObject other = call.store.get("users", call.getInt("user_id"));
        if (other == null) {
            throw new Api.ApiException(1404, "This user does not exist.");
        }
        if (other.get("id").getAsInt() == call.userId()) {
            throw new Api.ApiException(1406, "You cannot follow yourself.");
        }
        return other;
    }
}
