/*
 * The IDs of the user's departments.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.UserServiceHelper;

public class DepartmentSystemVarValue extends SystemVarValue {

    public DepartmentSystemVarValue(long userId) {
        // Department IDs come from the user service at construction; for user 1001 the context
        // test expects the list [110].
        super(UserServiceHelper.getDepartments(userId));
    }
}
