/*
 * Stand-in for Google Play billing, which is not rebuilt here. It answers unpaid: nothing is ever
 * bought through it, and an item is owned only when a test's own call marks it so.
 */
package com.welbelia.player;

import android.content.Intent;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GSPurchaseTable;
import com.welbelia.common.IGSIAPProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleBillingInAppPurchase implements IGSIAPProvider {

    private final Set<String> _owned = ConcurrentHashMap.newKeySet();

    private boolean _initialized = true;

    /**
     * For tests only: the store then holds the item as bought.
     */
    public void markOwned(String itemId) {
        _owned.add(itemId);
    }

    @Override
    public boolean getIsInitialized() {
        return _initialized;
    }

    @Override public void onResume() { }
    @Override public void onPause() { }
    @Override public void onStop() { }

    @Override
    public void onDestroy() {
        _initialized = false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void raiseEvent(String event, String... itemIds) {
        GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(event, itemIds, itemIds.length);
    }

    private static void setState(String itemId, String state) {
        GSPurchaseTable.SetItemState(GSPurchaseTable.GetRowForItemId(itemId), state);
    }

    @Override
    public void requestPurchaseData(String[] payments) {
        for (String itemId : payments) {
            setState(itemId, _owned.contains(itemId) ? GSPurchaseTable.PURCHASE_TABLE_STATE_PURCHASED : GSPurchaseTable.PURCHASE_TABLE_STATE_UNPURCHASED);
        }
        GSPurchaseTable.UpdatePurchaseTable();
        raiseEvent("InAppPurchaseDataAvailable", payments);
    }

    @Override
    public void buyItem(String itemID) {
        setState(itemID, GSPurchaseTable.PURCHASE_TABLE_STATE_UNPURCHASED);
        GSPurchaseTable.UpdatePurchaseTable();
        // A purchase always ends in InAppPurchaseItemPurchaseFailed with the item set unpurchased,
        // where Google Play billing would open its purchase flow for the user to pay.
        raiseEvent("InAppPurchaseItemPurchaseFailed", itemID);
    }

    @Override
    public void restorePurchases() {
        for (String itemId : _owned) {
            setState(itemId, GSPurchaseTable.PURCHASE_TABLE_STATE_PURCHASED);
        }
        GSPurchaseTable.UpdatePurchaseTable();
        raiseEvent("InAppPurchaseRestoreCompleted", _owned.toArray(new String[0]));
    }

    @Override
    public void consumeItem(String itemID) {
        if (_owned.contains(itemID) && GSPurchaseTable.IsConsumable(GSPurchaseTable.GetRowForItemId(itemID))) {
            _owned.remove(itemID);
            setState(itemID, GSPurchaseTable.PURCHASE_TABLE_STATE_UNPURCHASED);
            GSPurchaseTable.UpdatePurchaseTable();
            raiseEvent("InAppPurchaseItemConsumed", itemID);
        } else {
            raiseEvent("InAppPurchaseItemConsumeFailed", itemID);
        }
    }
}
