package cn.torvenia.app.common.util;

import com.google.gson.Gson;

/**
 * JSON转实体(Gson)
 */
public class JSONHelper {

    private static final Gson gson = new Gson();

    private JSONHelper() {

    }

    /**
     * 把JSON字符串转成对应的实体 空字符串返回null 格式错误抛出异常
     */
    public static <T> T getObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
