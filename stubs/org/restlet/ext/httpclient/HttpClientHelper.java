/*
 * Stand-in for Restlet's org.restlet.ext.httpclient.HttpClientHelper (Restlet is served by no
 * registry here): the connector the app registers; the sending itself is ClientResource's.
 */
package org.restlet.ext.httpclient;

import org.restlet.Client;

public class HttpClientHelper {

    /**
     * This stub ignores the client and sends nothing, unlike Restlet's.
     */
    public HttpClientHelper(Client client) {
    }
}
