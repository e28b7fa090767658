// Stand-in for a helper that R8 merged in under a made-up name; no library has it, so it is written by
// its call shape.
package app.json;

import java.util.List;

public final class ListFactory {

    private ListFactory() {
    }

    /**
     * Not a stdlib function: the path-quality history's helper R8 merged in here. The JSONObject
     * elements of array, in order; other elements are skipped.
     */
    public static List<org.json.JSONObject> jsonObjects(org.json.JSONArray array) {
        List<org.json.JSONObject> objects = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject object = array.optJSONObject(i);
            if (object != null) {
                objects.add(object);
            }
        }
        return objects;
    }
}
