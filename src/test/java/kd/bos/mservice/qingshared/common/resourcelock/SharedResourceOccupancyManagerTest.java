/*
 * Checks the record of which client and user occupy a shared resource, kept in the global session
 * under one hash whose fields are per-resource cache keys. addMapping takes the client from the
 * thread's invoke context and stores each client-user pair once. A release sweep is scheduled on
 * first use; it is captured once with ThreadPoolManage mocked and then run by hand to see which
 * clients it frees. All tests share the global session, so each uses its own resource ids.
 */
package kd.bos.mservice.qingshared.common.resourcelock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;

import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.bos.qing.common.session.AbstractGlobalQingSession;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.resourcelock.SharedResourceOccupancyManager.ClientUserMapping;
import kd.bos.mservice.qingshared.common.resourcelock.SharedResourceOccupancyManager.SharedResourceOccupancy;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class SharedResourceOccupancyManagerTest {
    /**
     * Hash whose field names are "Qing.Shared.Resource.Occupancy" followed by a resource id.
     */
    private static final String MAIN_KEY = "QING_SHARED_RESOURCE_OCCUPANCY_";
    private static Runnable releaseTask;
    private static AbstractGlobalQingSession session;

    @BeforeAll
    static void captureTheReleaseTask() {
        // loading the context chooses the project's global session, as in the host
        new QingIntegratedContext();
        session = (AbstractGlobalQingSession) QingSessionUtil.getGlobalQingSessionImpl();
        // With the pool mocked during the first uses, the sweep is recorded instead of started;
        // verify without a count checks it was scheduled exactly once, with 20 and 3 seconds as
        // initial delay and delay.
        try (MockedStatic<ThreadPoolManage> pool = mockStatic(ThreadPoolManage.class)) {
            SharedResourceOccupancyManager.getSharedResourceOccupancy("first");
            SharedResourceOccupancyManager.getSharedResourceOccupancy("second");
            // scheduled once, though used twice
            ArgumentCaptor<Runnable> task = ArgumentCaptor.forClass(Runnable.class);
            pool.verify(() -> ThreadPoolManage.scheduleWithFixedDelay(task.capture(), eq(20L), eq(3L), eq(TimeUnit.SECONDS)));
            releaseTask = task.getValue();
        }
    }

    /**
     * Binds the client id first, since addMapping reads it from the thread; true is expected even
     * for a pair already stored.
     */
    private static void occupy(String resourceId, String clientId, String userId) throws Exception {
        ServerRequestInvokeContext.set(new ServerRequestInvokeContext(clientId));
        assertTrue(SharedResourceOccupancyManager.addMapping(resourceId, userId));
    }

    private static Set<ClientUserMapping> occupancy(String resourceId) {
        return SharedResourceOccupancyManager.getSharedResourceOccupancy(resourceId).getClientUserMappings();
    }

    @Test
    void addMappingStoresTheRequestsClientAndUserOnce() throws Exception {
        occupy("r1", "c1", "u1");
        occupy("r1", "c1", "u1");
        occupy("r1", "c2", "u1");
        // The repeated c1/u1 pair is stored once, while the same user on client c2 is a separate
        // mapping.
        assertEquals(Set.of(new ClientUserMapping("c1", "u1"), new ClientUserMapping("c2", "u1")), occupancy("r1"));
    }

    @Test
    void anUnknownResourceIsEmptyAndNotStored() {
        SharedResourceOccupancy occupancy = SharedResourceOccupancyManager.getSharedResourceOccupancy("unknown");
        assertEquals("unknown", occupancy.getResourceId());
        assertTrue(occupancy.getClientUserMappings().isEmpty());
        // Reading an unknown resource returns an empty occupancy with its id and writes no field
        // under the main key.
        assertFalse(session.hKeys(MAIN_KEY).contains(occupancy.getCacheKey()));
    }

    @Test
    void theReleaseTaskFreesClosedAndPageReleasedClients() throws Exception {
        // Client live has "true" and is kept, released has "TRUE" and is freed, and gone has no
        // client hash at all and is freed.
        session.hSet("Qing.Client.live", "ClientClosed.PageRelease", "true", -1, TimeUnit.SECONDS);
        session.hSet("Qing.Client.released", "ClientClosed.PageRelease", "TRUE", -1, TimeUnit.SECONDS);
        occupy("shared", "live", "u1");
        occupy("shared", "released", "u2");
        occupy("shared", "gone", "u3");
        occupy("alone", "gone", "u3");
        // another node removes a resource after the sweep has listed it
        List<String> listed = new ArrayList<>(List.of("Qing.Shared.Resource.Occupancyvanished"));
        listed.addAll(session.hKeys(MAIN_KEY));
        AbstractGlobalQingSession sweepSession = spy(session);
        // The spy lists a resource that no longer exists ahead of the real ones, while every other
        // call reaches the real session, so the sweep must pass over the vanished entry.
        doReturn(listed).when(sweepSession).hKeys(MAIN_KEY);
        try (MockedStatic<QingSessionUtil> sessions = mockStatic(QingSessionUtil.class)) {
            sessions.when(QingSessionUtil::getGlobalQingSessionImpl).thenReturn(sweepSession);
            releaseTask.run();
        }
        // After the sweep, shared keeps only live/u1, and alone, whose sole client was freed,
        // loses its field under the main key.
        assertEquals(Set.of(new ClientUserMapping("live", "u1")), occupancy("shared"));
        assertTrue(session.hKeys(MAIN_KEY).contains("Qing.Shared.Resource.Occupancyshared"));
        assertFalse(session.hKeys(MAIN_KEY).contains("Qing.Shared.Resource.Occupancyalone"));
    }
}
