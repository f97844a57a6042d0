/*
 * Singleton that runs node probing. getInstance(nodes) builds a fixed thread pool once. start()
 * starts every RESP client, builds the shared cluster status and launches one background
 * RespAliveTask, which then calls ping for each client on every interval. ping hands the send to
 * the pool and waits up to 2000 ms. getInstance(nodes) must have been called with more than one
 * node before ping is used, because ping submits to that pool.
 */
package com.dralafen.resp.service.alive;

import static com.dralafen.resp.service.RespService.submit;

import com.dralafen.redis.util.ObjectUtil;
import com.dralafen.resp.status.RespStatus;
import com.dralafen.resp.task.RespAliveTask;
import com.dralafen.resp.thread.RespThreadFactory;
import com.dralafen.resp.utils.ServerHelper;
import com.github.tonivade.resp.RespClient;
import com.github.tonivade.resp.protocol.RedisToken;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class RespAliveService extends BaseRespAliveService {

    private static final String ALIVE_DESC = "Cache-resp-alive-";

    /**
     * Makes start effective only once, so clients and the probe thread are not started twice.
     */
    private static AtomicBoolean STARTER = new AtomicBoolean(false);

    /**
     * Set true by the first getInstance(nodes) call even when the node list is too short for a
     * pool, so no later call can create one.
     */
    private static AtomicBoolean INIT = new AtomicBoolean(false);

    private static ExecutorService respAliveService;

    private RespAliveService() {
    }


    private static class SingletonInner {

        private static RespAliveService respAliveService = new RespAliveService();
    }


    /**
     * 初始化线程池
     */
    public static RespAliveService getInstance(String nodes) {
        // The pool size is the node count minus one. For "a,b,c" the split gives 3 entries and a
        // 2-thread pool; for a single node it gives 0 and no pool is built.
        if (INIT.compareAndSet(false, true)
                && !StringUtils.isEmpty(nodes) && nodes.split(",").length - 1 > 0) {

            respAliveService = newFixedThreadPool(nodes.split(",").length - 1,
                    new RespThreadFactory(ALIVE_DESC));
        }
        return SingletonInner.respAliveService;
    }


    public static RespAliveService getInstance() {
        return SingletonInner.respAliveService;
    }

    private static ExecutorService newFixedThreadPool(int threadNum, ThreadFactory factory) {
        return Executors.newFixedThreadPool(threadNum, factory);
    }


    /**
     * 开启探活服务
     */
    public void start(Long aliveInterval) {

        // 启动心跳检测
        if (STARTER.compareAndSet(false, true)) {


            //客户端开始连接
            if (!ObjectUtil.isEmpty(respClients)) {
                for (Map.Entry<String, RespClient> respClientEntry : respClients.entrySet()) {
                    respClientEntry.getValue().start();
                    log.info("Now resp client service is started, server ip is :{}  ", respClientEntry.getKey());
                }

                // The status is built only after the clients are started, and only when there are
                // clients.
                initRespStatus();
            }
            //开启探活任务
            new Thread(new RespAliveTask(aliveInterval)).start();
        }
    }


    /**
     * Only sends PING; the reply arrives later at that node's callback, which rewrites pingFlags.
     * Returns SUCCESS or ERROR for the send itself, or null if the send does not finish within
     * 2000 ms or the submit throws.
     */
    public static RedisToken ping(final RespClient respClient) {
        Callable<RedisToken> callable = new Callable<RedisToken>() {
            @Override
            public RedisToken call() {
                try {
                    respClient.send(RedisToken.array(RedisToken.string(BaseRespAliveCallBack.PING)));
                } catch (Exception e) {
                    log.error("PING-->request happen error,see :{} ", e);
                    return RedisToken.string("ERROR");
                }
                return RedisToken.string("SUCCESS");
            }
        };

        return submit(callable, respAliveService, 2000L);

    }


    /**
     * 初始化集群状态
     */
    private static RespStatus initRespStatus() {

        // Creates the shared status once, with this host as current node and the client map's keys
        // as the other nodes; later calls return the same object.
        if (respStatus == null) {
            respStatus = new RespStatus();
            respStatus.setCurrentNode(ServerHelper.getInstance().getServerHost());
            respStatus.setOrtherNodes(new ArrayList<>(respClients.keySet()));
        }

        return respStatus;
    }

}
