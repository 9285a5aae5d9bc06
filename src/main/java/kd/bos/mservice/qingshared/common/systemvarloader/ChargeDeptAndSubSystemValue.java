/*
 * The IDs of the departments the user is in charge of and of every department below them.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.OrgServiceHelper;
import kd.bos.servicehelper.UserServiceHelper;

public class ChargeDeptAndSubSystemValue extends SystemVarValue {

    public ChargeDeptAndSubSystemValue(String userId) {
        super(OrgServiceHelper.getOrgsAndSubordinates(UserServiceHelper.getChargeDepartments(Long.parseLong(userId))));
    }
}
