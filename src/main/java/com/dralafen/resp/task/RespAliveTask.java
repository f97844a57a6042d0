/*
 * Endless probe loop. Each pass sends PING to every client, then reads the flag that client's
 * callback last wrote, and updates the shared isAlive and lastConnectionTime maps. Because PING is
 * only sent and not awaited, the flag read in the same pass may reflect an earlier reply. An
 * exception in a pass is logged, and the loop continues.
 */
package com.dralafen.resp.task;

import com.dralafen.redis.util.ObjectUtil;
import com.dralafen.resp.factory.RespClientFactory;
import com.dralafen.resp.service.alive.BaseRespAliveCallBack;
import com.dralafen.resp.service.alive.RespAliveService;
import com.github.tonivade.resp.RespCallback;
import com.github.tonivade.resp.RespClient;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 探活线程
 */
public class RespAliveTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(RespAliveTask.class);

    /**
     * Both maps are captured once when the class loads and are looked up by the same host key.
     */
    private static Map<String, RespClient> respClients = RespClientFactory.getRespClients();

    private static Map<String, RespCallback> callbacks = RespClientFactory.getCallback();

    private Map<Integer, String> pingFlags = BaseRespAliveCallBack.pingFlags;

    private final Long aliveInterval;

    private static final Long DEFAULT_INTERVAL = 10000L;


    public RespAliveTask(Long aliveInterval) {
        // A null interval falls back to 10000 ms.
        this.aliveInterval = aliveInterval == null ? DEFAULT_INTERVAL : aliveInterval;
    }

    @Override
    public void run() {

        log.info("Now RespAliveTask Started----------------->>>>>>> ");
        while (true) {
            try {
                //集群状态更新
                if (!ObjectUtil.isEmpty(respClients)) {
                    for (Map.Entry<String, RespClient> respClientEntry : respClients.entrySet()) { //各节点返回的心跳消息时刻

                        //发送PING消息
                        RespAliveService.ping(respClientEntry.getValue());

                        //获取回调内容，并进行响应处理
                        BaseRespAliveCallBack respCallback = (BaseRespAliveCallBack) callbacks.get(respClientEntry.getKey());
                        // Looks the flag up by the callback's hash code, the same key the callback
                        // writes under in its constructor and onMessage.
                        String pingTimeFlag = pingFlags.get(respCallback.hashCode());

                        //探查时间
                        String[] pingTimeFlagArray = pingTimeFlag.split(BaseRespAliveCallBack.SEPARATOR);

                        //是否非超时
                        if (Boolean.parseBoolean(pingTimeFlagArray[1])) {

                            recordAliveStatus(respClientEntry.getKey(), pingTimeFlagArray[0]);

                        } else {

                            BaseRespAliveCallBack.respStatus.getIsAlive().put(respClientEntry.getKey(), false);
                        }

                    }
                }
                // The sleep runs only after a full pass; an exception earlier in the pass skips
                // it, and the next pass starts at once.
                Thread.sleep(aliveInterval);

            } catch (Exception e) {

                log.error("resp 探活任务发生异常，see :{} .", e);
            }
        }

    }


    /**
     * The first success for a host marks it alive. Later successes mark it dead when the reply
     * time is older than interval plus 2000 ms. With a 10000 ms interval, a reply at 100000 and
     * now at 113000: 112000 < 113000, so the host is marked false.
     */
    private void recordAliveStatus(String host, String pingTime) {

        Long lastUpdateTime = Long.valueOf(pingTime);

        if (BaseRespAliveCallBack.respStatus.getLastConnectionTime().get(host) != null) {

            if (lastUpdateTime + aliveInterval + 2000L < System.currentTimeMillis()) {
                BaseRespAliveCallBack.respStatus.getIsAlive().put(host, false);
            } else {
                BaseRespAliveCallBack.respStatus.getIsAlive().put(host, true);
            }
        } else {
            BaseRespAliveCallBack.respStatus.getIsAlive().put(host, true);
        }
        // Stores the time of this check, not the reply time.
        BaseRespAliveCallBack.respStatus.getLastConnectionTime().put(host, System.currentTimeMillis());
    }
}
