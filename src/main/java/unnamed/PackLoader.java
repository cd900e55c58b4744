/*
 * Serves resource entries packed into numbered chunk files. An entry number holds the chunk in the
 * bits above bit 10 and the entry's index in the low 10 bits. Chunk 0 means "keep the chunk
 * already loaded". selectChunk reads a chunk's index, which gives each entry's size and one flag
 * byte. Because openChunk sets preloaded and hasExtra, it also reads the chunk's whole data block
 * into preloadedData, where an entry's bytes start at the sum of the sizes before it. loadImage,
 * getBytes and openStream all call selectChunk first, and release drops the loaded chunk.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PackLoader {
    /**
     * Static, so the recorded chunk is shared by every instance. -1 means none is loaded, and 0 is
     * set while readIndex runs.
     */
    public static int currentChunk = -1;
    public int[] sizes;
    public byte[] preloadedData;
    public byte[] flags;
    public boolean preloaded;
    public boolean hasExtra;
    private static StringBuffer nameBuffer = new StringBuffer(8);


    /**
     * Swaps the palette bytes into the shared chunk data, decodes, then swaps again. The swap
     * exchanges bytes, so the second call restores both the chunk data and the palette array for
     * later loads.
     */
    public Image loadImage(int entry, byte[] palette) {
        selectChunk(entry);
        // The calls below pass only this index, whose chunk bits are 0, so they never reselect a
        // chunk.
        int index = entry & 0x3FF;

        byte[] data = getData(index);
        int offset = getOffset(index);

        ResourceLoader.swapBytes(data, offset, palette);

        Image result = ResourceLoader.createImage(data, offset, this.sizes[index]);
        ResourceLoader.swapBytes(data, offset, palette);

        return result;
    }

    public byte[] getBytes(int entry) {
        selectChunk(entry);
        int index = entry & 0x3FF;
        ResourceLoader.touch();
        byte[] result = new byte[this.sizes[index]];

        if (this.preloaded) {
            System.arraycopy(this.preloadedData, getOffset(index), result, 0, result.length);
        } else {
            readInto(index, result);
        }
        return result;
    }

    public void readInto(int index, byte[] buffer) {
        DataInputStream stream = openResource(resourceName(currentChunk, index));
        try {
            stream.readFully(buffer, 0, buffer.length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    public DataInputStream openStream(int entry) {
        selectChunk(entry);
        int index = entry & 0x3FF;
        return ResourceLoader.wrapStream(getData(index), getOffset(index), this.sizes[index]);
    }

    public int getOffset(int entry) {
        selectChunk(entry);
        int index = entry & 0x3FF;
        int result = 0;

        if (this.preloaded) {
            // Adds up the sizes of all earlier entries. For index 2 with sizes {10, 20, ...} the
            // offset is 30. When nothing is preloaded, each entry is its own resource read from
            // byte 0.
            while (--index >= 0) {
                result += this.sizes[index];
            }
            return result;
        }
        return result;
    }


    public byte getFlag(int entry) {
        selectChunk(entry);
        return this.flags[(entry & 0x3FF)];
    }

    public int getSize(int entry) {
        selectChunk(entry);
        return this.sizes[(entry & 0x3FF)];
    }


    public byte[] getData(int entry) {
        selectChunk(entry);
        return this.preloaded ? this.preloadedData : getBytes(entry);
    }

    public void selectChunk(int entry) {
        int chunk = entry >> 10;
        // Chunk 0 and the chunk already loaded need no reload.
        if ((chunk == 0) || (chunk == currentChunk)) {
            return;
        }
        release();
        if (chunk > 0) {
            try {
                ResourceLoader.touch();
                DataInputStream stream = openChunk(chunk);
                if (stream != null) {
                    readIndex(stream);
                    stream.close();
                }

                ResourceLoader.touch();
                ResourceLoader.touch();
            } catch (Exception e) {
            }
            // Recorded even when opening or reading the chunk failed.
            currentChunk = chunk;
        }
    }


    public void onClear() {
    }

    public boolean readIndex(DataInputStream stream) {
        release();
        currentChunk = 0;


        try {
            // Shift binds looser than +, so this is (1 + bit) << 1. The low bit of the first byte
            // picks 2-byte or 4-byte sizes.
            int index_entry_size = 1 + (stream.read() & 0x1) << 1;

            char image_count = stream.readChar();

            byte[] index_buffer = new byte[index_entry_size * image_count];
            stream.readFully(index_buffer);
            this.sizes = new int[image_count];
            int size = 0;

            int bspos = 0;
            for (int i = 0; i < image_count; i++) {
                for (int j = index_entry_size - 1; j >= 0; j--) {
                    // Sizes are big-endian: with 2-byte entries, bytes 0x01 0x2C give 300.
                    this.sizes[i] |= (0xFF & index_buffer[(bspos++)]) << (j << 3);
                }
                size += this.sizes[i];
            }

            this.flags = new byte[image_count];
            stream.readFully(this.flags);

            if (this.hasExtra) {
                this.preloadedData = new byte[stream.readInt()];
                stream.readFully(this.preloadedData);
            }
            return true;
        } catch (Exception ex) {
            release();
            return false;
        }
    }


    public void release() {
        this.sizes = null;
        this.flags = null;
        this.preloadedData = null;
        currentChunk = -1;
        onClear();
        ResourceLoader.touch();
    }

    public DataInputStream openResource(String ressource) {

        InputStream stream = getClass().getResourceAsStream(ressource);

        return stream != null ? new DataInputStream(stream) : null;
    }

    public DataInputStream openChunk(int chunk) {
        this.preloaded = true;
        this.hasExtra = true;
        return openResource(resourceName(chunk, -1));
    }

    public String resourceName(int chunk, int index) {
        return buildName(chunk, index, null);
    }

    /**
     * Reuses one static buffer. The name is '/RP', the chunk number, then 'part' and the index
     * unless the index is -1, then '.' and the extension, which defaults to 'rp'.
     */
    public String buildName(int chunk, int index, String extension) {
        nameBuffer.setLength(0);
        nameBuffer.append('/');
        nameBuffer.append("RP");
        BaseCanvas2.appendNumber(nameBuffer, chunk);

        if (index != -1) {
            nameBuffer.append("part");
            BaseCanvas2.appendNumber(nameBuffer, index);
        }
        nameBuffer.append('.');
        if (extension == null) {
            extension = "rp";
        }
        nameBuffer.append(extension);

        return nameBuffer.toString();
    }
}
