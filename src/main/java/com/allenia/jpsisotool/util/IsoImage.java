package com.allenia.jpsisotool.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/*
    Reads 2048-byte sectors from a plain ISO or a compressed ISO (CSO).
    CSO Header (24 bytes, little-endian):
        0x00 [4 bytes]: Magic Number "CISO"
        0x04 [4 bytes]: Header size
        0x08 [8 bytes]: Total bytes of the uncompressed image
        0x10 [4 bytes]: Block size
        0x14 [1 byte]:  Version
        0x15 [1 byte]:  Index alignment (shift)
        0x16 [2 bytes]: Reserved
    0x18 and beyond: (blocks + 1) 32 bit index entries. The low 31 bits shifted
    left by the alignment give a block's offset; with the high bit set the block
    is stored plain, otherwise it is raw deflate.
 */
public class IsoImage {

    private static final int SECTOR_SIZE = 2048;

    private String path;
    private RandomAccessFile file;
    private boolean compressed = false;
    private long totalBytes;
    private int blockSize = SECTOR_SIZE;
    private int version;
    private int align;
    private long[] index;

    public IsoImage(String path) throws IOException{
        this.path = path;
        file = new RandomAccessFile(path, "r");
        try{
            totalBytes = file.length();
            byte[] header = new byte[24];
            if(file.read(header) == header.length && ByteUtils.isCompressedIso(header)){
                compressed = true;
                totalBytes = ByteUtils.toLong(Arrays.copyOfRange(header, 8, 12)) |
                        ByteUtils.toLong(Arrays.copyOfRange(header, 12, 16)) << 32;
                blockSize = ByteUtils.toInt(Arrays.copyOfRange(header, 16, 20));
                version = ByteUtils.toUnsigned(header[20]);
                align = ByteUtils.toUnsigned(header[21]);
                int blocks = (int)((totalBytes + blockSize - 1) / blockSize);
                byte[] indexBytes = new byte[(blocks + 1) * 4];
                file.readFully(indexBytes);
                index = new long[blocks + 1];
                for(int i = 0; i < index.length; i++)
                    index[i] = ByteUtils.toLong(Arrays.copyOfRange(indexBytes, i * 4, i * 4 + 4));
            }
        }catch(IOException | RuntimeException e){
            file.close();
            throw e;
        }
    }

    public byte[] readSector(int sector) throws IOException{
        return read((long)sector * SECTOR_SIZE, SECTOR_SIZE);
    }

    // Reads length bytes starting at the beginning of the given sector
    public byte[] readBytes(int sector, int length) throws IOException{
        return read((long)sector * SECTOR_SIZE, length);
    }

    private byte[] read(long position, int length) throws IOException{
        byte[] data = new byte[length];
        if(!compressed){
            file.seek(position);
            file.readFully(data);
            return data;
        }
        int done = 0;
        while(done < length){
            long p = position + done;
            int block = (int)(p / blockSize);
            int blockOffset = (int)(p % blockSize);
            if(block >= index.length - 1)
                throw new IOException("Read past the end of " + path);
            int n = Math.min(length - done, blockSize - blockOffset);
            System.arraycopy(readBlock(block), blockOffset, data, done, n);
            done += n;
        }
        return data;
    }

    private byte[] readBlock(int block) throws IOException{
        long start = (index[block] & 0x7FFFFFFFL) << align;
        long end = (index[block + 1] & 0x7FFFFFFFL) << align;
        byte[] data = new byte[blockSize];
        file.seek(start);
        if((index[block] & 0x80000000L) != 0){ // Stored plain
            file.readFully(data);
            return data;
        }
        // One extra zero byte after the input, as Inflater asks for with nowrap
        byte[] deflated = new byte[(int)(end - start) + 1];
        file.readFully(deflated, 0, deflated.length - 1);
        Inflater inflater = new Inflater(true);
        inflater.setInput(deflated);
        try{
            int n = 0;
            while(n < data.length && !inflater.finished()){
                int r = inflater.inflate(data, n, data.length - n);
                if(r == 0 && inflater.needsInput())
                    throw new IOException("Truncated block " + block + " in " + path);
                n += r;
            }
        }catch(DataFormatException e){
            throw new IOException("Bad block " + block + " in " + path, e);
        }finally{
            inflater.end();
        }
        return data;
    }

    public void close() throws IOException{
        file.close();
    }

    @Override
    public String toString(){
        if(!compressed)
            return "ISO " + path + ": " + totalBytes + " bytes";
        return "CSO v" + version + " " + path + ": " + totalBytes + " bytes, " + (index.length - 1) +
                " blocks of " + blockSize + " bytes, index alignment " + align;
    }
}
