package com.allenia.jpsisotool.util;

public class ByteUtils {

    public static int toUnsigned(byte b){
        return b & 0xFF;
    }

    // Little-endian 32 bit integer from the first 4 bytes
    public static int toInt(byte[] b){
        return toUnsigned(b[0]) | toUnsigned(b[1]) << 8 | toUnsigned(b[2]) << 16 | toUnsigned(b[3]) << 24;
    }

    // Little-endian unsigned 32 bit integer from the first 4 bytes
    public static long toLong(byte[] b){
        return toInt(b) & 0xFFFFFFFFL;
    }

    // Compressed ISOs (CSO) start with "CISO"
    public static boolean isCompressedIso(byte[] magic){
        return magic[0] == 'C' && magic[1] == 'I' && magic[2] == 'S' && magic[3] == 'O';
    }

    // Primary Volume Descriptor: type 1 followed by "CD001"
    public static boolean isIso9660Descriptor(byte[] header){
        return header[0] == 1 && header[1] == 'C' && header[2] == 'D' &&
               header[3] == '0' && header[4] == '0' && header[5] == '1';
    }
}
