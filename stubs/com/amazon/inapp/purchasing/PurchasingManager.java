// Stand-in for Amazon in-app purchasing v1. There is no store here: every SKU is unavailable,
// nothing has been bought and every purchase fails.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
    private static PurchasingObserver observer;
    private static Handler handler;
    private static int lastRequestId;

    private PurchasingManager() {
    }

    public static synchronized void registerObserver(PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingObserver target = observer;
                if (target != null) {
                    // Always reports sandbox mode as true, whereas the real SDK reports whether it
                    // is running against Amazon's testing tool.
                    target.onSdkAvailable(true);
                }
            }
        });
    }

    public static synchronized String initiateGetUserIdRequest() {
        final GetUserIdResponse response = new GetUserIdResponse();
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingObserver target = observer;
                if (target != null) {
                    target.onGetUserIdResponse(response);
                }
            }
        });
        return nextRequestId();
    }

    public static synchronized String initiateItemDataRequest(Set<String> skus) {
        Map<String, Item> items = new HashMap<>();
        final ItemDataResponse response = new ItemDataResponse(items, new HashSet<>(skus));
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingObserver target = observer;
                if (target != null) {
                    target.onItemDataResponse(response);
                }
            }
        });
        return nextRequestId();
    }

    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        // Hands back the caller's offset unchanged and says there are no more pages, where the
        // real store returns the offset to ask from next.
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(new LinkedHashSet<Receipt>(), offset, false);
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingObserver target = observer;
                if (target != null) {
                    target.onPurchaseUpdatesResponse(response);
                }
            }
        });
        return nextRequestId();
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingObserver target = observer;
                if (target != null) {
                    target.onPurchaseResponse(response);
                }
            }
        });
        return nextRequestId();
    }

    private static String nextRequestId() {
        lastRequestId++;
        return String.valueOf(lastRequestId);
    }

    private static void post(Runnable answer) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(answer);
    }
}
