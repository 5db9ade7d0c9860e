// Stand-in for Amazon in-app purchasing v1: receives the answers of PurchasingManager.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {
    void onSdkAvailable(boolean isSandboxMode);

    void onGetUserIdResponse(GetUserIdResponse response);

    void onItemDataResponse(ItemDataResponse response);

    void onPurchaseResponse(PurchaseResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
