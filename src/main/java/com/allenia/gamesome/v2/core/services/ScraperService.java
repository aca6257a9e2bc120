package com.allenia.gamesome.v2.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.ServiceRegistry;
import com.allenia.gamesome.v2.core.metadata.providers.ScraperBase;

import java.util.HashMap;

/**
 * Collects each registered scraper's platforms, keyed by the plugin's getCode(), and broadcasts
 * them as serializable "data" with code 1. It sends 0 at start and -1 on any failure.
 */
public class ScraperService extends IntentService {

    public ScraperService() {
        super(ScraperService.class.getName());
    }

    public static final String broadcastAction =
            ScraperService.class.getName() + ".Broadcast";

    @Override
    protected void onHandleIntent(Intent intent) {
        sendResult(0, Bundle.EMPTY);

        try {
            HashMap<String, HashMap<String, HashMap<String, String>>> info = new HashMap<String, HashMap<String, HashMap<String, String>>>();

            for (String name : ServiceRegistry.getInstance(getApplicationContext()).getServiceNames()) {
                ScraperBase plugin = ServiceRegistry.getInstance(getApplicationContext()).getService(name);
                String id = plugin.getCode();
                HashMap<String, HashMap<String, String>> plats = plugin.getPlatforms();
                // When two plugins return the same code, only the platforms of the later one are
                // kept.
                info.put(id, plats);
            }

            Bundle b = new Bundle();
            b.putSerializable("data", info);

            sendResult(1, b);
        } catch (Exception e) {
            Log.e("ScannerService", String.valueOf(e.getMessage()));
            e.printStackTrace();
            sendResult(-1, Bundle.EMPTY);
        }
    }

    public void sendResult(int resultCode, Bundle data) {
        Intent intent = new Intent(broadcastAction);
        intent.putExtras(data);
        intent.putExtra("resultCode", resultCode);
        sendBroadcast(intent);
    }
}
