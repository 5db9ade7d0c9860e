// Stand-in for the Play in-app billing v3 helper: SKU details and owned purchases by SKU.
package com.android.vending.billing.a;

import java.util.HashMap;
import java.util.Map;

public class l {
    /** SKU details by SKU. */
    public final Map<String, o> a = new HashMap<>();
    /** Owned purchases by SKU. */
    final Map<String, m> b = new HashMap<>();

    /** The purchase of the SKU, or null when it is not owned. */
    public m a(String sku) {
        return b.get(sku);
    }
}
