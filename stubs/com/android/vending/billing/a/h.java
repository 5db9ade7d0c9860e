// Stand-in for the Play in-app billing v3 helper: told when a purchase flow has finished.
package com.android.vending.billing.a;

public interface h {
    void a(k result, m purchase);
}
