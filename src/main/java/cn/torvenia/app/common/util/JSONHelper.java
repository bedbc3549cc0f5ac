/*
 * Turns a JSON string into an instance of the given class with one shared Gson, returning null
 * when Gson rejects the text as malformed.
 */
package cn.torvenia.app.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON转实体(Gson)
 */
public class JSONHelper {

    private static final Gson gson = new Gson();

    private JSONHelper() {

    }

    /**
     * 把JSON字符串转成对应的实体 空字符串或格式错误返回null
     */
    public static <T> T getObject(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
