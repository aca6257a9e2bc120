/*
 * Finds the emulator definitions for one system by listing XML files in the emulators directory.
 * Each file is loaded through PlatformConfigs and wrapped in an Emulator whose alias comes from
 * the file name. The system name given to the constructor fixes both the file filter and the
 * prefix stripped to form the alias. findByAlias then picks one of the returned emulators.
 */
package com.allenia.gamesome.v2.core.domain;

import com.allenia.gamesome.v2.core.mvvm.model.Emulator;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.XMLConfiguration;

public class EmulatorLoader 
{

    private final String systemName;

    public EmulatorLoader(String sysName) {
        this.systemName = sysName;
    }

    public ArrayList<Emulator> loadEmulators()
    {
        ArrayList<Emulator> emulators = new ArrayList<Emulator>();
        
        // Accepts emu_<system>_<alias>.xml files whose names contain no whitespace
        File[] emuFiles = PathsManager.getEmulatorsDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {

                Pattern pattern = Pattern.compile("\\s");
                Matcher matcher = pattern.matcher(filename);
                boolean containSpaces = matcher.find();
                // For system "snes", "emu_snes_retroarch.xml" passes, while "emu_snes_my core.xml"
                // and "emu_snesx_a.xml" fail.
                return filename.startsWith("emu_" + systemName + "_") && filename.endsWith(".xml") && !containSpaces;
            }
        });
        
        // listFiles yields null when the directory can't be listed, so an empty list is returned
        // instead.
        if (emuFiles == null) {
            return emulators;
        }

        for (File emuFile : emuFiles) {

            XMLConfiguration cfg = PlatformConfigs.loadAppConfig(emuFile);
            
            if (cfg != null) {
                // Strips the prefix and extension, so "emu_snes_retroarch.xml" gives alias
                // "retroarch"; files whose config loads as null are skipped.
                String name = emuFile.getName().replace("emu_"+systemName+"_", "").replace(".xml", "");
                
                Emulator emu = createEmulator(cfg);
                emu.alias = name;
                emulators.add(emu);
                
            }
           
        }

        return emulators;
    }

    private Emulator createEmulator(XMLConfiguration cfg) {

        Emulator emu = new Emulator(cfg);
        return emu;
    }

    /**
     * Returns the first emulator whose alias equals needle, or null; needle must not be null.
     */
    public static Emulator findByAlias(String needle, ArrayList<Emulator> from) {
        Iterator<Emulator> iterator = from.iterator();
        while (iterator.hasNext()) {
            Emulator e = iterator.next();
            if (needle.equals(e.alias)) {
                return e;
            }
        }
        return null;
    }
}
