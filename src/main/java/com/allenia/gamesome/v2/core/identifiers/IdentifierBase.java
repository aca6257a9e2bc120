package com.allenia.gamesome.v2.core.identifiers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for identifiers
 * <p>
 * Identifiers sort and enrich the information of the media found on the filesystem
 * by returning a map with the "unique" name value variables for every media (ie: ISO Serial number or CRC32 - MD5 Hash)
 */
public abstract class IdentifierBase {

    /**
     * Context kept for subclasses that need platform services; the PSP and PSX identifiers pass it
     * to the disc image reader.
     */
    private Context context;

    /**
     * Each subclass hands its context straight through, and nothing here checks it for null.
     */
    public IdentifierBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Should compute the media unique identification into a map of key / values
     *
     * @param file The file to be identified
     * @param allowed_exts Extensions accepted for entries inside archives
     * @return The unique keys/values of a media
     */
    public abstract HashMap<String, String> identify(File file, ArrayList<String> allowed_exts);

    /**
     * Returns the Humanized Name of the identifier
     *
     * @return a humanized name
     */
    public abstract String getName();

    /**
     * Returns a short code of the Identifier, eg: vbas (4 letters identifiers)
     *
     * @return The code of the Identifier
     */
    public abstract String getCode();


    /**
     * Returns a meaningful description about the available features of the identifier
     *
     * @return A short description of the identifier
     */
    public abstract String getDescription();
}
