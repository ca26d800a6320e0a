/*
 * Checks a permission item for the current user and resolves which app id permission checks run
 * under, either from the form's show parameter or from a Redis entry kept per tenant and trace id.
 * Both getters fall back to the same fixed app id when nothing is found.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.redis.RedisSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 权限校验及权限控制应用代码
 */
public class PermissionValidateUtil {

    private static final Log LOGGER = LogFactory.getLog(PermissionValidateUtil.class);

    /**
     * One cache instance is shared by all calls; entries are kept apart only by the key built in
     * getKey.
     */
    private static final RedisSessionlessCache sessionCache = new RedisSessionlessCache(null);

    /**
     * 权限校验
     *
     * @return 是否有权限
     */
    public static boolean checkPermission(String appId, String entityNum, String permItemId) {
        long currUserId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(currUserId, appId, entityNum, permItemId);
    }


    /**
     * 获取权限控制应用代码
     */
    public static String getPermissionAppId(IFormView view) {

        String appId = view == null ? null : view.getFormShowParameter().getAppId();
        // A null view or an empty app id on the show parameter falls back to the fixed id.
        appId = HRStringUtils.isEmpty(appId) ? "1WX49GDDDZ0V" : appId;
        LOGGER.info("PermissionValidateUtil.getPermissionAppId , appId:{}", appId);
        return appId;
    }


    /**
     * 存储应用代码到缓存
     */
    public static void setAppId(String appId) {
        appId = appId == null ? "hdm" : appId;
        // The value is stored for eight hours; a null argument is saved as "hdm", so later reads
        // return that instead of the fallback.
        sessionCache.put(getKey(), appId, 8, TimeUnit.HOURS);
    }

    /**
     * 获取应用代码
     */
    public static String getAppId() {
        String appId = sessionCache.get(getKey());
        return HRStringUtils.isEmpty(appId) ? "1WX49GDDDZ0V" : appId;
    }

    private static String getKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(RequestContext.get().getTenantId());
        sb.append("hr");
        sb.append("1WX49GDDDZ0V");
        // The trace id in the key ties the stored value to the current trace, so a read under a
        // different trace finds nothing and falls back.
        sb.append(RequestContext.get().getTraceId());
        return sb.toString();
    }
}
