/*
 * Names sixteen drawables by int constant; all share upper half 0x7f02 and take low halves 0
 * through 0xf, each once, rising with the alphabetical listing up to syverex.
 */
package com.syverex.pocketconn.free;

public final class R$drawable {
    public static final int chart=0x7f020000;
    public static final int chartwhite=0x7f020001;
    public static final int chartwhiteclicked=0x7f020002;
    public static final int home=0x7f020003;
    public static final int homeclicked=0x7f020004;
    public static final int ic_launcher=0x7f020005;
    public static final int icon=0x7f020006;
    public static final int list=0x7f020007;
    public static final int listclick=0x7f020008;
    public static final int listfocus=0x7f020009;
    public static final int pie_chart_green=0x7f02000a;
    public static final int pocketconn=0x7f02000b;
    public static final int pocketconn_icon_48x48=0x7f02000c;
    public static final int pocketconnsplash=0x7f02000d;
    public static final int syverex=0x7f02000e;
    /**
     * Out of alphabetical order, yet one above syverex (0xe to 0xf).
     */
    public static final int refresh=0x7f02000f;
}
