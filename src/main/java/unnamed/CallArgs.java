package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The argument list of a bridge call. toString gives it as script text in parentheses, each
 * argument written as a script literal: strings quoted, arrays and collections as arrays, maps and
 * plain data objects (their public fields) as objects, a FormattedString as the raw text it holds.
 */
public class CallArgs {
    public final Object[] args;

    public CallArgs(Object... args) {
        this.args = args == null ? new Object[]{null} : args;
    }

    /**
     * The argument list for a call given one value: a CallArgs as it is, no value as an empty
     * list, anything else as a list of that one value.
     */
    public static CallArgs of(Object args) {
        if (args instanceof CallArgs) {
            return (CallArgs) args;
        }
        return args == null ? new CallArgs(new Object[0]) : new CallArgs(args);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(toScript(args[i]));
        }
        return sb.append(')').toString();
    }

    /**
     * One value as a script literal.
     */
    public static String toScript(Object value) {
        if (value instanceof FormattedString) {
            return value.toString();
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        Object json = toJson(value);
        return json == JSONObject.NULL ? "null" : json.toString();
    }

    static Object toJson(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum || value instanceof FormattedString) {
            return value.toString();
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object fieldValue = field.get(value);
                if (fieldValue != null) {
                    object.put(field.getName(), toJson(fieldValue));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot write " + value.getClass().getName(), e);
        }
        return object;
    }
}
