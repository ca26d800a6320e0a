/*
 * Resolves the department numbers in each imported transfer row's aorg field to department boids,
 * in three steps that must run in order. cacheNumbers collects each row's number into a shared
 * set. The function from listAllIdByNumber then queries all collected numbers in one batch and
 * keeps only enabled departments. Last, number2Id writes the found id back into each row, or
 * records a validation error when none was found. The number set and id map are concurrent, and
 * every resolved id is also appended to orgIds for later callers.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

/**
 * 调入部门导入转换
 */
public class OrgImportHandler extends AbstractImportHandler {

    private final static Log LOGGER = LogFactory.getLog(OrgImportHandler.class);
    /**
     * 需要查询ID的部门编码set
     */
    private final Set<String> orgNumbers = ConcurrentHashMap.newKeySet();
    /**
     * 查询得到的 部门编码和ID的map
     */
    private final Map<String, Long> orgNumberAndIdMap = new ConcurrentHashMap<>(16);
    /**
     * 调入组织Id
     */
    private final List<Long> orgIds = new ArrayList<>(0);
    /**
     * Scene key passed to setCompleteValidResult for every number-to-id failure in this handler,
     * both in the batch query and per row.
     */
    private static final String ERROR_SCENE = "orgNumber2Id";

    public OrgImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        // A row with no number adds nothing here, so a blank aorg later returns early in number2Id
        // without any error.
        String number = getJsonBaseDataDyNumber(jsonObject, "aorg");
        if (HRStringUtils.isNotEmpty(number)) {
            orgNumbers.add(number);
        }
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                LOGGER.info("start#OrgImportHandler#listAllIdByNumber#orgNumbers:{}", this.orgNumbers);
                // One call covers all collected numbers, valid at the current time. The returned
                // map is keyed by number, and each record carries id, boid and enable.
                Map<String, DynamicObject> adminOrg = AdminOrgExternalService.getInstance().
                        queryAdminOrgDetailInfoByNumber(new ArrayList<>(this.orgNumbers), new Date(),
                                String.join(",", Lists.newArrayList("id", "boid", "enable")));
                adminOrg.forEach((key, value) -> {
                    // 只保留启用的部门
                    if ("1".equals(value.getString("enable"))) {
                        // The boid, not the id, is stored, so the boid is what number2Id writes
                        // into the row. A disabled department is left out, and its rows then fail
                        // in number2Id with the not-matched message.
                        orgNumberAndIdMap.put(key, value.getLong("boid"));
                    }
                });
                LOGGER.info("end#OrgImportHandler#listAllIdByNumber#orgNumberAndIdMap:{}", this.orgNumberAndIdMap);
            } catch (Exception e) {
                // On any failure, every row that has an aorg object is marked not matched for its
                // number before the exception is rethrown, so no row passes as resolved.
                LOGGER.error("OrgImportHandler###listAllIdByNumber###invokeParam:{}", importSource.toString(), e);
                importSource.forEach(temp -> {
                    JSONObject jsonObject = temp.getJsonObject().getJSONObject("aorg");
                    if (jsonObject != null) {
                        temp.getValidateContext().setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT,
                                ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调入部门ID，请检查。", "EntryImportNumberToIdBO_3",
                                        "hr-hdm-business", new Object[0]), jsonObject.getString("number")));
                    }
                });
                throw new KDException(e, BosErrorCode.systemError);
            } finally {
                // orgIds is filled only by number2Id, so this line logs only what earlier
                // number2Id calls added.
                LOGGER.info("OrgImportHandler orgIds:{},orgNumberAndIdMap:{}", this.orgIds, this.orgNumberAndIdMap);
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        JSONObject importData = entryImportWrapper.getJsonObject();

        JSONObject orgJsonObject = importData.getJSONObject("aorg");
        if (orgJsonObject == null || HRStringUtils.isEmpty(orgJsonObject.getString("number"))) {
            return;
        }

        String orgNumber = orgJsonObject.getString("number");
        // This lookup relies on listAllIdByNumber having run first. Example: number D01 returned
        // with enable 0 is absent from the map, so orgId is null and the row gets the error while
        // keeping its number.
        Long orgId = orgNumberAndIdMap.get(orgNumber);
        if (orgId == null) {
            LOGGER.info("start#JobImportHandler#number2Id#orgJsonObject：orgid is null");
            entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT,
                    ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调入部门ID，请检查。", "EntryImportNumberToIdBO_3",
                            "hr-hdm-business", new Object[0]), orgNumber));
            return;
        }
        // 更新部门id
        JsonObjectUtil.updateJSONObject(orgJsonObject, orgId);
        // This runs only after the id is set, so the copies into ba_po_adminorg and
        // ba_a_manageadminorg are built from the updated aorg object.
        JsonObjectUtil.genJSONObjectFromOld(importData, orgJsonObject, "ba_po_adminorg", "ba_a_manageadminorg");

        // 记录调入部门ID
        this.orgIds.add(orgId);
    }

    /**
     * Returns the list itself, with one entry per resolved row, so two rows in the same department
     * add the same id twice.
     */
    public List<Long> getOrgIds() {
        return this.orgIds;
    }

}
