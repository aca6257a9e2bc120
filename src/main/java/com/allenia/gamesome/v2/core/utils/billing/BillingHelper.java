package com.allenia.gamesome.v2.core.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A plain stand-in for the Play in-app billing helper, written from its callers (InventoryService
 * and SettingsActivity). It talks to no store: setup succeeds, the inventory lists an entitlement
 * for each asked sku, and a purchase flow always ends unpaid. A product counts as owned only after
 * a test's own call to {@link #recordOwnedForTest(String)}; app code never calls it.
 *
 * Callbacks are posted to the main looper, as a store's answers would arrive there; none is
 * delivered after {@link #dispose()}.
 */
public class BillingHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_ERROR = 6;
    static final int RESPONSE_NOT_PAID = 1;

    static final String TYPE_INAPP = "inapp";
    static final String PRICE_NOT_AVAILABLE = "n/a";

    /** Skus recorded owned by a test, shared by every helper. */
    private static final Set<String> sOwnedSkus = new LinkedHashSet<>();

    private final Context mContext;
    /** The public key as the caller gave it; this stand-in has no use for it. */
    private final String mPublicKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDisposed = false;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, PurchaseCatalog catalog);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Product purchase);
    }

    public BillingHelper(Context context, String base64PublicKey) {
        this.mContext = context;
        this.mPublicKey = base64PublicKey;
    }

    /**
     * Test-only: records the sku as owned, so later inventories hold a Product with a purchase.
     */
    public static void recordOwnedForTest(String sku) {
        synchronized (sOwnedSkus) {
            sOwnedSkus.add(sku);
        }
    }

    /**
     * Test-only: forgets every sku recorded owned.
     */
    public static void resetOwnedForTest() {
        synchronized (sOwnedSkus) {
            sOwnedSkus.clear();
        }
    }

    public void startSetup(final SetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    /**
     * Entitlements for the asked skus (when querySkuDetails is set) and a Product for each sku
     * recorded owned. Throws once the helper is disposed.
     */
    public PurchaseCatalog queryInventory(boolean querySkuDetails, List<String> skus) throws IabException {
        if (mDisposed) {
            throw new IabException(RESPONSE_ERROR, "Billing helper was disposed.");
        }
        PurchaseCatalog catalog = new PurchaseCatalog();
        if (querySkuDetails && skus != null) {
            for (String sku : skus) {
                catalog.addEntitlement(new Entitlement(sku, PRICE_NOT_AVAILABLE));
            }
        }
        List<String> owned;
        synchronized (sOwnedSkus) {
            owned = new ArrayList<>(sOwnedSkus);
        }
        for (String sku : owned) {
            catalog.addProduct(new Product(sku, TYPE_INAPP, "recorded-owned:" + sku));
        }
        return catalog;
    }

    /**
     * Same query, answered on the main looper; on failure the catalog is null.
     */
    public void queryInventory(final boolean querySkuDetails, final List<String> skus,
                               final InventoryListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    PurchaseCatalog catalog = queryInventory(querySkuDetails, skus);
                    listener.onInventoryLoaded(new BillingResult(RESPONSE_OK, "Inventory refresh successful."), catalog);
                } catch (IabException e) {
                    listener.onInventoryLoaded(e.getResult(), null);
                }
            }
        });
    }

    /**
     * Nothing can be paid here: the flow ends with a failed result and no product, and no
     * activity is started, so requestCode never comes back.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(
                        new BillingResult(RESPONSE_NOT_PAID, "Purchase not completed: no billing service."), null);
            }
        });
    }

    /**
     * No purchase flow starts an activity, so no result is this helper's: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    private void post(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    callback.run();
                }
            }
        });
    }
}
