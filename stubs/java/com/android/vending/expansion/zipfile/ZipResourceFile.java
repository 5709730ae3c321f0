/*
 * Stand-in for Google's APK expansion zip library (not served by a registry): reads the local
 * headers of the expansion zip and gives a file descriptor for each stored (uncompressed) entry,
 * as media players need. Called members only.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ZipResourceFile {
    private static final int LOCAL_HEADER = 0x04034b50;
    private static final int HEADER_SIZE = 30;

    private static class Entry {
        final File file;
        final long offset;
        final long length;

        Entry(File file, long offset, long length) {
            this.file = file;
            this.offset = offset;
            this.length = length;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    void addPatchFile(File zipFile) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(zipFile, "r");
        try {
            byte[] header = new byte[HEADER_SIZE];
            long pos = 0;
            // This stub finds entries by walking local headers from the start of the file and
            // stops at the first other signature, taking sizes from the local header, unlike the
            // library, which reads the zip's central directory.
            while (pos + HEADER_SIZE <= raf.length()) {
                raf.seek(pos);
                raf.readFully(header);
                ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                if (fields.getInt(0) != LOCAL_HEADER) {
                    break;
                }
                int method = fields.getShort(8) & 0xffff;
                long compressedSize = fields.getInt(18) & 0xffffffffL;
                long size = fields.getInt(22) & 0xffffffffL;
                byte[] name = new byte[fields.getShort(26) & 0xffff];
                raf.readFully(name);
                long dataOffset = pos + HEADER_SIZE + name.length + (fields.getShort(28) & 0xffff);
                if (method == 0) {
                    entries.put(new String(name, StandardCharsets.UTF_8), new Entry(zipFile, dataOffset, size));
                }
                pos = dataOffset + compressedSize;
            }
        } finally {
            raf.close();
        }
    }

    /** The entry's descriptor, or null when the zips hold no stored entry of that name. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY),
                    entry.offset, entry.length);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
