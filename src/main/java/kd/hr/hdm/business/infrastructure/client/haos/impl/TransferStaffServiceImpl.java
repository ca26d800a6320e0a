/*
 * Links transfer bills to the staffing service named "haos": it queries staff usage details and
 * pre-occupies, confirms or releases staff slots for bills. Each method builds StaffQueryInParam
 * or StaffUseInParam objects through TransferStaffHelper. It then calls the remote service by name
 * through HRMServiceHelper.invokeHRMPService. IStaffTransferExtPlugin hooks decide, per bill id,
 * whether slots are occupied, and they can rewrite the built parameters before they are sent. The
 * dimension configuration from queryStaffDimensions is fetched again on every call and drives both
 * parameter building and the field list used to reload stored bills. Remote failures surface as
 * KDBizException with a localized message.
 */
package kd.hr.hdm.business.infrastructure.client.haos.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.dto.TransferStaffVO;
import kd.hr.hdm.business.application.transfer.helper.TransferStaffHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.sdk.hr.hdm.business.args.transfer.StaffTransferAfterBuildStaffUseParamEventArgs;
import kd.sdk.hr.hdm.business.args.transfer.StaffTransferOnJudgeOccupyStaffOrNotEventArgs;
import kd.sdk.hr.hdm.business.extpoint.transfer.IStaffTransferExtPlugin;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * <p>标准编制对接</p>
 */
public class TransferStaffServiceImpl implements TransferStaffService {

    private static final Log LOGGER = LogFactory.getLog(TransferStaffServiceImpl.class);

    /**
     * Key written into a query parameter's other map, set to false for bills the extension
     * excluded from occupying staff.
     */
    private static final String ISOCCUPYSTAFF = "isOccupyStaff";

    /**
     * Queries every bill, including ones the extension excluded; excluded bills are only flagged.
     * Example: plugin result {1: true, 2: false} with bills 1, 2 and 3 gives three query params,
     * and only bill 2 carries isOccupyStaff=false.
     */
    @Override
    public StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(String condition, List<DynamicObject> transferbills) {
        //扩展点判断是否发起占编，查询编制库存明细
        StaffTransferOnJudgeOccupyStaffOrNotEventArgs staffTransferOnJudgeOccupyStaffOrNotEventArgs = new StaffTransferOnJudgeOccupyStaffOrNotEventArgs(transferbills);
        // A new plugin proxy is created on each call; the extension interface is passed both as a
        // class and by its full name.
        HRPluginProxy<IStaffTransferExtPlugin> hrPluginProxy = HRPlugInProxyFactory
            .create(null, IStaffTransferExtPlugin.class, "kd.sdk.hr.hdm.business.extpoint.transfer.IStaffTransferExtPlugin", null);
        // The lambda returns nothing useful; the plugin reports its decision by filling the event
        // args, which are read right after.
        hrPluginProxy.callReplace(hrPlugin -> {
            hrPlugin.onJudgeOccupyStaffOrNot(staffTransferOnJudgeOccupyStaffOrNotEventArgs);
            return null;
        });
        Map<Long, Boolean> map = staffTransferOnJudgeOccupyStaffOrNotEventArgs.getResult();
        LOGGER.info("TransferStaffServiceImpl.map={}", map);
        // Starts as an empty map so the containsKey check in the loop below still works when the
        // plugin set no result.
        Map<Long, DynamicObject> otherMap = new HashMap<>(0);
        if(map!=null){
            // Keeps only bills whose id the plugin explicitly mapped to false. Collectors.toMap
            // throws IllegalStateException if two bills share an id.
            otherMap = transferbills.stream().filter(dy -> map.containsKey(dy
                .getLong("id")) && !map.get(dy.getLong("id"))).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        }

        // Fetched once for the whole batch; throws KDBizException if the dimension lookup fails,
        // before any query is sent.
        List<Map<String, String>> dimensions = queryStaffDimensions();
        // 获取编制查询入参
        List<StaffQueryInParam> staffQueryInParams = new ArrayList<>(transferbills.size());
        for (DynamicObject transferBill : transferbills) {
            StaffQueryInParam staffQueryInParam = TransferStaffHelper.buildStaffQueryInParam(dimensions, transferBill, condition);
            if(otherMap.containsKey(transferBill.getLong("id"))){
                // The flag is added to the map held by the parameter, so it travels with that
                // parameter to the remote query.
                Map<String, Object> other = staffQueryInParam.getOther();
                other.put(ISOCCUPYSTAFF, false);
            }
            staffQueryInParams.add(staffQueryInParam);
        }
        LOGGER.info("getStaffUseInfoDetail staffQueryInParams|{}", staffQueryInParams);
        // 查询编制
        StaffResponse<StaffQueryOutParamMap> staffQueryOutParam = (StaffResponse<StaffQueryOutParamMap>) HRMServiceHelper.invokeHRMPService(
            "haos", "IHAOSStaffService", "getStaffUseInfoDetail", new Object[]{staffQueryInParams});
        LOGGER.info("getStaffUseInfoDetail staffQueryOutParam|{}", staffQueryOutParam);
        // The response is returned as received, success or not; callers must check it themselves.
        return staffQueryOutParam;
    }

    /**
     * isReleaseStaff selects which parameters each bill gets. When it is null (new or temporarily
     * saved bill), both a transfer-in and a transfer-out pre-occupy parameter are built. When it
     * is true, only the transfer-out one is built, which reduces occupation. When it is false,
     * only the transfer-in one is built, which adds occupation.
     */
    @Override
    public void staffPreOccupy(List<DynamicObject> transferBills, Boolean isReleaseStaff) {
        // A null or empty list returns without calling the plugin or the remote service.
        if (CollectionUtils.isEmpty(transferBills)) {
            LOGGER.warn("transferBills is empty");
            return;
        }
        try {
            //扩展点判断是否发起占编，占编
            StaffTransferOnJudgeOccupyStaffOrNotEventArgs staffTransferOnJudgeOccupyStaffOrNotEventArgs = new StaffTransferOnJudgeOccupyStaffOrNotEventArgs(transferBills);
            HRPluginProxy<IStaffTransferExtPlugin> hrPluginProxy = HRPlugInProxyFactory
                .create(null, IStaffTransferExtPlugin.class, "kd.sdk.hr.hdm.business.extpoint.transfer.IStaffTransferExtPlugin", null);
            hrPluginProxy.callReplace(hrPlugin -> {
                hrPlugin.onJudgeOccupyStaffOrNot(staffTransferOnJudgeOccupyStaffOrNotEventArgs);
                return null;
            });
            Map<Long, Boolean> map = staffTransferOnJudgeOccupyStaffOrNotEventArgs.getResult();
            List<DynamicObject> occupyTransferBills;
            if(map!=null){
                LOGGER.info("TransferStaffServiceImpl.map={}", map);
                // The opposite default to the query method: a bill is kept unless the plugin
                // explicitly mapped its id to false, so ids missing from the result still occupy
                // staff.
                occupyTransferBills = transferBills.stream().filter(dy -> !map.containsKey(dy.getLong("id")) ||
                    map.get(dy.getLong("id"))).collect(Collectors.toList());
            } else {
                occupyTransferBills = transferBills;
            }


            StaffUseParam staffUseParam = new StaffUseParam();
            List<StaffUseInParam> staffUseInParams = new ArrayList<>(occupyTransferBills.size());
            // The list is attached before it is filled; the loop below adds into this same list,
            // so the parameter sees every entry.
            staffUseParam.setStaffUseInParamList(staffUseInParams);
            List<Long> transferBillIds = occupyTransferBills.stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());
            // Reloads the stored versions of the kept bills with the dimension fields, the
            // configured admin-org field and all single fields. They are passed only to the
            // after-build extension so it can compare them with the incoming bills.
            DynamicObject[] oldTransferBills = ITransferBillService.getInstance().query(getSelectProperties(), new QFilter("id", "in",
                transferBillIds).toArray());
            Map<Long, DynamicObject> oldTransferBillMap = new HashMap<>();
            if (oldTransferBills != null && oldTransferBills.length > 0) {
                Arrays.stream(oldTransferBills).forEach(oldBill -> {
                    oldTransferBillMap.put(oldBill.getLong("id"), oldBill);
                });
            }
            List<Map<String, String>> dimensions = queryStaffDimensions();
            // 构建编制占用参数
            occupyTransferBills.forEach(transferBill -> {
                //新建暂存
                if (isReleaseStaff == null) {
                    // Per bill, the transfer-in entry always precedes the transfer-out entry in
                    // the list sent to the service.
                    staffUseInParams.add(TransferStaffHelper.buildTransferInPreStaffUseInParam(dimensions, transferBill));
                    staffUseInParams.add(TransferStaffHelper.buildTransferOutPreStaffUseInParam(transferBill));
                }
                //编辑
                else {
                    if (isReleaseStaff) {//减占编
                        staffUseInParams.add(TransferStaffHelper.buildTransferOutPreStaffUseInParam(transferBill));
                    } else {//加占编
                        staffUseInParams.add(TransferStaffHelper.buildTransferInPreStaffUseInParam(dimensions, transferBill));
                    }
                }
            });

            //占编参数构建之后的扩展点事件
            StaffTransferAfterBuildStaffUseParamEventArgs staffTransferAfterBuildStaffUseParamEventArgs =
                new StaffTransferAfterBuildStaffUseParamEventArgs(staffUseParam, occupyTransferBills, oldTransferBillMap);
            // The after-build hook receives the live staffUseParam, so any change the plugin makes
            // is what gets sent.
            HRPluginProxy<IStaffTransferExtPlugin> paramPluginProxy = HRPlugInProxyFactory
                .create(null, IStaffTransferExtPlugin.class, "kd.sdk.hr.hdm.business.extpoint.transfer.IStaffTransferExtPlugin", null);
            paramPluginProxy.callReplace(hrPlugin -> {
                hrPlugin.afterBuildStaffUseParam(staffTransferAfterBuildStaffUseParamEventArgs);
                return null;
            });

            LOGGER.info("IHAOSStaffUseService start invoke staffPreOccupy param :{}", staffUseParam.toString());
            HrApiResponse<Void> response = (HrApiResponse<Void>) HRMServiceHelper.invokeHRMPService(
                "haos", "IHAOSStaffUseService", "staffPreOccupy", new Object[]{staffUseParam});
            // A failed response throws with the service's own message when it gives one, otherwise
            // with the localized default.
            if (!response.isSuccess()) {
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    throw new KDBizException(errorMessage);
                }
                throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                    "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
            }
            LOGGER.info("IHAOSStaffUseService end invoke staffPreOccupy");
        } catch (Exception exception) {
            LOGGER.error("IHAOSStaffUseService invoke staffPreOccup error", exception);
            if (exception instanceof KDBizException) {
                throw (KDBizException) exception;
            }
            throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
        }
    }

    /**
     * Confirms occupation for every bill with no extension check. Each bill contributes a
     * transfer-in effect parameter followed by a transfer-out effect parameter, so n bills send 2n
     * entries.
     */
    @Override
    public void staffEffectOccupy(List<DynamicObject> transferBills) {
        // A null or empty list returns without loading dimensions or calling the service.
        if (CollectionUtils.isEmpty(transferBills)) {
            return;
        }
        try {

            List<Map<String, String>> dimensions = queryStaffDimensions();

            StaffUseParam staffUseParam = new StaffUseParam();
            List<StaffUseInParam> staffUseInParams = new ArrayList<>(transferBills.size());
            // 构建编制占用参数
            transferBills.forEach(transferBill -> {
                StaffUseInParam transferInStaffUseInParam = TransferStaffHelper
                    .buildTransferInEffectStaffUseInParam(dimensions, transferBill);
                staffUseInParams.add(transferInStaffUseInParam);
                StaffUseInParam transferOutEffectStaffUseInParam = TransferStaffHelper
                    .buildTransferOutEffectStaffUseInParam(transferBill);
                staffUseInParams.add(transferOutEffectStaffUseInParam);
            });
            // Unlike the pre-occupy method, the list is attached only after all entries are added.
            staffUseParam.setStaffUseInParamList(staffUseInParams);

            LOGGER.info("IHAOSStaffUseService start invoke staffEffectOccupy param :{}", staffUseParam.toString());
            HrApiResponse<Void> response = (HrApiResponse<Void>) HRMServiceHelper.invokeHRMPService(
                "haos", "IHAOSStaffUseService", "staffEffectOccupy", new Object[]{staffUseParam});
            // The response is logged here before the success check.
            LOGGER.info("IHAOSStaffUseService.staffEffectOccupy.response :{}", response);
            if (!response.isSuccess()) {
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    throw new KDBizException(errorMessage);
                }
                throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                    "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
            }
            LOGGER.info("IHAOSStaffUseService end invoke staffEffectOccupy");
        } catch (Exception exception) {
            LOGGER.error("IHAOSStaffUseService invoke staffEffectOccupy error", exception);
            if (exception instanceof KDBizException) {
                throw (KDBizException) exception;
            }
            throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
        }
    }

    /**
     * Releases occupation with one base parameter per bill, built from a TransferStaffVO wrapping
     * the bill. No dimensions or extension hooks are involved.
     */
    @Override
    public void staffAbortOccupy(List<DynamicObject> transferBills) {
        if (CollectionUtils.isEmpty(transferBills)) {
            return;
        }
        try {
            StaffUseParam staffUseParam = new StaffUseParam();
            // 构建释放编制参数
            List<StaffUseInParam> staffUseInParams = transferBills.stream()
                .map(transferBill -> TransferStaffHelper.buildBaseStaffUseInParam(new TransferStaffVO(transferBill)))
                .collect(Collectors.toList());
            staffUseParam.setStaffUseInParamList(staffUseInParams);

            LOGGER.info("IHAOSStaffUseService start invoke staffAbortOccupy param :{}", staffUseParam.toString());
            HrApiResponse<Void> response = (HrApiResponse<Void>) HRMServiceHelper.invokeHRMPService(
                "haos", "IHAOSStaffUseService", "staffAbortOccupy", new Object[]{staffUseParam});
            if (!response.isSuccess()) {
                String errorMessage = response.getErrorMessage();
                if (!HRStringUtils.isEmpty(errorMessage)) {
                    throw new KDBizException(errorMessage);
                }
                throw new KDBizException(ResManager.loadKDString("释放编制异常，请联系编制管理员。",
                    "TransferStaffServiceImpl_1", "hr-hdm-business", new Object[0]));
            }
            LOGGER.info("IHAOSStaffUseService end invoke staffAbortOccupy");
        } catch (Exception exception) {
            LOGGER.error("IHAOSStaffUseService invoke staffAbortOccupy error", exception);
            if (exception instanceof KDBizException) {
                throw (KDBizException) exception;
            }
            throw new KDBizException(ResManager.loadKDString("释放编制异常，请联系编制管理员。",
                "TransferStaffServiceImpl_1", "hr-hdm-business", new Object[0]));
        }
    }

    /**
     * 调用编制中心的查询维度接口，获取编制对接维度的配置信息
     *
     * @throws KDBizException
     */
    @Override
    public List<Map<String, String>> queryStaffDimensions() throws KDBizException {
        // The default message is prepared first so the failure branch and the catch block share
        // one variable.
        String errorMsg = ResManager.loadKDString("查询维度异常，请联系编制管理员处理。",
            "TransferStaffServiceImpl_3", "hr-hdm-business", new Object[0]);
        try {
            // 1、获取维度信息
            StaffResponse<List<Map<String, String>>> result = (StaffResponse<List<Map<String, String>>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSStaffService", "queryStaffDynamicdimension", new Object[]{"hdm_transferbasebill"});
            LOGGER.info("queryStaffDynamicdimension end,result|{}", result);
            // On failure the first entry of the service's error list replaces the default message;
            // an empty or null list keeps the default.
            if (!result.isSuccess()) {
                List<String> errorList = result.getErrorMsg();
                if (errorList != null && !errorList.isEmpty()) {
                    errorMsg = errorList.get(0);
                }
                throw new KDBizException(errorMsg);
            }
            // The data is returned without a null check; getMapFieldSet guards against null and
            // empty, while other callers pass it straight to TransferStaffHelper.
            return result.getData();
        } catch (Exception e) {
            // 接口报错时打断流程
            LOGGER.error("queryStaffDynamicdimension error", e);
            // Rethrows errorMsg, which may already hold the service's first error because it was
            // assigned before the throw. Unlike the other methods, the remote message survives the
            // catch. Example: errors ["X", "Y"] end in KDBizException("X").
            throw new KDBizException(errorMsg);
        }
    }

    /**
     * 根据维度字段获取调动单中相应字段的值
     */
    @Override
    public Object getDimensionValue(String mapField, DynamicObject bill) {
        // Returns a basedata id, a list of ids, the raw value, or null.
        LOGGER.info("TransferStaffServiceImpl.getDimensionValue start mapField:{}", mapField);
        // Only the first segment of a dotted path is checked against the bill. Example:
        // "position.id" checks that the bill has "position", so an unknown top-level field returns
        // null instead of failing.
        if (HRStringUtils.isEmpty(mapField) || !bill.containsProperty(mapField.split("\\.")[0])) {
            LOGGER.info("TransferStaffServiceImpl.getDimensionValue invalid mapField:{}", mapField);
            return null;
        }

        Object value = null;
        try {
            // A bad nested path still reaches bill.get and raises ORMDesignException, which
            // becomes a system-error KDException rather than a null result.
            value = bill.get(mapField);
        } catch (ORMDesignException exception) {
            LOGGER.error("TransferStaffServiceImpl.getDimensionValue invalid mapField", exception);
            throw new KDException(exception, BosErrorCode.systemError, new Object[0]);
        }
        LOGGER.info("TransferStaffServiceImpl.getDimensionValue mapField:{},value:{}", mapField, value);
        if (value == null) {
            return null;
        }
        // 多选基础资料时返回多个id
        if (value instanceof DynamicObject) {
            // A single basedata reference yields its id, not the object.
            return ((DynamicObject) value).get("id");
        } else if (value instanceof MulBasedataDynamicObjectCollection) {
            // A multi-select basedata yields a list of the referenced ids read from
            // fbasedataid.id. Any other value, such as text or a number, is returned unchanged.
            return ((MulBasedataDynamicObjectCollection) value).stream()
                .map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
        }
        return value;
    }

    /**
     * 获取实际组织
     */
    @Override
    public long getRealOrgTeamId(String key, DynamicObject transferBill) {
        // The configured businessvalue of "staff_adminorg", when present, names a bill field whose
        // boid overrides the org read from key.
        DynamicObject adminKeyDy = DevParamConfigRepository.queryConfigByBusinessKey("staff_adminorg");
        // The default result is the org read from key. It is returned unchanged when nothing is
        // configured or the configured field is empty both on the bill and in storage.
        Long realAdminOrg = transferBill.getLong(key);
        LOGGER.info("TransferStaffServiceImpl.getRealOrgTeamId start,base adminorg={}", realAdminOrg);
        if (adminKeyDy != null && !HRStringUtils.isEmpty(adminKeyDy.getString("businessvalue"))) {
            String adminkey = adminKeyDy.getString("businessvalue");
            // The in-memory bill is used first, when it has the configured field loaded and
            // filled.
            if (transferBill.containsProperty(adminkey) && !ObjectUtils.isEmpty(transferBill.get(adminkey))) {
                realAdminOrg = transferBill.getLong(adminkey + ".boid");
            } else {
                //查实际并且存在值的时候再取boid
                DynamicObject dy = TransferBillRepository.getInstance().queryOne(adminkey, transferBill.getLong("id"));
                if (dy != null && dy.containsProperty(adminkey) && !ObjectUtils.isEmpty(dy.get(adminkey))) {
                    // Example: configured field "f" with f.boid 42 in storage replaces the default
                    // org with 42; an empty stored value keeps the default.
                    realAdminOrg = dy.getLong(adminkey + ".boid");
                }
            }
            LOGGER.info("TransferStaffServiceImpl.getRealOrgTeamId end,realAdminOrg={}", realAdminOrg);
            return realAdminOrg;
        }
        // 未配置
        LOGGER.info("TransferStaffServiceImpl.getRealOrgTeamId end,not set staff_adminorg,realAdminOrg={}", realAdminOrg);
        return realAdminOrg;
    }

    @Override
    public Set<String> getMapFieldSet() {

        // Calls the remote dimension lookup, so every call costs a remote round trip and throws
        // KDBizException on failure.
        List<Map<String, String>> dimension = queryStaffDimensions();
        Set<String> mapFieldSet = new HashSet<>(16);
        if (dimension != null && !dimension.isEmpty()) {
            // Collects each dimension's mapfield; the set collapses duplicates, so two dimensions
            // mapped to one field add it once.
            dimension.forEach(item -> mapFieldSet.add(item.get("mapfield")));
        }

        // 融合配置
        DynamicObject adminKeyDy = DevParamConfigRepository.queryConfigByBusinessKey("staff_adminorg");
        if (adminKeyDy != null && HRStringUtils.isNotEmpty(adminKeyDy.getString("businessvalue"))) {
            // Adds the configured admin-org field so reloaded bills carry what getRealOrgTeamId
            // reads.
            mapFieldSet.add(adminKeyDy.getString("businessvalue"));
        }
        return mapFieldSet;
    }

    @Override
    public String getSelectProperties() {
        // Inherits the remote lookup and configuration read from getMapFieldSet.
        Set<String> selectProperties = getMapFieldSet();
        if (selectProperties.isEmpty()) {
            return TransferPageHelperUtil.getInstance().getSingleAllFieldsStr();
        }
        // Mapped fields come first in HashSet order, which is not stable, followed by all single
        // fields. Example: {"a", "b"} gives "a,b," followed by the single-field string.
        return String.join(",", selectProperties) + "," + TransferPageHelperUtil.getInstance().getSingleAllFieldsStr();
    }

}
