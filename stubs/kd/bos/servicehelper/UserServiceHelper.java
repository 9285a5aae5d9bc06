/*
 * Stand-in for the platform's user look-ups, answered from the stand-in directory (see
 * OrgServiceHelper): user.<id>.name, and the org id lists user.<id>.depts (the user's departments),
 * user.<id>.charge (the departments the user is in charge of) and user.<id>.bizunits (the business
 * units the user may use).
 */
package kd.bos.servicehelper;

import java.util.List;

public class UserServiceHelper {

    public static String getUserName(long userId) {
        return OrgServiceHelper.DIRECTORY.getProperty("user." + userId + ".name");
    }

    public static List<Long> getDepartments(long userId) {
        return OrgServiceHelper.ids("user." + userId + ".depts");
    }

    public static List<Long> getChargeDepartments(long userId) {
        return OrgServiceHelper.ids("user." + userId + ".charge");
    }

    public static List<Long> getBizUnits(long userId) {
        return OrgServiceHelper.ids("user." + userId + ".bizunits");
    }
}
