// Stand-in for the Play in-app billing v3 helper: one purchase.
package com.android.vending.billing.a;

public class m {
    /** Order id. */
    public String b;
    /** SKU. */
    public String d;
    /** Purchase state: 0 purchased, 1 cancelled, 2 refunded. */
    public int f;
    /** Developer payload. */
    public String g;
}
