/*
 * The IDs of the departments the user is in charge of.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.UserServiceHelper;

public class ChargeDeptSystemValue extends SystemVarValue {

    public ChargeDeptSystemValue(String userId) {
        super(UserServiceHelper.getChargeDepartments(Long.parseLong(userId)));
    }
}
