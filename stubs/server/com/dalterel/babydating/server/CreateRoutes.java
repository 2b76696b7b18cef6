// Part of the backend stand-in (the app's REST and chat server, not available here): creating and
// editing events, requests and groups. A create stores what the app sent, with the user who sent it
// as the owner; an edit changes the owner's own item only. Photos are kept in the order sent: a kept
// photo keeps its id and URL, a new one gets an id and the URL its uploaded file is served at. Each
// answers with the stored item as the app shows it (data.event, data.request, data.group).
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CreateRoutes {

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("create_event", call -> {
            JsonObject event = owned(call);
            putEvent(call, event);
            call.store.insert("events", event);
            return answer("event", Views.event(call, event));
        });
        api.register("edit_event", call -> {
            JsonObject event = own(call, "events", "event");
            putEvent(call, event);
            return answer("event", Views.event(call, event));
        });
        api.register("create_request", call -> {
            JsonObject request = owned(call);
            putRequest(call, request);
            call.store.insert("requests", request);
            return answer("request", Views.request(call, request));
        });
        api.register("edit_request", call -> {
            JsonObject request = own(call, "requests", "request");
            putRequest(call, request);
            return answer("request", Views.request(call, request));
        });
        api.register("create_group", call -> {
            JsonObject group = owned(call);
            group.addProperty("type", "group_chat");
            group.add("_members", new JsonArray());
            group.add("_pending", new JsonArray());
            putGroup(call, group);
            call.store.insert("groups", group);
            return answer("group", Views.group(call, group));
        });
        api.register("edit_group", call -> {
            JsonObject group = own(call, "groups", "group");
            putGroup(call, group);
            return answer("group", Views.group(call, group));
        });
    }

    /** A new row whose owner is the signed-in user. */
    private static JsonObject owned(Api.Call call) throws Api.ApiException {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", call.requireUser().get("id").getAsInt());
        return row;
    }

    /** The stored row named by the "id" the app sent, if the signed-in user owns it. */
    private static JsonObject own(Api.Call call, String table, String what) throws Api.ApiException {
        int userId = call.requireUser().get("id").getAsInt();
        JsonObject row = call.store.get(table, call.getInt("id"));
        if (row == null) {
            throw new Api.ApiException(3004, "This " + what + " no longer exists.");
        }
        if (row.get("user_id").getAsInt() != userId) {
            throw new Api.ApiException(3003, "Only the one who created this " + what + " can edit it.");
        }
        return row;
    }

    private static void putEvent(Api.Call call, JsonObject event) {
        event.addProperty("name", call.get("name"));
        event.add("image_url", photos(call));
        event.addProperty("start_time", (long) call.getDouble("start_time"));
        event.addProperty("end_time", (long) call.getDouble("end_time"));
        event.addProperty("district", call.getInt("district"));
        event.addProperty("venue", call.get("venue"));
        event.addProperty("address", call.get("address"));
        event.addProperty("long", call.getDouble("long"));
        event.addProperty("lat", call.getDouble("lat"));
        event.addProperty("interest", call.getInt("interest"));
        event.add("age_groups", idArray(call, "age_groups"));
        event.addProperty("price", call.getInt("price"));
        event.addProperty("price_adult", call.getInt("price_adult"));
        event.addProperty("price_kid", call.getInt("price_kid"));
        event.addProperty("language_of_speaking", call.getInt("language_of_speaking"));
        // No limit comes as null (or nothing), and is kept as null.
        String people = call.get("max_people");
        if (people.isEmpty() || people.equals("null")) {
            event.add("max_people", JsonNull.INSTANCE);
        } else {
            event.addProperty("max_people", call.getInt("max_people"));
        }
        event.addProperty("about", call.get("about"));
        event.addProperty("notes", call.get("notes"));
    }

    private static void putRequest(Api.Call call, JsonObject request) {
        request.addProperty("name", call.get("name"));
        request.add("image_url", photos(call));
        request.addProperty("end_time", (long) call.getDouble("end_time"));
        request.addProperty("district", call.getInt("district"));
        request.addProperty("long", call.getDouble("long"));
        request.addProperty("lat", call.getDouble("lat"));
        request.addProperty("request_type", call.getInt("request_type"));
        request.addProperty("about", call.get("about"));
    }

    /** Name, cover, about, privacy; the members sent, the owner always among them. */
    private static void putGroup(Api.Call call, JsonObject group) {
        group.addProperty("name", call.get("name"));
        JsonElement cover = call.json("image_url");
        group.addProperty("image_url", cover.isJsonPrimitive() ? cover.getAsString() : "");
        group.addProperty("about", call.get("about"));
        group.addProperty("is_private", call.getInt("is_private"));
        List<Integer> members = new ArrayList<>();
        members.add(group.get("user_id").getAsInt());
        JsonElement sent = call.json("members");
        if (sent.isJsonArray()) {
            for (JsonElement member : sent.getAsJsonArray()) {
                int id = member.getAsJsonObject().get("id").getAsInt();
                if (call.store.get("users", id) != null && !members.contains(id)) {
                    members.add(id);
                }
            }
        }
        JsonArray memberIds = new JsonArray();
        members.forEach(memberIds::add);
        group.add("_members", memberIds);
        for (int id : members) {
            Store.removeId(group, "_pending", id);
        }
    }

    /** The photos in the order sent: [{id, image_url}], new ones with an id and their file's URL. */
    private static JsonArray photos(Api.Call call) {
        JsonArray photos = new JsonArray();
        JsonElement sent = call.json("image_url");
        if (sent.isJsonArray()) {
            for (JsonElement element : sent.getAsJsonArray()) {
                JsonObject photo = element.getAsJsonObject();
                String url = photo.has("image_url") ? photo.get("image_url").getAsString() : "";
                if (url.isEmpty()) {
                    continue;
                }
                int id = photo.has("id") ? photo.get("id").getAsInt() : 0;
                JsonObject stored = new JsonObject();
                stored.addProperty("id", id > 0 ? id : call.store.nextId("photos"));
                stored.addProperty("image_url", url);
                photos.add(stored);
            }
        }
        return photos;
    }

    private static JsonArray idArray(Api.Call call, String name) {
        JsonArray ids = new JsonArray();
        call.ids(name).forEach(ids::add);
        return ids;
    }

    private static JsonObject answer(String key, JsonObject item) {
        JsonObject data = new JsonObject();
        data.add(key, item);
        return data;
    }
}
