/*
 * Keeps an in-memory lookup of entitlements and products, each keyed by the id it reports. Package
 * code fills it through the add methods, and anyone can read it through the public getters and
 * checks. Adding an item whose id is already present replaces the earlier item.
 */
package com.allenia.gamesome.v2.core.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseCatalog {

    Map<String, Entitlement> entitlements = new HashMap<>();
    Map<String, Product> products = new HashMap<>();

    /**
     * Package-private, so only code in the billing package can create a catalog.
     */
    PurchaseCatalog() {
    }

    public Entitlement getEntitlement(String id) {
        return this.entitlements.get(id);
    }

    public Product getProduct(String id) {
        return this.products.get(id);
    }

    public boolean hasProduct(String id) {
        return this.products.containsKey(id);
    }

    public boolean hasEntitlement(String id) {
        return this.entitlements.containsKey(id);
    }

    /**
     * Scans every product and collects the ids whose type equals the argument. The order follows
     * HashMap iteration and is unspecified, and the list is empty when nothing matches.
     */
    List<String> getProductIdsFor(String type) {
        List<String> result = new ArrayList<>();
        for (Product product : this.products.values()) {
            if (product.getType().equals(type)) {
                result.add(product.getId());
            }
        }
        return result;
    }

    void addEntitlement(Entitlement entitlement) {
        this.entitlements.put(entitlement.getId(), entitlement);
    }

    void addProduct(Product product) {
        this.products.put(product.getId(), product);
    }
}
