/*
 * Immutable pair set once in the constructor. Nothing checks the items, so a null item1 is
 * accepted as readily as a null item2.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Two shop items shown side by side; item2 is null in a half-filled row.
 */
public class CShopRow implements Serializable {
    private CShopItem item1;
    private CShopItem item2;

    public CShopRow(CShopItem item1, CShopItem item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public CShopItem getItem1() {
        return item1;
    }

    public CShopItem getItem2() {
        return item2;
    }
}
