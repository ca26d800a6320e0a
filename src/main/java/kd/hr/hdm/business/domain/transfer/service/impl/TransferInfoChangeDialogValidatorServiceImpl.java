/*
 * Provides DataDiv predicates for the transfer information-change dialog, plus a version check
 * between a stored bill and the form model. A failing predicate records a message in the DataDiv's
 * validator context and returns false. validateStaff compares the source bill with the model and
 * publishes that comparison through the caller's ThreadLocal. It calls the staff service only when
 * something changed, and restores the model's effective date from the source bill when the staff
 * check rejects. Deprecated predicates either always pass or pass only when the context has no
 * results, and two methods adapt list-based checks of ITransferValidatorService to a single
 * DataDiv.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.application.transfer.dto.TransferStaffVO;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.common.PermissionRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public class TransferInfoChangeDialogValidatorServiceImpl implements ITransferInfoChangeDialogValidatorService {

    @Override
    public Predicate<DataDiv> validateAuth(String pageId) {
        // Resolves the app id with PermissionValidateUtil.getPermissionAppId(null) and delegates
        // to the two-argument form.
        return validateAuth(PermissionValidateUtil.getPermissionAppId(null), pageId);
    }

    @Override
    public Predicate<DataDiv> validateAuth(String appId, String pageId) {
        return dataDiv -> {
            // Permission is checked on every test against item HRQXX0300 for the given pageId
            // and app id.
            if (!PermissionRepository.getInstance().checkOperatePermission(pageId, "HRQXX0300", appId)) {
                dataDiv.getValidatorContext().setResult("validateAuth", ResManager.loadKDString("您没有“信息变更”操作的功能权限。", "TransferInfoChangeEdit_0", "hr-hdm-formplugin"));
                return false;
            }
            return true;
        };
    }

    /**
     * 信息有变动时校验编制
     */
    @Override
    public Predicate<DataDiv> validateStaff(DynamicObject sourceBill, IDataModel model, ThreadLocal<StaffIsUpdateJudgementVO> cache) {
        return dataDiv -> {
            DynamicObject transferBillForValidate = model.getDataEntity();
            StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(sourceBill, model);
            // The comparison object is stored in the cache on every test, whether or not the staff
            // call runs, so the caller can reuse it later on the same thread.
            cache.set(staffIsUpdateJudgementVO);
            boolean update = staffIsUpdateJudgementVO.isUpdate();
            //有信息变动才调用接口
            if (update) {
                // The query sends the model's current entity with the UPDATE type, and the answer
                // is then read with a key built from sourceBill.
                StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail = TransferStaffService.getInstance().getStaffUseInfoDetail(TransferStaffEnum.UPDATE.name(),
                        Collections.singletonList(transferBillForValidate));
                if (staffUseInfoDetail == null) {
                    // On a failed call, the model's b_effectivedate is reset to the source bill's
                    // value before the error is recorded, so the form does not keep the edited
                    // date.
                    model.setValue("b_effectivedate", sourceBill.getDate("b_effectivedate"));
                    dataDiv.getValidatorContext().setResult("validateStaff",
                            ResManager.loadKDString("编制查询接口异常，请联系管理员。", "TransferInfoChangeEdit_4", "hr-hdm-formplugin"));
                    return false;
                }
                StaffQueryOutParamMap staffUseInfoDetailData = staffUseInfoDetail.getData();
                StaffQueryOutParam staffQueryOutParam = staffUseInfoDetailData.get(TransferStaffVO.getQueryStaffKey(sourceBill));
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    model.setValue("b_effectivedate", sourceBill.getDate("b_effectivedate"));
                    // Rejection reasons are joined with ";", so two reasons A and B become "A;B".
                    dataDiv.getValidatorContext().setResult("validateStaff",String.join(";",staffQueryOutParam.getReasonList()));
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * 已废弃，始终校验通过
     *
     * @return DataDiv校验器断言
     */
    @Deprecated
    @Override
    public Predicate<DataDiv> perChgCrossValidate(DynamicObject sourceBill, IDataModel model) {
        return dataDiv -> true;
    }

    @Override
    public boolean checkVersion(DynamicObject latestTransferBill, IDataModel model) {
        Date latestModifyTime = latestTransferBill.getDate("modifytime");
        Date modelModifyTime = (Date) model.getValue("modifytime");
        // Both modifytime values pass through formatStandardDate before they are compared, so
        // differences the format drops are ignored. True means the model still matches the latest
        // bill.
        return TransferCommonUtil.formatStandardDate.apply(latestModifyTime).equals(TransferCommonUtil.formatStandardDate.apply(modelModifyTime));
    }

    @Deprecated
    @Override
    public Predicate<DataDiv> validateBillStatus(){
        return dataDiv -> true;
    }


    /**
     * 已废弃，仅判断是否已有校验错误信息
     * @return  DataDiv校验器断言
     */
    @Deprecated
    @Override
    public Predicate<DataDiv> validateSamePosition(){
        // Passes only when no earlier check has written a result.
        return dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() <= 0;
    }

    /**
     * 已废弃，仅判断是否已有校验错误信息
     * @return  DataDiv校验器断言
     */
    @Deprecated
    @Override
    public Predicate<DataDiv> validateJobScm() {
        return dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() <= 0;
    }


    /**
     * 校验开始时间不能小于 入职时间
     *
     * @return DataDiv校验器断言
     */
    @Override
    public  Predicate<DataDiv> validateDateCompareEntryDate(){
        return dataDiv ->{
            // The list check's own return value is ignored. The outcome is whether the context
            // holds any result afterwards, so this also fails on results written by earlier
            // checks.
            ITransferValidatorService.getInstance().validateDateCompareEntryDate().test(Collections.singletonList(dataDiv));
           return  dataDiv.getValidatorContext().getValidateResult().size() <= 0;
        };
    }

    /**
     * 校验调动维度生效日期
     *
     * @param condition  查询条件
     * @param menuFlag 菜单标识
     * @return DataDiv校验器断言
     */
    @Override
    public  Predicate<DataDiv> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        // Unlike the entry-date check, this returns the list check's result directly.
        return  dataDiv -> ITransferValidatorService.getInstance().validateBusinessFieldEffectDate(condition, menuFlag).test(Collections.singletonList(dataDiv));
    }

    /**
     * 已废弃，返回空结果
     *
     * @param crossVerifyEnum 交叉校验枚举
     * @param transferBill    异动单
     * @return 空集合
     */
    @Deprecated
    @Override
    public Map<String, Object> executePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum crossVerifyEnum) {
        // Each call returns a new empty mutable map.
        return new HashMap<>(0);
    }


}
