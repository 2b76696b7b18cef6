// Part of the backend stand-in (the app's REST and chat server, not available here): how stored rows
// are shown to the user who asks: the keys the app reads, with the values computed from the data
// (counts, follows, bookmarks, members, links).
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Views {

    public static JsonObject user(Api.Call call, JsonObject row) {
        JsonObject user = Store.publicCopy(row);
        int id = row.get("id").getAsInt();
        user.addProperty("num_of_following", Store.ids(row, "_following").size());
        user.addProperty("num_of_requests", call.store.find("requests", r -> r.get("user_id").getAsInt() == id).size());
        user.addProperty("num_of_events", call.store.find("events", e -> e.get("user_id").getAsInt() == id).size());
        user.addProperty("is_followed", call.user != null && Store.hasId(call.user, "_following", id) ? 1 : 0);
        JsonArray kids = new JsonArray();
        for (JsonObject kid : call.store.find("kids", k -> k.get("parent_id").getAsInt() == id)) {
            kids.add(Store.publicCopy(kid));
        }
        user.add("kids", kids);
        return user;
    }

    public static JsonObject userById(Api.Call call, int id) {
        JsonObject row = call.store.get("users", id);
        return row == null ? new JsonObject() : user(call, row);
    }

    public static JsonObject event(Api.Call call, JsonObject row) {
        JsonObject event = Store.publicCopy(row);
        int id = row.get("id").getAsInt();
        event.add("user", userById(call, row.get("user_id").getAsInt()));
        JsonArray participants = new JsonArray();
        if (row.has("_participants")) {
            for (com.google.gson.JsonElement element : row.getAsJsonArray("_participants")) {
                JsonObject participant = element.getAsJsonObject().deepCopy();
                participant.add("user", userById(call, participant.get("user_id").getAsInt()));
                participants.add(participant);
            }
        }
        event.add("participants", participants);
        if (!event.has("max_people")) {
            event.add("max_people", JsonNull.INSTANCE);
        }
        event.addProperty("is_bookmarked", Store.hasId(row, "_bookmarked_by", call.userId()) ? 1 : 0);
        event.addProperty("is_new", 0);
        event.addProperty("url", call.host + "events/" + id);
        return event;
    }

    public static JsonObject request(Api.Call call, JsonObject row) {
        JsonObject request = Store.publicCopy(row);
        int id = row.get("id").getAsInt();
        request.add("user", userById(call, row.get("user_id").getAsInt()));
        request.addProperty("is_bookmarked", Store.hasId(row, "_bookmarked_by", call.userId()) ? 1 : 0);
        request.addProperty("is_new", 0);
        request.addProperty("url", call.host + "requests/" + id);
        return request;
    }

    /** A group or a chat; a one-to-one chat takes the name and picture of the other member. */
    public static JsonObject group(Api.Call call, JsonObject row) {
        JsonObject group = Store.publicCopy(row);
        int id = row.get("id").getAsInt();
        int me = call.userId();
        JsonArray members = new JsonArray();
        JsonArray memberIds = new JsonArray();
        for (int memberId : Store.ids(row, "_members")) {
            members.add(userById(call, memberId));
            memberIds.add(memberId);
            if ("one_to_one".equals(row.get("type").getAsString()) && memberId != me) {
                JsonObject other = call.store.get("users", memberId);
                group.addProperty("name", other.get("username").getAsString());
                group.addProperty("image_url", other.get("image_url").getAsString());
            }
        }
        JsonArray pending = new JsonArray();
        for (int pendingId : Store.ids(row, "_pending")) {
            pending.add(userById(call, pendingId));
        }
        group.add("members", members);
        group.add("member_ids", memberIds);
        group.add("pending_members", pending);
        group.addProperty("is_joined", Store.hasId(row, "_members", me) ? 1 : 0);
        group.addProperty("is_pending_to_join", Store.hasId(row, "_pending", me) ? 1 : 0);
        group.add("user", userById(call, row.get("user_id").getAsInt()));
        group.addProperty("url", call.host + "groups/" + id);
        return group;
    }
}
