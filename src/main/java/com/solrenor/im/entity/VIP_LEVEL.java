/*
 * Integer tier constants 0 to 5, NORMAL to DIAMOND, which UserIcon matches against a user level
 * divided by ten.
 */
package com.solrenor.im.entity;

public class VIP_LEVEL {
    public static final int LEVEL_CODE = 1489191116;
    public static final int NORMAL = 0;
    public static final int BRONZE = 1;
    public static final int SILVER = 2;
    public static final int GOLD = 3;
    public static final int PLATINUM = 4;
    public static final int DIAMOND = 5;
}
