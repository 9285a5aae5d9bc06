/*
 * The current user's name.
 */
package kd.bos.mservice.qingshared.common.systemvarloader;

import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import kd.bos.servicehelper.UserServiceHelper;

public class CurrentUserNameValue extends SystemVarValue {

    public CurrentUserNameValue(long userId) {
        // The name is read from the user service at construction and stored as this variable's
        // fixed value.
        super(UserServiceHelper.getUserName(userId));
    }
}
