/*
 * Converts objects to JSON text and back through one shared Gson instance.
 */
package com.welvavan.framework.base.json;

import com.google.gson.Gson;

/** Maps objects to JSON and back (Gson; field names are the JSON names). */
public class JsonHelper {
    /**
     * A Gson instance is thread-safe, so this one is shared by all callers.
     */
    private static final Gson gson = new Gson();

    private JsonHelper() {
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** @throws com.google.gson.JsonParseException when the text is not JSON of that shape */
    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
