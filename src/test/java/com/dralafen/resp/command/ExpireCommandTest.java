/*
 * Tests ExpireCommand through a real server whose LocalCommandSuite is built with
 * DefaultCommandWrapperFactory. A client first sends EXPIRE with too few arguments and expects an
 * error reply with the key kept. It then sends all three arguments and expects OK with the key
 * gone. Replies come on the client's callback thread and reach the test through a blocking queue,
 * while a latch marks the connection.
 */
package com.dralafen.resp.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralafen.local.guava.service.LocalCacheService;
import com.github.tonivade.resp.RespCallback;
import com.github.tonivade.resp.RespClient;
import com.github.tonivade.resp.RespServer;
import com.github.tonivade.resp.command.DefaultCommandWrapperFactory;
import com.github.tonivade.resp.protocol.RedisToken;
import com.github.tonivade.resp.protocol.RedisTokenType;
import com.google.common.cache.Cache;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExpireCommandTest {

    @Test
    public void expireNeedsAllArgumentsAndWorksWithAWrapperFactory() throws Exception {
        // Binds port 0 to get a free port, then closes the socket so the server can bind that
        // port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RespServer server = RespServer.builder().host("127.0.0.1").port(port)
                .commands(new LocalCommandSuite(new DefaultCommandWrapperFactory())).build();
        server.start();

        CountDownLatch connected = new CountDownLatch(1);
        BlockingQueue<RedisToken> replies = new LinkedBlockingQueue<>();
        RespClient client = new RespClient("127.0.0.1", port, new RespCallback() {
            public void onConnect() {
                connected.countDown();
            }

            public void onDisconnect() {
            }

            public void onMessage(RedisToken token) {
                replies.add(token);
            }
        });
        client.start();
        try {
            // Commands are sent only after onConnect has fired.
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            Cache<String, Object> cache = LocalCacheService.getCache("wrapped", "order");
            cache.put("k", "v");

            // Two params against @ParamLength(3): the reply must be an error, and execute must not
            // run, which shows because the value stays cached.
            client.send("EXPIRE", "wrapped", "order");
            assertEquals(RedisTokenType.ERROR, replies.poll(5, TimeUnit.SECONDS).getType());
            assertEquals("v", cache.getIfPresent("k"));

            // The server shares this JVM, so the invalidate acts on the same cache the test holds.
            client.send("EXPIRE", "wrapped", "order", "k");
            assertEquals(RedisToken.responseOk(), replies.poll(5, TimeUnit.SECONDS));
            assertNull(cache.getIfPresent("k"));
        } finally {
            // The client is stopped before the server, even when an assertion fails.
            client.stop();
            server.stop();
        }
    }
}
