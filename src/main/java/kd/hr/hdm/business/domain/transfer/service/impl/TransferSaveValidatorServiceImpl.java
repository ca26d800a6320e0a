/*
 * Supplies save-time checks for transfer bills as predicates over DataDiv, writing any failure
 * message into the DataDiv's validator context under a key named after the check. One check
 * rejects bills whose transferstatus is 3, the status that the termination methods of
 * TransferOperationServiceImpl set. Another delegates effective-date checks to
 * ITransferValidatorService. Two staffing checks query TransferStaffService for headcount usage
 * and map the answer back to each bill through TransferStaffVO.getQueryStaffKey. The single-bill
 * staffing check queries only when the bill is committed or its staffing data changed, while the
 * list form always queries with the NEW condition.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.application.transfer.dto.TransferStaffVO;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferSaveValidatorService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

/**
 * 调动 - 保存过程校验服务实现
 */
public class TransferSaveValidatorServiceImpl implements ITransferSaveValidatorService {

    private static final Log LOGGER = LogFactory.getLog(TransferSaveValidatorServiceImpl.class);

    @Override
    public Predicate<DataDiv> validateBillStatus() {
        return (DataDiv dataDiv) -> {
            boolean isValid = true;
            DynamicObject transferbill = dataDiv.getDynamicObject();

            String transferStatus = transferbill.getString("transferstatus");
            // The message template is filled with the person's name through String.format.
            if (HRStringUtils.equals(transferStatus, "3")) {
                dataDiv.getValidatorContext().setResult("validateBillStatus",
                    String.format(ResManager.loadKDString("\u4fdd\u5b58\u5931\u8d25\uff0c%s\u7684\u8c03\u52a8\u6d41\u7a0b\u5df2\u7ec8\u6b62\u3002",
                        "TransferSaveValidatorServiceImpl_1", "hr-hdm-business", new Object[0]),
                        transferbill.getString("bb_em_tid.name")));
                isValid = false;
            }
            return isValid;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String currentLink, String menuFlag) {
        // ITransferValidatorService builds a new predicate on every test call, using the link and
        // menu flag captured here.
        return (List<DataDiv> dataDivList) -> ITransferValidatorService.getInstance()
            .validateBusinessFieldEffectDate(currentLink, menuFlag).test(dataDivList);
    }

    @Override
    public Predicate<DataDiv> validateStaffInfo(DynamicObject oldTransferBill) {
        return (DataDiv dataDiv) -> {
            DynamicObject newTransferBill = dataDiv.getDynamicObject();
            boolean update;
            // Without an old bill there is nothing to compare, so only a commit can trigger the
            // staffing query.
            if (oldTransferBill != null) {
                StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(oldTransferBill, newTransferBill);
                update = staffIsUpdateJudgementVO.isUpdate();
            } else {
                update = false;
            }
            // 提交的时候只需要做新增的编制校验
            String billStatus = (String)newTransferBill.get("billstatus");
            // A null billstatus would throw here. Example: status A gives condition NEW. Any other
            // status with changed staffing data gives UPDATE. Any other status with no change
            // skips the query and passes.
            boolean isCommit = billStatus.equals("A");
            String condition = TransferStaffEnum.NEW.name();
            if (isCommit) {
                condition = TransferStaffEnum.NEW.name();
            }
            if (!isCommit && update) {
                condition = TransferStaffEnum.UPDATE.name();
            }
            if (isCommit || update) {

                StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail =
                    TransferStaffService.getInstance().getStaffUseInfoDetail(condition, Collections.singletonList(newTransferBill));
                LOGGER.info("validateStaffInfo###Predicate<DataDiv>###staffUseInfoDetail:{}", staffUseInfoDetail);
                String errorMsg = ResManager.loadKDString("\u8c03\u7528\u7f16\u5236\u67e5\u8be2\u63a5\u53e3\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                    "TransferSaveValidatorServiceImpl_0", "hr-hdm-business", new Object[0]);
                // A missing response and a missing entry for this bill's key produce the same
                // generic message. A disallowed entry instead reports its reasons joined with
                // semicolons.
                if (staffUseInfoDetail == null) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", errorMsg);
                    return false;
                }
                StaffQueryOutParamMap data = staffUseInfoDetail.getData();
                String queryStaffKey = TransferStaffVO.getQueryStaffKey(newTransferBill);
                StaffQueryOutParam staffQueryOutParam = data.get(queryStaffKey);
                LOGGER.info("validateStaffInfo###Predicate<DataDiv>###queryStaffKey:{},staffQueryOutParam:{}", queryStaffKey, staffQueryOutParam);
                if (staffQueryOutParam == null) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", errorMsg);
                    return false;
                }
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", String.join(";", staffQueryOutParam.getReasonList()));
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateStaffInfo() {
        // One query covers all bills with the NEW condition, whatever their billstatus.
        return (List<DataDiv> dataDivs) -> {
            // 提交的时候只需要做新增的编制校验
            List<DynamicObject> transferBills = dataDivs.stream().map(DataDiv::getDynamicObject).collect(Collectors.toList());
            StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail =
                TransferStaffService.getInstance().getStaffUseInfoDetail(TransferStaffEnum.NEW.name(), transferBills);
            LOGGER.info("validateStaffInfo###Predicate<List<DataDiv>>###staffUseInfoDetail:{}", staffUseInfoDetail);
            String errorMsg = ResManager.loadKDString("\u8c03\u7528\u7f16\u5236\u67e5\u8be2\u63a5\u53e3\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                "TransferSaveValidatorServiceImpl_0", "hr-hdm-business", new Object[0]);
            // A missing response marks every DataDiv with the generic message and is the only path
            // that returns false.
            if (staffUseInfoDetail == null) {
                dataDivs.forEach(temp -> temp.getValidatorContext().setResult("validateStaffInfo", errorMsg));
                return false;
            }
            StaffQueryOutParamMap data = staffUseInfoDetail.getData();
            for (DataDiv dataDiv : dataDivs) {
                String queryStaffKey = TransferStaffVO.getQueryStaffKey(dataDiv.getDynamicObject());
                StaffQueryOutParam staffQueryOutParam = data.get(queryStaffKey);
                LOGGER.info("validateStaffInfo###Predicate<List<DataDiv>>###queryStaffKey:{},staffQueryOutParam:{}", queryStaffKey, staffQueryOutParam);
                if (staffQueryOutParam == null) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", errorMsg);
                    // Missing and disallowed entries are recorded on their own DataDiv and the
                    // loop continues, so one failing bill does not stop the others from being
                    // checked.
                    continue;
                }
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", String.join(";", staffQueryOutParam.getReasonList()));
                }
            }
            // True is returned even when some bills failed. Callers must read each DataDiv's
            // validator context to see those failures.
            return true;
        };
    }

}
