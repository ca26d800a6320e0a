/*
 * Supplies list predicates that run before transfer bills are deleted. Both always return true and
 * report problems by writing messages into each DataDiv's validator context instead.
 * checkDeleteDataRule makes one batched data-rule call for the current user over all bill ids and
 * marks the bills that lack permission. validateDelete checks only bills that have no result yet,
 * so running it after the permission check skips bills already rejected. It applies a status rule
 * and an originator rule chosen by the entry origin.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferDeleteValidatorService;
import kd.hr.hdm.business.infrastructure.client.hcrs.HrcsExternalService;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public class TransferDeleteValidatorServiceImpl implements ITransferDeleteValidatorService {

    private static final Log LOGGER = LogFactory.getLog(TransferSubmitValidatorServiceImpl.class);

    /**
     * 根据条件判断是否有数据权限
     * @param permItemId 权限项目id
     * @param appid 应用id
     * @param pageId  页面id
     * @param errorMsg 错误提示
     * @return Predicate
     */
    @Override
    public Predicate<List<DataDiv>> checkDeleteDataRule(String permItemId, String appid, String pageId, String errorMsg) {
        // The errorMsg passed in is stored under the "dataRule" key for each bill whose id maps to
        // false or has no entry. The predicate result itself stays true, so callers must read the
        // contexts to see failures.
        return dataDivs -> {
            //获取id
            List<Object> billIds = dataDivs.stream()
                    .map(dataDiv -> dataDiv.getDynamicObject().get("id"))
                    .collect(Collectors.toList());
            //校验数据权限
            QFilter[] idFilters = new QFilter("id", "in", billIds).toArray();
            Map<Object, Boolean> permissionMap =
                    HrcsExternalService.getInstance().invokeMatchDataRule(RequestContext.get().getCurrUserId(),
                            appid, pageId, permItemId, idFilters, null);
            LOGGER.info("TransferValidatorServiceImpl checkDataRule invoke result : {}", permissionMap.toString());
            dataDivs.forEach(dataDiv -> {
                //判断单条id是否有权限
                DynamicObject dynamicObject = dataDiv.getDynamicObject();
                Object key = dynamicObject.get("id");
                // The lookup uses the same id object read from the bill, so the returned map has
                // to be keyed by those id values.
                Boolean result = permissionMap.get(key);
                if(result == null) {
                    LOGGER.error("TransferValidatorServiceImpl checkDataRule error the value is null for id : {} ", key.toString());
                }
                if (result == null || !result) {
                    dataDiv.getValidatorContext().setResult("dataRule", errorMsg);
                }
            });
            return true;
        };
    }

    /**
     * 校验当期调动单是否可以删除
     * @param origin 入口来源
     * @return Predicate
     */
    @Override
    public Predicate<List<DataDiv>> validateDelete(String origin) {
        // origin is dereferenced with equals, so it must not be null. Values other than "out" and
        // "in" fall through to the bill-status rule.
        return dataDivs -> {
            dataDivs
                    .stream()
                    .filter(dataDiv ->{
                        //拿出当期没有错误校验信息的dataDiv
                      return  dataDiv.getValidatorContext().getValidateResult().size() < 1;
                    })
                    .forEach(dataDiv -> {
                        // 发起方
                        DynamicObject dynamicObject = dataDiv.getDynamicObject();
                        String originator = dynamicObject.getString("originator");
                        if (origin.equals("out")) {
                            String transferOutStatus = dynamicObject.getString("transferoutstatus");

                            // For an "out" entry the transfer-out status must equal the approve
                            // status of TransferInStatusEnum.transferInInit. The "in" side below
                            // uses the same enum value.
                            boolean statusAllowed =  HRStringUtils.equals(transferOutStatus, TransferInStatusEnum.transferInInit.getApproveStatus());
                            if (!statusAllowed) { // 判断本地状态
                                dataDiv.getValidatorContext().setResult("transferoutstatus", ResManager.loadKDString("只能删除调出审批状态为“待调出部门提交”的单据。", "TransferDeleteValidatorServiceImpl_0", "hr-hdm-business", new Object[0]));
                            }
                            // The originator rule fires only when the status rule passed, so each
                            // bill gets a single message. For example, a status at init with
                            // originator "2" yields the originator message, while a wrong status
                            // with originator "2" yields only the status message.
                            if (originator.equals(TransferOriginatorEnum.IN.getOriginator()) && dataDiv.getValidatorContext().getValidateResult().size() < 1) {
                                dataDiv.getValidatorContext().setResult("transferoutstatus", ResManager.loadKDString("只有发起方可以删除。", "TransferDeleteValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
                            }


                        } else if (origin.equals("in")) {
                            String transferInStatus = dynamicObject.getString("transferinstatus");
                            boolean statusAllowed =  HRStringUtils.equals(transferInStatus, TransferInStatusEnum.transferInInit.getApproveStatus());
                            if (!statusAllowed) {
                                dataDiv.getValidatorContext().setResult("transferoutstatus", ResManager.loadKDString("只能删除调入审批状态为“待调入部门提交”的单据。", "TransferDeleteValidatorServiceImpl_2", "hr-hdm-business", new Object[0]));
                            }
                            // Mirrors the "out" branch with the roles swapped: originator "1"
                            // cannot delete from the "in" entry.
                            if (originator.equals(TransferOriginatorEnum.OUT.getOriginator())  && dataDiv.getValidatorContext().getValidateResult().size() < 1) {
                                dataDiv.getValidatorContext().setResult("transferoutstatus", ResManager.loadKDString("只有发起方可以删除。", "TransferDeleteValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
                            }

                        } else {
                            String billStatus = dynamicObject.getString("billstatus");
                            // Other origins allow deletion only while billstatus is "A", and no
                            // originator rule applies. Every branch records under the
                            // "transferoutstatus" key, whichever field it checks.
                            boolean statusAllowed =  HRStringUtils.equals(billStatus, "A");
                            if (!statusAllowed) { // 判断本地状态
                                dataDiv.getValidatorContext().setResult("transferoutstatus", ResManager.loadKDString("只能删除单据状态为“暂存”的单据。", "TransferDeleteValidatorServiceImpl_3", "hr-hdm-business", new Object[0]));
                            }
                        }
                    });

            return true;
        };
    }

}
