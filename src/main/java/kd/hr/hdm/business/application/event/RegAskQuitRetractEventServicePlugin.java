/*
 * Handles a change-record event by retracting regularization ask details. Change records whose
 * change event id is 1070 give employee ids, the employees give user ids, and those users are
 * matched as ask persons on newest ask detail records whose opinion is neither "0" nor "1". The
 * matched records go through the "retractask" operation on hdm_regaskdetails, and its result is
 * only logged.
 */
package kd.hr.hdm.business.application.event;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hpfs.business.domain.perchg.ChgRecordRepository;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class RegAskQuitRetractEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(RegAskQuitRetractEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            // 获取到变更记录id
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            // An event without business keys returns null and does no work.
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("RegAskQuitRetractEventServicePlugin_businesskeys_is_empty, nothing to process.");
                return null;
            }
            List<Long> chgRecordIds = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
            //记录变动获取事件为离职
            DynamicObject[] chgRecordDys = ChgRecordRepository.load("chgcategory.chgevent,employee",
                    new QFilter[]{new QFilter("id", "in", chgRecordIds)});
            // Only the chgcategory.chgevent and employee fields are loaded, and only records with
            // event id 1070 add an employee; repeated employees are not removed.
            List<Long> employeeList = Arrays.stream(chgRecordDys).filter(chgRecord ->
            chgRecord.getLong("chgcategory.chgevent.id") == 1070L).map(chgRecord -> chgRecord.getLong("employee.id")).collect(Collectors.toList());
            // The user relation rows for those employees supply the "user" field that matches
            // askperson.
            List<DynamicObject> userRelDys = IEmployeeApplicationService.getInstance().queryUsersByEmployeeIds(employeeList, "");
            List<Long> askPersonIds = userRelDys.stream().map(userRel -> userRel.getLong("user")).collect(Collectors.toList());

            //征询人、最新记录、意见不为0和1
            QFilter askPersonFilter = new QFilter("askperson", "in", askPersonIds);
            // Only the newest ask record per chain is considered, so older versions are not
            // retracted.
            QFilter isNewestFilter = new QFilter("isnewest", "=", Boolean.TRUE);
            QFilter opinionFilter = new QFilter("opinion", "not in", Stream.of("0", "1").collect(Collectors.toList()));
            DynamicObject[] askDetails = RepositoryUtils.queryDynamicObjects("hdm_regaskdetails", null,
                    new QFilter[]{askPersonFilter, isNewestFilter, opinionFilter});

            // Employee ids and ask detail ids are logged before the operation so the log shows
            // what was targeted.
            LOG.info("before_RegAskQuitRetractEventServicePlugin_employee:[{}],askDetail:[{}]", employeeList
                    , Arrays.stream(askDetails).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
            OperateOption operateOption = OperateOption.create();
            // The OperationResult is only logged, not checked, so this method still returns null
            // if the operation reports failures.
            OperationResult operationResult = OperationServiceHelper.executeOperate("retractask", "hdm_regaskdetails", askDetails, operateOption);
            LOG.info("end_RegAskQuitRetractEventServicePlugin_operationResult:[{}]", operationResult);
            return null;
        } catch (Exception e) {
            LOG.error("RegAskQuitRetractEventServicePlugin_Error_processing_KDBizEvent: {}", e.getMessage(), e);
            // Rethrowing after logging lets the failure reach the event caller.
            throw e; // 重新抛出异常
        }
    }
}
