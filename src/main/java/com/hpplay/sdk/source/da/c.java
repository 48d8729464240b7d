/*
 * Holds a string constant "1.1" and an int constant 1.
 */
package com.hpplay.sdk.source.da;

public class c {

    public static final int AOJVH_IBQNBPVT_JAFMH_XJYNOUGPZ = 1709549435;

    public static final String a = "1.1";

    public static final int b = 1;
}
