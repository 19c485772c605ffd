package org.bralaren.android.phr.service;

/**
 * A coarse-grained representation of the current device network connectivity state.
 */
public enum ConnectivityState {
    /**
     * UNKNOWN is its own value, so a test for DISCONNECTED alone does not catch it.
     */
    UNKNOWN,
    CONNECTED_TO_INTERNET,
    DISCONNECTED
}
