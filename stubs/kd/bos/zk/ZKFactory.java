/*
 * Stand-in for the platform's ZooKeeper paths: the root path of an address
 * [user:password@]hosts[/chroot] is its chroot with a trailing "/", or "/" when it has none.
 */
package kd.bos.zk;

public class ZKFactory {

    public static String getZkRootPath(String address) {
        String hosts = address.substring(address.lastIndexOf('@') + 1);
        int slash = hosts.indexOf('/');
        return slash < 0 ? "/" : hosts.substring(slash) + "/";
    }
}
