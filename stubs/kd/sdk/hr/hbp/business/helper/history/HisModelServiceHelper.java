// Stand-in for the host platform's HisModelServiceHelper: an entity counts as a history-model one when its rows carry a boid.
package kd.sdk.hr.hbp.business.helper.history;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HisModelServiceHelper {

    public static boolean isInheritHisModelTemplate(String entityNumber) {
        return HRBaseServiceHelper.typeOf(entityNumber).containsProperty("boid");
    }
}
