/*
 * Stand-in for the analysis framework's ZooKeeper clients: one started Curator client per address.
 * An address user:password@hosts[/chroot] connects with digest auth, its password decoded by the
 * installed decoder; the chroot becomes the client's namespace.
 */
package com.kingdee.bos.qing.common.distribute.zk;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

public class ZKClientHelper {
    private static final Map<String, CuratorFramework> CLIENTS = new ConcurrentHashMap<>();
    private static volatile ZKPwdDecoder pwdDecoder = encodedPwd -> encodedPwd;

    public static void setPwdDecoder(ZKPwdDecoder decoder) {
        pwdDecoder = decoder;
    }

    public static CuratorFramework getCuratorFramework(String address) {
        return CLIENTS.computeIfAbsent(address, a -> {
            int at = a.lastIndexOf('@');
            String hosts = a.substring(at + 1);
            int slash = hosts.indexOf('/');
            CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
                    .connectString(slash < 0 ? hosts : hosts.substring(0, slash))
                    .namespace(slash < 0 ? null : hosts.substring(slash + 1))
                    .retryPolicy(new ExponentialBackoffRetry(1000, 3));
            if (at >= 0) {
                String[] auth = a.substring(0, at).split(":", 2);
                String pwd = pwdDecoder.decodePwd(auth[1]);
                builder.authorization("digest", (auth[0] + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            }
            CuratorFramework client = builder.build();
            client.start();
            return client;
        });
    }
}
