/*
 * The IDs of the user's departments and of every department below them.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.OrgServiceHelper;
import kd.bos.servicehelper.UserServiceHelper;

public class DeptAndSubSystemValue extends SystemVarValue {

    public DeptAndSubSystemValue(String userId) {
        super(OrgServiceHelper.getOrgsAndSubordinates(UserServiceHelper.getDepartments(Long.parseLong(userId))));
    }
}
