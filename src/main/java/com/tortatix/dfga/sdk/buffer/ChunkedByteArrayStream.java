/*
 * Collects written bytes in a list of byte-array chunks that grows without copying earlier data,
 * and joins them only for toByteArray or toString. Writes go to index count minus
 * bufferStartOffset of currentBuffer, and needNewBuffer adds a chunk once that one is full, so
 * these three fields change together under the object's lock.
 */
package com.tortatix.dfga.sdk.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteArrayStream extends OutputStream {

    private static final byte[] EMPTY_BUFFER = new byte[0];
    private final List<byte[]> buffers = new ArrayList<>();
    private int count;
    private int currentBufferIndex;
    /**
     * Total length of the chunks before currentBuffer.
     */
    private int bufferStartOffset;
    private byte[] currentBuffer;

    public ChunkedByteArrayStream() {
        this(1024);
    }

    public ChunkedByteArrayStream(int size) {
        if (size < 0)
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        synchronized (this) {
            needNewBuffer(size);
        }
    }

    /**
     * The first chunk added takes the requested size. Each later one takes the larger of twice the
     * current chunk and newcount minus bufferStartOffset, read before the offset moves on. With
     * the default 1024 and one 3000-byte write, 1024 bytes fill the first chunk and the second
     * gets max(2048, 3000) = 3000 bytes.
     */
    private void needNewBuffer(int newcount) {
        if (currentBufferIndex < this.buffers.size() - 1) {
            this.bufferStartOffset += this.currentBuffer.length;
            this.currentBufferIndex += 1;
            this.currentBuffer = this.buffers.get(this.currentBufferIndex);
        } else {
            int newsize;
            if (this.currentBuffer == null) {
                newsize = newcount;
                this.bufferStartOffset = 0;
            } else {
                newsize = Math.max(this.currentBuffer.length << 1, newcount
                        - this.bufferStartOffset);
                this.bufferStartOffset += this.currentBuffer.length;
            }

            this.currentBufferIndex += 1;
            this.currentBuffer = new byte[newsize];
            this.buffers.add(this.currentBuffer);
        }
    }

    public synchronized byte[] toByteArray() {
        // When nothing has been written, one shared empty array is returned.
        if (count == 0)
            return EMPTY_BUFFER;

        byte[] newbuf = new byte[count];
        int pos = 0;
        int count = this.count;
        for (byte[] buf : this.buffers) {
            // The last chunk is usually part-filled, so each copy stops at the bytes still owed.
            int c = Math.min(buf.length, count);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            count -= c;
            if (count == 0)
                break;
        }
        return newbuf;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public String toString() {
        return new String(toByteArray());
    }

    @Override
    public synchronized void write(int oneByte) {
        int pos = count - this.bufferStartOffset;
        // With an initial size of 0, the first byte finds pos 0 equal to the empty chunk's length,
        // and needNewBuffer(1) adds a one-byte chunk.
        if (pos == this.currentBuffer.length) {
            needNewBuffer(count + 1);
            pos = 0;
        }
        this.currentBuffer[pos] = (byte) oneByte;
        count++;
    }

    @Override
    public void write(byte[] buffer, int offset, int len) {
        if (offset < 0 || offset > buffer.length || len < 0
                || (offset + len) > buffer.length || (offset + len) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        synchronized (this) {
            int oldCount = count;
            int newlength = oldCount + len;
            int pos = oldCount - bufferStartOffset;
            int chunk;
            while (len > 0) {
                chunk = Math.min(len, currentBuffer.length - pos);
                // newlength - oldCount is the original length to copy
                System.arraycopy(buffer, offset + newlength - oldCount - len,
                        currentBuffer, pos, chunk);
                len -= chunk;
                if (len > 0) {
                    needNewBuffer(newlength);
                    pos = 0;
                }
            }
            count = newlength;
        }
    }
}
