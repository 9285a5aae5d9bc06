/*
 * Runs an in-process ZooKeeper server and points the zk.address property at it, with a user, a
 * Base64 password and the /cosmic chroot. The tests check that CosmicLock excludes holders of the
 * same key and account while other accounts stay free, that a failing platform lock surfaces as
 * QingLockRequireException, that the provider's client authenticates as that user, and that lock
 * paths are laid out by cluster name and account. Locks are tried on other threads so the holder's
 * thread never competes with itself.
 */
package kd.bos.mservice.qingshared.common.lock;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.bos.qing.common.distribute.zk.ZKEnviroment;
import com.kingdee.bos.qing.common.lock.QingLockRequireException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LockTest {
    private static TestingServer zookeeper;

    @BeforeAll
    static void startZooKeeper() throws Exception {
        zookeeper = new TestingServer();
        // The address takes the form user:password@hosts/chroot, and the provider decodes the
        // Base64 password before authenticating.
        String pwd = Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8));
        System.setProperty("zk.address", "qing:" + pwd + "@" + zookeeper.getConnectString() + "/cosmic");
    }

    @AfterAll
    static void stopZooKeeper() throws Exception {
        zookeeper.close();
    }

    private static RequestContext account(String accountId) {
        RequestContext context = new RequestContext();
        context.setAccountId(accountId);
        return context;
    }

    /**
     * Unlocks only a lock it took, so the attempt leaves the lock as it found it; checked
     * exceptions are wrapped because a Supplier cannot throw them.
     */
    private static boolean tryOnOtherThread(CosmicLock lock) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                boolean taken = lock.tryLock();
                if (taken) {
                    lock.unlock();
                }
                return taken;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).join();
    }

    @Test
    void locksOfOneKeyAndAccountExcludeEachOther() throws Exception {
        CosmicLock held = new CosmicLock("report", account("100"));
        held.lock();
        assertFalse(tryOnOtherThread(new CosmicLock("report", account("100"))));
        assertTrue(tryOnOtherThread(new CosmicLock("report", account("200"))));
        // The platform lock for key "report" and account 100 is named "report-100-qing", and it is
        // held too while the CosmicLock is.
        assertFalse(CompletableFuture.supplyAsync(() -> DLock.create("report-100-qing").tryLock()).join());
        held.unlock();
        assertTrue(tryOnOtherThread(new CosmicLock("report", account("100"))));

        // A null context makes a global lock, whose platform name is "report-qingGlobalLock-qing".
        CosmicLock global = new CosmicLock("report", null);
        global.lock();
        assertFalse(CompletableFuture.supplyAsync(() -> DLock.create("report-qingGlobalLock-qing").tryLock()).join());
        global.unlock();
    }

    @Test
    void aFailureOfThePlatformLockComesBackAsQingLockRequireException() {
        // The thread's interrupt flag is set before tryLock, so the platform lock fails and the
        // failure must come back as QingLockRequireException.
        Thread.currentThread().interrupt();
        assertThrows(QingLockRequireException.class, () -> new CosmicLock("interrupted", account("100")).tryLock(1000L));
    }

    @Test
    void theClientWorksOnThePlatformsZooKeeper() throws Exception {
        CuratorFramework client = new ErpCloudZKProvider(null).getClient();
        // only the user qing with the decoded password may read the node
        Id user = new Id("digest", DigestAuthenticationProvider.generateDigest("qing:secret"));
        // Only the digest user may use the node, so reading the data back proves the client logged
        // in with the decoded password.
        client.create().creatingParentsIfNeeded().withACL(List.of(new ACL(ZooDefs.Perms.ALL, user)))
                .forPath("/qing/node", "data".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals("data".getBytes(StandardCharsets.UTF_8), client.getData().forPath("/qing/node"));
    }

    @Test
    void lockPathsAreGroupedByClusterAndAccount() {
        ZKEnviroment global = new ErpCloudZKProvider(null).getEnviroment();
        // Without a clusterName property the path uses qingCluster, and a null context gets
        // QingGlobal as its separator node.
        assertEquals("/cosmic/MUTEX/LOCKS/qingCluster/qing", global.getMutexLockPath());
        assertEquals("QingGlobal", global.getLockSeperatorNode());
        System.setProperty("clusterName", "c1");
        ZKEnviroment forAccount = new ErpCloudZKProvider(account("100")).getEnviroment();
        assertEquals("/cosmic/MUTEX/LOCKS/c1/qing", forAccount.getMutexLockPath());
        assertEquals("100", forAccount.getLockSeperatorNode());
        // Cleared so later tests see the default cluster path again.
        System.clearProperty("clusterName");
    }
}
