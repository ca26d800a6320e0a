/*
 * Handles a change-record event by finding the employees of the changed records and running the
 * "afterrollback" operation on their part-time apply bills. Business keys arrive as strings
 * holding change-record ids and are converted to Long. Errors are logged and rethrown.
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
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 任兼职记录异动脚本容错
 */
public class PartTimeRecordRollbackPlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(PartTimeRecordRollbackPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            // 打印源数据
            String source = kdBizEvent.getSource();
            LOG.info("start PartTimeRecordRollbackPlugin source|{}", source);

            // 获取到变更记录id
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            // An event without business keys returns null and does no work.
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("PartTimeRecordRollbackPlugin businesskeys is empty, nothing to process.");
                return null;
            }
            // A key that is not numeric makes Long.valueOf throw NumberFormatException, which is
            // logged and rethrown below.
            List<Long> chgRecordIds = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
            List<Long> empList = ChgUtils.getEmpListByChgRecordId(chgRecordIds);

            // Bills are matched by employee through the bb_em_tid.id field.
            QFilter qFilter = new QFilter("bb_em_tid.id", "in", empList);
            DynamicObject[] billArr = ParttimeApplyRepository.getInstance().load(qFilter.toArray());
            // The operation runs only when at least one bill was loaded.
            if (billArr != null && billArr.length > 0) {
                ChgUtils.executeOperate(billArr, "afterrollback");
            }
            return null;
        } catch (Exception e) {
            LOG.error("PartTimeRecordRollbackPlugin Error processing KDBizEvent: {}", e.getMessage(), e);
            // Rethrowing after logging lets the failure reach the event caller instead of being
            // swallowed.
            throw e; // 重新抛出异常
        }
    }
}
