/*
 * Handles a change-record event by retracting the newest regularization ask details of employees
 * who were newly given both an assignment and a trial period. Each change record's entry rows are
 * checked for ADD_NEW rows on hrpi_assignment and on hrpi_trialperiod. When both are present, the
 * employee id is read from the trial period's serialized after-image. Unlike the resignation
 * plugin, no opinion filter is applied before "retractask".
 */
package kd.hr.hdm.business.application.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.perchg.ChgRecordRepository;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class RegAskUpdatePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(RegAskUpdatePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            // 获取到变更记录id
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            // An event without business keys returns null and does no work.
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("RegAskUpdatePlugin_businesskeys_is_empty, nothing to process.");
                return null;
            }
            List<Long> chgRecordIds = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
            // 加载变更记录，取同时新增任职和试用期的员工
            DynamicObject[] chgRecordDys = ChgRecordRepository.load(new QFilter[]{new QFilter("id", "in", chgRecordIds)});
            // Full change records are loaded because the entry rows and their after-image tags are
            // needed; the capacity 10 only sizes the list.
            List<Long> employeeList = new ArrayList<>(10);
            for (DynamicObject chgRecordDy : chgRecordDys) {
                DynamicObjectCollection paramEntry = chgRecordDy.getDynamicObjectCollection("entryentity");
                // A row counts only if both its entity number and its change mode match, so an
                // assignment that was modified rather than added is ignored.
                List<DynamicObject> assignmentParams = paramEntry.stream().filter(item -> HRStringUtils.equals(item.getString("chgentity.number"), "hrpi_assignment")
                        && HRStringUtils.equals(item.getString("chgmode"), ChgModeEnum.ADD_NEW.getChgMode())).collect(Collectors.toList());
                List<DynamicObject> trialPeriodParams = paramEntry.stream().filter(item -> HRStringUtils.equals(item.getString("chgentity.number"), "hrpi_trialperiod")
                        && HRStringUtils.equals(item.getString("chgmode"), ChgModeEnum.ADD_NEW.getChgMode())).collect(Collectors.toList());
                // Both kinds of row are required; e.g. an ADD_NEW assignment with no ADD_NEW trial
                // period row skips the record.
                if (assignmentParams.size() > 0 && trialPeriodParams.size() > 0) {
                    // Only the first ADD_NEW trial period row is used; any further rows are
                    // ignored.
                    String dataAfterTag = trialPeriodParams.get(0).getString("dataafter_tag");
                    // The after-image JSON is parsed back into an hrpi_trialperiod object; if
                    // parsing yields null, the record adds no employee.
                    DynamicObject afterDy = CustomDynamicObjectJsonSerializer.parseDynamicObjectJson(chgRecordDy, dataAfterTag, "hrpi_trialperiod");
                    if (afterDy != null) {
                        // Each change record adds at most one employee, and repeated employees are
                        // kept.
                        employeeList.add(afterDy.getLong("employee.id"));
                    }
                }
            }
            QFilter employeeFilter = new QFilter("employee", "in", employeeList);
            QFilter isNewestFilter = new QFilter("isnewest", "=", Boolean.TRUE);
            // Every newest ask detail of those employees is selected, whatever its opinion.
            DynamicObject[] askDetails = RepositoryUtils.queryDynamicObjects("hdm_regaskdetails", null, new QFilter[]{employeeFilter, isNewestFilter});

            LOG.info("before_RegAskUpdatePlugin_employee:[{}],askDetail:[{}]", employeeList
                    , Arrays.stream(askDetails).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
            OperateOption operateOption = OperateOption.create();
            // The OperationResult is only logged, not checked, so this method still returns null
            // if the operation reports failures.
            OperationResult operationResult = OperationServiceHelper.executeOperate("retractask", "hdm_regaskdetails", askDetails, operateOption);
            LOG.info("end_RegAskUpdatePlugin_operationResult:[{}]", operationResult);
            return null;
        } catch (Exception e) {
            LOG.error("RegAskUpdatePlugin_Error_processing_KDBizEvent: {}", e.getMessage(), e);
            // Rethrowing after logging lets the failure reach the event caller.
            throw e; // 重新抛出异常
        }
    }
}
