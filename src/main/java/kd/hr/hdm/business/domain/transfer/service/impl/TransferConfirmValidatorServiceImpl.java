/*
 * Builds DataDiv predicates used when a transfer bill is confirmed, and reads development
 * parameters for the hdm app. Most predicates wrap a test in Validator.CUSTOMIZE.testOnCustomized
 * along with a field key and a message, and two of them always pass. The quit check asks
 * EmployeeRepository whether the bill's employee is still hired. When the employee is not, it
 * hands a discard of that bill to the shared static thread pool and then fails. getDevConfigFields
 * does not depend on the predicates and turns config rows into a flag map keyed by "ajobgrade".
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.application.transfer.service.validator.Validator;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.infrastructure.client.hpfs.DevParamConfigExternalService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;

/**
 * 确认操作相关校验服务实现类
 */
public class TransferConfirmValidatorServiceImpl implements ITransferConfirmValidatorService {

    private static final Log LOGGER = LogFactory.getLog(TransferConfirmValidatorServiceImpl.class);

    /**
     * Pool sizing follows the host: with 8 available processors the core size is 8 and the maximum
     * is 40. The pool is static, so every instance and every validation call shares it.
     */
    private static final int CORE_THREAD = Runtime.getRuntime().availableProcessors();
    private static final int MAX_THREAD = CORE_THREAD * 5;
    private static final String APPID_HR = "hr";
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("TransferQuitExecutor-Thread", CORE_THREAD, MAX_THREAD, APPID_HR);

    /**
     *  已废弃，始终校验通过
     * @return DataDiv校验器断言
     */
    @Deprecated
    @Override
    public Predicate<DataDiv> confirmValidate(String errorMsg) {
        // The test always returns true, so errorMsg is never reported.
        return Validator.CUSTOMIZE.testOnCustomized("transferstatus", errorMsg, temp -> true);
    }

    /**
     *  已废弃，始终校验通过
     *
     * @return DataDiv校验器断言
     */
    @Deprecated
    @Override
    public Predicate<DataDiv> synchronizeStatusValidate() {
        return Validator.CUSTOMIZE.testOnCustomized("transfereffectstatus", ResManager.loadKDString("人事事务变动同步中，请勿重复操作。", "TransferConfirmValidatorServiceImpl_0", "hr-hdm-business", new Object[0]), temp -> true);
    }

    /**
     *  检查员工是否已经离职
     * @return Predicate
     */
    @Override
    public Predicate<DataDiv> quitValidate() {
        // Delegates to getQuitPredicate on each test, so a failing check also triggers the
        // asynchronous discard.
        return Validator.CUSTOMIZE.testOnCustomized("bb_em_tid", ResManager.loadKDString("确认到岗失败，员工已离职。", "TransferConfirmValidatorServiceImpl_1", "hr-hdm-business", new Object[0]),
            (dataDiv) -> getQuitPredicate().test(dataDiv));

    }

    /**
     *   检查员工是否已经离职，已离职时异步废弃该调动单
     * @return Predicate
     */
    @Override
    public Predicate<DataDiv> getQuitPredicate() {
        return (dataDiv) -> {
            DynamicObject transferBill = dataDiv.getDynamicObject();

            //员工是否仍在职
            boolean empIsHired = EmployeeRepository.empIsHired(transferBill.getLong("bb_em_tid.id"));
            if (!empIsHired) {
                // The discard is not awaited: the predicate returns false right away while the
                // discard of this bill id runs separately on the pool.
                THREAD_POOL.execute(() -> ITransferBillApplicationService.getInstance().discardTransferBills(Collections.singletonList(transferBill.getLong("id"))));
            }
            return empIsHired;
        };
    }

    /**
     * 获取开发配置表字段
     * @param menuFlag 页面入口标识
     * @return 字段集合
     */
    @Override
    public Map<String, Boolean> getDevConfigFields(String menuFlag) {
        LOGGER.info("###TransferConfirmValidatorServiceImpl.getDevConfigFields,menuFlag is:{}", menuFlag);
        String selectFields = "businesskey,app,businessvalue,description";
        DynamicObject[] devConfigList = DevParamConfigExternalService.getInstance().listDevParamConfigByAppNumber(selectFields, "hdm");
        // Only the hdm_transfer_in_and_out_require_ajobgrade row contributes, and always under the
        // key "ajobgrade". For menuFlag "in" or "out", other rows are skipped by continue, and for
        // "apply" or "batch" the same key is matched explicitly. Any other menuFlag, including
        // null, yields an empty map. If the key appears in several rows, the last row wins.
        Map<String, Boolean> configMap = new HashMap<>(8);
        for(DynamicObject dynamicObject : devConfigList) {
            String businessKey = dynamicObject.getString("businesskey");
            // Boolean.parseBoolean is true only for "true" in any letter case: "TRUE" gives true,
            // while "yes", "1" or a null value give false.
            Boolean value = Boolean.parseBoolean(dynamicObject.getString("businessvalue"));
            if ("in".equals(menuFlag) || "out".equals(menuFlag)) {
                if (!"hdm_transfer_in_and_out_require_ajobgrade".equals(businessKey)) {
                    continue;
                }
                configMap.put("ajobgrade", value);
            }
            //发起入口
            if ("apply".equals(menuFlag) && "hdm_transfer_in_and_out_require_ajobgrade".equals(businessKey)) {
                    configMap.put("ajobgrade", value);
            }
            //批量入口
            if ("batch".equals(menuFlag) && "hdm_transfer_in_and_out_require_ajobgrade".equals(businessKey)) {
                    configMap.put("ajobgrade", value);
            }
        }
        return configMap;
    }
}
