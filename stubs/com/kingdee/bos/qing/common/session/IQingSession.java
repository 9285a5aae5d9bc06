/*
 * Stand-in for the analysis framework's per-session cache.
 */
package com.kingdee.bos.qing.common.session;

public interface IQingSession {

    void login(String globalSessionId);
}
