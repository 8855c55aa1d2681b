/*
 * Names sixty-seven view identifiers as int constants sharing upper half 0x7f07; the low halves
 * cover 0x00 through 0x42 with no gap or repeat, so each value here is unique. Names are listed
 * alphabetically with capitalized ones first, but the numbers do not follow that order. Each field
 * is a static final int set from a literal, so Java copies its value into any class that uses it,
 * and a changed value only reaches code that is compiled again.
 */
package com.syverex.pocketconn.free;

public final class R$id {
    /**
     * Sorts ahead of the lowercase names; its value 0x31 sits between editTextSubtitle (0x30) and
     * ScrollView (0x32).
     */
    public static final int HorizontalScrollView=0x7f070031;
    public static final int HorizontalScrollView01=0x7f07003d;
    public static final int ScrollView=0x7f070032;
    public static final int ScrollView01=0x7f07003e;
    public static final int buttonConnect=0x7f070041;
    public static final int buttonGraph=0x7f070004;
    /**
     * Each button name with a matching text name holds the value one below it, as buttonHome 0x02
     * with textHome 0x03; buttonList, buttonPrevious and buttonConnect have no text partner here.
     */
    public static final int buttonHome=0x7f070002;
    public static final int buttonInfo=0x7f070010;
    public static final int buttonList=0x7f07003c;
    public static final int buttonNext=0x7f07000a;
    public static final int buttonPrevious=0x7f070035;
    public static final int buttonRefresh=0x7f070006;
    public static final int buttonRotate=0x7f070008;
    public static final int buttonZoomIn=0x7f07000e;
    public static final int buttonZoomOut=0x7f07000c;
    public static final int editTextSubtitle=0x7f070030;
    public static final int editTextTitle=0x7f07002f;
    public static final int fill=0x7f07003a;
    public static final int kpiArrow=0x7f070016;
    public static final int kpiCheck=0x7f070017;
    public static final int kpiCircle=0x7f070018;
    public static final int kpiFlame=0x7f070019;
    /**
     * Holds 0x15, directly below the seven kpi entries at 0x16 through 0x1c.
     */
    public static final int kpiRadioGroup=0x7f070015;
    public static final int kpiSmile=0x7f07001a;
    public static final int kpiSquare=0x7f07001b;
    public static final int kpiThumb=0x7f07001c;
    public static final int password=0x7f070039;
    public static final int passwordLabel=0x7f070038;
    public static final int progressBar=0x7f070034;
    public static final int relativeLayout=0x7f070000;
    public static final int relativeLayout1=0x7f07003b;
    public static final int splashscreen=0x7f070040;
    public static final int tableLayoutList=0x7f070033;
    public static final int tableLayoutMain=0x7f07003f;
    /**
     * The three text entries for each symbol take consecutive values: Arrow 0x12 to 0x14 before
     * the radio group, then Check, Circle, Flame, Smile, Square and Thumb from 0x1d to 0x2e.
     */
    public static final int textArrow1=0x7f070012;
    public static final int textArrow2=0x7f070013;
    public static final int textArrow3=0x7f070014;
    public static final int textCheck1=0x7f07001d;
    public static final int textCheck2=0x7f07001e;
    public static final int textCheck3=0x7f07001f;
    public static final int textCircle1=0x7f070020;
    public static final int textCircle2=0x7f070021;
    public static final int textCircle3=0x7f070022;
    public static final int textFlame1=0x7f070023;
    public static final int textFlame2=0x7f070024;
    public static final int textFlame3=0x7f070025;
    public static final int textGraph=0x7f070005;
    public static final int textHome=0x7f070003;
    public static final int textInfo=0x7f070011;
    public static final int textNext=0x7f07000b;
    public static final int textRefresh=0x7f070007;
    public static final int textRotate=0x7f070009;
    public static final int textSmile1=0x7f070026;
    public static final int textSmile2=0x7f070027;
    public static final int textSmile3=0x7f070028;
    public static final int textSquare1=0x7f070029;
    public static final int textSquare2=0x7f07002a;
    public static final int textSquare3=0x7f07002b;
    public static final int textThumb1=0x7f07002c;
    public static final int textThumb2=0x7f07002d;
    public static final int textThumb3=0x7f07002e;
    /**
     * Holds 0x42, the highest value in this class.
     */
    public static final int textTrial=0x7f070042;
    public static final int textZoomIn=0x7f07000f;
    public static final int textZoomOut=0x7f07000d;
    public static final int userLabel=0x7f070036;
    public static final int userName=0x7f070037;
    public static final int webView=0x7f070001;
}
