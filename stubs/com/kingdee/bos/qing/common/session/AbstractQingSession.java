/*
 * Stand-in for the analysis framework's base of a per-session cache: one cache key per session id;
 * login keeps the platform's global session id in the session.
 */
package com.kingdee.bos.qing.common.session;

public abstract class AbstractQingSession implements IQingSession {
    private final String sessionId;

    protected AbstractQingSession(String sessionId) {
        this.sessionId = sessionId;
    }

    protected String getKey() {
        return "Qing.Session." + sessionId;
    }

    @Override
    public void login(String globalSessionId) {
        set("GlobalSessionId", globalSessionId);
    }

    public abstract String get(String key);

    public abstract void set(String key, String value);

    public abstract void remove(String key);
}
