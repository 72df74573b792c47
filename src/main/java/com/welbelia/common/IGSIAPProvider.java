package com.welbelia.common;

import android.content.Intent;

/**
 * Interface for in-app purchase provider.
 */
public interface IGSIAPProvider
{
    /**
     * Whether the provider has been initialized.
     */
    public boolean getIsInitialized();
    
    /**
     * Called when the activity resumes.
     */
    public void onResume();

    /**
     * Called when the activity pauses.
     */
    public void onPause();

    /**
     * Called when the activity stops.
     */
    public void onStop();

    /**
     * Called when the activity is destroyed.
     */
    public void onDestroy();

    /**
     * Forwards an activity result; returns whether it was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Requests purchase data for the given items.
     * @param payments
     */
    public void requestPurchaseData(String[] payments);

    /**
     * Calls the store "BuyItem" for a particular itemID.
     * @param itemID
     */
    public void buyItem( final String itemID );

    /**
     * Restores previous purchases.
     */
    public void restorePurchases( );

    /**
     * Consumes the item with the given id.
     * @param itemID
     */
    public void consumeItem(final String itemID);
}
