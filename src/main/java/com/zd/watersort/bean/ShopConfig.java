/*
 * Holds a colorSort array; the constructor stores the given reference, not a copy.
 */
package com.zd.watersort.bean;

public class ShopConfig {
    public int[] colorSort;
    public ShopConfig(int[] colorSort) {
        this.colorSort = colorSort;
    }
}
