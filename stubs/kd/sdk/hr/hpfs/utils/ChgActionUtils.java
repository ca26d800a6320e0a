// Stand-in for the host platform's change-action helper, another application: answers come from the HRMServiceHelper registry ("hpfs/ChgActionUtils/<method>").
package kd.sdk.hr.hpfs.utils;

import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ChgActionUtils {

    public static List<Long> getActionEnableByEntityId(String entityId) {
        return HRMServiceHelper.call("hpfs/ChgActionUtils/getActionEnableByEntityId", entityId);
    }
}
