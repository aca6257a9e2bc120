/*
 * Reads the PSP serial from a disc image or PBP package and returns it as id_serial. identify
 * branches on the extension: .pbp files go through PBPReader, whose game info is used only if it
 * reports itself valid, and every other file is opened by PSISOTool in PSP mode with the stored
 * context. An IOException is logged and, like a missing game info, yields an empty map; id_serial
 * is the only key this class ever sets.
 */
package com.allenia.gamesome.v2.core.identifiers;

import android.content.Context;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.GameInfo;
import com.allenia.jpsisotool.PBPReader;
import com.allenia.jpsisotool.PSISOTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * For PSP games, identified by their serial
 *
 */
public class PspIdentifier extends IdentifierBase {

    /**
     * Public constructor
     *
     * @param context
     */
    public PspIdentifier(Context context) {
        super(context);
    }

    /**
     * @param file
     * @return
     */
    @Override
    public HashMap<String, String> identify(File file, ArrayList<String> allowed_exts) {
        HashMap<String, String> values = new HashMap<String, String>();
        GameInfo gi = null;
        try {
            // The extension is lower-cased before the compare, so "GAME.PBP" also takes the PBP
            // path.
            if (FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.getDefault()).equals("pbp")) {
                PBPReader pbpReader = new PBPReader(file.getAbsolutePath());
                if (pbpReader.isValid()) {
                    gi = pbpReader.getGameInfo();
                }
            } else {
                gi = new PSISOTool(file.getAbsolutePath(), PSISOTool.ISOSystem.ISO_SYSTEM_PSP, getContext()).getGameInfo();
            }
        } catch (IOException e) {
            Log.e("IOException", String.valueOf(e.getMessage()));
        }
        // When gi is null the map stays empty, so lookups see no id_serial and fall back to other
        // matching.
        if (gi != null)
            values.put("id_serial", gi.id);
        return values;
    }

    @Override
    public String getName() {
        return "PSP Identifier";
    }

    @Override
    public String getCode() {
        return "vpsp";
    }

    @Override
    public String getDescription() {
        return "Doesn't support ECM and Z files";
    }
}
