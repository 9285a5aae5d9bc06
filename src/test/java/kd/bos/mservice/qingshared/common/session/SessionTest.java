/*
 * Checks the two Qing session implementations over a spy on the distributed sessionless cache
 * named "qing". The global session prefixes keys with the clusterName property, deletes on a null
 * value, and pops lists from the tail one at a time or drains them from the head. Sessions fetched
 * by id are kept apart, and their default timeout comes from the redis.defaulttimeout property.
 * Both implementations are first built while the cache factory is mocked, so they use the spy,
 * which later verify calls read.
 */
package kd.bos.mservice.qingshared.common.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.kingdee.bos.qing.common.session.QingSessionUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class SessionTest {
    /**
     * Static so BeforeAll can hand it to the factory mock and every test can verify its put calls.
     */
    private static final DistributeSessionlessCache CACHE = spy(new DistributeSessionlessCache());
    private final GlobalQingSessionImpl global = new GlobalQingSessionImpl();

    @BeforeAll
    static void watchTheCache() {
        CacheFactory factory = mock(CacheFactory.class);
        when(factory.getDistributeSessionlessCache("qing")).thenReturn(CACHE);
        try (MockedStatic<CacheFactory> factories = mockStatic(CacheFactory.class)) {
            factories.when(CacheFactory::getCommonCacheFactory).thenReturn(factory);
            // Built inside the mock so the implementations look up CACHE; instances made later,
            // after the mock closes, still write to it.
            new QingSessionImpl("load");
            new GlobalQingSessionImpl();
        }
    }

    @AfterEach
    void clearProperties() {
        // Both properties change key prefixes and timeouts, so they are cleared to keep one test
        // from affecting the next.
        System.clearProperty("clusterName");
        System.clearProperty("redis.defaulttimeout");
    }

    @Test
    void globalKeysTakeTheClusterPrefix() {
        System.setProperty("clusterName", "c1");
        global.set("k", "v", 60, TimeUnit.SECONDS);
        assertEquals("v", global.get("k"));
        // With cluster c1 the key "k" is stored as "c1.k"; getNoPrefix reads the raw key, so the
        // bare "k" is absent.
        assertEquals("v", global.getNoPrefix("c1.k"));
        assertNull(global.getNoPrefix("k"));
        System.clearProperty("clusterName");
        global.set("k", "w", 60, TimeUnit.SECONDS);
        assertEquals("w", global.getNoPrefix("k"));
    }

    @Test
    void aNullValueDeletes() {
        global.hSet("h", "f", "1", -1, TimeUnit.SECONDS);
        global.hSet("h", "g", "2", -1, TimeUnit.SECONDS);
        // A null value removes the field f, leaving only g in the hash.
        global.hSet("h", "f", null, -1, TimeUnit.SECONDS);
        assertEquals(List.of("g"), global.hKeys("h"));
        global.set("k", "v", -1, TimeUnit.SECONDS);
        global.set("k", null, -1, TimeUnit.SECONDS);
        assertNull(global.get("k"));
    }

    @Test
    void popsTakeTheTailOrDrainFromTheHead() {
        System.setProperty("clusterName", "c1");
        global.addList("l", new String[]{"a", "b", "c"}, -1, TimeUnit.SECONDS);
        // popListOne takes "c" from the tail; popList then drains "a" and "b" from the head, and
        // an empty list gives null and an empty list.
        assertEquals("c", global.popListOne("l"));
        assertEquals(List.of("a", "b"), global.popList("l"));
        assertEquals(0, global.getListLength("l"));
        assertNull(global.popListOne("l"));
        assertEquals(List.of(), global.popList("l"));
    }

    @Test
    void sessionsAreKeptApartAndStoreWithTheDefaultTimeout() {
        QingSessionImpl a = assertInstanceOf(QingSessionImpl.class, QingSessionUtil.getQingSession("a"));
        QingSessionImpl b = assertInstanceOf(QingSessionImpl.class, QingSessionUtil.getQingSession("b"));
        a.set("k", "1");
        b.set("k", "2");
        assertEquals("1", a.get("k"));
        assertEquals("2", b.get("k"));
        // With no redis.defaulttimeout set, a plain set stores for 5400 seconds.
        verify(CACHE).put(anyString(), eq("k"), eq("1"), eq(5400), eq(TimeUnit.SECONDS));

        System.setProperty("redis.defaulttimeout", "600");
        a.set("t", "x");
        // A property of 600 gives 2400 seconds, four times its value, while the unparsable "ten"
        // falls back to 5400.
        verify(CACHE).put(anyString(), eq("t"), eq("x"), eq(2400), eq(TimeUnit.SECONDS));
        System.setProperty("redis.defaulttimeout", "ten");
        a.set("t", "y");
        verify(CACHE).put(anyString(), eq("t"), eq("y"), eq(5400), eq(TimeUnit.SECONDS));
    }
}
