package com.allenia.jpsisotool.util;

import java.io.File;

public class AppConfig {

    // Turns on the debug logging of the ISO/PBP readers
    public static boolean DEBUG = false;

    /**
     * Folder for the temporary PARAM.SFO copies: java.io.tmpdir (on Android the
     * app's cache folder), read at every call so setting the property moves it.
     */
    public static File getTempDir(){
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
