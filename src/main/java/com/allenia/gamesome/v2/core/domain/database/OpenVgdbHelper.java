/*
 * Opens openvgdb.sqlite from assets in a Gamesome folder on external storage; setForcedUpgrade(22)
 * overwrites older copies with the asset instead of upgrading.
 */
package com.allenia.gamesome.v2.core.domain.database;

import android.content.Context;
import android.os.Environment;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;

public class OpenVgdbHelper extends SQLiteAssetHelper {

    public OpenVgdbHelper(Context context) {
        super(context, "openvgdb.sqlite", new File(Environment.getExternalStorageDirectory().getPath(), "Gamesome").getAbsolutePath(), null, 22);
        setForcedUpgrade(22);
    }
}
