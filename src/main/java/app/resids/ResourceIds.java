/*
 * Publishes int fields for other code to read: 218 resUpper and resLower fields set from literal
 * numbers, and eight fields that copy values out of app.R.id. Every field is a blank static final,
 * so its value comes only from the two static blocks, which run once, in textual order, when the
 * class is first initialized by a read of any field. Because no declaration carries its own
 * initializer, none of these fields is a compile-time constant: callers read the value at run time
 * instead of inlining it, and the fields cannot serve as case labels in a switch.
 */
package app.resids;

/**
 * Final and holding only static fields, so an instance would carry no state of its own.
 */
public final class ResourceIds {
    /**
     * The resUpper series has four fields per letter, A through Z: a plain name and suffixes 0, 1
     * and 2, declared letter by letter and assigned in the first static block below. Each blank
     * final must be assigned exactly once there; adding a field without an assignment, or
     * assigning one twice, fails to compile.
     */
    public static final int resUpperA;

    public static final int resUpperA0;

    public static final int resUpperA1;

    public static final int resUpperA2;

    public static final int resUpperB;

    public static final int resUpperB0;

    public static final int resUpperB1;

    public static final int resUpperB2;

    public static final int resUpperC;

    public static final int resUpperC0;

    public static final int resUpperC1;

    public static final int resUpperC2;

    public static final int resUpperD;

    public static final int resUpperD0;

    public static final int resUpperD1;

    public static final int resUpperD2;

    public static final int resUpperE;

    public static final int resUpperE0;

    public static final int resUpperE1;

    public static final int resUpperE2;

    public static final int resUpperF;

    public static final int resUpperF0;

    public static final int resUpperF1;

    public static final int resUpperF2;

    public static final int resUpperG;

    public static final int resUpperG0;

    public static final int resUpperG1;

    public static final int resUpperG2;

    public static final int resUpperH;

    public static final int resUpperH0;

    public static final int resUpperH1;

    public static final int resUpperH2;

    public static final int resUpperI;

    public static final int resUpperI0;

    public static final int resUpperI1;

    public static final int resUpperI2;

    public static final int resUpperJ;

    public static final int resUpperJ0;

    public static final int resUpperJ1;

    public static final int resUpperJ2;

    public static final int resUpperK;

    public static final int resUpperK0;

    public static final int resUpperK1;

    public static final int resUpperK2;

    public static final int resUpperL;

    public static final int resUpperL0;

    public static final int resUpperL1;

    public static final int resUpperL2;

    public static final int resUpperM;

    public static final int resUpperM0;

    public static final int resUpperM1;

    public static final int resUpperM2;

    public static final int resUpperN;

    public static final int resUpperN0;

    public static final int resUpperN1;

    public static final int resUpperN2;

    public static final int resUpperO;

    public static final int resUpperO0;

    public static final int resUpperO1;

    public static final int resUpperO2;

    public static final int resUpperP;

    public static final int resUpperP0;

    public static final int resUpperP1;

    public static final int resUpperP2;

    public static final int resUpperQ;

    public static final int resUpperQ0;

    public static final int resUpperQ1;

    public static final int resUpperQ2;

    public static final int resUpperR;

    public static final int resUpperR0;

    public static final int resUpperR1;

    public static final int resUpperR2;

    public static final int resUpperS;

    public static final int resUpperS0;

    public static final int resUpperS1;

    public static final int resUpperS2;

    public static final int resUpperT;

    public static final int resUpperT0;

    public static final int resUpperT1;

    public static final int resUpperT2;

    public static final int resUpperU;

    public static final int resUpperU0;

    public static final int resUpperU1;

    public static final int resUpperU2;

    public static final int resUpperV;

    public static final int resUpperV0;

    public static final int resUpperV1;

    public static final int resUpperV2;

    public static final int resUpperW;

    public static final int resUpperW0;

    public static final int resUpperW1;

    public static final int resUpperW2;

    public static final int resUpperX;

    public static final int resUpperX0;

    public static final int resUpperX1;

    public static final int resUpperX2;

    public static final int resUpperY;

    public static final int resUpperY0;

    public static final int resUpperY1;

    public static final int resUpperY2;

    public static final int resUpperZ;

    public static final int resUpperZ0;

    public static final int resUpperZ1;

    public static final int resUpperZ2;

    /**
     * The resLower series follows the same layout but adds a suffix 3 for a through j only, so a
     * to j have five fields each and k to z have four, 114 in all; a reference to resLowerK3 or
     * any later suffix-3 name does not compile.
     */
    public static final int resLowerA;

    public static final int resLowerA0;

    public static final int resLowerA1;

    public static final int resLowerA2;

    /**
     * resLowerA3 opens the suffix-3 fields, and each of the ten is declared right after that
     * letter's suffix 2.
     */
    public static final int resLowerA3;

    public static final int resLowerB;

    public static final int resLowerB0;

    public static final int resLowerB1;

    public static final int resLowerB2;

    public static final int resLowerB3;

    public static final int resLowerC;

    public static final int resLowerC0;

    public static final int resLowerC1;

    public static final int resLowerC2;

    public static final int resLowerC3;

    public static final int resLowerD;

    public static final int resLowerD0;

    public static final int resLowerD1;

    public static final int resLowerD2;

    public static final int resLowerD3;

    public static final int resLowerE;

    public static final int resLowerE0;

    public static final int resLowerE1;

    public static final int resLowerE2;

    public static final int resLowerE3;

    public static final int resLowerF;

    public static final int resLowerF0;

    public static final int resLowerF1;

    public static final int resLowerF2;

    public static final int resLowerF3;

    public static final int resLowerG;

    public static final int resLowerG0;

    public static final int resLowerG1;

    public static final int resLowerG2;

    public static final int resLowerG3;

    public static final int resLowerH;

    public static final int resLowerH0;

    public static final int resLowerH1;

    public static final int resLowerH2;

    public static final int resLowerH3;

    public static final int resLowerI;

    public static final int resLowerI0;

    public static final int resLowerI1;

    public static final int resLowerI2;

    public static final int resLowerI3;

    public static final int resLowerJ;

    public static final int resLowerJ0;

    public static final int resLowerJ1;

    public static final int resLowerJ2;

    public static final int resLowerJ3;

    public static final int resLowerK;

    public static final int resLowerK0;

    public static final int resLowerK1;

    public static final int resLowerK2;

    public static final int resLowerL;

    public static final int resLowerL0;

    public static final int resLowerL1;

    public static final int resLowerL2;

    public static final int resLowerM;

    public static final int resLowerM0;

    public static final int resLowerM1;

    public static final int resLowerM2;

    public static final int resLowerN;

    public static final int resLowerN0;

    public static final int resLowerN1;

    public static final int resLowerN2;

    public static final int resLowerO;

    public static final int resLowerO0;

    public static final int resLowerO1;

    public static final int resLowerO2;

    public static final int resLowerP;

    public static final int resLowerP0;

    public static final int resLowerP1;

    public static final int resLowerP2;

    public static final int resLowerQ;

    public static final int resLowerQ0;

    public static final int resLowerQ1;

    public static final int resLowerQ2;

    public static final int resLowerR;

    public static final int resLowerR0;

    public static final int resLowerR1;

    public static final int resLowerR2;

    public static final int resLowerS;

    public static final int resLowerS0;

    public static final int resLowerS1;

    public static final int resLowerS2;

    public static final int resLowerT;

    public static final int resLowerT0;

    public static final int resLowerT1;

    public static final int resLowerT2;

    public static final int resLowerU;

    public static final int resLowerU0;

    public static final int resLowerU1;

    public static final int resLowerU2;

    public static final int resLowerV;

    public static final int resLowerV0;

    public static final int resLowerV1;

    public static final int resLowerV2;

    public static final int resLowerW;

    public static final int resLowerW0;

    public static final int resLowerW1;

    public static final int resLowerW2;

    public static final int resLowerX;

    public static final int resLowerX0;

    public static final int resLowerX1;

    public static final int resLowerX2;

    public static final int resLowerY;

    public static final int resLowerY0;

    public static final int resLowerY1;

    public static final int resLowerY2;

    public static final int resLowerZ;

    public static final int resLowerZ0;

    public static final int resLowerZ1;

    public static final int resLowerZ2;

    static {
        // Assigns the literals in the same letter-by-letter order as the declarations. Within each
        // series the numbers rise with the letter, but not in even steps: the plain resUpper
        // values are 2131361984, 2131361985 and 2131361986 for A, B and C and then jump to
        // 2131362025 for D, so no value can be worked out from its letter by adding a fixed
        // offset.
        resUpperA = 2131361984;
        // The suffix-0 resUpper values run almost one apart, 2131362626 for A0 up to 2131362652
        // for Z0; after V0 at 2131362647 the next, W0, is 2131362649, so counting up from A0 by
        // letter position gives a number one too low from W0 onward.
        resUpperA0 = 2131362626;
        resUpperA1 = 2131362682;
        // The four resUpper suffixes sit in separate bands that do not overlap: plain 2131361984
        // to 2131362313, suffix 0 2131362626 to 2131362652, suffix 1 2131362682 to 2131363229,
        // suffix 2 2131363450 to 2131363844.
        resUpperA2 = 2131363450;
        resUpperB = 2131361985;
        resUpperB0 = 2131362627;
        resUpperB1 = 2131362683;
        resUpperB2 = 2131363451;
        resUpperC = 2131361986;
        resUpperC0 = 2131362628;
        resUpperC1 = 2131362684;
        resUpperC2 = 2131363452;
        resUpperD = 2131362025;
        resUpperD0 = 2131362629;
        resUpperD1 = 2131362703;
        resUpperD2 = 2131363453;
        resUpperE = 2131362095;
        resUpperE0 = 2131362630;
        resUpperE1 = 2131362710;
        resUpperE2 = 2131363456;
        resUpperF = 2131362096;
        resUpperF0 = 2131362631;
        resUpperF1 = 2131362785;
        resUpperF2 = 2131363501;
        resUpperG = 2131362117;
        resUpperG0 = 2131362632;
        resUpperG1 = 2131362795;
        resUpperG2 = 2131363502;
        resUpperH = 2131362219;
        resUpperH0 = 2131362633;
        resUpperH1 = 2131362808;
        resUpperH2 = 2131363504;
        resUpperI = 2131362220;
        resUpperI0 = 2131362634;
        resUpperI1 = 2131362809;
        resUpperI2 = 2131363518;
        resUpperJ = 2131362221;
        resUpperJ0 = 2131362635;
        resUpperJ1 = 2131362815;
        resUpperJ2 = 2131363519;
        resUpperK = 2131362230;
        resUpperK0 = 2131362636;
        resUpperK1 = 2131362816;
        resUpperK2 = 2131363520;
        resUpperL = 2131362231;
        resUpperL0 = 2131362637;
        resUpperL1 = 2131362952;
        resUpperL2 = 2131363613;
        resUpperM = 2131362232;
        resUpperM0 = 2131362638;
        resUpperM1 = 2131362953;
        resUpperM2 = 2131363619;
        resUpperN = 2131362246;
        resUpperN0 = 2131362639;
        resUpperN1 = 2131362954;
        resUpperN2 = 2131363621;
        resUpperO = 2131362247;
        resUpperO0 = 2131362640;
        resUpperO1 = 2131362955;
        resUpperO2 = 2131363626;
        resUpperP = 2131362248;
        resUpperP0 = 2131362641;
        resUpperP1 = 2131362969;
        resUpperP2 = 2131363675;
        resUpperQ = 2131362249;
        resUpperQ0 = 2131362642;
        resUpperQ1 = 2131362987;
        resUpperQ2 = 2131363812;
        resUpperR = 2131362254;
        resUpperR0 = 2131362643;
        resUpperR1 = 2131362992;
        resUpperR2 = 2131363817;
        resUpperS = 2131362255;
        resUpperS0 = 2131362644;
        resUpperS1 = 2131362994;
        resUpperS2 = 2131363818;
        resUpperT = 2131362256;
        resUpperT0 = 2131362645;
        resUpperT1 = 2131362995;
        resUpperT2 = 2131363837;
        resUpperU = 2131362257;
        resUpperU0 = 2131362646;
        resUpperU1 = 2131363157;
        resUpperU2 = 2131363839;
        resUpperV = 2131362261;
        resUpperV0 = 2131362647;
        resUpperV1 = 2131363181;
        resUpperV2 = 2131363840;
        resUpperW = 2131362265;
        resUpperW0 = 2131362649;
        resUpperW1 = 2131363224;
        resUpperW2 = 2131363841;
        resUpperX = 2131362283;
        resUpperX0 = 2131362650;
        resUpperX1 = 2131363225;
        resUpperX2 = 2131363842;
        resUpperY = 2131362288;
        resUpperY0 = 2131362651;
        resUpperY1 = 2131363227;
        resUpperY2 = 2131363843;
        resUpperZ = 2131362313;
        resUpperZ0 = 2131362652;
        resUpperZ1 = 2131363229;
        resUpperZ2 = 2131363844;
        // Each resLower band lies below its resUpper counterpart: suffix 0 ends at 2131362625, one
        // below resUpperA0, and suffix 1 ends at 2131362681, one below resUpperA1, while suffix 2
        // ends at 2131363435, fifteen below resUpperA2 at 2131363450.
        resLowerA = 2131361898;
        resLowerA0 = 2131362315;
        resLowerA1 = 2131362653;
        resLowerA2 = 2131363244;
        // The suffix-3 values, 2131363850 for a3 up to 2131363887 for j3, are larger than every
        // other literal in this block, the largest of the rest being resUpperZ2 at 2131363844.
        resLowerA3 = 2131363850;
        resLowerB = 2131361899;
        resLowerB0 = 2131362316;
        resLowerB1 = 2131362654;
        resLowerB2 = 2131363245;
        resLowerB3 = 2131363851;
        resLowerC = 2131361900;
        resLowerC0 = 2131362317;
        resLowerC1 = 2131362655;
        resLowerC2 = 2131363246;
        resLowerC3 = 2131363852;
        resLowerD = 2131361901;
        resLowerD0 = 2131362318;
        resLowerD1 = 2131362656;
        resLowerD2 = 2131363255;
        resLowerD3 = 2131363854;
        resLowerE = 2131361902;
        resLowerE0 = 2131362363;
        resLowerE1 = 2131362657;
        resLowerE2 = 2131363272;
        resLowerE3 = 2131363861;
        resLowerF = 2131361903;
        resLowerF0 = 2131362420;
        resLowerF1 = 2131362658;
        resLowerF2 = 2131363273;
        resLowerF3 = 2131363867;
        resLowerG = 2131361904;
        resLowerG0 = 2131362421;
        resLowerG1 = 2131362660;
        resLowerG2 = 2131363274;
        resLowerG3 = 2131363868;
        resLowerH = 2131361938;
        resLowerH0 = 2131362533;
        resLowerH1 = 2131362661;
        resLowerH2 = 2131363275;
        resLowerH3 = 2131363875;
        resLowerI = 2131361941;
        resLowerI0 = 2131362534;
        resLowerI1 = 2131362662;
        resLowerI2 = 2131363277;
        resLowerI3 = 2131363877;
        resLowerJ = 2131361942;
        resLowerJ0 = 2131362552;
        resLowerJ1 = 2131362664;
        resLowerJ2 = 2131363296;
        resLowerJ3 = 2131363887;
        // From resLowerK onward each letter gets four assignments with no suffix 3, matching the
        // declarations above.
        resLowerK = 2131361943;
        resLowerK0 = 2131362559;
        resLowerK1 = 2131362665;
        resLowerK2 = 2131363298;
        resLowerL = 2131361944;
        resLowerL0 = 2131362593;
        resLowerL1 = 2131362666;
        resLowerL2 = 2131363303;
        resLowerM = 2131361945;
        resLowerM0 = 2131362597;
        resLowerM1 = 2131362667;
        resLowerM2 = 2131363304;
        resLowerN = 2131361946;
        resLowerN0 = 2131362609;
        resLowerN1 = 2131362668;
        resLowerN2 = 2131363305;
        resLowerO = 2131361947;
        resLowerO0 = 2131362610;
        resLowerO1 = 2131362669;
        resLowerO2 = 2131363306;
        resLowerP = 2131361948;
        resLowerP0 = 2131362611;
        resLowerP1 = 2131362670;
        resLowerP2 = 2131363335;
        resLowerQ = 2131361949;
        resLowerQ0 = 2131362612;
        resLowerQ1 = 2131362671;
        resLowerQ2 = 2131363336;
        resLowerR = 2131361950;
        resLowerR0 = 2131362613;
        resLowerR1 = 2131362673;
        resLowerR2 = 2131363337;
        resLowerS = 2131361951;
        resLowerS0 = 2131362615;
        resLowerS1 = 2131362674;
        resLowerS2 = 2131363342;
        resLowerT = 2131361952;
        resLowerT0 = 2131362616;
        resLowerT1 = 2131362675;
        resLowerT2 = 2131363343;
        resLowerU = 2131361953;
        resLowerU0 = 2131362617;
        resLowerU1 = 2131362676;
        resLowerU2 = 2131363355;
        resLowerV = 2131361954;
        resLowerV0 = 2131362618;
        resLowerV1 = 2131362677;
        resLowerV2 = 2131363356;
        resLowerW = 2131361955;
        resLowerW0 = 2131362619;
        resLowerW1 = 2131362678;
        resLowerW2 = 2131363360;
        resLowerX = 2131361956;
        resLowerX0 = 2131362622;
        resLowerX1 = 2131362679;
        resLowerX2 = 2131363389;
        resLowerY = 2131361957;
        resLowerY0 = 2131362624;
        resLowerY1 = 2131362680;
        resLowerY2 = 2131363429;
        // resLowerZ jumps from 2131361957 for y to 2131361983, directly below resUpperA at
        // 2131361984, so the plain resLower and resUpper values together rise without a repeat
        // from 2131361898 up to 2131362313.
        resLowerZ = 2131361983;
        resLowerZ0 = 2131362625;
        resLowerZ1 = 2131362681;
        resLowerZ2 = 2131363435;
    }

    /** Views of the conversation screen: R ids of the chat layout. */
    public static final int messageList;

    /**
     * These fields are declared after the first static block, so that block cannot read them by
     * simple name; each one gets its value only in the block that follows.
     */
    public static final int replyBox;

    public static final int banner;

    public static final int scrollHint;

    public static final int faqButton;

    public static final int resolutionYes;

    public static final int resolutionNo;

    /**
     * scrollDownButton is the last field declared, and its assignment is the last step of class
     * initialization.
     */
    public static final int scrollDownButton;

    static {
        // Runs after the first static block, so by the time any of these eight is set the 218
        // literal fields already hold their values. Each value is read from app.R.id here rather
        // than written as a literal, so it follows whatever that class holds; if that field is
        // itself a compile-time constant, the compiler copies its value into this assignment.
        messageList = app.R.id.chat_message_list;
        replyBox = app.R.id.chat_reply_box;
        banner = app.R.id.chat_banner;
        scrollHint = app.R.id.chat_scroll_hint;
        faqButton = app.R.id.chat_faq_button;
        resolutionYes = app.R.id.chat_resolution_yes;
        resolutionNo = app.R.id.chat_resolution_no;
        // Once this block completes, class initialization is done and every field keeps this value
        // for the rest of the run.
        scrollDownButton = app.R.id.chat_scroll_down_button;
    }
}
