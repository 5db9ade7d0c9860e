// Stand-in for Amazon in-app purchasing v1. There is no store here: every SKU is unavailable and
// every purchase fails, unless a test has recorded a receipt with addReceipt.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
    private static final Set<String> receiptSkus = new LinkedHashSet<>();
    private static PurchasingObserver observer;
    private static Handler handler;
    private static int lastRequestId;

    private PurchasingManager() {
    }

    /** Test hook: records a purchase of the SKU, as if the user had bought it. */
    public static synchronized void addReceipt(String sku) {
        receiptSkus.add(sku);
    }

    public static synchronized void registerObserver(PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingObserver target = observer;
                if (target != null) {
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
        Set<Receipt> receipts = new LinkedHashSet<>();
        for (String sku : receiptSkus) {
            receipts.add(new Receipt(sku));
        }
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(receipts, offset, false);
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
        final PurchaseResponse response;
        if (receiptSkus.contains(sku)) {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                    new Receipt(sku));
        } else {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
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
