/*
 * Two setters on a DynamicObject, both guarded by HRObjectUtils.isEmpty: one fills a field only
 * while it is empty, the other overwrites it only with a non-empty value.
 */
package kd.hr.hdm.business.domain.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;

public class FieldUtil {


    public static void setDefaultValue(DynamicObject dataEntity, String field, Object defaultValue) {
        Object o = dataEntity.get(field);
        if (HRObjectUtils.isEmpty(o)) {
            dataEntity.set(field, defaultValue);
        }
    }

    public static void coverFieldValue(DynamicObject dataEntity, String field, Object value) {
        if (!HRObjectUtils.isEmpty(value)) {
            dataEntity.set(field, value);
        }
    }
}
