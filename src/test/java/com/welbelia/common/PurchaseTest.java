/*
 * Checks how GSIAPManager links the game's purchase table, the billing provider and the engine.
 * Requests for item data, buys, restores and consumes are queued. They reach the engine, as
 * recorded calls, only when a frame is drawn. Each test starts the player with the default project
 * or with store.gameproj and clears the recorded calls. It then drives GSIAPManager or
 * GSPurchaseTable and reads the calls or the table cells. In the default table, row 0 holds COINS
 * and row 1 holds NO_ADS, with GEMS after them, and the expected event lists rely on that order.
 */
package com.welbelia.common;

import com.welbelia.PlayerStart;
import com.welbelia.PlayerTestCase;
import com.welbelia.player.GoogleBillingInAppPurchase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends PlayerTestCase {

    private static final String COINS = "com.welbelia.sample.coins";
    private static final String NO_ADS = "com.welbelia.sample.noads";
    private static final String GEMS = "com.welbelia.sample.gems";

    /**
     * Builds the expected engine call for an InAppPurchaseDataAvailable event: the ids joined by
     * ", " inside brackets, followed by how many there are.
     */
    private String dataAvailable(String ids, int count) {
        return "LuaRaiseExternalEvent(" + S + ", InAppPurchaseDataAvailable, [" + ids + "], " + count + ")";
    }

    /**
     * Reads the state cell of a purchase table row straight from the game state, so checks see
     * what was written back rather than what the manager reports.
     */
    private static String state(int row) {
        return GameState.CellValue(GameState.GetTableNamed("PurchaseTable"), row, GSPurchaseTable.PURCHASE_TABLE_COLUMN_STATE);
    }

    @Test
    public void theBillingStandInIsTheProviderUntilTheActivityEnds() throws Exception {
        start(null);
        assertTrue(GSIAPManager.getIapProvider() instanceof GoogleBillingInAppPurchase);
        assertTrue(GSIAPManager.getIsInitialized());

        controller.destroy();
        clearCalls();
        assertNull(GSIAPManager.getIapProvider());
        // Once the provider is gone a data request cannot be answered, so the next frame raises
        // InAppPurchaseDataNotAvailable with no list and a count of 0.
        GSIAPManager.requestPurchaseData(1, 3);
        player.getRenderer().onDrawFrame(null);
        assertCalled("LuaRaiseExternalEvent(" + S + ", InAppPurchaseDataNotAvailable, null, 0)");
    }

    @Test
    public void purchaseDataIsAskedForTheRangeOfRows() throws Exception {
        start(null);
        clearCalls();
        // All four requests go in before one frame, and all answers come out on it. With the
        // three-row table, (1, 3) yields COINS and NO_ADS, (0, 99) yields all three, and (3, 0)
        // yields only GEMS. (4, 5) yields no InAppPurchaseDataAvailable event at all, which the
        // count of exactly three below confirms.
        GSIAPManager.requestPurchaseData(1, 3);
        GSIAPManager.requestPurchaseData(0, 99);
        GSIAPManager.requestPurchaseData(3, 0);
        GSIAPManager.requestPurchaseData(4, 5);
        PlayerStart.drawFrame();
        assertCalled(dataAvailable(COINS + ", " + NO_ADS, 2));
        assertCalled(dataAvailable(COINS + ", " + NO_ADS + ", " + GEMS, 3));
        assertCalled(dataAvailable(GEMS, 1));
        assertEquals(3, engineCalls().stream().filter(call -> call.contains("InAppPurchaseDataAvailable")).count());
    }

    @Test
    public void emptyItemIdsAreNotAskedFor() throws Exception {
        start("store.gameproj");
        // In store.gameproj the range (1, 3) covers a row whose item id is empty; that row is left
        // out of both the list and the count, so only one id is reported.
        GSIAPManager.requestPurchaseData(1, 3);
        PlayerStart.drawFrame();
        assertCalled(dataAvailable("com.welbelia.store.coins", 1));
    }

    @Test
    public void buyRestoreAndConsumeAreWrittenBackOnALaterFrame() throws Exception {
        start(null);
        GoogleBillingInAppPurchase store = (GoogleBillingInAppPurchase) GSIAPManager.getIapProvider();
        clearCalls();
        GSIAPManager.buyItem(COINS);
        // Buying writes nothing to the table at once; the state cell and the failure event appear
        // only after the frame.
        assertFalse(engineCalls().toString().contains("SetCellValue"));
        PlayerStart.drawFrame();
        // The provider has not marked COINS as owned, so the buy fails and row 0's state is
        // written back as unpurchased.
        assertCalled("SetCellValue(2, 0, 4, unpurchased)");
        assertCalled("LuaRaiseExternalEvent(" + S + ", InAppPurchaseItemPurchaseFailed, [" + COINS + "], 1)");

        // Restoring with only NO_ADS owned sets row 1 to purchased and leaves row 0 as it was.
        store.markOwned(NO_ADS);
        GSIAPManager.restorePurchases();
        PlayerStart.drawFrame();
        assertEquals("purchased", state(1));
        assertEquals("unpurchased", state(0));

        store.markOwned(COINS);
        GSIAPManager.restorePurchases();
        // The restore and both consumes run on one frame in call order. COINS is first restored,
        // then consumed back to unpurchased. NO_ADS is not consumable, so its consume fails and it
        // stays purchased.
        GSIAPManager.consumeItem(COINS);
        GSIAPManager.consumeItem(NO_ADS);
        PlayerStart.drawFrame();
        assertEquals("unpurchased", state(0));
        assertEquals("purchased", state(1));
        assertCalled("LuaRaiseExternalEvent(" + S + ", InAppPurchaseItemConsumed, [" + COINS + "], 1)");
        assertCalled("LuaRaiseExternalEvent(" + S + ", InAppPurchaseItemConsumeFailed, [" + NO_ADS + "], 1)");
    }

    @Test
    public void rowTitlesCarryTheTypeWhenTheTableHasFewColumns() throws Exception {
        start(null);
        // For the default project, row 0 reads as a consumable of coins with quantity 100 and row
        // 1 as nonconsumable with quantity 0. Row 2 counts as consumable even though its quantity
        // is 0.
        assertEquals("consumable", GSPurchaseTable.ItemType(0));
        assertEquals("coins", GSPurchaseTable.ItemConsumableType(0));
        assertEquals(100, GSPurchaseTable.ItemConsumableQty(0));
        assertEquals("nonconsumable", GSPurchaseTable.ItemConsumableType(1));
        assertEquals(0, GSPurchaseTable.ItemConsumableQty(1));
        assertEquals(0, GSPurchaseTable.ItemConsumableQty(2));
        assertTrue(GSPurchaseTable.IsConsumable(0));
        assertFalse(GSPurchaseTable.IsConsumable(1));
        assertTrue(GSPurchaseTable.IsConsumable(2));

        // Rows outside the table never throw: type and id come back null, consumable is false,
        // quantity is 0 and state is unpurchased. An unknown id maps to row -1.
        assertNull(GSPurchaseTable.ItemType(3));
        assertNull(GSPurchaseTable.ItemId(-1));
        assertFalse(GSPurchaseTable.IsConsumable(3));
        assertEquals(0, GSPurchaseTable.ItemConsumableQty(3));
        assertEquals("unpurchased", GSPurchaseTable.GetItemState(3));
        assertEquals(-1, GSPurchaseTable.GetRowForItemId("com.welbelia.sample.none"));
    }

    @Test
    public void columnsCarryTheTypeWhenTheTableHasThem() throws Exception {
        start("store.gameproj");
        // store.gameproj gives row 0 a coins quantity of 250 rather than 100, so the values come
        // from that project's own table.
        assertEquals("consumable", GSPurchaseTable.ItemType(0));
        assertEquals("coins", GSPurchaseTable.ItemConsumableType(0));
        assertEquals(250, GSPurchaseTable.ItemConsumableQty(0));
        assertEquals(0, GSPurchaseTable.ItemConsumableQty(1));
        assertTrue(GSPurchaseTable.IsConsumable(0));
        assertFalse(GSPurchaseTable.IsConsumable(1));
    }
}
