/*
 * Stand-in for CustomContent (JMessage Android SDK, not served by any registry): a message
 * content of string key-value pairs.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONObject;

import java.util.Map;

public class CustomContent {

    private final Map<String, String> values;

    public CustomContent(Map<String, String> values) {
        this.values = values;
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }
}
