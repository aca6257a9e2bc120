// A small stand-in for the PARAM.SFO parser library, written from its callers (jpsisotool PSISOTool, PBPReader).
package psp.tools.sfo.parser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;

/*
    PARAM.SFO (little-endian):
        0x00 [4 bytes]: Magic "\0PSF"
        0x04 [4 bytes]: Version
        0x08 [4 bytes]: Start of the key table
        0x0C [4 bytes]: Start of the data table
        0x10 [4 bytes]: Number of entries
    0x14 and beyond: 16-byte index entries: key offset u16, data format u16,
    data length u32, data max length u32, data offset u32.
    Data formats: 0x0204 UTF-8 string ending in NUL, 0x0004 UTF-8 special
    (no NUL), 0x0404 32 bit integer.
 */
public class ParamSfo {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private HashMap<String, String> values = new HashMap<String, String>();

    public ParamSfo(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] sfo = new byte[(int) file.length()];
        file.readFully(sfo);
        file.close();
        ByteBuffer buf = ByteBuffer.wrap(sfo).order(ByteOrder.LITTLE_ENDIAN);
        if (sfo.length < 20 || buf.getInt(0) != 0x46535000)
            throw new IOException("Not a PARAM.SFO file: " + path);
        int keyTableStart = buf.getInt(8);
        int dataTableStart = buf.getInt(12);
        int entries = buf.getInt(16);
        for (int i = 0; i < entries; i++) {
            int entry = 20 + i * 16;
            int keyStart = keyTableStart + (buf.getShort(entry) & 0xFFFF);
            int dataFmt = buf.getShort(entry + 2) & 0xFFFF;
            int dataLen = buf.getInt(entry + 4);
            int dataStart = dataTableStart + buf.getInt(entry + 12);
            String key = cString(sfo, keyStart, sfo.length - keyStart);
            if (dataFmt == 0x0404)
                values.put(key, String.valueOf(buf.getInt(dataStart)));
            else if (dataFmt == 0x0204)
                values.put(key, cString(sfo, dataStart, dataLen));
            else if (dataFmt == 0x0004)
                values.put(key, new String(sfo, dataStart, dataLen, UTF8));
        }
    }

    /**
     * @return the value of the key (integers as decimal text), or null when the file has no such key
     */
    public String getValue(String key) {
        return values.get(key);
    }

    // UTF-8 text up to the first NUL within length bytes
    private static String cString(byte[] b, int start, int length) {
        int end = start;
        while (end < start + length && b[end] != 0)
            end++;
        return new String(b, start, end - start, UTF8);
    }
}
