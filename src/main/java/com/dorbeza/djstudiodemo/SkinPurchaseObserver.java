/*
 * Runs the in-app purchase flow for skins and writes the results into SkinActivity.skins,
 * redrawing through setupSkinAdapter. The callbacks form a chain: SDK availability requests the
 * user id, and the user id response requests item data for the skus. Item data fills in prices and
 * requests purchase updates from the beginning, and those updates mark owned skins, paging while
 * more remain. Single purchases are applied in onPurchaseResponse. All handlers modify the same
 * SkinItem objects in the shared list.
 */
package com.dorbeza.djstudiodemo;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudio.utils.PrefConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SkinPurchaseObserver extends BasePurchasingObserver {
    SkinActivity activity;

    public SkinPurchaseObserver(SkinActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    final public void onGetUserIdResponse(GetUserIdResponse response) {
        // Runs only for the Amazon store (STORE_TYPE 1).
        if (PrefConstants.STORE_TYPE == 1) {
            Set<String> skuSet = new HashSet<>();
            // The loop starts at 1, so the first skin's sku is never requested. With one skin or
            // none, the set stays empty and no request is sent.
            for (int i = 1; i < activity.skins.size(); i++) {
                skuSet.add(activity.skins.get(i).sku);
            }
            if (skuSet.size() > 0) {
                PurchasingManager.initiateItemDataRequest(skuSet);
            }
        }
    }

    @Override
    final public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        final Map<String, Item> itemData = itemDataResponse.getItemData();
        final Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();

        activity.setWaitVisible(false);

        ArrayList<SkinItem> skins = activity.skins;

        for (int i = 0; i < skins.size(); i++) {
            SkinItem skin = skins.get(i);
            Item item = itemData.get(skin.sku);
            if (item != null) {
                skin.price = item.getPrice();
                skin.title = item.getTitle();
                skin.description = item.getDescription();
                // Every skin with item data is reset to not purchased here. Ownership comes back
                // only from the purchase updates requested at the end, so that request has to
                // follow this loop.
                skin.purchased = false;
                activity.skins.set(i, skin);
            } else { //not for sale yet
                // Skins missing from the response keep their title, description and purchase flag;
                // only their price becomes n.a.
                skin.price = "n.a";
                activity.skins.set(i, skin);
            }
        }

        // Offset.BEGINNING asks for the full receipt history rather than changes since an earlier
        // offset.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }

    @Override
    final public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

        // With no receipt or no sku, neither the flags nor the adapter change, but the wait
        // indicator is still hidden at the end.
        if (purchaseResponse.getReceipt() != null) {
            final String sku = purchaseResponse.getReceipt().getSku();
            if (sku != null) {
                // Only the first skin with a matching sku is updated. Statuses other than
                // SUCCESSFUL and FAILED leave all flags unchanged but still refresh the adapter.
                if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                    ArrayList<SkinItem> skins = activity.skins;

                    for (int i = 0; i < skins.size(); i++) {
                        SkinItem skin = skins.get(i);
                        if (purchaseResponse != null && sku.equals(skin.sku)) {
                            skin.purchased = true;
                            activity.skins.set(i, skin);
                            break;
                        }
                    }
                } else if (status == PurchaseResponse.PurchaseRequestStatus.FAILED) {
                    ArrayList<SkinItem> skins = activity.skins;

                    for (int i = 0; i < skins.size(); i++) {
                        SkinItem skin = skins.get(i);
                        if (purchaseResponse != null && sku.equals(skin.sku)) {
                            skin.purchased = false;
                            activity.skins.set(i, skin);
                            break;
                        }
                    }
                }
                activity.setupSkinAdapter();
            }
        }
        activity.setWaitVisible(false);
    }

    @Override
    final public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        final ArrayList<SkinItem> skins = activity.skins;
        final Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();

        // A receipt only ever sets purchased to true. Skins without a receipt keep the false value
        // set during the item data step.
        for (final Receipt receipt : receipts) {
            final String sku = receipt.getSku();

            for (int i = 0; i < skins.size(); i++) {
                SkinItem skin = skins.get(i);
                if (sku.equals(skin.sku)) {
                    skin.purchased = true;
                    activity.skins.set(i, skin);
                    break;
                }
            }
        }

        // While more receipts remain, the next page is requested from the returned offset and this
        // handler runs again for it. The adapter is refreshed after each page.
        if (purchaseUpdatesResponse.isMore()) {
            PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
        }
        activity.setupSkinAdapter();
    }

    @Override
    final public void onSdkAvailable(boolean isTestMode) {
        // First link of the chain; the user id response continues it.
        PurchasingManager.initiateGetUserIdRequest();
    }
}
