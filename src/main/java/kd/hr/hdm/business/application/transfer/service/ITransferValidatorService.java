/*
 * Defines the checks run on transfer bills before list operations, submission, confirmation,
 * withdrawal and deletion, each yielding DataDiv results, along with field-level rules expressed
 * as predicates over DataDiv lists. Batch checks have default bodies that produce empty results,
 * so an implementation overrides only the ones it enforces. The predicate checks have no default
 * and must be implemented. Two-argument withdrawal and deletion checks pass to their
 * three-argument forms with a permission application id, so overriding the three-argument form
 * covers both ways of calling.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.impl.TransferValidatorServiceImpl;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;

public interface ITransferValidatorService {

    static ITransferValidatorService getInstance() {
        return (ITransferValidatorService) InstanceGenUtil.getSingletonInstance(TransferValidatorServiceImpl.class);
    }

    /**
     * 调配单列表操作校验
     *
     * @param dynamicObjects 单据数据
     * @return 校验结果
     */
    @Deprecated
    default Function<String, List<DataDiv>> batchValidate(List<DynamicObject> dynamicObjects) {
        // The returned function ignores its string argument and builds a new empty list on every
        // call, so a caller can add to one result without affecting any other.
        return s -> new ArrayList<>();
    }

    /**
     * 提交生效校验
     *
     * @param dynamicObjects:待提交数据
     */
    default Function<String, List<DataDiv>> batchSubmitEffectValidate(List<DynamicObject> dynamicObjects) {
        // The default has the same shape as the list check: any string yields an empty list,
        // meaning no DataDiv entries unless an implementation overrides this.
        return s -> new ArrayList<>();
    }

    /**
     * 确认校验
     *
     * @param dynamicObjects:待确认的数据
     */
    @Deprecated
    default List<DataDiv> batchConfirmValidate(List<DynamicObject> dynamicObjects) {
        return new ArrayList<>();
    }

    /**
     * 信息修改校验
     *
     * @param dynamicObjects:待信息修改数据
     */
    @Deprecated
    default List<DataDiv> batchInfoChangeaValidate(List<DynamicObject> dynamicObjects) {
        return new ArrayList<>();
    }

    /**
     * 撤回校验，使用默认的权限应用
     *
     * @param asList 选择的数据
     * @param origin 来源
     */
    @Deprecated
    default List<DataDiv> batchUnSubmitValidate(List<DynamicObject> asList, String origin) {
        // Fills in the app id from PermissionValidateUtil.getPermissionAppId(null) and delegates,
        // so whatever the three-argument overload returns comes back here unchanged.
        return batchUnSubmitValidate(asList, origin, PermissionValidateUtil.getPermissionAppId(null));
    }

    /**
     * 撤回校验
     *
     * @param asList 选择的数据
     * @param origin 来源
     * @param appID 权限应用id
     */
    default List<DataDiv> batchUnSubmitValidate(List<DynamicObject> asList, String origin, String appID) {
        // Returns a fresh empty list whatever the origin or appID. The two-argument overload also
        // yields this empty result unless this method is overridden.
        return new ArrayList<>();
    }

    /**
     * 二次提交校验
     *
     * @param dynamicObjects 选中单据数据
     */
    @Deprecated
    default Function<String, List<DataDiv>> batchSecondSubmitValidate(List<DynamicObject> dynamicObjects) {
        return s -> new ArrayList<>();
    }

    /**
     * 调配单删除操作校验，使用默认的权限应用
     *
     * @param asList 选择数据
     * @return 校验结果
     */
    @Deprecated
    default List<DataDiv> batchDeleteValidate(List<DynamicObject> asList, String origin) {
        // Works the same way as the withdrawal check: the permission app id is computed here and
        // the three-argument overload decides the result.
        return batchDeleteValidate(asList, origin, PermissionValidateUtil.getPermissionAppId(null));
    }
    /**
     * 调配单删除操作校验
     *
     * @param asList 选择数据
     * @param origin 来源
     * @param appId 权限应用id
     * @return 校验结果
     */
    @Deprecated
    default List<DataDiv> batchDeleteValidate(List<DynamicObject> asList, String origin, String appId) {
        return new ArrayList<>();
    }

    /**
     * 岗位或职位的生效日期校验
     *
     * @param sourcePosKey 岗位字段
     * @param sourceJobKey 职位字段
     */
    Predicate<List<DataDiv>> validatePosOrJobWithEffectDate(String sourcePosKey, String sourceJobKey);
    
    /**
     * 相同岗位校验
     */
    Predicate<List<DataDiv>> validateSamePosition();

    /**
     * 日期与入职日期比较校验
     */
    Predicate<List<DataDiv>> validateDateCompareEntryDate();

    /**
     * 业务字段生效日期校验
     *
     * @param bsedPositionKey
     * @param entityKey
     */
    Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String bsedPositionKey, String entityKey);

    /**
     * 公司生效日期校验
     */
    Predicate<List<DataDiv>> validateCompanyEffectDate(String company);

    /**
     * 组织生效日期校验
     *
     * @param org
     */
    Predicate<List<DataDiv>> validateOrgEffectDate(String org);

    /**
     * 职位体系与职位生效日期校验
     *
     * @param source_evaluationsys
     * @param source_job
     */
    Predicate<List<DataDiv>> validateEvaluationJobEffectDate(String source_evaluationsys, String source_job);

    /**
     * 基础资料启用状态校验
     *
     * @param bsedKey 字段名
     */
    Predicate<List<DataDiv>> validateBaseDataEnable(String bsedKey);

    /**
     * 职位校验
     */
    Predicate<List<DataDiv>> validateJobScm();
}
