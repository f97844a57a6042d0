/*
 * Shared record of cluster state that other threads read while it is updated. The two node fields
 * are volatile references that are replaced whole, so readers see the latest list. The two maps
 * are concurrent and keyed by node string "host:port".
 */
package com.dralafen.resp.status;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 集群状态: this node, the other nodes, and what the alive task last saw of each.
 */
public class RespStatus {

    private volatile String currentNode;

    private volatile List<String> ortherNodes;

    /**
     * The test expects true here for a peer that answers and false for a port where nothing
     * listens.
     */
    private final Map<String, Boolean> isAlive = new ConcurrentHashMap<>();

    /**
     * This class exposes the map but never writes to it.
     */
    private final Map<String, Long> lastConnectionTime = new ConcurrentHashMap<>();

    public String getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(String currentNode) {
        this.currentNode = currentNode;
    }

    public List<String> getOrtherNodes() {
        return ortherNodes;
    }

    public void setOrtherNodes(List<String> ortherNodes) {
        this.ortherNodes = ortherNodes;
    }

    public Map<String, Boolean> getIsAlive() {
        return isAlive;
    }

    public Map<String, Long> getLastConnectionTime() {
        return lastConnectionTime;
    }
}
