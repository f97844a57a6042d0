/*
 * End-to-end test of one three-node cluster inside one JVM. The order of startup steps matters,
 * because node state lives in statics: RespClientFactory.init reads this node's name from
 * ServerHelper, which start sets. The test waits until the alive task marks node B up, then checks
 * that a delete notice removes only the named key. Last, it stops B and waits for B to be marked
 * down.
 */
package com.dralafen.resp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralafen.local.guava.service.CacheConfig;
import com.dralafen.local.guava.service.LocalCacheService;
import com.dralafen.resp.command.LocalCommandSuite;
import com.dralafen.resp.factory.RespClientFactory;
import com.dralafen.resp.service.alive.BaseRespAliveCallBack;
import com.dralafen.resp.service.alive.RespAliveService;
import com.dralafen.resp.service.expire.RespNotifyService;
import com.dralafen.resp.status.RespStatus;
import com.dralafen.resp.utils.ServerHelper;
import com.github.tonivade.resp.RespServer;
import com.google.common.cache.Cache;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * This JVM is node A; a plain RespServer with LocalCommandSuite is node B; node C is silent.
 */
public class RespCacheSyncTest {

    private static final long INTERVAL = 500L;

    @Test
    public void nodesTrackEachOtherAndDropDeletedKeys() throws Exception {
        String self = "127.0.0.1:" + freePort();
        int portB = freePort();
        String nodeB = "127.0.0.1:" + portB;
        // Nothing listens on nodeC's port, so its alive entry should settle at false.
        String nodeC = "127.0.0.1:" + freePort();
        String nodes = self + "," + nodeB + "," + nodeC;

        RespServer serverB = RespServer.builder().host("127.0.0.1").port(portB)
                .commands(new LocalCommandSuite()).build();
        serverB.start();

        ServerHelper.getInstance().start(self);
        // Must follow ServerHelper.start, or self would be null and a client would be built to
        // this node too. Only the first init in the JVM takes effect, because INIT is static.
        RespClientFactory.init(nodes);
        RespAliveService.getInstance(nodes).start(INTERVAL);
        RespNotifyService notifyService = RespNotifyService.getInstance(nodes);

        // The null check lets polling begin before respStatus is set.
        assertTrue(waitFor(() -> BaseRespAliveCallBack.respStatus != null
                && Boolean.TRUE.equals(BaseRespAliveCallBack.respStatus.getIsAlive().get(nodeB)), 10000));
        RespStatus status = BaseRespAliveCallBack.respStatus;
        assertEquals(Boolean.FALSE, status.getIsAlive().get(nodeC));
        assertEquals(self, status.getCurrentNode());
        assertEquals(new HashSet<>(Arrays.asList(nodeB, nodeC)), new HashSet<>(status.getOrtherNodes()));

        // Node B runs in this same JVM, so B's ExpireCommand clears this very cache object from
        // the static map in LocalCacheService.
        Cache<String, Object> cache = LocalCacheService.getCache("shop", "user");
        cache.put("deleted", "v1");
        cache.put("kept", "v2");
        notifyService.notifyOtherNodesAfterDel(new CacheConfig("shop", "user"), "deleted");
        assertTrue(waitFor(() -> cache.getIfPresent("deleted") == null, 5000));
        // Only the named key may go; the other entry in the same cache must survive.
        assertEquals("v2", cache.getIfPresent("kept"));

        serverB.stop();
        // Allows two alive intervals plus two 2000 ms margins, 500*2+2000+2000 = 5000 ms, for the
        // stop to be noticed.
        assertTrue(waitFor(() -> Boolean.FALSE.equals(status.getIsAlive().get(nodeB)), INTERVAL * 2 + 2000 + 2000));
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Polls every 50 ms and checks the deadline only after a false result, so a condition that is
     * already true returns true even with a zero timeout.
     */
    static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
