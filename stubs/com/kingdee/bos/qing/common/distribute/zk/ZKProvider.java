/*
 * Stand-in for the analysis framework's source of ZooKeeper clients and lock paths.
 */
package com.kingdee.bos.qing.common.distribute.zk;

import org.apache.curator.framework.CuratorFramework;

public interface ZKProvider {

    CuratorFramework getClient();

    ZKEnviroment getEnviroment();
}
