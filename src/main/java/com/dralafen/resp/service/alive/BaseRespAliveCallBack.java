/*
 * Tracks, for each callback instance, when it last heard from its node and whether that reply was
 * a PONG status. The entry is a string of the form millis_true or millis_false. It lives in a
 * shared static map keyed by the instance's hash code, and the alive task reads it back by
 * splitting on the separator.
 */
package com.dralafen.resp.service.alive;

import com.dralafen.resp.status.RespStatus;
import com.github.tonivade.resp.RespCallback;
import com.github.tonivade.resp.protocol.RedisToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseRespAliveCallBack implements RespCallback {

    protected static final Logger log = LoggerFactory.getLogger(BaseRespAliveCallBack.class);

    protected static final String PING = "PING";

    protected static final String PONG = "PONG";

    public static final String SEPARATOR = "_";

    public static RespStatus respStatus;

    public static Map<Integer, String> pingFlags = new ConcurrentHashMap<>(64);

    public BaseRespAliveCallBack() {
        // Seeding the entry as false at construction means a reader always finds a value before
        // any reply has arrived.
        pingFlags.put(this.hashCode(), System.currentTimeMillis() + SEPARATOR + Boolean.FALSE);
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onMessage(RedisToken message) {
        if (RedisToken.status(PONG).toString().equals(message.toString())) {
            pingFlags.put(this.hashCode(), System.currentTimeMillis() + SEPARATOR + Boolean.TRUE);
        } else {
            // Any non-PONG reply still refreshes the timestamp but marks the flag false.
            pingFlags.put(this.hashCode(), System.currentTimeMillis() + SEPARATOR + Boolean.FALSE);
        }
    }
}
