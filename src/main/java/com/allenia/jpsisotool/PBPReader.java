/*
 * Reads a PSP PBP container. The constructor parses the 40-byte header at once and records whether
 * the magic matches. When it does, it also records the version and the eight sub-file start
 * offsets. A sub-file's size is the gap between its offset and the next one, and the last sub-file
 * runs to the end of the file. extractSubFile copies one sub-file into a temp file. getGameInfo
 * and isMiniGame each extract PARAM.SFO, query it through ParamSfo and then delete the temp file.
 * A static counter, shared by every reader, numbers games that have no disc id.
 */
package com.allenia.jpsisotool;

import psp.tools.sfo.parser.ParamSfo;

import com.allenia.gamesome.v2.core.domain.GameInfo;
import com.allenia.jpsisotool.util.AppConfig;
import com.allenia.jpsisotool.util.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
    PBP Header(40 bytes):
        0x00 [4 bytes]: Magic Number (00 50 42 50)
        0x04 [4 bytes]: Version
        0x08 [8 * 4 bytes]: Offsets of the sub files
    0x28 and beyond: Beginning of File data
 */
public class PBPReader {

    /**
     * Enumerator to make it easier to work with
     * files inside the PBP file
     */
    public enum PBPSubFile{
        PBP_PARAM_SFO(0),
        PBP_ICON0_PNG(1),
        PBP_ICON1_PMF(2),
        PBP_UNKNOWN_PNG(3),
        PBP_PIC1_PNG(4),
        PBP_SND0_AT3(5),
        PBP_EXECUTABLE_PSP(6),
        PBP_UNKNOWN_PSAR(7);

        private final int value;
        PBPSubFile(int value){ this.value = value; }
        public int getValue(){ return this.value; }
    }
    /**
     * Holds the parsed header. The magic bytes are kept as chars, and the version and offsets are
     * widened to long from 4-byte fields.
     */
    private class PBPHeader{
        char[] magic = new char[4];
        long version;
        long[] subFileOffsets = new long[8];
    }

    private String filePath;
    private long fileLength;
    private PBPHeader header;
    private boolean isPbp = false;
    /**
     * Static, so numbering carries across all PBPReader instances in the process rather than
     * restarting for each file.
     */
    private static int unnamedCounter = 0;

    public PBPReader(String path) throws IOException{
        filePath = path;
        header = new PBPHeader();
        // The header is read eagerly, so opening a missing or unreadable file fails here with
        // IOException.
        readHeader();
    }

    /**
     * Reads 4 magic bytes first. Only if they match does it read 4 more for the version and then
     * eight 4-byte offsets. For a non-PBP file, isPbp stays false and every offset stays 0.
     */
    private void readHeader() throws IOException{
        RandomAccessFile pbpFile = new RandomAccessFile(filePath, "r");
        try {
            byte[] buf = new byte[4];
            pbpFile.read(buf);
            fileLength = pbpFile.length();
            for(int i = 0; i < buf.length; i++)
                header.magic[i] = (char)buf[i];
            if(hasPbpMagic()){
                isPbp = true;
                pbpFile.read(buf);
                header.version = ByteUtils.toLong(buf);
                for(int i = 0; i < 8; i++){
                    pbpFile.read(buf);
                    header.subFileOffsets[i] = ByteUtils.toLong(buf);
                }
            }
        } finally {
            pbpFile.close();
        }
    }

    public boolean isValid(){
        return isPbp;
    }

    /**
     * Casting each char back to byte and then to unsigned recovers the original byte values for
     * comparison with 00 50 42 50.
     */
    private boolean hasPbpMagic(){
        return ByteUtils.toUnsigned((byte)header.magic[0]) == 0x00 &&
               ByteUtils.toUnsigned((byte)header.magic[1]) == 0x50 &&
               ByteUtils.toUnsigned((byte)header.magic[2]) == 0x42 &&
               ByteUtils.toUnsigned((byte)header.magic[3]) == 0x50;
    }

    /**
     * For example, offsets[0]=0x28 and offsets[1]=0x1A8 give a PARAM.SFO size of 0x180 (384
     * bytes). Index 7 has no successor, so its size is fileLength minus its offset.
     */
    private int getSubFileSize(PBPSubFile subFile){
        int i = subFile.getValue();
        if(i < 7) // Not the last file
            return (int)(header.subFileOffsets[i + 1] - header.subFileOffsets[i]);
        else // The last file is the rest of the PBP file
            return (int)(fileLength - header.subFileOffsets[i]);
    }

    public File extractSubFile(PBPSubFile subFile) throws IOException{
        int index = subFile.getValue();
        long start = header.subFileOffsets[index];
        long end = (index < 7) ? header.subFileOffsets[index + 1] : fileLength;
        // The range is rejected before any buffer is allocated if it is negative, reversed, past
        // the end of the file, or too large for an int. The last check keeps the int cast in
        // getSubFileSize from overflowing.
        if(start < 0 || end < start || end > fileLength || end - start > Integer.MAX_VALUE)
            throw new IOException("Invalid sub file bounds in " + filePath);
        RandomAccessFile pbp = new RandomAccessFile(filePath, "r");
        byte[] paramSFO;
        try {
            pbp.seek(header.subFileOffsets[subFile.getValue()]);
            paramSFO = new byte[getSubFileSize(subFile)];
            pbp.read(paramSFO);
        } finally {
            pbp.close();
        }

        // The name depends only on the PBP file name, not on which sub-file was asked for. A later
        // extraction from the same PBP therefore overwrites the earlier temp file, and the caller
        // is expected to delete it.
        File paramSFOFile = new File(AppConfig.getTempDir(), new File(filePath).getName()+"-PARAM_SFO.tmp");
        FileOutputStream fos = new FileOutputStream(paramSFOFile);
        try {
            fos.write(paramSFO);
            fos.flush();
        } finally {
            fos.close();
        }

        return paramSFOFile;
    }

    /**
     * PARAM.SFO is extracted and parsed for TITLE and DISC_ID, and the temp file is deleted once
     * the values are read.
     */
    public GameInfo getGameInfo() throws IOException{
        GameInfo g = new GameInfo();
        File paramSFO = extractSubFile(PBPSubFile.PBP_PARAM_SFO);
        ParamSfo sfo = new ParamSfo(paramSFO.getAbsolutePath());
        g.title = sfo.getValue("TITLE");
        String discId = sfo.getValue("DISC_ID");
        if (discId == null){ // No DISC_ID in PARAM.SFO
            // A missing DISC_ID yields ids such as NoCRC-0, then NoCRC-1, from the shared counter.
            g.id = "NoCRC-" + unnamedCounter;
            unnamedCounter++;
        }else // with a hyphen after the first four characters, as for an ISO
            g.id = discId.contains("-") ? discId : discId.substring(0, 4) + "-" + discId.substring(4);
        paramSFO.delete();
        return g;
    }

    // Mini games have the category ME
    public boolean isMiniGame() throws IOException {
        // The constant-first equals makes a missing CATEGORY count as not a mini game instead of
        // throwing. The temp file is deleted on both return paths.
        File paramSFO = extractSubFile(PBPSubFile.PBP_PARAM_SFO);
        ParamSfo sfo = new ParamSfo(paramSFO.getAbsolutePath());
        if ("ME".equals(sfo.getValue("CATEGORY"))) {
            paramSFO.delete();
            return true;
        }
        paramSFO.delete();
        return false;
    }


}
