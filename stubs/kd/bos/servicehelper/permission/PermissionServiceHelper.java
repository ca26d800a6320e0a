// Stand-in for the host platform's permission service: the signed-in user has every permission.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }
}
