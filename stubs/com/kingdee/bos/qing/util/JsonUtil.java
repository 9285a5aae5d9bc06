/*
 * Stand-in for the analysis framework's JSON helper: hands on to Gson, which reads and writes
 * fields, so classes without a no-argument constructor decode too.
 */
package com.kingdee.bos.qing.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String encodeToString(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T decodeFromString(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
