/*
 * Stand-in for the analysis framework's object that a cache keeps as JSON.
 */
package com.kingdee.bos.qing.common.cache;

public interface ISessionCacheable {

    String getCacheKey();

    String toJson();

    ISessionCacheable fromJson(String json);

    int getTimeoutSeconds();
}
