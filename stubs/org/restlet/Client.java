/*
 * Stand-in for Restlet's org.restlet.Client (Restlet is served by no registry here): an HTTP
 * client that holds the connect timeout that a ClientResource uses when it sends.
 */
package org.restlet;

import org.restlet.data.Protocol;

public class Client {

    private int connectTimeout;

    /**
     * This stub ignores both arguments; Restlet's Client keeps them.
     */
    public Client(Context context, Protocol protocol) {
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
