package com.allenia.gamesome.v2.core.utils.billing;

/**
 * An owned sku: its id, its type and the purchase that made it owned. getPurchase() is null when
 * there is no purchase, and callers then treat the product as not owned.
 */
public class Product {

    private final String id;
    private final String type;
    private final String purchase;

    Product(String id, String type, String purchase) {
        this.id = id;
        this.type = type;
        this.purchase = purchase;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The purchase token, or null when the product has no purchase.
     */
    public String getPurchase() {
        return this.purchase;
    }
}
