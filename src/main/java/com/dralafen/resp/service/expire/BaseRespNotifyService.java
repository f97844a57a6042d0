package com.dralafen.resp.service.expire;

import com.dralafen.local.guava.service.CacheConfig;
import com.dralafen.resp.factory.RespClientFactory;
import com.github.tonivade.resp.RespClient;

import java.util.Map;

/**
 * Gives the notify service the factory's notice clients; log and EXPIRE are the callback's.
 */
public abstract class BaseRespNotifyService extends BaseRespExpireCallBack {

    /**
     * This is the factory's map itself, so it stays empty until RespClientFactory.init has run.
     */
    protected static Map<String, RespClient> respClients = RespClientFactory.getExpireClients();

    /**
     * Tells the other alive nodes to drop the key deleted here.
     */
    public abstract void notifyOtherNodesAfterDel(CacheConfig config, String key);
}
