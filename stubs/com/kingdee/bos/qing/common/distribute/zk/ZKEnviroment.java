/*
 * Stand-in for the analysis framework's ZooKeeper lock path layout.
 */
package com.kingdee.bos.qing.common.distribute.zk;

public interface ZKEnviroment {

    String getMutexLockPath();

    String getLockSeperatorNode();
}
