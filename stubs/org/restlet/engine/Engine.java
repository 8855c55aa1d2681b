/*
 * Stand-in for Restlet's org.restlet.engine.Engine (Restlet is served by no registry here): the
 * list of registered client connectors, which the app clears and fills with an HttpClientHelper.
 */
package org.restlet.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Engine {

    private static final Engine INSTANCE = new Engine();

    /**
     * Starts empty in this stub; Restlet's engine fills it with the connectors it discovers.
     */
    private final List<Object> registeredClients = new CopyOnWriteArrayList<Object>();

    public static Engine getInstance() {
        return INSTANCE;
    }

    public List<Object> getRegisteredClients() {
        return registeredClients;
    }
}
