/*
 * Seven layout int constants sharing upper half 0x7f03, numbered 0 through 6 in alphabetical name
 * order.
 */
package com.syverex.pocketconn.free;

public final class R$layout {
    public static final int graph=0x7f030000;
    public static final int help=0x7f030001;
    public static final int kpi=0x7f030002;
    public static final int list=0x7f030003;
    public static final int login=0x7f030004;
    public static final int main=0x7f030005;
    public static final int trial=0x7f030006;
}
