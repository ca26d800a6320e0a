// Stand-in for the host platform's change-record utilities: employees of change records (hpfs_chgrecord rows in the
// store), operations through the operation stand-in, and the plain entry rows a change record carries
// (chgentity.number, chgmode, dataid, databefore_tag / dataafter_tag and their param* copies).
package kd.sdk.hr.hpfs.utils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;

/**
 * Employee ids come back deduplicated with zero dropped, and operations run only for a non-empty
 * array. buildChgRecordEntry ignores before and privacyPropJson and fills only the param* tags,
 * and getPrivacyPropJson always returns "{}".
 */
public class ChgUtils {

    public static List<Long> getEmpListByChgRecordId(List<Long> chgRecordIds) {
        return HRBaseServiceHelper.find("hpfs_chgrecord", new QFilter("id", "in", chgRecordIds)).stream()
                .map(record -> record.getLong("employee")).filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }

    public static void executeOperate(DynamicObject[] rows, String operationKey) {
        if (rows.length > 0) {
            OperationServiceImpl.invoke(operationKey, rows[0].getDataEntityType().getName(), rows, OperateOption.create());
        }
    }

    public static Optional<DynamicObject> getParamEntryItem(DynamicObjectCollection paramEntry, String entityNumber, String chgMode, long dataId) {
        return paramEntry.stream().filter(row -> entityNumber.equals(row.getString("chgentity.number"))
                && chgMode.equals(row.getString("chgmode")) && row.getLong("dataid") == dataId).findFirst();
    }

    public static void buildChgRecordEntry(DynamicObject entry, String chgMode, String entityNumber, DynamicObject before,
                                           DynamicObject after, String dataBefore, String employeeModel,
                                           String timelineModel, String privacyPropJson) {
        DynamicObject chgEntity = new DynamicObject(new DynamicObjectType("chgentity"));
        chgEntity.set("number", entityNumber);
        entry.set("chgentity", chgEntity);
        entry.set("chgmode", chgMode);
        entry.set("dataid", after == null ? 0L : after.getLong("id"));
        entry.set("paramdatabefore_tag", dataBefore);
        entry.set("paramdataafter_tag", CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(after));
        entry.set("employeemodel", employeeModel);
        entry.set("timelinemodel", timelineModel);
    }

    public static String getPrivacyPropJson() {
        return "{}";
    }
}
