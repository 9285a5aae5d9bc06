/*
 * Stand-in for the analysis framework's client registry: a client lives while the shared cache
 * holds its record, the hash Qing.Client.<clientId>, which the host writes.
 */
package com.kingdee.bos.qing.common.framework.manage;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.session.QingSessionUtil;

public class ClientManager {

    public static boolean isClientClosed(String clientId, boolean checkGlobal, QingContext qingContext) {
        return QingSessionUtil.getGlobalQingSessionImpl().hKeys("Qing.Client." + clientId).isEmpty();
    }
}
