// Stand-in for the Play in-app billing v3 helper: told when setup has finished.
package com.android.vending.billing.a;

public interface i {
    void a(k result);
}
