/*
 * Reacts to a rollback of personnel change records by running the "afterrollback" operation on
 * transfer bills. The event keys are parsed as change-record ids and resolved to employee ids
 * through ChgUtils. All transfer bills of those employees are then queried by id alone. If any
 * exist, they are handed to ChgUtils.executeOperate with "afterrollback". Exceptions are logged
 * and rethrown.
 */
package kd.hr.hdm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 人员异动记录回退触发
 * 异动记录，回退，触发调动单回退操作
 */
public class TransferRecordRollbackPlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(TransferRecordRollbackPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            String source = kdBizEvent.getSource();
            LOG.info("start TransferRecordRollbackPlugin source|{}", source);
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;

            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("TransferRecordRollbackPlugin businesskeys is empty, nothing to process.");
                return null;
            }

            List<Long> chgRecordIds = entityEvent.getBusinesskeys()
                    .stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            // Change-record ids are resolved to employee ids, because transfer bills are found by
            // employee rather than by change record.
            List<Long> empList = ChgUtils.getEmpListByChgRecordId(chgRecordIds);

            //根据人员获取调动单
            QFilter qFilter = new QFilter("bb_em_tid.id", "in", empList);
            DynamicObject[] billArr = TransferBillRepository.getInstance().query("id", qFilter.toArray());
            if (billArr != null && billArr.length > 0) {
                // The operation runs only when at least one bill is found, and only the id field
                // is loaded for it.
                ChgUtils.executeOperate(billArr,"afterrollback");
            }
        } catch (Exception e) {
            LOG.error("TransferRecordRollbackPlugin Error processing KDBizEvent: {}", e.getMessage(), e);
            throw e;
        }
        return null;
    }
}
