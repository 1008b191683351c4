/*
 * Plain field holder for one shop entry, with no behaviour or defaults.
 */
package com.zd.watersort.bean;

public class ShopData {
    public int id;
    public String skuid;
    public String price;
    public int costType;
    public String costPrice;
    public int type;
    public int typeID;
}
