/*
 * Names eleven colors by int constant; all share upper half 0x7f05 and take low halves 0 through
 * 0xa, each once, though the numbers do not follow the alphabetical order of the names.
 */
package com.syverex.pocketconn.free;

public final class R$color {
    public static final int myBlue = 0x7f050004;
    public static final int myDarkBlue = 0x7f050008;
    public static final int myGreen = 0x7f050001;
    public static final int myLightBlue = 0x7f050005;
    public static final int myLightGreen = 0x7f050007;
    public static final int myLightYellow = 0x7f050002;
    public static final int myLogoYellow = 0x7f05000a;
    public static final int myOrange = 0x7f050003;
    public static final int myRed = 0x7f050000;
    public static final int myVeryDarkGray = 0x7f050009;
    public static final int myYellow = 0x7f050006;
}
