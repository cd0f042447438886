/*
 * Reads a JSON string field as null, rather than as an empty string, when the key is absent or
 * holds JSON null.
 */
package com.evnorix.box.utils;

import org.json.JSONObject;

/**
 * Tools for {@code JSONObject}.
 */

public class JsonUtils {


    public static String optStringOrNull(JSONObject json, String name) {
        String result = null;
        if (!json.isNull(name)) {
            result = json.optString(name,null);
        }
        return result;
    }
}
