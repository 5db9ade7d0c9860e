// Stand-in for the Play in-app billing v3 helper: told when an inventory query has finished.
package com.android.vending.billing.a;

public interface j {
    void a(k result, l inventory);
}
