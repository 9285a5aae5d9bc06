/*
 * Stand-in for the platform's request context: who asks, for which account and in which language;
 * one is bound to each thread that serves a request.
 */
package kd.bos.context;

import java.io.Serializable;

import kd.bos.lang.Lang;

public class RequestContext implements Serializable {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private long orgId;
    private String accountId;
    private String tenantId;
    private String userAgent;
    private String globalSessionId;
    private Lang lang;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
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

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
