/*
 * Turns the position numbers in part-time import rows into position ids. cacheNumbers gathers
 * distinct "ba_po_position" numbers. The function from listAllIdByNumber queries
 * PositionExternalService for the position history valid at the current moment, keeps the enabled
 * records, and keys each full record by number. number2Id then takes each row's "boid" and "name"
 * from that map, rewrites the row's position fields and adds the id to positionIds. The job
 * handler skips any row that carries "ba_po_position", so for those rows the position is resolved
 * here and not the job.
 */
package kd.hr.hdm.business.domain.parttime.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.parttime.service.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;

/**
 * @desc 岗位信息处理handler
 */
public class PartTimePositionImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(PartTimePositionImportHandler.class);

    /**
     * A concurrent set, so each number is queried once however many rows share it.
     */
    private Set<String> positionList;
    /**
     * Maps number to the whole enabled record, so number2Id can read both "boid" and "name".
     */
    private Map<String, Map<String, Object>> positionMap;

    /**
     * Gets one id per resolved row, so a repeated position appears more than once.
     */
    private List<Long> positionIds;

    /**
     * All three collections are created here, so a new handler starts empty.
     */
    public PartTimePositionImportHandler(PartTimeEntryImportNumberToIdBO partTimeEntryImportNumberToIdBO) {
        super(partTimeEntryImportNumberToIdBO);
        new ConcurrentHashMap<>(16);
        this.positionList = ConcurrentHashMap.newKeySet();
        this.positionMap = new ConcurrentHashMap<>();
        this.positionIds = new ArrayList<>();
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("ba_po_position");
        if (baseData == null) {
            return;
        }
        String number = baseData.getString("number");
        this.positionList.add(number);
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                LOGGER.info("start genPoistionNumberIdMap");
                // With no cached numbers the list is returned at once and no query is made.
                // positionMap stays as it was, which is empty at first.
                if (positionList.isEmpty()) {
                    return importSource;
                }
                // The response is a map whose "data" entry holds the list of records.
                Map<String, Object> position = PositionExternalService.getInstance().queryPositionHisByNumber(new ArrayList(positionList), new Date());
                if (importSource.size() <= 500) {
                    LOGGER.info("EntryImportSerivceImpl poistionNumber2Id invokeResult : {} ", position.toString());
                }
                List<Map<String, Object>> data = (List) position.get("data");
                // Only records with "enable" equal to "1" survive, and the first record wins a
                // duplicate number. For example, records {P01, "1", boid 7} and {P02, "0"} yield a
                // map holding P01 only, so a row naming P02 fails in number2Id.
                Map<String, Map<String, Object>> enabledPositionsByNumber = data.stream()
                        .filter(temp -> temp.get("enable").equals("1")) // 过滤禁用的数据
                        .collect(Collectors.toMap(
                                temp -> ((String) temp.get("number")), // key 岗位编号
                                Function.identity(), // value 岗位信息
                                (k1, k2) -> k1 // value保留一个（冲突时使用第一个）
                        ));
                // Replaces the map reference that number2Id reads.
                setApositionMap((enabledPositionsByNumber));
                LOGGER.info("end genPoistionNumberIdMap");
            } catch (Exception e) {
                LOGGER.error("EntryImportSerivceImpl poistionNumber2Id error exception is : ", e);
                LOGGER.error("EntryImportSerivceImpl poistionNumber2Id invokeParam : {}", importSource.toString());
                // On failure, each row with a position object gets the positionNumber2Id
                // validation result before the exception is rethrown.
                importSource.forEach(temp -> {
                    JSONObject position = temp.getJsonObject().getJSONObject("ba_po_position");
                    if (position != null) {
                        temp.getValidateContext().setCompleteValidResult("positionNumber2Id",
                                ResManager.loadKDString("兼职岗位编码无匹配的基础资料。", "PartTimePositionImportHandler_0", "hr-hdm-business", new Object[0]));
                    }
                });
                throw new KDException(e, BosErrorCode.systemError);
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        try {
            LOGGER.info("start positionNumber2Id");
            JSONObject importSource = entryImportWrapper.getJsonObject();
            // A row without a position is not an error here. It returns with no validation result.
            if (importSource.get("ba_po_position") == null) {
                return;
            }
            String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("ba_po_position")).get("number");
            Map<String, Object> positionInfoMap = positionMap.get(number);
            // A missing record and a record without "boid" both end in the same validation result
            // and a return. The row keeps its original position object.
            Long positionId = positionInfoMap == null ? null : (Long) positionInfoMap.get("boid");
            if (positionId == null) {
                entryImportWrapper.getValidateContext().setCompleteValidResult("positionNumber2Id", ResManager.loadKDString("兼职岗位编码无匹配的基础资料。", "PartTimePositionImportHandler_0", "hr-hdm-business", new Object[0]));
                return;
            }
            this.positionIds.add(positionId);
            JSONObject positionObj = JsonObjectUtil.genJSONObject.apply(positionId);
            positionObj.put("boid", positionId);
            // The number-only object is replaced by one built from the id. The number and name go
            // under their own keys, so they stay available after the rewrite.
            entryImportWrapper.getJsonObject().put("ba_po_position", positionObj);
            entryImportWrapper.getJsonObject().put("ba_po_position_no", number);
            entryImportWrapper.getJsonObject().put("ba_po_position_name", positionInfoMap.get("name"));
            LOGGER.info("end positionNumber2Id positionId:", positionId);
        } catch (Exception exception) {
            LOGGER.error("error positionNumber2Id exception:", exception);
            // Any exception marks the row with the usual message and is rethrown as KDException.
            entryImportWrapper.getValidateContext().setCompleteValidResult("positionNumber2Id", ResManager.loadKDString("兼职岗位编码无匹配的基础资料。", "PartTimePositionImportHandler_0", "hr-hdm-business", new Object[0]));
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    public Set<String> getPositionList() {
        return positionList;
    }

    public void setPositionList(Set<String> positionList) {
        this.positionList = positionList;
    }

    public List<Long> getPositionIds() {
        return positionIds;
    }

    public void setPositionIds(List<Long> positionIds) {
        this.positionIds = positionIds;
    }

    /**
     * Returns the live map behind positionMap, under a getter name that differs from the field's.
     */
    public Map<String, Map<String, Object>> getApositionMap() {
        return positionMap;
    }

    public void setApositionMap(Map<String, Map<String, Object>> positionMap) {
        this.positionMap = positionMap;
    }
}
