// The host's part: loads rows from JSON (entity number -> array of rows) into the stand-in store.
package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class DataLoader {

    private DataLoader() {
    }

    /** Loads every entity of the JSON text into the store; returns the rows stored. */
    public static List<DynamicObject> load(String json) {
        List<DynamicObject> stored = new ArrayList<>();
        JSONObject data = JSON.parseObject(json);
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            for (Object row : (JSONArray) entity.getValue()) {
                DynamicObject obj = toRow(HRBaseServiceHelper.typeOf(entity.getKey()), (JSONObject) row);
                HRBaseServiceHelper.store(entity.getKey(), obj);
                stored.add(obj);
            }
        }
        return stored;
    }

    public static List<DynamicObject> loadFile(Path file) throws IOException {
        return load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** JSON objects become references, arrays of objects entry rows, "yyyy-MM-dd" strings dates. */
    public static DynamicObject toRow(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            row.set(e.getKey(), toValue(type, e.getKey(), e.getValue(), row));
        }
        return row;
    }

    private static Object toValue(DynamicObjectType type, String name, Object value, DynamicObject parent) {
        if (value instanceof JSONObject) {
            return toRow(new DynamicObjectType(name), (JSONObject) value);
        }
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getOrCreateChild(name), parent);
            for (Object item : (JSONArray) value) {
                rows.add(toRow(rows.getDynamicObjectType(), (JSONObject) item));
            }
            return rows;
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            String text = (String) value;
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException ex) {
                return text;
            }
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }
}
