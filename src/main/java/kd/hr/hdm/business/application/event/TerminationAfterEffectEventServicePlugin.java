/*
 * Finishes termination-type personnel changes by passing the originating bill on to the
 * regularization, part-time and transfer services. handleEvent loads the active change records
 * named by the event keys and reads each record's change event number. For the two fixed numbers,
 * or for any number listed in the configurable termination list, it loads the source bill. That
 * bill then goes to quitApplyAfterEffect. There a private AbstractSyncPerChgHandler subclass calls
 * the three services for each bill. It marks the bill as synced successfully or as failed,
 * depending on the combined results.
 */
package kd.hr.hdm.business.application.event;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.application.reg.service.IRegBillServiceForQuit;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.sdk.hr.hpfs.business.internal.AbstractSyncPerChgHandler;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgStatusUtils;

/**
 * 终止类异动同步生效插件
 *
 */
public class TerminationAfterEffectEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(TerminationAfterEffectEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent event) {
        // The cast assumes an EntityEvent. A different event type fails with ClassCastException,
        // which is not caught here.
        EntityEvent entityEvent = (EntityEvent) event;
        LOG.info("PerChgTplTerminationAfterEffectEventServicePlugin start eventId:{},eventNumber:{},source:{}", entityEvent.getEventId(), entityEvent.getEventNumber(), entityEvent.getSource());
        // Keys are parsed here before the empty check, and only for logging. A non-numeric key
        // throws before anything else happens.
        List<Long> businessKeys = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
        if (entityEvent.getBusinesskeys().size() == 0) {
            LOG.warn("TransferEventServicePlugin businesskeys is empty, nothing to process.");
            return null;
        }
        LOG.info("PerChgTplTerminationAfterEffectEventServicePlugin businessKeys:{}", businessKeys);
        List<Long> idList = entityEvent.getBusinesskeys()
                .stream()
                .map(Long::valueOf)
                .collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
        //查询触发事件的异动记录DY
        DynamicObject[] chgEventChgRecordArray = helper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", idList),
                new QFilter("datastatus", "=", "1")});
        if (HRArrayUtils.isEmpty(chgEventChgRecordArray)) {
            LOG.warn("TransferEventServicePlugin is empty, nothing to process.");
            return null;
        }
        for (DynamicObject chgEventChgRecordDY : chgEventChgRecordArray) {
            // Reads the number through chgcategory and then chgevent. Either reference being empty
            // would throw a NullPointerException and stop the remaining records.
            String chgeventNumber = chgEventChgRecordDY.getDynamicObject("chgcategory").getDynamicObject("chgevent").getString("number");
            // The extra termination numbers come from the hpfs_devconfig row with this key, read
            // once per record. The value is a comma-separated list that is split without trimming.
            // So "X,Y" matches "Y", but "X, Y" yields " Y" and does not.
            DynamicObject configParam = QueryServiceHelper.queryOne("hpfs_devconfig", "businesskey,businessvalue", new QFilter[]{
                    new QFilter("businesskey", "=", "chgevent_termination_ext_number")
            });
            boolean isTerminationExtNumber = false;
            if (configParam != null && StringUtils.isNotEmpty(configParam.getString("businessvalue"))) {
                List<String> businessvalue = Arrays.stream(configParam.getString("businessvalue").split(",")).collect(Collectors.toList());
                isTerminationExtNumber = businessvalue.contains(chgeventNumber);
            }
            // Records whose event is neither 1070_S, 1080_S nor a configured number are skipped
            // without any processing.
            if ("1070_S".equals(chgeventNumber) || "1080_S".equals(chgeventNumber) || isTerminationExtNumber) {
                // billsource names the entity of the bill that produced the record. Every property
                // of that entity plus errmsg_tag is selected, and the bill is loaded by the
                // record's "bill" id.
                String entityNumber = chgEventChgRecordDY.getDynamicObject("billsource").getString("number");
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
                List<String> selectProperties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
                selectProperties.add("errmsg_tag");
                DynamicObject[] quitapplyDys = hrBaseServiceHelper.load(
                        selectProperties.stream().collect(Collectors.joining(",")),
                        new QFilter("id", "=", chgEventChgRecordDY.getLong("bill")).toArray());
                // Each qualifying record is synced on its own with the bills loaded for it.
                quitApplyAfterEffect(quitapplyDys);
            }
        }
        return null;
    }

    /**
     * An empty array returns at once. Otherwise every bill is passed unchanged to the handler's
     * sync.
     */
    public void quitApplyAfterEffect(DynamicObject[] dataEntities) {
        int length = dataEntities.length;
        if (length == 0) {
            return;
        }
        List<DynamicObject> hrBizBillUnSuccessBills = Arrays.stream(dataEntities).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(hrBizBillUnSuccessBills)) {
            LOG.warn("hrBizBillUnSuccessBills is empty dataEntities.length：{}", length);
            return;
        }
        new HrBizBillSyncPerChgHandler().sync(hrBizBillUnSuccessBills);
        LOG.info("quitApplyAfterEffect end dataEntities.length：{}", length);
    }

    /**
     * 单据同步异动单处理器
     */
    private static class HrBizBillSyncPerChgHandler extends AbstractSyncPerChgHandler {

        /**
         * 自定义同步处理状态
         */
        @Override
        public PerChgStatusEnum getPerChgStatusEnum() {
            return PerChgStatusEnum.SYNC_MAN_BILL_S;
        }

        @Override
        public boolean isSetSuccessStatus() {
            // Returns false. customBizSync below sets the success or failure status for each bill
            // itself.
            return false;
        }

        /**
         * 自定义业务处理
         */
        @Override
        public void customBizSync(List<DynamicObject> dataEntities, final Object... objects) {
            // All three services are called for every bill, in the order regularization,
            // part-time, transfer, even when an earlier one reports failure.
            dataEntities.forEach(dataEntity -> {
                Map<String, Object> params = TerminationAfterEffectEventServicePlugin.HrBizBillSyncPerChgHandler.buildBillParams(dataEntity);
                // 默认调用成功，因为不一定 都要处理其他单据，此时不处理即可
                boolean callBillSuccess = true;
                boolean regRes = true;
                Map<String, Object> response = IRegBillServiceForQuit.getInstance().executePersonQuit(params);
                if (HRMapUtils.isNotEmpty(response)) {
                    // A null or empty response counts as success. Only a Boolean "success" value
                    // is honoured: {"success": false} gives false, while a String "false" or a
                    // missing key gives true.
                    regRes = response.containsKey("success") && response.get("success") instanceof Boolean ? (Boolean) response.get("success") : true;
                }
                boolean partRes = true;
                Map<String, Object> dealQuitMessage = IParttimeBillService.getInstance().dealQuitMessage(params);
                if (HRMapUtils.isNotEmpty(dealQuitMessage)) {
                    partRes = dealQuitMessage.containsKey("success") && dealQuitMessage.get("success") instanceof Boolean ? (Boolean) dealQuitMessage.get("success") : true;
                }
                boolean transRes = true;
                Map<String, Object> dealPersonQuit = ITransferBillApplicationService.getInstance().dealPersonQuit(params);
                if (HRMapUtils.isNotEmpty(dealPersonQuit)) {
                    transRes = dealPersonQuit.containsKey("success") && dealPersonQuit.get("success") instanceof Boolean ? (Boolean) dealPersonQuit.get("success") : true;
                }

                // One false result is enough to mark the bill SYNC_MAN_BILL_F. Only when all three
                // succeed is it marked SYNC_MAN_BILL_S.
                callBillSuccess = regRes && partRes && transRes;
                if (!callBillSuccess) {
                    PerChgStatusUtils.setStatusAndMsgByEnum(dataEntity,
                            PerChgStatusEnum.SYNC_MAN_BILL_F, false);
                } else {
                    PerChgStatusUtils.setStatusAndMsgByEnum(dataEntity,
                            PerChgStatusEnum.SYNC_MAN_BILL_S, true);
                }
            });
        }

        /**
         * 构建同步请求参数
         */
        private static Map<String, Object> buildBillParams(DynamicObject bill) {
            // These are the employee, assignment and labor-relation status ids plus two dates. The
            // effective date is sent as effecttime, and contractenddate is the day before it:
            // effective day D gives D−1.
            Map<String, Object> params = new HashMap<>(16);
            params.put("employee_id", bill.getLong("bb_em_tid.id"));
            params.put("assignment_id", bill.getLong("bb_a_tid.id"));
            params.put("alaborrelstatus_id", bill.getLong("ba_e_laborrelstatus.id"));
            params.put("contractenddate", HRDateTimeUtils.addDay(bill.getDate("b_effectivedate"), -1L));
            params.put("effecttime", bill.getDate("b_effectivedate"));
            LOG.info("buildCallBizRequestParams:{}", params.toString());
            return params;
        }
    }
}
