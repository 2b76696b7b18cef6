// Part of the backend stand-in (the app's REST and chat server, not available here): groups (a group
// is also its chat, type "group_chat"). One group ("groups": an array of one, empty for an id not
// held; code 5417 for a user the group blocked), the lists (keyword, a user's groups, paging 10 a
// page), joining (a public group makes a member at once; a private one makes the request pending and
// notifies the host), leaving, deleting by the host, and the host's member management: approving a
// pending member, rejecting one, or removing a member, whom the group then blocks.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GroupRoutes {
    static final int GROUP_BLOCKED = 5417;

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("group", GroupRoutes::group);
        api.register("groups", GroupRoutes::groups);
        api.register("join_group", GroupRoutes::join);
        api.register("quit_group", GroupRoutes::quit);
        api.register("delete_group", GroupRoutes::delete);
        api.register("add_member_group", GroupRoutes::addMember);
        api.register("remove_member_group", GroupRoutes::removeMember);
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    private static String name(JsonObject row) {
        return row.get("name").getAsString();
    }

    private static boolean isHost(JsonObject group, int userId) {
        return group.get("user_id").getAsInt() == userId;
    }

    private static void checkNotBlocked(JsonObject group, int userId) throws Api.ApiException {
        if (userId != 0 && Store.hasId(group, "_blocked", userId)) {
            throw new Api.ApiException(GROUP_BLOCKED, "The host of " + name(group) + " has removed you from the group.");
        }
    }

    private static JsonObject existing(Api.Call call) throws Api.ApiException {
        JsonObject group = call.store.get("groups", call.getInt("group_id"));
        if (group == null) {
            throw new Api.ApiException(4001, "This group no longer exists.");
        }
        return group;
    }

    private static JsonObject hosted(Api.Call call) throws Api.ApiException {
        JsonObject group = existing(call);
        if (!isHost(group, call.requireUser().get("id").getAsInt())) {
            throw new Api.ApiException(4003, "Only the host of " + name(group) + " can do this.");
        }
        return group;
    }

    /** {"groups": [group]}; empty for an id not held. */
    private static JsonObject group(Api.Call call) throws Api.ApiException {
        JsonObject row = call.store.get("groups", call.getInt("group_id"));
        JsonArray array = new JsonArray();
        if (row != null) {
            checkNotBlocked(row, call.userId());
            array.add(Views.group(call, row));
        }
        return data("groups", array);
    }

    /** Group chats whose name or about holds the keyword, those of a user if user_id is sent; newest first. */
    private static JsonObject groups(Api.Call call) {
        String keyword = call.get("keyword").trim().toLowerCase(Locale.ROOT);
        int userId = call.getInt("user_id");
        List<JsonObject> rows = call.store.find("groups", g -> "group_chat".equals(g.get("type").getAsString())
                && (keyword.isEmpty() || name(g).toLowerCase(Locale.ROOT).contains(keyword)
                    || g.get("about").getAsString().toLowerCase(Locale.ROOT).contains(keyword))
                && (userId == 0 || Store.hasId(g, "_members", userId)));
        rows.sort(Comparator.comparingInt((JsonObject g) -> g.get("id").getAsInt()).reversed());
        JsonArray array = new JsonArray();
        call.page(rows).forEach(row -> array.add(Views.group(call, row.getAsJsonObject())));
        return data("groups", array);
    }

    private static JsonObject join(Api.Call call) throws Api.ApiException {
        JsonObject user = call.requireUser();
        int userId = user.get("id").getAsInt();
        JsonObject group = existing(call);
        checkNotBlocked(group, userId);
        if (!Store.hasId(group, "_members", userId) && !Store.hasId(group, "_pending", userId)) {
            if (group.get("is_private").getAsInt() == 1) {
                Store.addId(group, "_pending", userId);
                call.store.notify(group.get("user_id").getAsInt(), "group_detail", group.get("id").getAsInt(),
                        user.get("username").getAsString() + " asks to join " + name(group) + ".",
                        user.get("image_url").getAsString());
            } else {
                Store.addId(group, "_members", userId);
            }
        }
        return data("group", Views.group(call, group));
    }

    private static JsonObject quit(Api.Call call) throws Api.ApiException {
        int userId = call.requireUser().get("id").getAsInt();
        JsonObject group = existing(call);
        if (isHost(group, userId)) {
            throw new Api.ApiException(4004, "The host can't leave " + name(group) + "; delete the group instead.");
        }
        Store.removeId(group, "_members", userId);
        Store.removeId(group, "_pending", userId);
        return new JsonObject();
    }

    /** The group goes, and its chat's messages with it. */
    private static JsonObject delete(Api.Call call) throws Api.ApiException {
        JsonObject group = hosted(call);
        int id = group.get("id").getAsInt();
        call.store.table("groups").remove(id);
        call.store.find("messages", m -> m.get("group_id").getAsInt() == id)
                .forEach(m -> call.store.table("messages").remove(m.get("id").getAsInt()));
        return new JsonObject();
    }

    /** The host approves a pending member. */
    private static JsonObject addMember(Api.Call call) throws Api.ApiException {
        JsonObject group = hosted(call);
        int userId = call.getInt("user_id");
        if (!Store.hasId(group, "_pending", userId)) {
            throw new Api.ApiException(4005, "This parent hasn't asked to join " + name(group) + ".");
        }
        Store.removeId(group, "_pending", userId);
        Store.addId(group, "_members", userId);
        call.store.notify(userId, "group_detail", group.get("id").getAsInt(),
                "You are now a member of " + name(group) + ".", group.get("image_url").getAsString());
        return data("group", Views.group(call, group));
    }

    /** The host rejects a pending member, or removes a member, whom the group then blocks. */
    private static JsonObject removeMember(Api.Call call) throws Api.ApiException {
        JsonObject group = hosted(call);
        int userId = call.getInt("user_id");
        if (isHost(group, userId)) {
            throw new Api.ApiException(4004, "The host can't leave " + name(group) + "; delete the group instead.");
        }
        if (Store.hasId(group, "_members", userId)) {
            Store.removeId(group, "_members", userId);
            Store.addId(group, "_blocked", userId);
        } else if (Store.hasId(group, "_pending", userId)) {
            Store.removeId(group, "_pending", userId);
        } else {
            throw new Api.ApiException(4005, "This parent is not in " + name(group) + ".");
        }
        return data("group", Views.group(call, group));
    }
}
