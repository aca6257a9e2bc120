/*
 * Checks whether the current Google Play billing account owns the SKU named by R.string.sku_pro.
 * Before anything else it broadcasts code 0 on broadcastAction. It then sets up a BillingHelper
 * with the key from GamesomeApplication. In the setup callback it queries inventory for that SKU
 * and sets UiHelper.debug to true when a purchase exists. It then broadcasts 1 on success, or -1
 * with a "result_message" extra on failure. The helper is stored in a field so the callback can
 * query it and dispose of it.
 */
package com.allenia.gamesome.v2.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.utils.billing.BillingHelper;
import com.allenia.gamesome.v2.core.utils.billing.BillingResult;
import com.allenia.gamesome.v2.core.utils.billing.IabException;
import com.allenia.gamesome.v2.core.utils.billing.PurchaseCatalog;

import java.util.ArrayList;
import java.util.List;

public class InventoryService extends IntentService {

    /**
     * Receivers filter on this action. Every broadcast carries an int "resultCode" extra: 0
     * started, 1 finished, -1 failed.
     */
    public static final String broadcastAction =
            InventoryService.class.getName() + ".Broadcast";
    private BillingHelper billingHelper;

    public InventoryService() {
        super(InventoryService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendResult(0, Bundle.EMPTY);

        final String base64EncodedPublicKey = GamesomeApplication.getDecodedKey();
        billingHelper = new BillingHelper(getApplicationContext(), base64EncodedPublicKey);

        // Whichever branch runs, dispose at the end of this callback releases the helper after the
        // result has been broadcast.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    String SKU_PRO = getResources().getString(R.string.sku_pro);

                    List<String> skuList = new ArrayList<String>();
                    skuList.add(SKU_PRO);

                    try {
                        PurchaseCatalog catalog = billingHelper.queryInventory(true, skuList);

                        // hasProduct is checked first, so getProduct is only called for a SKU the
                        // catalog holds. A product with no purchase leaves UiHelper.debug
                        // unchanged, and this code only ever sets it to true.
                        if (catalog.hasProduct(SKU_PRO) && catalog.getProduct(SKU_PRO).getPurchase()!=null) {
                            UiHelper.debug = true;
                        }

                        sendResult(1, Bundle.EMPTY);
                    } catch (IabException e) {
                        e.printStackTrace();

                        Bundle b = new Bundle();
                        // The message sent comes from the setup result, which had succeeded, not
                        // from the caught exception.
                        b.putString("result_message", result.getMessage());
                        sendResult(-1, b);
                    }

                } else {
                    Bundle b = new Bundle();
                    b.putString("result_message", result.getMessage());
                    sendResult(-1, b);
                }

                billingHelper.dispose();
            }
        });
    }

    public void sendResult(int resultCode, Bundle data) {
        Intent intent = new Intent(broadcastAction);
        // The data extras are copied first and "resultCode" is put afterwards, so any "resultCode"
        // key inside data is replaced.
        intent.putExtras(data);
        intent.putExtra("resultCode", resultCode);
        sendBroadcast(intent);
    }
}
