/*
 * Reads and writes the game's purchase table through the native GameState table calls, and keeps
 * purchase state in a separate map keyed by item id. The table handle is looked up by name on
 * first use and reset by onDestroy, so the next access fetches it again. Item type, consumable
 * type and quantity come from their own columns when the table is wide enough, and otherwise from
 * a colon-separated row title. States live in the map; UpdatePurchaseTable copies them into the
 * state column on the renderer's side. Any id read through ItemId is entered as unpurchased if not
 * already known.
 */
package com.welbelia.common;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class GSPurchaseTable {

    public static final String PURCHASE_TABLE_NAME = "PurchaseTable";
    public static final int PURCHASE_TABLE_COLUMN_ID = 0;
    public static final int PURCHASE_TABLE_COLUMN_CONSUMABLE = 1;
    public static final int PURCHASE_TABLE_COLUMN_NAME = 2;
    public static final int PURCHASE_TABLE_COLUMN_PRICE = 3;
    public static final int PURCHASE_TABLE_COLUMN_STATE = 4;
    public static final int PURCHASE_TABLE_COLUMN_ITEM_TYPE = 5;
    public static final int PURCHASE_TABLE_COLUMN_CONSUMABLE_TYPE = 6;
    public static final int PURCHASE_TABLE_COLUMN_CONSUMABLE_QTY = 7;

    public static final String PURCHASE_TABLE_STATE_UNPURCHASED = "unpurchased";
    public static final String PURCHASE_TABLE_STATE_PURCHASED = "purchased";
    public static final String PURCHASE_TABLE_STATE_EXPIRING = "expiring";
    public static final String PURCHASE_TABLE_STATE_PENDING = "pending";

    /**
     * 0 means not yet looked up; init() retries the lookup on each call while it stays 0.
     */
    private static long _purchaseTableHandle = 0;

    /**
     * Keyed by item id; as a ConcurrentHashMap it accepts no null key or value.
     */
    private static AbstractMap<String, String> _purchases = new ConcurrentHashMap<String, String>();

    private static void init() {
        if (_purchaseTableHandle == 0) {
            _purchaseTableHandle = GameState.GetTableNamed(PURCHASE_TABLE_NAME);
        }
    }

    public static void onDestroy() {
        // Only forces the next access to look the table up again; states in the map are kept.
        _purchaseTableHandle = 0;
    }

    public static int NumberOfRows() {
        init();
        return GameState.NumberOfRows(_purchaseTableHandle);
    }

    public static int NumberOfColumns() {
        init();
        return GameState.NumberOfColumns(_purchaseTableHandle);
    }

    public static String ItemType(int row) {
        if (row < 0 || row >= NumberOfRows()) {
            return null;
        }
        init();
        String itemType = null;
        // With five or fewer columns the type is the title's first part. Example: title
        // "coins:gold:100" gives "coins"; with six or fewer, ItemConsumableType gives "gold"; with
        // seven or fewer, ItemConsumableQty gives 100.
        if (NumberOfColumns() <= PURCHASE_TABLE_COLUMN_ITEM_TYPE) {
            itemType = GameState.RowTitle(_purchaseTableHandle, row);
            String[] names = itemType.split(":");
            if (names.length > 0) {
                itemType = names[0];
            }
        } else {
            itemType = GameState.CellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_ITEM_TYPE);
        }
        return itemType;
    }

    public static String ItemConsumableType(int row) {
        if (row < 0 || row >= NumberOfRows()) {
            return null;
        }
        init();
        String consumableType = null;
        if (NumberOfColumns() <= PURCHASE_TABLE_COLUMN_CONSUMABLE_TYPE) {
            consumableType = GameState.RowTitle(_purchaseTableHandle, row);
            String[] names = consumableType.split(":");
            // A title without a colon is returned whole as the consumable type.
            if (names.length > 1) {
                consumableType = names[1];
            }
        } else {
            consumableType = GameState.CellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_CONSUMABLE_TYPE);
        }
        return consumableType;
    }

    public static int ItemConsumableQty(int row) {
        if (row < 0 || row >= NumberOfRows()) {
            return 0;
        }
        init();
        String qtyString = "0";
        if (NumberOfColumns() <= PURCHASE_TABLE_COLUMN_CONSUMABLE_QTY) {
            String consumableType = GameState.RowTitle(_purchaseTableHandle, row);
            String[] names = consumableType.split(":");
            // Fewer than three parts leaves the quantity text at "0".
            if (names.length > 2) {
                qtyString = names[2];
            }
        } else {
            qtyString = GameState.CellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_CONSUMABLE_QTY);
        }
        int qty = 0;
        // Non-numeric, empty or null text yields 0.
        try {
            qty = Integer.parseInt(qtyString);
        } catch (NumberFormatException e) {

        }
        return qty;
    }

    public static String ItemId(int row) {
        if (row < 0 || row >= NumberOfRows()) {
            return null;
        }
        init();
        String itemId = GameState.CellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_ID);
        if (itemId != null && itemId.length() > 0) {
            // Enters each newly seen id as unpurchased, so GetItemState has an entry for any id
            // already read.
            if (!_purchases.containsKey(itemId)) {
                _purchases.put(itemId, PURCHASE_TABLE_STATE_UNPURCHASED);
            }
        }
        return itemId;
    }

    public static boolean IsConsumable(final int row) {
        if (row < 0 || row >= NumberOfRows()) {
            return false;
        }
        init();
        String value = GameState.CellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_CONSUMABLE);
        // "true" in any case or exactly "1" counts as consumable; anything else, including null,
        // does not.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * Linear scan by id; returns -1 when no row matches.
     */
    public static int GetRowForItemId(String itemId) {
        final int rows = NumberOfRows();
        for (int row = 0; row < rows; ++row) {
            final String itemRowId = ItemId(row);
            if (itemRowId.equals(itemId)) {
                if (row >= 0 && !_purchases.containsKey(itemId)) {
                    _purchases.put(itemId, PURCHASE_TABLE_STATE_UNPURCHASED);
                }
                return row;
            }
        }
        return -1;
    }

    public static void SetItemName(int row, String value) {
        init();
        if (row >= 0 && row < NumberOfRows()) {
            GameState.SetCellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_NAME, value);
        }
    }

    public static void SetItemPrice(int row, String value) {
        init();
        if (row >= 0 && row < NumberOfRows()) {
            GameState.SetCellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_PRICE, value);
        }
    }

    /**
     * Out-of-range rows report unpurchased; in range the state comes from the map, not from the
     * table's state column.
     */
    public static String GetItemState(int row) {
        init();
        if (row >= 0 && row < NumberOfRows()) {
            final String itemId = ItemId(row);
            return _purchases.get(itemId);
        }
        return PURCHASE_TABLE_STATE_UNPURCHASED;
    }

    /**
     * Changes only the map; the table cell follows when UpdatePurchaseTable runs.
     */
    public static void SetItemState(int row, String value) {
        init();
        if (row >= 0 && row < NumberOfRows()) {
            final String itemId = ItemId(row);
            _purchases.put(itemId, value);
        }
    }

    public static void UpdatePurchaseTable() {
        // The writes run inside a task handed to the renderer's threadSafeRaiseEvent rather than
        // on the calling thread; rows with empty ids are left untouched.
        GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable() {
            @Override
            public void run() {
                init();
                final int rows = NumberOfRows();
                for (int row = 0; row < rows; ++row) {
                    final String itemId = ItemId(row);
                    if (itemId != null && itemId.length() > 0) {
                        if (_purchases.containsKey(itemId)) {
                            GameState.SetCellValue(_purchaseTableHandle, row, PURCHASE_TABLE_COLUMN_STATE, _purchases.get(itemId));
                        }
                    }
                }
            }
        });
    }

}
