/*
 * Turns the admin org numbers in part-time import rows into org ids. cacheNumbers gathers distinct
 * "ba_po_adminorg" numbers into a concurrent set. The function from listAllIdByNumber queries
 * AdminOrgExternalService once for all of them as of the current moment and stores the returned
 * map unchanged. number2Id then looks up each row, rejects orgs that are missing or disabled,
 * writes the id, number and name back into the row, and records the id in orgIds. Unlike the job
 * and position lookups, the enabled check happens per row here, not when the query result is
 * stored.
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

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.parttime.service.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.application.transfer.service.handler.OrgImportHandler;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

/**
 * @desc 兼职部门信息处理handler
 */
public class PartTimeOrgImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(OrgImportHandler.class);

    /**
     * A set, so 200 rows naming "D01" send "D01" to the query only once.
     */
    private Set<String> orgList = ConcurrentHashMap.newKeySet();
    /**
     * Maps org number to the info map returned by the service. number2Id reads its "enable", "id"
     * and "name" entries.
     */
    private Map<String, Map<String, Object>> orgMap = new ConcurrentHashMap<>();
    /**
     * Holds one id per row that resolved, duplicates included: three rows for the same org add
     * three entries.
     */
    private List<Long> orgIds = new ArrayList<>();


    public PartTimeOrgImportHandler(PartTimeEntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO);
        new ConcurrentHashMap<>(16);
    }


    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("ba_po_adminorg");
        if (baseData == null) {
            return;
        }
        String number = baseData.getString("number");
        this.orgList.add(number);
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                LOGGER.info("start genOrgNumberIdMap");
                // There is no empty check, so the query runs even when no row named an org. new
                // Date() means orgs are resolved as of import time.
                Map<String, Map<String, Object>> adminorg = AdminOrgExternalService.getInstance().queryAdminorgByNumber(new ArrayList<>(this.orgList), new Date());
                // The full result is logged only for batches of at most 500 rows, so large imports
                // do not write the whole map to the log.
                if (importSource.size() <= 500) {
                    LOGGER.info("EntryImportSerivceImpl adminorgNumber2Id invokeResult : {} ", adminorg.toString());
                }
                // Disabled orgs stay in the map; number2Id filters them out.
                setOrgMap((adminorg));
                LOGGER.info("end genOrgNumberIdMap");


            } catch (Exception e) {
                LOGGER.error("EntryImportSerivceImpl adminorgNumber2Id error exception is : ", e);
                LOGGER.error("EntryImportSerivceImpl adminorgNumber2Id invokeParam : {}", importSource.toString());
                // On failure, each row that has an org object gets the orgNumber2Id validation
                // result before the exception is rethrown.
                importSource.forEach(temp -> {
                    JSONObject org = temp.getJsonObject().getJSONObject("ba_po_adminorg");
                    if (org != null) {
                        temp.getValidateContext().setCompleteValidResult("orgNumber2Id",
                                ResManager.loadKDString("兼职部门编码无匹配的基础资料。", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));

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
            LOGGER.info("start orgNumber2Id");
            // A row with no "ba_po_adminorg" object fails on this cast and get. That lands in the
            // catch below, which marks the row and rethrows.
            String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("ba_po_adminorg")).get("number");
            Map<String, Object> orgInfoMap = orgMap.get(number);
            if (orgInfoMap == null) {
                entryImportWrapper.getValidateContext().setCompleteValidResult("orgNumber2Id", ResManager.loadKDString("兼职部门编码无匹配的基础资料。", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
                return;
            }
            // An org counts as enabled only when "enable" equals the string "1". A disabled org
            // gets the same message as an unknown one. A missing "enable" throws and reaches the
            // catch.
            if (!orgInfoMap.get("enable").equals("1")) {
                entryImportWrapper.getValidateContext().setCompleteValidResult("orgNumber2Id", ResManager.loadKDString("兼职部门编码无匹配的基础资料。", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
                return;
            }
            // Here the id is read from "id", while job and position records use "boid". The object
            // written back still stores it under "boid".
            Long orgId = (Long) orgInfoMap.get("id");
            JSONObject adminOrgObj = JsonObjectUtil.genJSONObject.apply(orgId);
            adminOrgObj.put("boid", orgId);
            entryImportWrapper.getJsonObject().put("ba_po_adminorg", adminOrgObj);
            entryImportWrapper.getJsonObject().put("ba_po_adminorg_no", number);
            entryImportWrapper.getJsonObject().put("ba_po_adminorg_name", orgInfoMap.get("name"));
            // Recorded only after all three row fields have been written.
            this.orgIds.add(orgId);
            LOGGER.info("end orgNumber2Id orgId:", orgId);
        } catch (Exception e) {
            LOGGER.error("error orgNumber2id :", e);
            entryImportWrapper.getValidateContext().setCompleteValidResult("orgNumber2Id", ResManager.loadKDString("兼职部门编码无匹配的基础资料。", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
            throw new KDException(e, BosErrorCode.systemError);
        }
    }


    public Set<String> getOrgList() {
        return orgList;
    }

    public Map<String, Map<String, Object>> getOrgMap() {
        return orgMap;
    }

    public void setOrgList(Set<String> orgList) {
        this.orgList = orgList;
    }

    public void setOrgMap(Map<String, Map<String, Object>> orgMap) {
        this.orgMap = orgMap;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }
}
