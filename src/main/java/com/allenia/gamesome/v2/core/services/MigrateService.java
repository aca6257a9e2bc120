/*
 * Moves the metadata folder from the path in preference "game_metadata_path_old" to the one in
 * "game_metadata_path"; each preference falls back to PathsManager.getGamesomeDir(). Each step is
 * broadcast on broadcastAction with an int "resultCode": 0 at the start, 2 with the paths just
 * before copying, -1 on IOException, and 1 at the end.
 */
package com.allenia.gamesome.v2.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MigrateService extends IntentService {

    public static final String broadcastAction =
            MigrateService.class.getName() + ".Broadcast";

    public MigrateService() {
        super(MigrateService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendResult(0, Bundle.EMPTY);

        try {
            File oldGamesomeFolder = new File(UiHelper.getPreference("game_metadata_path_old", PathsManager.getGamesomeDir().getAbsolutePath()));
            File gamesomeFolder = new File(UiHelper.getPreference("game_metadata_path", PathsManager.getGamesomeDir().getAbsolutePath()));

            migrateDirectory(oldGamesomeFolder, gamesomeFolder);
        } catch (IOException e) {
            sendResult(-1, Bundle.EMPTY);
        }

        sendResult(1, Bundle.EMPTY);
    }

    public void migrateDirectory(File src, File dest) throws IOException {
        // listFiles returns null when src is not a readable directory, so a plain file or an
        // unreadable path is skipped without any broadcast or copy.
        if (src.exists() && src.listFiles() != null) {
            Bundle b = new Bundle();
            // "file_name" and "src_path" both hold the source path, so a receiver can read either
            // one.
            b.putString("file_name", src.getAbsolutePath());
            b.putString("src_path", src.getAbsolutePath());
            b.putString("dest_path", dest.getAbsolutePath());
            sendResult(2, b);
            // copyDirectory copies the contents of src into dest and creates dest if needed. An
            // IOException skips the delete and propagates to onHandleIntent.
            FileUtils.copyDirectory(src, dest);
            src.delete();
        }
    }

    public void sendResult(int resultCode, Bundle data) {
        Intent intent = new Intent(broadcastAction);
        intent.putExtras(data);
        intent.putExtra("resultCode", resultCode);
        sendBroadcast(intent);
    }
}
