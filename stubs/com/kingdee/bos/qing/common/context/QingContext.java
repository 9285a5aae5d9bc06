/*
 * Stand-in for the analysis framework's context of one request: its own values, the request's
 * account, tenant, user agent, session and language, and its system variables. restor makes a
 * context the current one of the thread that calls it.
 */
package com.kingdee.bos.qing.common.context;

import com.kingdee.bos.qing.common.i18n.DefaultI18nContext;
import com.kingdee.bos.qing.common.systemvar.SystemVarType;
import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class QingContext implements Serializable {
    private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<>();

    private final Map<String, Object> values = new HashMap<>();
    private final Map<SystemVarType, SystemVarValue> systemVars = new EnumMap<>(SystemVarType.class);
    private String accountId;
    private String tenantId;
    private String userAgent;
    private String sessionID;
    private DefaultI18nContext i18nContext;

    public static QingContext getCurrent() {
        return CURRENT.get();
    }

    public void restor() {
        CURRENT.set(this);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void addSystemVar(SystemVarType type, SystemVarValue value) {
        systemVars.put(type, value);
    }

    public Object getSystemVar(SystemVarType type) {
        SystemVarValue var = systemVars.get(type);
        return var == null ? null : var.getValue();
    }

    public String getUserId() {
        Object userId = getSystemVar(SystemVarType.USER_ID);
        return userId == null ? null : userId.toString();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public DefaultI18nContext getIi18nContext() {
        return i18nContext;
    }

    public void setIi18nContext(DefaultI18nContext i18nContext) {
        this.i18nContext = i18nContext;
    }
}
