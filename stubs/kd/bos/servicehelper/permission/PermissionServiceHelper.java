// Stand-in for the host platform's permission service: the signed-in user has every permission.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /**
     * The platform looks up the user's granted roles here; this stub ignores every argument and
     * grants.
     */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber, String permItemId) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
