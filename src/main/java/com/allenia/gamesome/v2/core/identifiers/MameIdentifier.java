/*
 * Identifies arcade media by file name alone, without opening the file. identify returns the same
 * five keys as the other identifiers, but only id_title and id_extless are set; the hash and
 * serial keys stay null.
 */
package com.allenia.gamesome.v2.core.identifiers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * For MAME and NeoGeo Platforms
 *
 */
public class MameIdentifier extends IdentifierBase {

    /**
     * Public constructor
     *
     * @param context
     */
    public MameIdentifier(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "MAME Identifier";
    }

    @Override
    public String getCode() {
        return "vmam";
    }

    @Override
    public String getDescription() {
        return "Supports arcade platforms (MAME/NeoGeo)";
    }

    /**
     * Identify using the Dir/Filename without extension
     *
     * @param file
     * @return
     */
    @Override
    public HashMap<String, String> identify(File file, ArrayList<String> allowed_exts) {
        HashMap<String, String> values = new HashMap<String, String>();

        values.put("id_crc", null);
        values.put("id_md5", null);
        values.put("id_title", file.getName());
        values.put("id_serial", null);
        // removeExtension drops only the final extension, e.g. "pacman.zip" gives "pacman" and
        // "game.tar.gz" gives "game.tar"; OpenVgdbScraper.lookup matches this against
        // romExtensionlessFileName when no hash or serial is present.
        values.put("id_extless", FilenameUtils.removeExtension(file.getName()));

        return values;
    }
}
