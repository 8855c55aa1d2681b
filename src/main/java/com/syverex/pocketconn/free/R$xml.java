/*
 * Names thirty-three xml resources by int constant sharing upper half 0x7f04; values rise by one
 * down the alphabetical listing, from black 0x00 to yellowactive 0x20, with no gap.
 */
package com.syverex.pocketconn.free;

public final class R$xml {
    /**
     * Most names come in plain and active pairs holding consecutive values, as blue 0x02 with
     * blueactive 0x03.
     */
    public static final int black=0x7f040000;
    public static final int blackactive=0x7f040001;
    public static final int blue=0x7f040002;
    public static final int blueactive=0x7f040003;
    /**
     * Stands alone, like graphbutton, gridselected, homebutton, progress and selected; none of
     * these has a plain or active partner.
     */
    public static final int buttonactive=0x7f040004;
    public static final int graphbutton=0x7f040005;
    public static final int green=0x7f040006;
    public static final int greenactive=0x7f040007;
    public static final int gridblack=0x7f040008;
    public static final int gridblackactive=0x7f040009;
    public static final int gridblue=0x7f04000a;
    public static final int gridblueactive=0x7f04000b;
    /**
     * Has no active partner, so gridlightblue follows right after it, 0x0c to 0x0d.
     */
    public static final int gridgreen=0x7f04000c;
    public static final int gridlightblue=0x7f04000d;
    public static final int gridlightblueactive=0x7f04000e;
    public static final int gridlightgreen=0x7f04000f;
    public static final int gridlightgreenactive=0x7f040010;
    public static final int gridselected=0x7f040011;
    public static final int gridwhite=0x7f040012;
    public static final int gridwhiteactive=0x7f040013;
    public static final int gridyellow=0x7f040014;
    public static final int gridyellowactive=0x7f040015;
    public static final int homebutton=0x7f040016;
    public static final int lightblue=0x7f040017;
    public static final int lightblueactive=0x7f040018;
    public static final int lightgreen=0x7f040019;
    public static final int lightgreenactive=0x7f04001a;
    public static final int progress=0x7f04001b;
    public static final int selected=0x7f04001c;
    public static final int white=0x7f04001d;
    public static final int whiteactive=0x7f04001e;
    public static final int yellow=0x7f04001f;
    public static final int yellowactive=0x7f040020;
}
