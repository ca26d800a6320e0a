/*
 * Checks the current user's permissions. An operation check finds the permission item by number in
 * perm_permitem, then asks the platform permission service whether the user holds it for the given
 * app and page. A data-rule check is handed to an external HR service together with the current
 * user id. One static instance and one helper are shared by all callers.
 */
package kd.hr.hdm.business.domain.common;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.infrastructure.client.hcrs.HrcsExternalService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * @desc 权限仓储类
 */
public class PermissionRepository {

    private static final Log LOGGER = LogFactory.getLog(PermissionRepository.class);
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("perm_permitem");
    private static final PermissionRepository INSTANCE = new PermissionRepository();

    public static PermissionRepository getInstance() {
        return INSTANCE;
    }


    /**
     * 校验操作权限，应用默认为hdm
     * @param operateNumber 操作编码
     * @param pageId 页面id
     */
    @Deprecated
    public boolean checkOperatePermission(String pageId, String operateNumber){
        // Delegates with the app id fixed to "hdm".
        return checkOperatePermission(pageId,operateNumber,"hdm");
    }


    /**
     * 校验操作权限，未找到权限项时视为有权限
     *
     * @param operateNumber 操作编码
     * @param pageId        页面id
     */
    public boolean checkOperatePermission(String pageId, String operateNumber,String appId) {
        LOGGER.info("pageId:{},operateNumber：{}",pageId,operateNumber);
        final DynamicObject permItem = SERVICE_HELPER.queryOne(new QFilter[]{new QFilter("number", "=", operateNumber)});
        // An operation with no permission item is allowed. For example, an unknown operateNumber
        // returns true without calling the permission service.
        if (ObjectUtils.isEmpty(permItem)) {
            return true;
        }
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                appId, pageId, permItem.getString("id"));
    }



    /**
     * 校验数据规则权限方案
     * @param permItemId 权限项编码
     * @param entityNumber 实体编码
     */
    public Map<Object, Boolean> checkDataRule(String appId,String entityNumber,String permItemId,QFilter[] qFilters){
        // The map comes straight from the external service. The current user id is taken from the
        // request context, and the last argument is passed as null.
        return HrcsExternalService.getInstance().invokeMatchDataRule(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId, qFilters, null);
    }


}
