// Stand-in for the host platform's change-record image serializer: a row to JSON and back with fastjson
// (references as objects, entries as arrays, dates as "yyyy-MM-dd HH:mm:ss").
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CustomDynamicObjectJsonSerializer {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String convertDynamicObjectToJson(DynamicObject row) {
        return row == null ? null : toJson(row).toJSONString();
    }

    private static JSONObject toJson(DynamicObject row) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = toJson((DynamicObject) v);
            } else if (v instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) v).forEach(r -> rows.add(toJson(r)));
                v = rows;
            } else if (v instanceof Date) {
                v = new SimpleDateFormat(DATE_TIME).format((Date) v);
            }
            json.put(e.getKey(), v);
        }
        return json;
    }

    public static DynamicObject parseDynamicObjectJson(DynamicObject chgRecord, String json, String entityNumber) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return toRow(HRBaseServiceHelper.typeOf(entityNumber), JSON.parseObject(json));
    }

    public static DynamicObject parseDynamicObjectJsonWithoutLoadReference(DynamicObject chgRecord, String json, String entityNumber, String privacyPropJson) {
        return parseDynamicObjectJson(chgRecord, json, entityNumber);
    }

    private static DynamicObject toRow(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONObject) {
                v = toRow(new DynamicObjectType(e.getKey()), (JSONObject) v);
            } else if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection(type.getOrCreateChild(e.getKey()), row);
                for (Object item : (JSONArray) v) {
                    rows.add(toRow(rows.getDynamicObjectType(), (JSONObject) item));
                }
                v = rows;
            } else if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                try {
                    v = new SimpleDateFormat(((String) v).length() > 10 ? DATE_TIME : "yyyy-MM-dd").parse((String) v);
                } catch (ParseException ex) {
                    // keeps the text
                }
            } else if (v instanceof Integer) {
                v = ((Integer) v).longValue();
            }
            row.set(e.getKey(), v);
        }
        return row;
    }
}
