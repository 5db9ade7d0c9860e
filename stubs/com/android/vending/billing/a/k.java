// Stand-in for the Play in-app billing v3 helper: the result of a billing call (0 is success).
package com.android.vending.billing.a;

public class k {
    private final int response;
    private final String message;

    public k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** True when the call failed. */
    public boolean b() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
