/*
 * Stand-in for Restlet's org.restlet.resource.Post annotation (Restlet is served by no registry
 * here): marks the method of a resource interface that a POST answers.
 */
package org.restlet.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Post {
}
