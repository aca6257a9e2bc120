package com.allenia.gamesome.v2.core.utils.billing;

/**
 * What the store offers for one sku (its id and the price to show). Having an entitlement says
 * nothing about ownership: an owned sku is a {@link Product} in the catalog.
 */
public class Entitlement {

    private final String id;
    private final String price;

    Entitlement(String id, String price) {
        this.id = id;
        this.price = price;
    }

    public String getId() {
        return this.id;
    }

    public String getPrice() {
        return this.price;
    }
}
