/*
 * Converts org.json trees recursively into ParamBuilder maps, lists and leaf values, with JSON
 * null becoming Java null. JSON errors surface as IllegalArgumentException rather than the checked
 * JSONException.
 */
package json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON into ParamBuilder objects, lists and plain values.
 */
public final class JsonParser {
    private JsonParser() {
    }

    /**
     * The input must be a JSON object; array or scalar text makes JSONObject throw, and that is
     * reported as IllegalArgumentException with the text attached.
     */
    public static ParamBuilder parseObject(String json) {
        try {
            return (ParamBuilder) convert(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }

    /**
     * A map becomes a ParamBuilder, a collection or array a list; other values stay as they are.
     */
    public static Object toJson(Object value) {
        try {
            // JSONObject.wrap first turns maps, collections and arrays into JSONObject or
            // JSONArray, which convert then walks.
            return convert(JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object convert(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // A LinkedHashMap keeps the members in the order JSONObject.keys() yields them.
            Map<String, Object> members = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                members.put(key, convert(object.get(key)));
            }
            return new ParamBuilder(members);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(convert(array.get(i)));
            }
            return items;
        }
        // JSONObject.NULL becomes null so callers see plain Java nulls; numbers, strings and
        // booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
