// Stand-in for the Play licensing checker. It holds nothing and never grants a licence.
package com.google.android.a.a;

public class h {
    /** Releases the checker; there is nothing to release. */
    public void a() {
    }
}
