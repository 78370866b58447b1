// Stand-in for the platform's PermissionServiceHelper: the stand-in keeps no permission cache, so there is nothing to clear.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    public static void clearAllCache() {
    }
}
