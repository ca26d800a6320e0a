/*
 * Asks the soecs SystemConfigMService for the enableSihc system parameter and returns its Boolean
 * reply.
 */
package kd.hr.hdm.business.domain.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SihcConfigUtil {

    private static final Log LOG = LogFactory.getLog(SihcConfigUtil.class);
    public static Boolean enableSihc(){
        try {
            //检查系统参数信息
            return (Boolean) HRMServiceHelper.invokeHRMPService("soecs", "SystemConfigMService", "enableSihc", new Object[]{});
        } catch (Exception e) {
            // Any failure in the remote call is logged and treated as disabled.
            LOG.error("enableSihc exception :", e);
            return Boolean.FALSE;
        }
    }
}
