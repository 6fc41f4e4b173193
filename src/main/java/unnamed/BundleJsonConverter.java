package unnamed;

import android.os.Bundle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Bundle (for example the data of a push message) into a JSON object, one key per
 * entry. Nested bundles become nested objects and arrays become JSON arrays.
 */
public final class BundleJsonConverter {

    private BundleJsonConverter() {
    }

    public static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            json.put(key, toJsonValue(bundle.get(key)));
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Bundle) {
            return toJson((Bundle) value);
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJsonValue(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }
}
