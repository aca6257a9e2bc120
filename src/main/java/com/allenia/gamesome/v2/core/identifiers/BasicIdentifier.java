package com.allenia.gamesome.v2.core.identifiers;

import android.content.Context;

import com.allenia.gamesome.v2.core.utils.MatchUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FilenameUtils;

/**
 * An Identifier suitable for most platforms
 *
 * Uses MD5 Hashing when no CRC32 value is found
 */
public class BasicIdentifier extends IdentifierBase {

    /**
     * Public constructor
     * @param context
     */
    public BasicIdentifier(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Basic Identifier";
    }

    @Override
    public String getCode() {
        return "vbas";
    }

    @Override
    public String getDescription() {
        return "Supports most of classic platforms (No MAME/NeoGeo/CD-Based systems)";
    }

    /**
     * Uses CRC from archive files or MD5 if no header CRC is found
     * @param file
     * @param allowed_exts
     * @return
     */
    @Override
    public HashMap<String, String> identify(File file, ArrayList<String> allowed_exts) {
        HashMap<String, String> values = new HashMap<String, String>();

        String crc = computeCrc(file, allowed_exts);
        // The MD5 of the whole file is computed only when no archive CRC was found, so at most one
        // of id_crc and id_md5 is non-null.
        String md5 = (crc == null) ? MatchUtils.md5Hash(file) : null;

        // All five keys are always present, some with null values; lookup checks values through
        // hasValue, not key presence.
        values.put("id_crc", crc);
        values.put("id_md5", md5);
        values.put("id_title", file.getName());
        values.put("id_serial", null);
        values.put("id_extless", null);

        return values;
    }

    /**
     * Try to read CRC from archives
     * @param file
     * @param allowed_exts
     * @return
     */
    private String computeCrc(File file, ArrayList<String> allowed_exts) {
        String res = null;
        // The name is lowercased so "GAME.ZIP" passes the "zip" check; allowed_exts must be
        // lowercase to match entry names the same way.
        String filepath = file.getName().toLowerCase(Locale.getDefault());
        // Only files that hasArchiveExtension accepts are opened as archives; any other file gets
        // null here and is hashed with MD5 instead.
        if(MatchUtils.hasArchiveExtension(file)) {
            try {
                if(FilenameUtils.isExtension(filepath, "zip")) { // Zip file
                    ZipFile zf = new ZipFile(file);
                    // The first zip entry with an allowed extension wins, and later entries are
                    // ignored.
                    for(Enumeration<ZipArchiveEntry> entries = zf.getEntries(); entries.hasMoreElements(); ){
                        ZipArchiveEntry zae = entries.nextElement();
                        if(FilenameUtils.isExtension(zae.getName().toLowerCase(Locale.getDefault()), allowed_exts)) {
                            // Padded to 8 digits like the stored hashes, e.g. 0x0A1B2C3D becomes
                            // "0a1b2c3d".
                            res = String.format("%08x", zae.getCrc());
                            break;
                        }
                    }
                    if (zf != null) zf.close();
                } else if(FilenameUtils.isExtension(filepath, "7z")) { // 7z file
                    SevenZFile sz = new SevenZFile(file);
                    try {
                    // Only the first 7z entry is checked; if its extension is not allowed, the
                    // result stays null.
                    SevenZArchiveEntry sze = sz.getNextEntry();
                    if(sze != null && FilenameUtils.isExtension(sze.getName().toLowerCase(Locale.getDefault()), allowed_exts)) {
                        res = String.format("%08x", sze.getCrcValue());
                    }
                    } finally {
                        if (sz != null) sz.close();
                    }
                }
            } catch (IOException e) {
                // An IO failure leaves res null, so identify falls back to MD5.
                e.printStackTrace();
            }
        }
        return res;
    }

}
