package com.calrenor.common;

/**
 * Resource identifiers used across the app.
 */
public final class ResourceIds {

    /**
     * Each value uses Android's packed resource id layout 0xPPTTEEEE. For example, 0x7f0f0055 has
     * package byte 0x7f, type byte 0x0f and entry index 0x0055 = 85. Every constant here shares
     * the 0x7f0f prefix, so they all point into one resource type and differ only in the low 16
     * bits.
     */
    public static final int resourceIdUpperA = 0x7f0f0055;
    public static final int resourceIdUpperA0 = 0x7f0f018f;
    public static final int resourceIdUpperA1 = 0x7f0f01e9;
    public static final int resourceIdUpperA2 = 0x7f0f022e;
    public static final int resourceIdUpperB = 0x7f0f0056;
    public static final int resourceIdUpperB0 = 0x7f0f0192;
    public static final int resourceIdUpperB1 = 0x7f0f01ea;
    public static final int resourceIdUpperB2 = 0x7f0f022f;
    public static final int resourceIdUpperC = 0x7f0f0057;
    public static final int resourceIdUpperC0 = 0x7f0f0197;
    public static final int resourceIdUpperC1 = 0x7f0f01eb;
    public static final int resourceIdUpperC2 = 0x7f0f0231;
    public static final int resourceIdUpperD = 0x7f0f0059;
    public static final int resourceIdUpperD0 = 0x7f0f019c;
    public static final int resourceIdUpperD1 = 0x7f0f01ec;
    public static final int resourceIdUpperD2 = 0x7f0f0233;
    public static final int resourceIdUpperE = 0x7f0f005a;
    public static final int resourceIdUpperE0 = 0x7f0f01a8;
    public static final int resourceIdUpperE1 = 0x7f0f01ed;
    public static final int resourceIdUpperE2 = 0x7f0f0234;
    public static final int resourceIdUpperF = 0x7f0f005c;
    public static final int resourceIdUpperF0 = 0x7f0f01a9;
    public static final int resourceIdUpperF1 = 0x7f0f01ee;
    public static final int resourceIdUpperF2 = 0x7f0f0235;
    public static final int resourceIdUpperG = 0x7f0f005d;
    public static final int resourceIdUpperG0 = 0x7f0f01aa;
    public static final int resourceIdUpperG1 = 0x7f0f01ef;
    public static final int resourceIdUpperG2 = 0x7f0f0236;
    public static final int resourceIdUpperH = 0x7f0f005e;
    public static final int resourceIdUpperH0 = 0x7f0f01ab;
    public static final int resourceIdUpperH1 = 0x7f0f01f0;
    public static final int resourceIdUpperH2 = 0x7f0f0237;
    public static final int resourceIdUpperI = 0x7f0f006f;
    public static final int resourceIdUpperI0 = 0x7f0f01ac;
    public static final int resourceIdUpperI1 = 0x7f0f01f1;
    public static final int resourceIdUpperI2 = 0x7f0f0238;
    public static final int resourceIdUpperJ = 0x7f0f0070;
    public static final int resourceIdUpperJ0 = 0x7f0f01ad;
    public static final int resourceIdUpperJ1 = 0x7f0f01f2;
    public static final int resourceIdUpperJ2 = 0x7f0f0239;
    public static final int resourceIdUpperK = 0x7f0f0071;
    public static final int resourceIdUpperK0 = 0x7f0f01ae;
    public static final int resourceIdUpperK1 = 0x7f0f01f3;
    public static final int resourceIdUpperK2 = 0x7f0f023c;
    public static final int resourceIdUpperL = 0x7f0f0072;
    public static final int resourceIdUpperL0 = 0x7f0f01af;
    public static final int resourceIdUpperL1 = 0x7f0f01f4;
    public static final int resourceIdUpperL2 = 0x7f0f023d;
    public static final int resourceIdUpperM = 0x7f0f007c;
    public static final int resourceIdUpperM0 = 0x7f0f01b0;
    public static final int resourceIdUpperM1 = 0x7f0f01f5;
    public static final int resourceIdUpperM2 = 0x7f0f0240;
    public static final int resourceIdUpperN = 0x7f0f007d;
    public static final int resourceIdUpperN0 = 0x7f0f01b2;
    public static final int resourceIdUpperN1 = 0x7f0f01f6;
    public static final int resourceIdUpperN2 = 0x7f0f0242;
    public static final int resourceIdUpperO = 0x7f0f007e;
    public static final int resourceIdUpperO0 = 0x7f0f01b3;
    public static final int resourceIdUpperO1 = 0x7f0f01f7;
    public static final int resourceIdUpperO2 = 0x7f0f0243;
    public static final int resourceIdUpperP = 0x7f0f0084;
    public static final int resourceIdUpperP0 = 0x7f0f01b4;
    public static final int resourceIdUpperP1 = 0x7f0f01f8;
    public static final int resourceIdUpperP2 = 0x7f0f0244;
    public static final int resourceIdUpperQ = 0x7f0f0085;
    public static final int resourceIdUpperQ0 = 0x7f0f01b7;
    public static final int resourceIdUpperQ1 = 0x7f0f01f9;
    public static final int resourceIdUpperQ2 = 0x7f0f0246;
    public static final int resourceIdUpperR = 0x7f0f0086;
    public static final int resourceIdUpperR0 = 0x7f0f01ba;
    public static final int resourceIdUpperR1 = 0x7f0f01fa;
    public static final int resourceIdUpperR2 = 0x7f0f0247;
    public static final int resourceIdUpperS = 0x7f0f0087;
    public static final int resourceIdUpperS0 = 0x7f0f01bc;
    public static final int resourceIdUpperS1 = 0x7f0f01fc;
    public static final int resourceIdUpperS2 = 0x7f0f0248;
    public static final int resourceIdUpperT = 0x7f0f0088;
    public static final int resourceIdUpperT0 = 0x7f0f01bd;
    public static final int resourceIdUpperT1 = 0x7f0f0201;
    public static final int resourceIdUpperT2 = 0x7f0f024b;
    public static final int resourceIdUpperU = 0x7f0f0089;
    public static final int resourceIdUpperU0 = 0x7f0f01be;
    public static final int resourceIdUpperU1 = 0x7f0f0202;
    public static final int resourceIdUpperU2 = 0x7f0f024c;
    public static final int resourceIdUpperV = 0x7f0f008b;
    public static final int resourceIdUpperV0 = 0x7f0f01c0;
    public static final int resourceIdUpperV1 = 0x7f0f0203;
    public static final int resourceIdUpperV2 = 0x7f0f024d;
    public static final int resourceIdUpperW = 0x7f0f008c;
    public static final int resourceIdUpperW0 = 0x7f0f01c2;
    public static final int resourceIdUpperW1 = 0x7f0f0204;
    public static final int resourceIdUpperW2 = 0x7f0f024e;
    public static final int resourceIdUpperX = 0x7f0f0092;
    public static final int resourceIdUpperX0 = 0x7f0f01c3;
    public static final int resourceIdUpperX1 = 0x7f0f0206;
    public static final int resourceIdUpperX2 = 0x7f0f024f;
    public static final int resourceIdUpperY = 0x7f0f0094;
    public static final int resourceIdUpperY0 = 0x7f0f01c4;
    public static final int resourceIdUpperY1 = 0x7f0f0207;
    public static final int resourceIdUpperY2 = 0x7f0f0250;
    /**
     * resourceIdUpperZ2 0x0251 sits right below resourceIdLowerA3 0x0252. The upper- and
     * lower-case series interleave in the higher ranges.
     */
    public static final int resourceIdUpperZ = 0x7f0f0095;
    public static final int resourceIdUpperZ0 = 0x7f0f01c5;
    public static final int resourceIdUpperZ1 = 0x7f0f020c;
    public static final int resourceIdUpperZ2 = 0x7f0f0251;
    /**
     * The lower-case base ids (0x0008 to 0x0054) all sort below the upper-case base ids (0x0055 to
     * 0x0095). Lower-case letters a to r carry suffixes 0 to 3.
     */
    public static final int resourceIdLowerA = 0x7f0f0008;
    public static final int resourceIdLowerA0 = 0x7f0f0096;
    public static final int resourceIdLowerA1 = 0x7f0f01c6;
    public static final int resourceIdLowerA2 = 0x7f0f020f;
    public static final int resourceIdLowerA3 = 0x7f0f0252;
    public static final int resourceIdLowerB = 0x7f0f0009;
    public static final int resourceIdLowerB0 = 0x7f0f0097;
    public static final int resourceIdLowerB1 = 0x7f0f01c8;
    public static final int resourceIdLowerB2 = 0x7f0f0210;
    public static final int resourceIdLowerB3 = 0x7f0f0253;
    public static final int resourceIdLowerC = 0x7f0f000a;
    public static final int resourceIdLowerC0 = 0x7f0f0098;
    public static final int resourceIdLowerC1 = 0x7f0f01c9;
    public static final int resourceIdLowerC2 = 0x7f0f0211;
    public static final int resourceIdLowerC3 = 0x7f0f0254;
    public static final int resourceIdLowerD = 0x7f0f000b;
    public static final int resourceIdLowerD0 = 0x7f0f0099;
    public static final int resourceIdLowerD1 = 0x7f0f01cd;
    public static final int resourceIdLowerD2 = 0x7f0f0213;
    public static final int resourceIdLowerD3 = 0x7f0f0255;
    public static final int resourceIdLowerE = 0x7f0f000c;
    public static final int resourceIdLowerE0 = 0x7f0f009a;
    public static final int resourceIdLowerE1 = 0x7f0f01ce;
    public static final int resourceIdLowerE2 = 0x7f0f0215;
    public static final int resourceIdLowerE3 = 0x7f0f0256;
    public static final int resourceIdLowerF = 0x7f0f0012;
    public static final int resourceIdLowerF0 = 0x7f0f009b;
    public static final int resourceIdLowerF1 = 0x7f0f01d1;
    public static final int resourceIdLowerF2 = 0x7f0f0216;
    public static final int resourceIdLowerF3 = 0x7f0f0257;
    public static final int resourceIdLowerG = 0x7f0f0013;
    public static final int resourceIdLowerG0 = 0x7f0f009c;
    public static final int resourceIdLowerG1 = 0x7f0f01d2;
    public static final int resourceIdLowerG2 = 0x7f0f0217;
    public static final int resourceIdLowerG3 = 0x7f0f0258;
    public static final int resourceIdLowerH = 0x7f0f0028;
    public static final int resourceIdLowerH0 = 0x7f0f009f;
    public static final int resourceIdLowerH1 = 0x7f0f01d3;
    public static final int resourceIdLowerH2 = 0x7f0f021a;
    public static final int resourceIdLowerH3 = 0x7f0f025a;
    public static final int resourceIdLowerI = 0x7f0f0031;
    public static final int resourceIdLowerI0 = 0x7f0f00a1;
    public static final int resourceIdLowerI1 = 0x7f0f01d4;
    public static final int resourceIdLowerI2 = 0x7f0f021b;
    public static final int resourceIdLowerI3 = 0x7f0f025b;
    public static final int resourceIdLowerJ = 0x7f0f0032;
    public static final int resourceIdLowerJ0 = 0x7f0f00a3;
    public static final int resourceIdLowerJ1 = 0x7f0f01d5;
    public static final int resourceIdLowerJ2 = 0x7f0f021d;
    public static final int resourceIdLowerJ3 = 0x7f0f025c;
    public static final int resourceIdLowerK = 0x7f0f0033;
    public static final int resourceIdLowerK0 = 0x7f0f00a4;
    public static final int resourceIdLowerK1 = 0x7f0f01d6;
    public static final int resourceIdLowerK2 = 0x7f0f021e;
    public static final int resourceIdLowerK3 = 0x7f0f025d;
    public static final int resourceIdLowerL = 0x7f0f0036;
    public static final int resourceIdLowerL0 = 0x7f0f00a5;
    public static final int resourceIdLowerL1 = 0x7f0f01d7;
    public static final int resourceIdLowerL2 = 0x7f0f021f;
    public static final int resourceIdLowerL3 = 0x7f0f0263;
    public static final int resourceIdLowerM = 0x7f0f0038;
    public static final int resourceIdLowerM0 = 0x7f0f010e;
    public static final int resourceIdLowerM1 = 0x7f0f01d8;
    public static final int resourceIdLowerM2 = 0x7f0f0220;
    public static final int resourceIdLowerM3 = 0x7f0f0265;
    public static final int resourceIdLowerN = 0x7f0f003b;
    public static final int resourceIdLowerN0 = 0x7f0f011e;
    public static final int resourceIdLowerN1 = 0x7f0f01d9;
    public static final int resourceIdLowerN2 = 0x7f0f0221;
    public static final int resourceIdLowerN3 = 0x7f0f0267;
    public static final int resourceIdLowerO = 0x7f0f003c;
    public static final int resourceIdLowerO0 = 0x7f0f012c;
    public static final int resourceIdLowerO1 = 0x7f0f01da;
    public static final int resourceIdLowerO2 = 0x7f0f0222;
    public static final int resourceIdLowerO3 = 0x7f0f0269;
    public static final int resourceIdLowerP = 0x7f0f0041;
    public static final int resourceIdLowerP0 = 0x7f0f0132;
    public static final int resourceIdLowerP1 = 0x7f0f01db;
    public static final int resourceIdLowerP2 = 0x7f0f0223;
    public static final int resourceIdLowerP3 = 0x7f0f026b;
    public static final int resourceIdLowerQ = 0x7f0f0044;
    public static final int resourceIdLowerQ0 = 0x7f0f013a;
    public static final int resourceIdLowerQ1 = 0x7f0f01dc;
    public static final int resourceIdLowerQ2 = 0x7f0f0224;
    public static final int resourceIdLowerQ3 = 0x7f0f026c;
    public static final int resourceIdLowerR = 0x7f0f0045;
    public static final int resourceIdLowerR0 = 0x7f0f0154;
    public static final int resourceIdLowerR1 = 0x7f0f01dd;
    public static final int resourceIdLowerR2 = 0x7f0f0225;
    public static final int resourceIdLowerR3 = 0x7f0f026d;
    public static final int resourceIdLowerS = 0x7f0f0047;
    public static final int resourceIdLowerS0 = 0x7f0f015d;
    public static final int resourceIdLowerS1 = 0x7f0f01de;
    public static final int resourceIdLowerS2 = 0x7f0f0226;
    /**
     * From s to z the lower-case letters stop at suffix 2. No resourceIdLowerS3 through
     * resourceIdLowerZ3 exists.
     */
    public static final int resourceIdLowerT = 0x7f0f0048;
    public static final int resourceIdLowerT0 = 0x7f0f0176;
    public static final int resourceIdLowerT1 = 0x7f0f01df;
    public static final int resourceIdLowerT2 = 0x7f0f0227;
    public static final int resourceIdLowerU = 0x7f0f004b;
    public static final int resourceIdLowerU0 = 0x7f0f017d;
    public static final int resourceIdLowerU1 = 0x7f0f01e0;
    public static final int resourceIdLowerU2 = 0x7f0f0228;
    public static final int resourceIdLowerV = 0x7f0f004c;
    public static final int resourceIdLowerV0 = 0x7f0f017e;
    public static final int resourceIdLowerV1 = 0x7f0f01e2;
    public static final int resourceIdLowerV2 = 0x7f0f0229;
    public static final int resourceIdLowerW = 0x7f0f004d;
    public static final int resourceIdLowerW0 = 0x7f0f017f;
    public static final int resourceIdLowerW1 = 0x7f0f01e4;
    public static final int resourceIdLowerW2 = 0x7f0f022a;
    public static final int resourceIdLowerX = 0x7f0f0052;
    public static final int resourceIdLowerX0 = 0x7f0f0182;
    public static final int resourceIdLowerX1 = 0x7f0f01e5;
    public static final int resourceIdLowerX2 = 0x7f0f022b;
    public static final int resourceIdLowerY = 0x7f0f0053;
    public static final int resourceIdLowerY0 = 0x7f0f018d;
    public static final int resourceIdLowerY1 = 0x7f0f01e7;
    public static final int resourceIdLowerY2 = 0x7f0f022c;
    public static final int resourceIdLowerZ = 0x7f0f0054;
    public static final int resourceIdLowerZ0 = 0x7f0f018e;
    public static final int resourceIdLowerZ1 = 0x7f0f01e8;
    public static final int resourceIdLowerZ2 = 0x7f0f022d;

}
