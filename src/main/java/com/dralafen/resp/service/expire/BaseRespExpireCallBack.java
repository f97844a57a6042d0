/*
 * Callback for clients that carry EXPIRE notifications. Connect and disconnect are ignored, a
 * reply equal to the OK status is only logged, and every other reply is dropped without a trace.
 */
package com.dralafen.resp.service.expire;

import com.github.tonivade.resp.RespCallback;
import com.github.tonivade.resp.protocol.RedisToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseRespExpireCallBack implements RespCallback {

    protected static final Logger log = LoggerFactory.getLogger(BaseRespExpireCallBack.class);

    protected static final String EXPIRE = "EXPIRE";

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onMessage(RedisToken message) {
        if (RedisToken.RESPONSE_OK.toString().equals(message.toString())) {
            log.info("Key desynchronization is succeeded By RESP ...");
        }
    }
}
