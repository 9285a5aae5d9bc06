/*
 * Stand-in for the analysis framework's decoder of stored ZooKeeper passwords.
 */
package com.kingdee.bos.qing.common.distribute.zk;

public interface ZKPwdDecoder {

    String decodePwd(String encodedPwd);
}
