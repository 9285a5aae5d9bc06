/*
 * Stand-in for the platform's ZooKeeper settings: the address comes from the zk.address system
 * property, and is this machine's ZooKeeper when unset.
 */
package kd.bos.mutex.lock;

public class ZkStore {

    public static final String ZK_ADDRESS = System.getProperty("zk.address", "localhost:2181");
}
