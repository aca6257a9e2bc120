/*
 * Pulls a game id, plus a title for PSP, out of PS1 or PSP disc images by walking ISO9660
 * structures directly. readGameInfo first checks the leading bytes for a compressed PSP image,
 * which it then reads sector by sector through IsoImage. Otherwise it probes for the primary
 * volume descriptor at sector 16, first in 2048-byte layout and then in raw 2352-byte layout, and
 * stores the chosen sector size and data offset in fields. Next it scans the root directory. For
 * PS1 it looks for SYSTEM.CNF and takes the id from its boot path. For PSP it looks for PSP_GAME
 * and then PARAM.SFO, which is written to a temp file and parsed with ParamSfo. A structure that
 * cannot be found is logged and yields null.
 */
package com.allenia.jpsisotool;

import psp.tools.sfo.parser.ParamSfo;

import android.content.Context;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.GameInfo;
import com.allenia.jpsisotool.util.AppConfig;
import com.allenia.jpsisotool.util.ByteUtils;
import com.allenia.jpsisotool.util.IsoImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class PSISOTool {

    // Supported ISO types
    public enum ISOSystem{
        ISO_SYSTEM_PS1("PSX"),
        ISO_SYSTEM_PSP("PSP");

        private String system;
        ISOSystem(String s){ system = s; }
        public String getSystem(){ return system; }
    }

    /**
     * Used only by toUpperLocale, so the PS1 path needs a non-null context.
     */
    private Context context;
    private ISOSystem system;
    /**
     * sectorSize, sectorOffset and isoMode are per-call state that readGameInfo resets at its
     * start and then overwrites, so calls on one instance must not overlap.
     */
    private int sectorSize = 2048;
    private int sectorOffset = 0;
    /**
     * Logical sector 16 is where ISO9660 places the first volume descriptor.
     */
    private int pvdSectorIndex = 16;
    /*
     * isoMode:
     *  - -1 means not recognized yet
     *  -  1 means ISO9660/MODE1/2048
     *  -  2 means ISO9660/MODE2/FORM1/2352
     */
    private int isoMode = -1;
    /**
     * Set only on the uncompressed path, from the volume descriptor.
     */
    private long sectorCount;
    /**
     * Always 2048 times sectorCount, even for raw images, because it counts logical data bytes.
     */
    private long isoSizeBytes; // Size computed from the sector count
    private String isoPath;

    public PSISOTool(String isoPath, ISOSystem system, Context context){
        this.system = system;
        this.isoPath = isoPath;
        this.context = context;
    }

    private void logDebug(String tag, String message){
        if(AppConfig.DEBUG) Log.d(tag, message);
    }

    public GameInfo getGameInfo() throws IOException{
        return readGameInfo(isoPath, system);
    }

    /**
     * The parameters shadow the fields of the same name, which lets a single instance read other
     * images. getGameInfo passes in the constructor's values.
     */
    public GameInfo readGameInfo(String isoPath, ISOSystem system) throws IOException{
        String systemString = system.getSystem();
        isoMode = -1;
        sectorSize = 2048;
        sectorOffset = 0;
        RandomAccessFile isoFile = new RandomAccessFile(isoPath, "r");
        byte[] magic = new byte[4];
        try {
            // Only the 4-byte magic is read here. If the read fails, the file is closed before the
            // exception is rethrown.
            isoFile.read(magic);
        } catch (IOException e) {
            isoFile.close();
            throw e;
        }

        // PSP compressed ISOs are recognised by their first 4 bytes
        if(ByteUtils.isCompressedIso(magic) && system == ISOSystem.ISO_SYSTEM_PSP){
            isoFile.close();
            isoMode = 1;
            logDebug("PSIsoTool", "Supported "+systemString+" Compressed ISO (ISO9660/" +
                    "MODE1/2048)");
            // IsoImage serves 2048-byte logical sectors, so the offsets used below are sector
            // numbers rather than byte positions.
            IsoImage img = new IsoImage(isoPath);
            File tmpSfoFile = null;
            try {
            logDebug("PSIsoTool", img.toString());

            // ISO file is now open and ready to read
            byte[] pvdSector = img.readSector(pvdSectorIndex);
            // PVD sector is now loaded, let's see where the beginning of the Root Directory is
            byte[] rootDirSectorBytes = Arrays.copyOfRange(pvdSector, 158, 162);
            int rootDirSector = ByteUtils.toInt(rootDirSectorBytes);
            pvdSector = img.readSector(rootDirSector);
            boolean foundPspGame = false;
            long pspGameOffset = 0;
            // Slides an 8-byte window one byte at a time across the sector. Near the end,
            // copyOfRange pads with zeros instead of throwing, so the loop can run to i = 2047.
            for(long i = 0; i < sectorSize; i++){
                byte[] buf = Arrays.copyOfRange(pvdSector, (int)i, (int)(i+"PSP_GAME".length()));
                String possiblePspGame = new String(buf);
                if(possiblePspGame.equals("PSP_GAME")) {
                    logDebug("PSP_GAME", "PSP_GAME found @" + i);
                    foundPspGame = true;
                    pspGameOffset = i;
                    break;
                }
            }
            if(!foundPspGame){
                Log.e("PSP_GAME", "Unable to find PSP_GAME");
                img.close();
                return null;
            }

            // In an ISO9660 directory record, the name starts at byte 33 and the extent location
            // at byte 2. For a name found at i, the location is therefore at i-31..i-28. For
            // example, a name at 100 has its location at bytes 69..72.
            byte[] buf = Arrays.copyOfRange(pvdSector, (int)(pspGameOffset - 31), (int)(pspGameOffset - 27));
            int pspGameDirOffset = ByteUtils.toInt(buf);
            logDebug("PSP_GAME", "Offset "+pspGameDirOffset);
            pvdSector = img.readSector(pspGameDirOffset);
            boolean foundParamSfo = false;
            long paramSfoOffset = 0;
            for(long i = 0; i < sectorSize; i++){
                buf = Arrays.copyOfRange(pvdSector, (int)i, (int)(i+"PARAM.SFO".length()));
                String possibleParamSfo = new String(buf);
                if(possibleParamSfo.equals("PARAM.SFO")){
                    logDebug("PARAM.SFO", "PARAM.SFO found @"+i);
                    foundParamSfo = true;
                    paramSfoOffset = i;
                    break;
                }
            }

            if(!foundParamSfo){
                Log.e("PARAM.SFO", "Unable to find PARAM.SFO");
                img.close();
                return null;
            }
            // Same record layout as above: the extent location is at name-31.
            byte[] sfoOffsetBytes = Arrays.copyOfRange(pvdSector, (int)(paramSfoOffset-31), (int)(paramSfoOffset-27));
            long sfoLongOffsetBytes = ByteUtils.toInt(sfoOffsetBytes);

            // The data length field sits at record byte 10, which is name-23. For a name at 100
            // that is bytes 77..80.
            byte[] sfoLenBytes = Arrays.copyOfRange(pvdSector, (int)(paramSfoOffset-23), (int)(paramSfoOffset-19));
            int sfoLenLongBytes = ByteUtils.toInt(sfoLenBytes);
            logDebug("PARAM.SFO", "Offset "+sfoLongOffsetBytes+" Length: "+sfoLenLongBytes+" bytes.");

            // Raw Data coming from SFO file
            byte[] gameParametersSFO = img.readBytes((int)sfoLongOffsetBytes, sfoLenLongBytes);
            // ParamSfo parses from a path, so the bytes are written to a temp file named after the
            // image. The uncompressed PSP path below uses the same name.
            tmpSfoFile = new File(AppConfig.getTempDir(), new File(isoPath).getName() + "_PARSFO");
            tmpSfoFile.createNewFile();
            FileOutputStream fosSfo = new FileOutputStream(tmpSfoFile);
            try {
                fosSfo.write(gameParametersSFO);
                fosSfo.flush();
            } finally {
                fosSfo.close();
            }

            // Parsing SFO file for title and id
            ParamSfo paramSfo = new ParamSfo(tmpSfoFile.getAbsolutePath());
            // isoFile was already closed above, and closing a RandomAccessFile a second time has
            // no effect.
            isoFile.close();
            GameInfo g = new GameInfo();
            g.title = paramSfo.getValue("TITLE");
            g.id = paramSfo.getValue("DISC_ID");
            // Insert a hyphen after the first four characters, as for an ISO
            if (!g.id.contains("-"))
                g.id = g.id.substring(0, 4) + "-" + g.id.substring(4, g.id.length());
            logDebug("DETAILS", g.toString());

            // Remove temp PARAM.SFO
            tmpSfoFile.delete();
            img.close();
            return g;
            } catch (IOException | RuntimeException e) {
                if (tmpSfoFile != null) tmpSfoFile.delete();
                img.close();
                throw e;
            }
        }
        long rootDirectoryOffset = 0;
        // For a 2048-byte layout this is 16 * 2048 + 0 = 32768.
        long volumeOffset = pvdSectorIndex * sectorSize + sectorOffset;

        isoFile.seek(volumeOffset);
        byte[] headerBuffer = new byte[6];
        // Six bytes cover the descriptor type byte and the five-byte standard identifier.
        isoFile.read(headerBuffer); // ISO9660 Primary Volume Descriptor (Version 1)
        if(ByteUtils.isIso9660Descriptor(headerBuffer)){
            isoMode = 1;
            logDebug("PSISOTool", "Supported "+systemString+" ISO ("+
                    "ISO9660/MODE1/2048)");
        }else if(isoFile.length() % 2352 == 0){ // Likely Mode 2 / Form 1
            sectorSize = 2352;
            // In a raw Mode 2 Form 1 sector, 12 sync bytes, a 4-byte header and an 8-byte
            // subheader come before the user data. That makes the descriptor offset 16 * 2352 + 24
            // = 37656.
            sectorOffset = 24; // 0x18
            volumeOffset = pvdSectorIndex * sectorSize + sectorOffset;
            isoFile.seek(volumeOffset);
            isoFile.read(headerBuffer);
            if(ByteUtils.isIso9660Descriptor(headerBuffer)){
                isoMode = 2;
                logDebug("PSISOTool", "Supported "+systemString+" ISO ("+
                        "ISO9660/MODE2/FORM1/2352)");
            }
        }

        // isoMode is still -1 when neither layout showed a descriptor.
        if(isoMode < 1) {
            Log.e("PSISOTool", "Not valid "+systemString+" ISO file! ("+isoPath+")");
            isoFile.close();
            return null;
        }else{
            // Ok, we can actually read some data
            sectorCount = 0;
            byte[] dat32Buffer = new byte[4];

            // The 32 bit integer at offset 0x50 of the volume descriptor
            // holds the number of sectors.
            isoFile.seek(volumeOffset + 0x50); // = 80
            isoFile.read(dat32Buffer);
            sectorCount = ByteUtils.toInt(dat32Buffer);
            isoSizeBytes = 2048L * sectorCount;
            logDebug("Volume Size", "This "+systemString+" ISO has "+sectorCount+" sectors and is "+isoSizeBytes+" bytes " +
                    "long.");

            // Get the Root Directory offset
            isoFile.seek(volumeOffset + 0x9E); // = 158
            isoFile.read(dat32Buffer);
            // The root directory extent location, at the same descriptor offset 158 as in the
            // compressed path.
            rootDirectoryOffset = ByteUtils.toInt(dat32Buffer);
            // This is the start of the root directory sector. No sectorOffset is added, so each
            // scan covers the sectorSize bytes from this position.
            isoFile.seek(rootDirectoryOffset*sectorSize); // We're now at the root dir

            // Let's verify we have the correct files:
            // SYSTEM.CNF for PS1 and PSP_GAME for PSP
            if (system == ISOSystem.ISO_SYSTEM_PS1) {
                long systemCnfOffset = 0;
                boolean foundSystemCnf = false;

                logDebug("SEEKING", "SYSTEM.CNF");
                long maxSearchOffset = rootDirectoryOffset*sectorSize + sectorSize;
                byte[] stringBytesBuffer = new byte["SYSTEM.CNF".length()];
                long i = 0;
                // Reads 10 bytes at each position and, on a mismatch, re-seeks one byte further
                // along. On a match, i is the name's offset from the sector start, and the file
                // pointer has already moved past the name.
                while (isoFile.getFilePointer() < maxSearchOffset) {
                    isoFile.read(stringBytesBuffer);
                    String possibleSystemCnf = new String(stringBytesBuffer);
                    if (possibleSystemCnf.equals("SYSTEM.CNF")) {
                        systemCnfOffset = isoFile.getFilePointer();
                        logDebug("SYSTEM.CNF", "Found at offset: " + systemCnfOffset);
                        foundSystemCnf = true;
                        break;
                    } else {
                        i++;
                        isoFile.seek(rootDirectoryOffset * sectorSize + i);
                    }
                }
                if(!foundSystemCnf){
                    Log.e("SYSTEM.CNF", "Unable to find SYSTEM.CNF");
                    isoFile.close();
                    return null;
                }

                // This SYSTEM.CNF is 31 bytes "higher"
                long sysConfigSectorOffset = 0;
                // With the name at i, the extent location lies 31 bytes earlier. Multiplying it by
                // sectorSize turns a sector number into a byte offset.
                isoFile.seek(rootDirectoryOffset*sectorSize + i - 31);
                isoFile.read(dat32Buffer);
                sysConfigSectorOffset = ByteUtils.toInt(dat32Buffer);
                sysConfigSectorOffset *= sectorSize;

                // SYSTEM.CNF is 23 bytes "higher"
                long sysConfigLength = 0;
                // The data length lies 23 bytes before the name.
                isoFile.seek(rootDirectoryOffset*sectorSize + i - 23);
                isoFile.read(dat32Buffer);
                sysConfigLength = ByteUtils.toInt(dat32Buffer);

                // Makes sure the file is long enough to hold the contents before allocating a
                // buffer for them.
                if(sysConfigSectorOffset < 0 || sysConfigLength < 0 ||
                        sysConfigLength > isoFile.length() - sysConfigSectorOffset){
                    Log.e("SYSTEM.CNF", "Invalid SYSTEM.CNF location");
                    isoFile.close();
                    return null;
                }

                // Now we go to the SYSTEM.CNF
                isoFile.seek(sysConfigSectorOffset + sectorOffset);
                byte[] systemCnfContents = new byte[(int)sysConfigLength];
                isoFile.read(systemCnfContents);

                long titleIdOffset = 0;
                String sysFile = "";
                // The backslash form is tried first so that its backslash is not taken as part of
                // the id. For example, BOOT = cdrom:\SLUS_005.94;1 leaves SLUS_005.94 after the
                // prefix, which becomes SLUS-005.94 here and then SLUS-00594 once the dot is
                // removed.
                String[] cdromTypes = {"cdrom:\\", "cdrom:"};
                int matchedCdromFlag = -1;
                for(int y = 0; y < cdromTypes.length; y++){
                    if(new String(systemCnfContents).contains(cdromTypes[y])){
                        matchedCdromFlag = y;
                        sysFile = new String(systemCnfContents);
                        titleIdOffset = sysFile.indexOf(cdromTypes[y]);
                        break;
                    }
                }
                if(matchedCdromFlag == -1){
                    Log.e("SYSTEM.CNF", "Unable to find GAME_ID");
                    isoFile.close();
                    return null;
                }
                titleIdOffset += cdromTypes[matchedCdromFlag].length();
                // Length of Title ID in SYSTEM.CNF
                String titleId = sysFile.substring((int)titleIdOffset, (int)Math.min(titleIdOffset+11, sysFile.length()));
                // Fix if we have an underscore instead of a hyphen
                titleId = titleId.replace("build/intermediates/exploded-aar/com.google.android.gms/play-services-basement/8.4.0/res", "");
                titleId = titleId.replace("_", "-");
                // Uses the device's current locale from the context.
                titleId = toUpperLocale(titleId);
                logDebug("TITLE_ID", titleId);
                isoFile.close();

                GameInfo g = new GameInfo();
                // Only the id is filled for PS1, so title stays unset.
                g.id = titleId.replace(".", "");
                return g;

            } else if (system == ISOSystem.ISO_SYSTEM_PSP) {
                //This is PSP
                long pspGameOffset = 0;
                boolean foundPspGame = false;
                long i = 0;

                long maxSearchOffset = rootDirectoryOffset*sectorSize + sectorSize;
                byte[] stringBytesBuffer = new byte["PSP_GAME".length()];
                // The same byte-by-byte scan as for SYSTEM.CNF, with an 8-byte window.
                while (isoFile.getFilePointer() < maxSearchOffset) {
                    isoFile.read(stringBytesBuffer);
                    String possiblePspGame = new String(stringBytesBuffer);
                    if (possiblePspGame.equals("PSP_GAME")) {
                        pspGameOffset = isoFile.getFilePointer();
                        logDebug("PSP_GAME", "Found at offset: " + pspGameOffset);
                        foundPspGame = true;
                        break;
                    } else {
                        i++;
                        isoFile.seek(rootDirectoryOffset * sectorSize + i);
                    }
                }

                if(!foundPspGame){
                    Log.e("PSP_GAME", "Unable to find PSP_GAME");
                    isoFile.close();
                    return null;
                }

                // This is 31 bytes "higher"
                isoFile.seek(rootDirectoryOffset*sectorSize + i - 31);
                isoFile.read(dat32Buffer);
                long pspGameSectorOffset = ByteUtils.toInt(dat32Buffer);
                logDebug("PSP_GAME", "Offset: " + pspGameSectorOffset);
                // The directory extent becomes a byte offset. The scan below starts at the
                // beginning of that sector, without sectorOffset.
                pspGameSectorOffset *= sectorSize; // Get the start of the sector.

                // Seek to beginning of the pspGameSectorOffset
                isoFile.seek(pspGameSectorOffset);
                boolean foundParamSfo = false;
                long paramSfoOffset = 0;
                i = 0;
                stringBytesBuffer = new byte["PARAM.SFO".length()];
                long maxParamSfoSearch = pspGameSectorOffset + sectorSize;

                // The search is limited to the first sector of the PSP_GAME directory.
                while (isoFile.getFilePointer() < maxParamSfoSearch) {
                    isoFile.read(stringBytesBuffer);
                    String possibleParamSfo = new String(stringBytesBuffer);
                    if (possibleParamSfo.equals("PARAM.SFO")) {
                        paramSfoOffset = isoFile.getFilePointer();
                        logDebug("PARAM.SFO", "Found at offset: " + paramSfoOffset);
                        foundParamSfo = true;
                        break;
                    } else {
                        i++;
                        isoFile.seek(pspGameSectorOffset + i);
                    }
                }

                if(!foundParamSfo){
                    Log.e("PARAM.SFO", "Unable to find PARAM.SFO");
                    isoFile.close();
                    return null;
                }

                // The PARAM.SFO record uses the same layout: extent at name-31 and length at
                // name-23, with i now measured from the start of the PSP_GAME sector.
                isoFile.seek(pspGameSectorOffset + i - 31);
                isoFile.read(dat32Buffer);
                long paramSfoSectorOffset = ByteUtils.toInt(dat32Buffer) * sectorSize; // Get the start of the sector.
                isoFile.seek(pspGameSectorOffset + i - 23);
                isoFile.read(dat32Buffer);
                long paramSfoSize = ByteUtils.toInt(dat32Buffer);
                logDebug("PARAM.SFO", "Offset " + paramSfoSectorOffset + " " +
                        "size: " +paramSfoSize+" bytes");
                // Keeps the int-sized buffer within what the file can supply.
                if(paramSfoSectorOffset < 0 || paramSfoSize < 0 ||
                        paramSfoSize > isoFile.length() - paramSfoSectorOffset){
                    Log.e("PARAM.SFO", "Invalid PARAM.SFO location");
                    isoFile.close();
                    return null;
                }
                isoFile.seek(paramSfoSectorOffset);
                byte[] gameParametersSFO = new byte[(int)paramSfoSize];
                isoFile.read(gameParametersSFO);
                // Written to disk because ParamSfo parses from a path.
                File tmpSfoFile = new File(AppConfig.getTempDir(), new File(isoPath).getName() + "_PARSFO");
                tmpSfoFile.createNewFile();
                FileOutputStream fosSfo = new FileOutputStream(tmpSfoFile);
                fosSfo.write(gameParametersSFO);
                fosSfo.flush();
                fosSfo.close();

                // Parsing SFO file for title and id
                ParamSfo paramSfo = new ParamSfo(tmpSfoFile.getAbsolutePath());
                isoFile.close();
                GameInfo g = new GameInfo();
                g.title = paramSfo.getValue("TITLE");
                g.id = paramSfo.getValue("DISC_ID");
                // Insert a hyphen after the first four characters
                if (!g.id.contains("-"))
                    g.id = g.id.substring(0, 4) + "-" + g.id.substring(4, g.id.length());
                logDebug("DETAILS", g.toString());

                // Remove temp PARAM.SFO
                tmpSfoFile.delete();
                isoFile.close();
                return g;
            }
        }
        // Reached when a recognised image's system matches neither branch above.
        isoFile.close();
        return null;
    }

    private String toUpperLocale(String s){
        // Upper-cases with the locale from the context's resource configuration.
        return s.toUpperCase(context.getResources().
                getConfiguration().locale);
    }
}
