/*
 * Propagates a modified probation start date to the regularization records that still carry the
 * old date. handleEvent loads the change records named by the event keys and keeps only their
 * MODIFY entries on hrpi_trialperiod. From each entry it parses the before and after snapshots
 * into two maps keyed by assignment id. updateRegProcess then applies both maps to hdm_regevent,
 * hdm_regaskdetails and hdm_regtrace in that order. All of this runs in one transaction, so either
 * all three entities are updated or none is.
 */
package kd.hr.hdm.business.application.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.perchg.ChgRecordRepository;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 试用期变更后，同步更新转正相关实体中的试用期开始日期
 */
public class RegProcessUpdatePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(RegProcessUpdatePlugin.class);
    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        // TX.required gives one transaction around all three updates. The catch marks it for
        // rollback and the finally always closes it, including on the early return below.
        TXHandle tx = TX.required();
        try{
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("RegProcessUpdatePlugin_businesskeys_is_empty, nothing to process.");
                return null;
            }
            List<Long> chgRecordIds = entityEvent.getBusinesskeys()
                    .stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());
            // 根据异动记录id加载异动记录
            DynamicObject[] chgRecordDys = ChgRecordRepository.load(new QFilter[]{
                    new QFilter("id", "in", chgRecordIds)
            });
            // <任职经历id_变更前试用期开始日期>
            Map<Long, Date> beforeTrialStartDateMap = new HashMap<>(16);
            // <任职经历id_变更后试用期开始日期>
            Map<Long, Date> afterTrialStartDateMap = new HashMap<>(16);
            // A change record can hold entries for several entities and change modes. Only
            // modifications of hrpi_trialperiod matter here, because only they carry a before and
            // after trial start date.
            for (DynamicObject chgRecordDy : chgRecordDys) {
                DynamicObjectCollection paramEntry = chgRecordDy.getDynamicObjectCollection("entryentity");
                List<DynamicObject> trialPeriodParams = paramEntry.stream().filter(item ->
                        HRStringUtils.equals(item.getString("chgentity.number"), "hrpi_trialperiod")
                                && HRStringUtils.equals(item.getString("chgmode"), ChgModeEnum.MODIFY.getChgMode())
                ).collect(Collectors.toList());
                for (DynamicObject trialPeriodParam : trialPeriodParams) {
                    String dataBeforeTag = trialPeriodParam.getString("databefore_tag");
                    String dataAfterTag = trialPeriodParam.getString("dataafter_tag");
                    // The before and after tags point to JSON snapshots stored on the change
                    // record. If either cannot be parsed into an object, the entry is skipped, so
                    // both maps stay in step.
                    DynamicObject beforeDy = CustomDynamicObjectJsonSerializer.parseDynamicObjectJson(chgRecordDy, dataBeforeTag, "hrpi_trialperiod");
                    DynamicObject afterDy = CustomDynamicObjectJsonSerializer.parseDynamicObjectJson(chgRecordDy, dataAfterTag, "hrpi_trialperiod");
                    if (beforeDy == null || afterDy == null) {
                        continue;
                    }
                    // Both maps are keyed by assignment id. If several entries touch the same
                    // assignment, the last one processed wins in each map.
                    beforeTrialStartDateMap.put(beforeDy.getLong("assignment.id"), beforeDy.getDate("trialstartdate"));
                    afterTrialStartDateMap.put(afterDy.getLong("assignment.id"), afterDy.getDate("trialstartdate"));
                }
            }
            // 更新转正相关实体中的试用期开始日期
            updateRegProcess(beforeTrialStartDateMap, afterTrialStartDateMap, "hdm_regevent");
            // Each call queries and saves independently. A failure in a later entity rolls back
            // the earlier saves through the shared transaction.
            updateRegProcess(beforeTrialStartDateMap, afterTrialStartDateMap, "hdm_regaskdetails");
            updateRegProcess(beforeTrialStartDateMap, afterTrialStartDateMap, "hdm_regtrace");
            LOG.info("end_RegProcessUpdatePlugin_before:[{}],after:[{}]", beforeTrialStartDateMap, afterTrialStartDateMap);
        } catch (Exception e) {
            LOG.error("RegProcessUpdatePlugin_Error_processing_KDBizEvent: {}", e.getMessage(), e);
            // Marking rollback before rethrowing discards any rows already saved for earlier
            // entities in this event.
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
        return null;
    }

    /**
     * 查询对应任职经历的数据，将与变更前日期相同的试用期开始日期改为变更后日期
     * @param beforeTrialStartDateMap 变更前试用期开始日期
     * @param afterTrialStartDateMap 变更后试用期开始日期
     * @param entity 实体
     */
    private static void updateRegProcess(Map<Long, Date> beforeTrialStartDateMap, Map<Long, Date> afterTrialStartDateMap, String entity) {
        // Rows are selected only by the assignment ids that had a before date. With an empty map,
        // the "in" filter gets an empty set.
        QFilter assignmentFilter = new QFilter("assignment.id", "in", beforeTrialStartDateMap.keySet());
        DynamicObject[] dynamicObjects = RepositoryUtils.queryDynamicObjects(entity, "assignment.id,trialstartdate", new QFilter[]{assignmentFilter});
        // 待修改的实体对象
        List<DynamicObject> updateDyList = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dy : dynamicObjects) {
            long assignmentId = dy.getLong("assignment.id");
            Date bTrialStartDate = beforeTrialStartDateMap.get(assignmentId);
            Date trialStartDate = dy.getDate("trialstartdate");
            // A row changes only if both dates are present and fall on the same day. For example,
            // if the before date is day D and a row's trialstartdate is also D, that row gets the
            // after date. A row already moved by hand to another day keeps its value.
            if (bTrialStartDate != null && trialStartDate != null
                    && HRDateTimeUtils.dayEquals(bTrialStartDate, dy.getDate("trialstartdate"))
            ) {
                // The new value is looked up in the after map under the same assignment id as the
                // before date.
                dy.set("trialstartdate", afterTrialStartDateMap.get(assignmentId));
                updateDyList.add(dy);
            }
        }
        // Only the changed rows are saved. When nothing matched, an empty array is passed.
        RepositoryUtils.saveDynamicObjects(entity, updateDyList.toArray(new DynamicObject[0]));
    }
}
