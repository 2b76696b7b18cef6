// Part of the backend stand-in (the app's REST and chat server, not available here): sharing an
// event, request or group within the app, and reports. A share notifies each chosen user and puts a
// message with a link to the item in each chosen chat; a report is kept in the "reports" table.
package com.dalterel.babydating.server;

import com.google.gson.JsonObject;

public class ShareReportRoutes {

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("share_event", call -> share(server, call, "events", "event_id", "event", "an event"));
        api.register("share_request", call -> share(server, call, "requests", "request_id", "request", "a request"));
        api.register("share_group", call -> share(server, call, "groups", "group_id", "group_detail", "a group"));
        api.register("report_event", call -> report(call, "events", "event_id", "event"));
        api.register("report_request", call -> report(call, "requests", "request_id", "request"));
        api.register("report_group", call -> report(call, "groups", "group_id", "group"));
        api.register("report_user", call -> report(call, "users", "user_id", "user"));
    }

    /** The row that the field names in the table; 1404 when there is none. */
    private static JsonObject item(Api.Call call, String table, String field) throws Api.ApiException {
        JsonObject row = call.store.get(table, call.getInt(field));
        if (row == null) {
            throw new Api.ApiException(1404, "This item does not exist any more.");
        }
        return row;
    }

    /**
     * action is what the notification opens and the link's type ("event", "request",
     * "group_detail"). Every chosen chat must be one the caller is in, and every user must exist.
     */
    private static JsonObject share(BackendServer server, Api.Call call, String table, String field, String action, String what) throws Api.ApiException {
        JsonObject me = call.requireUser();
        int myId = me.get("id").getAsInt();
        JsonObject item = item(call, table, field);
        int itemId = item.get("id").getAsInt();
        for (int groupId : call.ids("group_ids")) {
            JsonObject group = call.store.get("groups", groupId);
            if (group == null || !Store.hasId(group, "_members", myId)) {
                throw new Api.ApiException(1403, "You can only share to chats that you are in.");
            }
        }
        for (int userId : call.ids("user_ids")) {
            if (call.store.get("users", userId) == null) {
                throw new Api.ApiException(1404, "This user does not exist.");
            }
        }
        String name = me.get("username").getAsString();
        String title = item.has("name") ? item.get("name").getAsString() : "";
        for (int userId : call.ids("user_ids")) {
            call.store.notify(userId, action, itemId, name + " shared " + what + " with you: " + title,
                    me.get("image_url").getAsString());
        }
        for (int groupId : call.ids("group_ids")) {
            // Stored and sent to whoever has the chat open, as a message of the user.
            ChatRoutes.post(server, groupId, myId, "user", "Shared " + what + ": <a href=\"babydating://share?type="
                    + action + "&id=" + itemId + "\">" + title + "</a>", "");
        }
        return new JsonObject();
    }

    private static JsonObject report(Api.Call call, String table, String field, String type) throws Api.ApiException {
        JsonObject me = call.requireUser();
        JsonObject item = item(call, table, field);
        JsonObject report = new JsonObject();
        report.addProperty("user_id", me.get("id").getAsInt());
        report.addProperty("type", type);
        report.addProperty("item_id", item.get("id").getAsInt());
        report.addProperty("content", call.get("content"));
        call.store.insert("reports", report);
        return new JsonObject();
    }
}
