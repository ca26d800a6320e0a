/*
 * Supplies the checks run when a transfer's confirmation dialog is saved, each one a Predicate
 * over a DataDiv. A failing predicate records a keyed message in the DataDiv's validator context
 * and returns false. A passing one returns true, sometimes after recording a message. Most
 * predicates close over the source bill and the dialog model and read the new effective date from
 * the model; the staffing and cross checks also copy that date onto the source bill and put the
 * old date back into the model when they reject.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.TransferStaffVO;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.common.PermissionRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmDialogValidatorService;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public class TransferConfirmDialogValidatorServiceImpl implements ITransferConfirmDialogValidatorService {
    private static final Log LOGGER = LogFactory.getLog(TransferConfirmDialogValidatorServiceImpl.class);

    @Override
    public Predicate<DataDiv> validateAuth(String pageId) {
        // Takes the app id that PermissionValidateUtil returns for a null argument, then applies
        // the same check as the two-argument form.
        return validateAuth(PermissionValidateUtil.getPermissionAppId(null), pageId);
    }

    @Override
    public Predicate<DataDiv> validateAuth(String appId, String pageId) {
        // The permission lookup runs each time the predicate is tested, not when it is built,
        // passing pageId and appId with the fixed permission code.
        return dataDiv -> {
            if(!PermissionRepository.getInstance().checkOperatePermission(pageId, "HRQXX0136", appId)){
                dataDiv.getValidatorContext().setResult("validateAuth",ResManager.loadKDString("您没有“确认到岗”操作的功能权限。", "TransferSingleNotarIzeEdit_7", "hr-hdm-formplugin", new Object[0]));
                return false;
            }
            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateStaff(DynamicObject sourceBill, IDataModel model) {
        // The staffing query runs only when the effective date differs once both dates are
        // formatted by TransferCommonUtil.formatDate; an unchanged date passes without any remote
        // call.
        return dataDiv -> {
            try {
                Date beforeDate = sourceBill.getDate("b_effectivedate");
                // 变动后日期
                Date afterDate = (Date) model.getValue("b_effectivedate");
                String beforeDateString = TransferCommonUtil.formatDate.apply(beforeDate);
                String afterDateString = TransferCommonUtil.formatDate.apply(afterDate);
                boolean isUpdate = !beforeDateString.equals(afterDateString);
                LOGGER.info("validateStaff#beforeDateString:{},afterDateString:{}", beforeDateString, afterDateString);
                if (!isUpdate) {
                    return true;
                }
                // 使用变动后的日期编制继续查询接口
                sourceBill.set("b_effectivedate", afterDate);
                StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail = TransferStaffService.getInstance().getStaffUseInfoDetail(TransferStaffEnum.UPDATE.name(), Collections.singletonList(sourceBill));
                if (staffUseInfoDetail == null) {
                    sourceBill.set("b_effectivedate", beforeDate);
                    model.setValue("b_effectivedate", beforeDate);
                    dataDiv.getValidatorContext().setResult("validateStaff",ResManager.loadKDString("编制查询接口异常，请联系管理员。", "TransferSingleNotarIzeEdit_10", "hr-hdm-formplugin", new Object[0]));
                    return false;
                }

                StaffQueryOutParamMap staffUseInfoDetailData = staffUseInfoDetail.getData();
                // The result map is keyed by TransferStaffVO.getQueryStaffKey of the same bill
                // that was sent, and its reasons are joined with semicolons into one message.
                StaffQueryOutParam staffQueryOutParam = staffUseInfoDetailData.get(TransferStaffVO.getQueryStaffKey(sourceBill));
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    sourceBill.set("b_effectivedate", beforeDate);
                    model.setValue("b_effectivedate", beforeDate);
                    dataDiv.getValidatorContext().setResult("validateStaff", String.join(";", staffQueryOutParam.getReasonList()));
                    return false;
                }
                return true;
            } catch (Exception e) {
                LOGGER.error("validateStaff error: ", e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        };
    }

    @Override
    public Predicate<DataDiv> perChgCrossValidate(DynamicObject sourceBill, IDataModel model) {
        return dataDiv -> {
            Date beforeDate = sourceBill.getDate("b_effectivedate");
            sourceBill.set("b_effectivedate", model.getValue("b_effectivedate"));

            // With this class's executePerChgCrossValidate the map is empty, so the key is null
            // and the predicate passes.
            Map<String, Object> crossResultMap = executePerChgCrossValidate(sourceBill, TransferCrossVerifyEnum.CROSS_CONFIRM);
            String validateKey = (String) crossResultMap.get("key");
            // no cross-validation result
            if (validateKey == null) {
                return true;
            }
            // Keys "999" and "1" reject and restore the model date, "0" records the info but still
            // passes, and any other key passes with nothing recorded. The result key is appended
            // to the message key, giving "perChgCrossValidate0".
            switch (validateKey) {
                case "999":
                case "1": {
                    model.setValue("b_effectivedate", beforeDate);
                    dataDiv.getValidatorContext().setResult("perChgCrossValidate" + validateKey, (String) crossResultMap.get("info"));
                    return false;
                }
                case "0": {
                    dataDiv.getValidatorContext().setResult("perChgCrossValidate" + validateKey, (String) crossResultMap.get("info"));
                    break;
                }
                default:
                    break;
            }

            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateEffectDate(DynamicObject sourceBill, IDataModel model) {
        return dataDiv -> {
            Date value = (Date) model.getValue("b_effectivedate");
            Date entryDate = sourceBill.getDate("bb_e_entrydate");
            // A null new date passes, and because before is strict, a date equal to the entry date
            // passes too.
            if (Objects.nonNull(value) && value.before(entryDate)) {
                dataDiv.getValidatorContext().setResult("validateEffectDate", ResManager.loadKDString("实际调动日期需大于等于入职日期。", "TransferConfirmDialogValidatorServiceImpl_2", "hr-hdm-formplugin", new Object[0]));
                return false;
            }
            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateBillStatus() {
        // Unlike the other checks, this one reads the bill inside the DataDiv. Status "3", the
        // code the list service labels "调动终止", fails with the employee's name in the message.
        return dataDiv -> {
            DynamicObject transferBill = dataDiv.getDynamicObject();
            String transferStatus = transferBill.getString("transferstatus");
            if (HRStringUtils.equals(transferStatus, "3")) {
                dataDiv.getValidatorContext().setResult("validateBillStatus",
                        String.format(ResManager.loadKDString("保存失败，%s的调动流程已终止。", "TransferConfirmDialogValidatorServiceImpl_1", "hr-hdm-business", new Object[0]),
                                transferBill.getString("bb_em_tid.name")));
                return false;
            }
            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        // Wraps the single DataDiv in a one-element list and asks the shared transfer validator
        // for a fresh list predicate on every test.
        return dataDiv -> ITransferValidatorService.getInstance().validateBusinessFieldEffectDate(condition, menuFlag).test(Collections.singletonList(dataDiv));
    }

    /**
     * Returns a new empty map every time, so perChgCrossValidate finds no result key through this
     * implementation.
     */
    @Override
    @Deprecated
    public Map<String, Object> executePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum crossVerifyEnum) {
        return new HashMap<>(0);
    }
}
