// The host's part: loads rows from JSON (entity number -> array of rows) into the stand-in store.
package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;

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

    /** JSON objects become references, arrays of objects entry rows, "yyyy-MM-dd" strings dates (as the image serializer reads them). */
    public static DynamicObject toRow(DynamicObjectType type, JSONObject json) {
        return CustomDynamicObjectJsonSerializer.parseDynamicObjectJson(null, json.toJSONString(), type.getName());
    }
}
