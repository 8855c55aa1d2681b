/*
 * Stand-in for Restlet's org.restlet.resource.ClientResource (Restlet is served by no registry
 * here). wrap() gives a proxy of a resource interface: a method marked @Post sends its argument
 * to the URI as a serialized Java object in an HTTP POST and returns the object that the reply
 * carries; a method marked @Get returns the reply's text. Failures are thrown to the caller
 * unchecked, with the cause's message.
 */
package org.restlet.resource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.restlet.Client;

public class ClientResource {

    public static final String MEDIA_TYPE = "application/x-java-serialized-object";

    private final String uri;
    private Client next;

    public ClientResource(String uri) {
        this.uri = uri;
    }

    public void setNext(Client next) {
        this.next = next;
    }

    /**
     * Empty in this stub; Restlet's release frees the resource's response and its connection.
     */
    public void release() {
    }

    @SuppressWarnings("unchecked")
    public <T> T wrap(final Class<T> resourceInterface) {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                try {
                    if (method.isAnnotationPresent(Post.class)) {
                        return send("POST", args == null ? null : args[0], resourceInterface.getClassLoader());
                    }
                    // Any method without @Post goes out as a GET and returns the body as a String,
                    // whatever its declared type, where Restlet converts the reply to the method's
                    // return type.
                    return send("GET", null, null);
                } catch (Exception e) {
                    // Restlet's proxy throws ResourceException on failure; this stub turns every
                    // failure into a plain RuntimeException.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        };
        return (T) Proxy.newProxyInstance(resourceInterface.getClassLoader(),
                new Class<?>[] { resourceInterface }, handler);
    }

    private Object send(String method, Object entity, final ClassLoader loader) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (next != null && next.getConnectTimeout() > 0) {
                connection.setConnectTimeout(next.getConnectTimeout());
            }
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", MEDIA_TYPE);
            if (entity != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", MEDIA_TYPE);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(body);
                out.writeObject(entity);
                out.close();
                OutputStream stream = connection.getOutputStream();
                stream.write(body.toByteArray());
                stream.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new Exception("HTTP " + status + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                if ("GET".equals(method)) {
                    return new String(in.readAllBytes(), "UTF-8");
                }
                ObjectInputStream reply = new ObjectInputStream(in) {
                    protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException {
                        return Class.forName(desc.getName(), false, loader);
                    }
                };
                return reply.readObject();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
