/*
 * Three string constants sharing upper half 0x7f06, low halves 0 to 2.
 */
package com.syverex.pocketconn.free;

public final class R$string {
    public static final int Trial=0x7f060002;
    public static final int app_name=0x7f060001;
    public static final int hello=0x7f060000;
}
