/*
 * Builds and reads the JSON reference objects used in import data, where "importprop" set to "id"
 * names the key that identifies the referenced record. The builders write id-keyed references. The
 * reader functions accept either a bare value or such a nested object and return its id or boid.
 */
package kd.hr.hdm.business.domain.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.function.BiFunction;
import java.util.function.Function;

public class JsonObjectUtil {
    public static Function<Long, JSONObject> genJSONObject = key -> {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop", "id");
        // An id of 0 yields a reference holding only "importprop" with no "id" key; null is not
        // treated as 0 and is passed on to put as the id.
        if (key != null && (0L == key)) {
            return jsonObject;
        }
        jsonObject.put("id", key);
        return jsonObject;
    };

    public static void updateJSONObject(JSONObject jsonObject, long id) {
        jsonObject.put("importprop", "id");
        jsonObject.put("id", id);
    }

    public static void genJSONObjectFromOld(JSONObject importData, JSONObject sourceJsonObject, String... fields) {
        JSONObject genJsonObject = new JSONObject();
        genJsonObject.put("importprop", "id");
        genJsonObject.put("id", sourceJsonObject.get("id"));
        genJsonObject.put("number", sourceJsonObject.get("number"));
        genJsonObject.put("name", sourceJsonObject.get("name"));
        // Every listed field receives the same instance, so a later change made through one field
        // shows in all of them.
        Arrays.stream(fields).forEach(field ->  importData.put(field, genJsonObject));
    }

    public static BiFunction<JSONObject, String, Long> jsonObject2Long = (source, field) -> {
        // A missing or null field maps to 0L, a Long is returned as is, and any other value is
        // cast to a nested JSONObject whose "id" is read.
        if (source.get(field) == null) {
            return 0L;
        }
        Object o = source.get(field);
        if ( o instanceof Long) {
            return source.getLong(field);
        }
        JSONObject targetObject = (JSONObject)source.get(field);
        return (Long)targetObject.get("id");
    };
    public static BiFunction<JSONObject, String, Long> jsonObject2BoidLong = (source, field) -> {
        if (source.get(field) == null) {
            return 0L;
        }
        Object o = source.get(field);
        if ( o instanceof Long) {
            return source.getLong(field);
        }
        JSONObject targetObject = (JSONObject)source.get(field);
        // Works like jsonObject2Long, except that the nested object's "boid" is returned.
        return (Long)targetObject.get("boid");
    };

    public static BiFunction<JSONObject, String, String> jsonObject2String = (source, field) -> {
        if (source.get(field) == null) {
            // A missing field gives the empty string, and a nested object must hold its "id" as a
            // String.
            return "";
        }
        Object o = source.get(field);
        if ( o instanceof String) {
            return source.getString(field);
        }
        JSONObject targetObject = (JSONObject)source.get(field);
        return (String)targetObject.get("id");
    };
}
