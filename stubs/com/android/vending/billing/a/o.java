// Stand-in for the Play in-app billing v3 helper: the store details of one SKU.
package com.android.vending.billing.a;

public class o {
    /** Price. */
    public String d;
    /** Title. */
    public String e;
    /** Description. */
    public String f;
}
