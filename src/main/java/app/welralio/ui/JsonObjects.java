package app.welralio.ui;

import org.json.JSONObject;

/** JSON objects of one or two string entries, under the names the report builders use. */
public abstract class JsonObjects {
    public static JSONObject withEntry(String key, String value) {
        return LayoutHelper.jsonOf(key, value);
    }

    public static JSONObject withEntries(String key1, String value1, String key2, String value2) {
        return LayoutHelper.jsonOfPairs(key1, value1, key2, value2);
    }
}
