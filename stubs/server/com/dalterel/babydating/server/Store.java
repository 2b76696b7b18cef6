// Part of the backend stand-in (the app's REST and chat server, not available here): the data, kept
// in memory. Rows are JSON objects under the API's own keys; keys that start with "_" are the
// server's own (passwords, relations) and never leave it.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** Access token to user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Uploaded files: name to bytes, served under /files/. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The option lists that config returns (options.json). */
    public final JsonObject options;

    public Store() {
        options = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("options.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public synchronized Map<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public synchronized int nextId(String name) {
        int id = lastIds.getOrDefault(name, 0) + 1;
        lastIds.put(name, id);
        return id;
    }

    /** Stores the row under a new id, with created_at in seconds. */
    public JsonObject insert(String name, JsonObject row) {
        int id = nextId(name);
        row.addProperty("id", id);
        if (!row.has("created_at")) {
            row.addProperty("created_at", System.currentTimeMillis() / 1000);
        }
        table(name).put(id, row);
        return row;
    }

    public JsonObject get(String name, int id) {
        return table(name).get(id);
    }

    public List<JsonObject> find(String name, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(name).values()) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JsonObject findOne(String name, Predicate<JsonObject> test) {
        List<JsonObject> rows = find(name, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * A notification for a user, made by what another user did. action is what a tap opens: "event",
     * "request", "group" (the group's chat) or "group_detail"; item_id is its id.
     */
    public JsonObject notify(int userId, String action, int itemId, String content, String imageUrl) {
        JsonObject notification = new JsonObject();
        notification.addProperty("user_id", userId);
        notification.addProperty("action", action);
        notification.addProperty("item_id", itemId);
        notification.addProperty("content", content);
        notification.addProperty("image_url", imageUrl);
        notification.addProperty("is_read", 0);
        return insert("notifications", notification);
    }

    // Relations kept as arrays of ids inside a row.

    public static List<Integer> ids(JsonObject row, String key) {
        List<Integer> ids = new ArrayList<>();
        if (row.has(key) && row.get(key).isJsonArray()) {
            for (JsonElement element : row.getAsJsonArray(key)) {
                ids.add(element.getAsInt());
            }
        }
        return ids;
    }

    public static boolean hasId(JsonObject row, String key, int id) {
        return ids(row, key).contains(id);
    }

    public static void addId(JsonObject row, String key, int id) {
        if (!hasId(row, key, id)) {
            if (!row.has(key)) {
                row.add(key, new JsonArray());
            }
            row.getAsJsonArray(key).add(id);
        }
    }

    public static void removeId(JsonObject row, String key, int id) {
        List<Integer> ids = ids(row, key);
        ids.remove(Integer.valueOf(id));
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        row.add(key, array);
    }

    /** A copy of the row without the server's own keys. */
    public static JsonObject publicCopy(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                copy.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return copy;
    }
}
