// Stand-in for Amazon in-app purchasing v1: the answer to a purchase updates request.
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {
    private final Set<Receipt> receipts;
    private final Offset offset;
    private final boolean more;

    PurchaseUpdatesResponse(Set<Receipt> receipts, Offset offset, boolean more) {
        this.receipts = receipts;
        this.offset = offset;
        this.more = more;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public boolean isMore() {
        return more;
    }

    public Offset getOffset() {
        return offset;
    }
}
