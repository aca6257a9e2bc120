/*
 * Moves the contents of the StoragePaths source directory into its target directory, walking
 * subdirectories recursively. It broadcasts resultCode 0 at the start and 2 with file_name for
 * each copied file. It also sends -1 if copying throws an IOException, and 1 when the run returns.
 */
package com.allenia.gamesome.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.allenia.gamesome.core.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

public class MigrateService extends IntentService {
    public static final String broadcastAction = MigrateService.class.getName() + ".Broadcast";

    public MigrateService() {
        super(MigrateService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.sendStatus(0, Bundle.EMPTY);

        try {
            this.copyDirectory(StoragePaths.getSourceDir(), StoragePaths.getTargetDir());
        } catch (IOException e) {
            this.sendStatus(-1, Bundle.EMPTY);
        }

        this.sendStatus(1, Bundle.EMPTY);
    }

    public void copyDirectory(File sourceFolder, File targetDir) throws IOException {
        // A missing or unreadable folder, where listFiles returns null, is skipped without error.
        if (sourceFolder.exists() && sourceFolder.listFiles() != null) {
            File[] dirs = sourceFolder.listFiles();
            for (File source : dirs) {
                if (source.isDirectory()) {
                    // For the source root /a/src and the subfolder /a/src/x/y, the target becomes
                    // /a/dst/x/y by swapping the root prefix in the absolute path.
                    File newTargetDir = new File(source.getAbsolutePath().replace(StoragePaths.getSourceDir().getAbsolutePath(), StoragePaths.getTargetDir().getAbsolutePath()));

                    if (!newTargetDir.exists()) {
                        newTargetDir.mkdirs();
                    }

                    copyDirectory(source, newTargetDir);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("file_name", source.getName());
                    StoragePaths.copyFile(source, targetDir);
                    this.sendStatus(2, bundle);
                }
            }

            // File.delete only removes a directory that is already empty; a failed delete leaves
            // the folder in place.
            sourceFolder.delete();
        }
    }

    public void sendStatus(int statusId, Bundle bundle) {
        Intent localIntent = new Intent(broadcastAction);
        localIntent.putExtras(bundle);
        localIntent.putExtra("resultCode", statusId);
        this.sendBroadcast(localIntent);
    }
}
