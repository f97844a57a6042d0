package com.dralafen.resp.factory;

import com.dralafen.resp.service.alive.BaseRespAliveCallBack;
import com.dralafen.resp.service.expire.BaseRespExpireCallBack;
import com.dralafen.resp.utils.ServerHelper;
import com.github.tonivade.resp.RespCallback;
import com.github.tonivade.resp.RespClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the clients to the other nodes, keyed by node string "host:port".
 */
public class RespClientFactory {

    private static AtomicBoolean INIT = new AtomicBoolean(false);

    // 探活客户端, started by RespAliveService
    private static final Map<String, RespClient> respClients = new ConcurrentHashMap<>();

    private static final Map<String, RespCallback> callbacks = new ConcurrentHashMap<>();

    // 通知客户端: an OK reply on an alive client would count as a failed PING
    private static final Map<String, RespClient> expireClients = new ConcurrentHashMap<>();

    private RespClientFactory() {
    }

    /**
     * Only the first call counts. This node, as ServerHelper names it, gets no client.
     */
    public static void init(String nodes) {
        // compareAndSet sets INIT even when nodes is empty, so a later call with a real list does
        // nothing.
        if (INIT.compareAndSet(false, true) && !StringUtils.isEmpty(nodes)) {
            // Null unless ServerHelper.start ran first; then no node matches and this node gets
            // clients to itself.
            String self = ServerHelper.getInstance().getServerHost();
            for (String node : nodes.split(",")) {
                if (node.equals(self)) {
                    continue;
                }
                // Each entry must be "host:port". A missing port or a non-number throws, and the
                // nodes before it stay registered.
                String[] hostPort = node.split(":");
                int port = Integer.parseInt(hostPort[1]);

                RespCallback callback = new BaseRespAliveCallBack();
                callbacks.put(node, callback);
                // The alive client is stored but not started here.
                respClients.put(node, new RespClient(hostPort[0], port, callback));

                RespClient expireClient = new RespClient(hostPort[0], port, new BaseRespExpireCallBack());
                expireClients.put(node, expireClient);
                // Notice clients connect at once, unlike the alive clients.
                expireClient.start();
            }
        }
    }

    public static Map<String, RespClient> getRespClients() {
        return respClients;
    }

    public static Map<String, RespCallback> getCallback() {
        return callbacks;
    }

    public static Map<String, RespClient> getExpireClients() {
        return expireClients;
    }
}
