/*
 * Stand-in for Restlet's org.restlet.Context (Restlet is served by no registry here): the app
 * only creates one to hand to a Client.
 */
package org.restlet;

public class Context {

    /**
     * Empty in this stub, unlike Restlet's Context.
     */
    public Context() {
    }
}
