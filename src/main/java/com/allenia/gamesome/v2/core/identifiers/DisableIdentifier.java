/*
 * Identifier that yields no identity values. identify ignores both the file and the extension list
 * and returns a new empty map, so none of the id_ keys the other identifiers fill is present.
 */
package com.allenia.gamesome.v2.core.identifiers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Identifier that returns no identification values
 */
public class DisableIdentifier extends IdentifierBase {

    /**
     * Public constructor
     *
     * @param context
     */
    public DisableIdentifier(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Disable";
    }

    @Override
    public String getCode() {
        return "vdis";
    }

    @Override
    public String getDescription() {
        return "Disable Identifiers";
    }

    @Override
    public HashMap<String, String> identify(File file, ArrayList<String> allowed_exts) {
        // Given this empty map, OpenVgdbScraper.lookup skips every hash query and falls straight
        // back to title matching.
        return new HashMap<String, String>();
    }

}
