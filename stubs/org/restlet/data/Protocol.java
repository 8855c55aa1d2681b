/*
 * Stand-in for Restlet's org.restlet.data.Protocol (Restlet is served by no registry here): only
 * HTTP, the protocol the app names.
 */
package org.restlet.data;

public final class Protocol {

    /**
     * Carries no scheme or port in this stub, unlike Restlet's.
     */
    public static final Protocol HTTP = new Protocol();

    private Protocol() {
    }
}
