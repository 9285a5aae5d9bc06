/*
 * Supplies Qing's ZooKeeper support with a Curator client for the platform's ZK address and with
 * the lock path layout. getClient installs a password decoder backed by the platform's Encrypters
 * before it fetches the client. getEnviroment builds lock paths under the platform ZK root,
 * grouped by cluster name and application. Lock nodes are then separated per account, or into one
 * global node when there is no request context.
 */
package kd.bos.mservice.qingshared.common.lock;

import com.kingdee.bos.qing.common.distribute.zk.ZKClientHelper;
import com.kingdee.bos.qing.common.distribute.zk.ZKEnviroment;
import com.kingdee.bos.qing.common.distribute.zk.ZKProvider;
import com.kingdee.bos.qing.common.distribute.zk.ZKPwdDecoder;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import kd.bos.context.RequestContext;
import kd.bos.encrypt.Encrypters;
import kd.bos.mutex.lock.ZkStore;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;

public class ErpCloudZKProvider implements ZKProvider {

    private static final String APP_NAME = "qing";

    /**
     * Computed once at class load; "MUTEX" is appended directly to the root path, so any separator
     * has to come from the root path itself.
     */
    private static final String MUTEX_ROOT = ZKFactory.getZkRootPath(ZkStore.ZK_ADDRESS) + "MUTEX";

    private RequestContext requestContext = null;

    public ErpCloudZKProvider(RequestContext requestContext){
        this.requestContext = requestContext;
    }

    @Override
    public CuratorFramework getClient() {
        // The decoder is installed on every call, before the client is fetched, so encoded ZK
        // passwords are decoded with Encrypters.
        ZKClientHelper.setPwdDecoder(new ZKPwdDecoder() {

            @Override
            public String decodePwd(String encodedPwd) {
                return Encrypters.decode(encodedPwd);
            }
        });
        //获取连接信息
        return ZKClientHelper.getCuratorFramework(ZkStore.ZK_ADDRESS);
    }

    @Override
    public ZKEnviroment getEnviroment() {
        return new ZKEnviroment() {
            /**
             * /MUTEX/LOCKS
             */
            @Override
            public String getMutexLockPath() {
                // With no clusterName property, this yields MUTEX_ROOT +
                // "/LOCKS/qingCluster/qing".
                return new StringBuilder().append(MUTEX_ROOT).append("/LOCKS/")
                        .append(SystemPropertyUtil.getString("clusterName", "qingCluster"))
                        .append("/").append(APP_NAME).toString();
            }
            /**
             * 按 accountId 区分锁节点，无请求上下文时使用全局节点
             */
            @Override
            public String getLockSeperatorNode() {
                if(null != requestContext){
                    return requestContext.getAccountId();
                }
                return "QingGlobal";
            }
        };
    }

}
