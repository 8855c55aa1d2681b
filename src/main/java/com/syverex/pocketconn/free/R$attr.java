/*
 * Declares no constants: an empty final class with only Java's default public constructor.
 */
package com.syverex.pocketconn.free;

public final class R$attr {
}
