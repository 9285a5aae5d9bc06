/*
 * Stand-in for the analysis framework's response strategy; found with ServiceLoader.
 */
package com.kingdee.bos.qing.response;

public interface IResponseStrategy {

    String getId();

    boolean isShowStackTrace();
}
