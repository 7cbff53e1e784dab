package com.velbetec.speechtrainer.net;

/**
 * Marker interface for sockets created by {@link SocketFactory2}.
 */
public interface PoolableConnection {
}
