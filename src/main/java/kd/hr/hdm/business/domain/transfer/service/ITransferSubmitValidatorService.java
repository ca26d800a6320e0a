/*
 * Declares the batch checks run when transfer bills are submitted. Each returns a
 * Predicate<List<DataDiv>>, so a whole set of bills is tested in one call, and the predicates can
 * be chained with Predicate.and. Some checks also take a menu flag, operation key or the bills'
 * DynamicObjects. Every method has a default that accepts any list, so an implementation overrides
 * only the checks it enforces.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferSubmitValidatorServiceImpl;

public interface ITransferSubmitValidatorService {

    static ITransferSubmitValidatorService getInstance() {
        // Resolves TransferSubmitValidatorServiceImpl through InstanceGenUtil and casts the
        // returned object to this interface.
        return  (ITransferSubmitValidatorService) InstanceGenUtil.getSingletonInstance(TransferSubmitValidatorServiceImpl.class);
    }

    /**
     * 校验提交数据规则
     * @param permItemId 权限项id
     * @param appid 应用id
     * @param pageId 页面id
     * @param errorMsg 报错信息
     * @return Predicate<List<DataDiv>>
     */
    @Deprecated
    default Predicate<List<DataDiv>> checkSubmitDataRule(String permItemId, String appid, String pageId, String errorMsg) {
        // None of the four arguments is read by the default, and any list passes.
        return dataDiv -> true;
    }

    /**
     * 校验是否有被操作员工处于审批重复数据
     * @return boolean
     */
    default Predicate<List<DataDiv>> checkRepeat() {
        // The default accepts any list, including an empty one.
        return dataDiv -> true;
    }

    /**
     * 定调薪跨单校验
     * @return boolean
     */
    @Deprecated
    default Predicate<List<DataDiv>> batchCheckRepeatInPerChg() {
        // Accepts any list by default.
        return dataDiv -> true;
    }

    /**
     * 异动对象员工校验
     * @return boolean
     */
    default Predicate<List<DataDiv>> getStaffInfo() {
        // Despite the getter-style name, this returns a predicate; the default accepts any list.
        return dataDiv -> true;
    }

    /**
     * 自定义异动项的生效日期校验
     * @return boolean
     */
    default Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        // The default ignores condition and menuFlag.
        return dataDivs -> true;
    }

    /**
     * 让员工调动提交单的数据实现一致
     */
    default Predicate<List<DataDiv>> submitValidate(String menuFlag) {
        // submitValidate and submitEffectValidate share the menuFlag parameter but are separate
        // checks, one for submit and one for submit-and-effect. Both default to accepting.
        return dataDivs -> true;
    }

    /**
     * 让员工调动提交并生效单的数据实现一致
     */
    default Predicate<List<DataDiv>> submitEffectValidate(String menuFlag) {
        // The default accepts any list, whatever menuFlag is.
        return dataDivs -> true;
    }

    /**
     * 暂存时在途数据校验
     * @param dynamicObjects 单据数据
     */
    default Predicate<List<DataDiv>> saveInProcessValidate(List<DynamicObject> dynamicObjects) {
        // Here the bill data is passed as a list of DynamicObject when the predicate is built,
        // separately from the DataDiv list it later tests.
        return dataDivs -> true;
    }

    /**
     * 提交时在途数据校验
     * @param dynamicObjects 单据数据
     */
    default Predicate<List<DataDiv>> submitInProcessValidate(List<DynamicObject> dynamicObjects) {
        // Same shape as saveInProcessValidate but used for submission. The default ignores
        // dynamicObjects.
        return dataDivs -> true;
    }

    /**
     * 校验新架构license
     */
    default Predicate<List<DataDiv>> validateLicense() {
        // Accepts any list by default.
        return dataDivs -> true;
    }

    /**
     * 校验单据状态
     */
    @Deprecated
    default Predicate<List<DataDiv>> saveValidateBillStatus(String operateKey) {
        // The default never reads operateKey, and any list passes.
        return dataDivs -> true;
    }

}
