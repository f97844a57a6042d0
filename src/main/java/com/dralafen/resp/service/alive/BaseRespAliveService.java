package com.dralafen.resp.service.alive;

import com.dralafen.resp.factory.RespClientFactory;
import com.github.tonivade.resp.RespClient;

import java.util.Map;

/**
 * Gives the alive service the factory's alive clients; log and respStatus are the callback's.
 */
public abstract class BaseRespAliveService extends BaseRespAliveCallBack {

    /**
     * This is the factory's own map, not a copy, so clients added by a later init show up here.
     */
    protected static Map<String, RespClient> respClients = RespClientFactory.getRespClients();
}
