/*
 * Abstract base for handlers that turn base-data numbers in entry-import rows into ids. Subclasses
 * supply a batch lookup function over a CopyOnWriteArrayList of EntryImportWrapper, a per-row
 * number-to-id step and a step that caches a row's numbers, all working against the
 * EntryImportNumberToIdBO held here. The shared helpers build number-to-boid maps from historical
 * base data, keeping only enabled rows. They also read an id or a number from a nested JSON
 * base-data object, with a fallback when it is absent.
 */
package kd.hr.hdm.business.application.common.service.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.CollectionUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportNumberToIdBO;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;

/**
 * 入职申请 基础资料名称对应 ID映射处理器 抽象处理类
 */
public abstract class AbstractImportHandler {
    /**
     * Lookup context handed in at construction; the field is public and not final, so subclasses
     * and callers can read or replace it.
     */
    public EntryImportNumberToIdBO entryImportNumberToIdBO;

    public AbstractImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        this.entryImportNumberToIdBO = entryImportNumberToIdBO;
    }

    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber();
    /**
     * 基础资料映射出id
     * @param entryImportWrapper 导入信息
     */
    public abstract void number2Id(EntryImportWrapper entryImportWrapper);

    /**
     * 获取缓存的number
     * */
    public abstract void cacheNumbers(EntryImportWrapper entryImportWrapper);
    /**
     * 历史的基础资料
     * @param dynamicObjectCollection 历史的基础资料
     */
    protected Map<String, Long> hisBaseDataToNumberBoIdGroupMap(DynamicObjectCollection dynamicObjectCollection) {
        // Only rows whose "enable" equals "1" are kept; when numbers repeat, the first boid wins,
        // e.g. enabled rows (A, 5) and (A, 9) give A→5.
        return dynamicObjectCollection.stream().filter(temp -> temp.get("enable").equals("1"))
                .collect(Collectors.toMap(temp -> (String) temp.get("number"),
                        temp -> (Long) temp.get("boid"),
                        (k1, k2) -> k1));

    }

    protected Map<String, Long> hisBaseDataMapToNumberBoIdGroupMap(List<DynamicObject> hisBaseDataList) {
        // A null or empty list returns an empty map instead of reaching the stream below.
        if (CollectionUtils.isEmpty(hisBaseDataList)) {
            return new HashMap<>(0);
        }

        // Same enabled filter and first-wins rule as the collection variant, but values are read
        // through getString and getLong.
        return hisBaseDataList.stream().filter(temp -> temp.getString("enable").equals("1"))
                .collect(Collectors.toMap(temp -> temp.getString("number"),
                        temp -> temp.getLong("boid"),
                        (k1, k2) -> k1));

    }

    protected long getJsonBaseDataDyId(JSONObject jsonObject, String baseDataField) {
        // Yields 0 when the field holds no JSON object or that object has no "id", so callers can
        // test for 0 instead of null.
        return Optional.ofNullable(jsonObject.getJSONObject(baseDataField)).map(baseData -> baseData.getLong("id")).orElse(0L);
    }

    protected String getJsonBaseDataDyNumber(JSONObject jsonObject, String baseDataField) {
        // Yields null when the field holds no JSON object or that object has no "number".
        return Optional.ofNullable(jsonObject.getJSONObject(baseDataField)).map(baseData -> baseData.getString("number")).orElse(null);
    }

}
