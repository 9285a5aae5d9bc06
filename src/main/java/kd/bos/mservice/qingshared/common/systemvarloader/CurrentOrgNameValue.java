/*
 * The current org's name.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.OrgServiceHelper;

public class CurrentOrgNameValue extends SystemVarValue {

    public CurrentOrgNameValue(long orgId) {
        // Fetches the name from the org service when the value is constructed; later renames do
        // not change it.
        super(OrgServiceHelper.getOrgName(orgId));
    }
}
