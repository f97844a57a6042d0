/*
 * After a local key delete, sends an EXPIRE command with namespace, table and key to each other
 * node currently marked alive. Each send runs on a fixed pool and is waited on for up to 2000 ms.
 * The pool is built once by getInstance(nodes), sized like the alive service's pool. Liveness is
 * read from the static status that the alive service builds and the alive task updates.
 */
package com.dralafen.resp.service.expire;

import static com.dralafen.resp.service.RespService.submit;

import com.dralafen.local.guava.service.CacheConfig;
import com.dralafen.redis.util.ObjectUtil;
import com.dralafen.resp.service.alive.BaseRespAliveCallBack;
import com.dralafen.resp.thread.RespThreadFactory;
import com.github.tonivade.resp.RespClient;
import com.github.tonivade.resp.protocol.RedisToken;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class RespNotifyService extends BaseRespNotifyService {

    private static final String NOTIFY_DESC = "Cache-resp-expire-notify-";

    /**
     * Set by the first getInstance(nodes) call; notifyOtherNodesAfterDel checks it, so nothing is
     * sent before that call.
     */
    private static AtomicBoolean INIT = new AtomicBoolean(false);

    protected static ExecutorService respNotifyService;


    private RespNotifyService() {

    }


    private static class SingletonInner {

        private static RespNotifyService respNotifyService = new RespNotifyService();
    }


    /**
     * 初始化线程池
     */
    public static RespNotifyService getInstance(String nodes) {
        initNotifyService(nodes);
        return SingletonInner.respNotifyService;
    }


    public static RespNotifyService getInstance() {
        return SingletonInner.respNotifyService;
    }

    private static void initNotifyService(String nodes) {
        // For "a,b" the pool gets 1 thread; a single node or an empty string leaves the pool
        // unset.
        if (INIT.compareAndSet(false, true)
                && !StringUtils.isEmpty(nodes) && nodes.split(",").length - 1 > 0) {

            respNotifyService = newFixedThreadPool(nodes.split(",").length - 1,
                    new RespThreadFactory(NOTIFY_DESC));
        }
    }

    private static ExecutorService newFixedThreadPool(int threadNum, ThreadFactory factory) {
        return Executors.newFixedThreadPool(threadNum, factory);
    }


    @Override
    public void notifyOtherNodesAfterDel(CacheConfig config, String key) {
        //构建通知内容
        RedisToken params = buildCommand(config, key);

        // The command is built before this check, so it is created even when nothing is sent.
        if (!ObjectUtil.isEmpty(respClients) && INIT.get()) {
            for (Map.Entry<String, RespClient> respClientEntry : respClients.entrySet()) {

                // Boolean.TRUE.equals treats a missing entry as not alive, so a node the task has
                // never recorded is skipped.
                if (Boolean.TRUE.equals(BaseRespAliveCallBack.respStatus.getIsAlive().get(respClientEntry.getKey()))) {
                    expire(respClientEntry.getValue(), params);
                }
            }

        }
    }

    private RedisToken buildCommand(CacheConfig config, String key) {

        String nameSpace = config.getNameSpace();

        String table = config.getTable();

        // For namespace "user", table "profile" and key "42", this yields the array EXPIRE user
        // profile 42.
        return RedisToken.array(RedisToken.string(EXPIRE),
                RedisToken.string(nameSpace),
                RedisToken.string(table), RedisToken.string(key));
    }


    /**
     * The result reflects only whether send completed: EXPIRE_SUCCESS or EXPIRE_ERROR, or null on
     * a timeout over 2000 ms. It does not carry the remote node's reply.
     */
    public static RedisToken expire(final RespClient respClient, RedisToken params) {

        Callable<RedisToken> callable = new Callable<RedisToken>() {
            @Override
            public RedisToken call() {
                try {
                    respClient.send(params);
                } catch (Exception e) {
                    log.error("PING-->request happen error,see :{} ", e);
                    return RedisToken.string("EXPIRE_ERROR");
                }
                return RedisToken.string("EXPIRE_SUCCESS");
            }
        };

        return submit(callable, respNotifyService, 2000L);

    }

}
