/*
 * The IDs of the business units the user may use.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.UserServiceHelper;

public class BizOrgUnitIDValue extends SystemVarValue {

    public BizOrgUnitIDValue(long userId) {
        super(UserServiceHelper.getBizUnits(userId));
    }
}
