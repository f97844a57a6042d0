package com.dralafen.resp.utils;

import com.dralafen.resp.command.LocalCommandSuite;
import com.github.tonivade.resp.RespServer;

/**
 * Runs this node's RESP server and names this node.
 */
public class ServerHelper {

    private volatile String serverHost;

    private ServerHelper() {
    }


    /**
     * Holder class: the JVM builds the instance once, on the first getInstance, without locking.
     */
    private static class SingletonInner {

        private static ServerHelper serverHelper = new ServerHelper();
    }


    public static ServerHelper getInstance() {
        return SingletonInner.serverHelper;
    }

    /**
     * Starts the RESP server of this node, named "host:port" as in the node list.
     */
    public void start(String serverHost) {
        // A value without ':' throws here, before any server starts.
        String[] hostPort = serverHost.split(":");
        RespServer.builder().host(hostPort[0]).port(Integer.parseInt(hostPort[1]))
                .commands(new LocalCommandSuite()).build().start();
        // Set only after start has run, so getServerHost stays null until then.
        this.serverHost = serverHost;
    }

    public String getServerHost() {
        return serverHost;
    }
}
