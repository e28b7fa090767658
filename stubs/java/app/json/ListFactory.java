// Stand-in for a made-up name of kotlin.collections.CollectionsKt: hands each call on to kotlin-stdlib.
package app.json;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {

    private ListFactory() {
    }

    /** CollectionsKt.listOf(element). */
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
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
