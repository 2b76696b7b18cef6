// Part of the backend stand-in (the app's REST and chat server, not available here): the routes
// under /api/, the call each route gets, and the reply envelope
// {"status":{"errorCode":int,"errorMsg":"..."},"data":{...}}.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {
    public static final int PAGE_SIZE = 10;

    public interface Route {
        /** The data object of a successful reply. */
        JsonObject handle(Call call) throws ApiException;
    }

    public static class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its fields, the uploads it named, and the user its token names. */
    public static class Call {
        public final Store store;
        /** "http://127.0.0.1:PORT/" */
        public final String host;
        public final Map<String, String> fields;
        /** Upload name ("upload_0") to the URL the stand-in serves it at. */
        public final Map<String, String> uploads;
        /** Null for a guest. */
        public final JsonObject user;

        public Call(Store store, String host, Map<String, String> fields, Map<String, String> uploads) throws ApiException {
            this.store = store;
            this.host = host;
            this.fields = fields;
            this.uploads = uploads;
            String token = get("access_token");
            if (token.isEmpty()) {
                user = null;
            } else if (store.tokens.containsKey(token)) {
                user = store.get("users", store.tokens.get(token));
            } else {
                throw new ApiException(1401, "Your session has ended. Please sign in again.");
            }
        }

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name) {
            String value = get(name);
            return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        }

        public double getDouble(String name) {
            String value = get(name);
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        }

        /** "1" for English, "2" for Traditional Chinese. */
        public boolean isChinese() {
            return "2".equals(get("language"));
        }

        public int page() {
            return Math.max(1, getInt("page"));
        }

        /** The ids of a field sent as "1,2,3" or as a JSON array. */
        public List<Integer> ids(String name) {
            List<Integer> ids = new ArrayList<>();
            String value = get(name).trim();
            if (value.startsWith("[")) {
                for (JsonElement element : JsonParser.parseString(value).getAsJsonArray()) {
                    ids.add(element.getAsInt());
                }
            } else if (!value.isEmpty()) {
                for (String id : value.split(",")) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
            return ids;
        }

        /** A field sent as JSON text, with upload names made URLs. */
        public JsonElement json(String name) {
            String value = get(name);
            JsonElement element = value.startsWith("[") || value.startsWith("{")
                    ? JsonParser.parseString(value) : new JsonPrimitive(value);
            return withUrls(element);
        }

        private JsonElement withUrls(JsonElement element) {
            if (element.isJsonPrimitive() && uploads.containsKey(element.getAsString())) {
                return new JsonPrimitive(uploads.get(element.getAsString()));
            } else if (element.isJsonArray()) {
                JsonArray array = new JsonArray();
                element.getAsJsonArray().forEach(item -> array.add(withUrls(item)));
                return array;
            } else if (element.isJsonObject()) {
                JsonObject object = new JsonObject();
                element.getAsJsonObject().entrySet().forEach(e -> object.add(e.getKey(), withUrls(e.getValue())));
                return object;
            }
            return element;
        }

        /** The signed-in user; a guest gets 1401. */
        public JsonObject requireUser() throws ApiException {
            if (user == null) {
                throw new ApiException(1401, "Please sign in first.");
            }
            return user;
        }

        public int userId() {
            return user == null ? 0 : user.get("id").getAsInt();
        }

        /** The rows of one page (page from 1); an empty array past the end. */
        public JsonArray page(List<JsonObject> rows) {
            JsonArray array = new JsonArray();
            int from = (page() - 1) * PAGE_SIZE;
            for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
                array.add(rows.get(i));
            }
            return array;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    public void register(String name, Route route) {
        routes.put(name, route);
    }

    public boolean has(String name) {
        return routes.containsKey(name);
    }

    /** Runs the route and wraps its answer; one request at a time, as the data is shared. */
    public JsonObject handle(String name, Store store, String host, Map<String, String> fields, Map<String, String> uploads) {
        int code = 0;
        String message = "";
        JsonObject data = new JsonObject();
        synchronized (store) {
            try {
                data = routes.get(name).handle(new Call(store, host, fields, uploads));
            } catch (ApiException e) {
                code = e.code;
                message = e.getMessage();
            }
        }
        return reply(code, message, data);
    }

    /** The answer as the app reads it: {"status": {"errorCode", "errorMsg"}, "data"}. */
    static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject status = new JsonObject();
        status.addProperty("errorCode", code);
        status.addProperty("errorMsg", message);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("data", data);
        return reply;
    }
}
