/*
 * Static entry point for loading resources through one shared PackLoader. Besides passing entries
 * through, it decodes animation-frame tables into RawImage arrays and can swap a replacement
 * palette into PNG data held in a chunk. decodeFrames keeps its flags, value-size codes and values
 * in static arrays that are allocated on first use and reused by every later call. findChunk
 * reports its result position through the static offset field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
    private static final PackLoader loader = new PackLoader();
    /**
     * Slots 0 to 15 hold the inverted bits of the layout word, and slots 16 to 19 hold the top
     * four bits of the frame-count word.
     */
    public static boolean[] flags;
    public static byte[] codes;
    public static short[] values;
    private static char key;
    private static int offset;

    private ResourceLoader() {
    }

    public static RawImage[] loadImages(int entry) {
        return loadFramesWith(entry, null);
    }

    public static RawImage[] loadFramesWith(int entry, byte[] palette) {
        return decodeFrames(entry, palette, openStream(entry), null);
    }

    private static RawImage[] decodeFrames(int entry, byte[] palette, DataInputStream chunk, DataInputStream index) {

        try {
            // Puts the entry's chunk bits (above bit 10) onto the key read from the stream, so the
            // key names an entry in the same chunk.
            key = ((char) (chunk.readChar() | entry & 0xFC00));
            chunk.readByte();

            byte[] data = new byte[chunk.readShort() - 4];
            char layoutFlags = chunk.readChar();
            char frameCount = chunk.readChar();
            chunk.readFully(data);

            if (flags == null) {
                touch();
                flags = new boolean[20];
                codes = new byte[10];
                values = new short[10];
            }

            int layoutBit = 32768;
            for (int i = 0; i < 4; i++) {
                // Bit 15 goes to flags[16], down to bit 12 in flags[19]; the low 12 bits are the
                // frame count.
                flags[(16 + i)] = ((frameCount & layoutBit) != 0);
                layoutBit >>= 1;
            }

            RawImage[] frames = null;
            int count = frameCount & 0xFFF;

            for (int i = 0; i < 16; i++) {
                // A clear bit means true, so layoutFlags 0 marks every group present.
                flags[i] = ((layoutFlags >> i & 0x1) == 0);
            }

            int flagIndex = 5;
            int codeIndex = 0;

            // per value: 0 = absent, 1 = one byte, 2 = two bytes
            for (int g = 0; g < 3; g++) {
                // Group 0 covers values 0 and 1, and groups 1 and 2 cover four values each, 10
                // codes in all. Each value of a present group takes the next flag from index 5 up,
                // and a set flag means two bytes instead of one.
                int limit = g == 0 ? 2 : 4;
                for (int j = 0; j < limit; j++, codeIndex++) {
                    codes[codeIndex] = (byte) (flags[g] ? (flags[(flagIndex++)] ? 2 : 1) : 0);
                }
            }

            touch();
            frames = new RawImage[count];
            for (int i = 0; i < count; i++) {
                frames[i] = new RawImage();
            }

            RawImage.loadImages(frames, key, palette, index);


            // Data is stored value by value, with all frames' entries for one value side by side.
            // start skips the earlier frames, then pos jumps past the rest of that block. With 3
            // frames of 2-byte values, frame 1 reads at pos+2 and pos moves on by 6.
            for (int frame = 0; frame < count; frame++) {
                int pos = 0;

                for (int j = 0; j < values.length; j++) {
                    int value = 0;
                    byte bytes = (byte) (codes[j] - 1);
                    if (bytes >= 0) {
                        int start = pos + (frame << bytes);
                        if (bytes == 0) {
                            value = data[start];
                            // One-byte values 0, 1, 6 and 7 stay signed (0xFF reads as -1); the
                            // others read 0 to 255.
                            if ((j > 1) && (j != 6) && (j != 7)) {
                                value &= 255;
                            }
                        } else {
                            // Two-byte values are big-endian; above 32767 they wrap negative in
                            // the short array.
                            value = (data[start] & 0xFF) << 8 | data[(start + 1)] & 0xFF;
                        }
                        pos = start + (count - frame << bytes);
                    }
                    // An absent value is stored as 0.
                    values[j] = ((short) value);
                }

                frames[frame].setFrameData(values);
            }
            return frames;
        } catch (Exception e) {
            return null;
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        touch();
        Image result = Image.createImage(data, offset, length);
        touch();
        return result;
    }

    public static Image getImage(int entry) {
        return getImageWith(entry, null);
    }

    public static Image getImageWith(int entry, byte[] palette) {
        return loader.loadImage(entry, palette);
    }

    public static void swapBytes(byte[] data, int offset, byte[] replacement) {
        // Does nothing without a replacement palette, or when IDAT comes before any PLTE chunk.
        if (replacement != null) {
            DataInputStream stream = wrapStream(data, offset, data.length - offset);
            try {
                if (findChunk(stream) != -1) {
                    // Exchanges bytes rather than copying, so a second call with the same array
                    // restores both.
                    for (int k = 0, i = offset + ResourceLoader.offset; k < replacement.length; k++) {
                        byte temp = data[i];
                        data[(i++)] = replacement[k];
                        replacement[k] = temp;
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    // Returns the length of the PLTE chunk, or -1 when IDAT comes first
    private static int findChunk(DataInputStream stream)
            throws IOException {
        // Skips the 8-byte PNG signature. offset then counts bytes from the start of the PNG to
        // the current chunk's data. After a 13-byte IHDR, a PLTE chunk's data starts at 8 + 8 + 13
        // + 4 + 8 = 41.
        stream.skipBytes(8);
        offset = 8;
        int chunk = -1;
        while (true) {
            int chunkLength = stream.readInt();
            int chunkType = stream.readInt();
            offset += 8;
            if (1347179589 == chunkType) {
                chunk = chunkLength;
                return chunk;
            }
            if (1229278788 == chunkType) {
                return chunk;
            }
            // Skips the chunk data and its 4-byte CRC.
            stream.skipBytes(chunkLength + 4);
            offset += chunkLength + 4;
        }
    }

    public static byte[] getBytes(int entry) {
        return loader.getBytes(entry);
    }

    public static DataInputStream openStream(int entry) {
        DataInputStream stream = loader.openStream(entry);

        // Marks the start so a caller can reset() to the entry's first byte.
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    public static byte getFlag(int entry) {
        return loader.getFlag(entry);
    }

    public static int getSize(int entry) {
        return loader.getSize(entry);
    }

    public static void clearCache() {
        loader.release();
    }

    public static AnimationSet loadAnimationSet(int entry) {
        return AnimationSet.load(entry);
    }

    public static DataInputStream wrapStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static Animation openReader(int entry) {
        DataInputStream stream = openStream(entry);
        int size = getSize(entry);
        return new Animation(stream, size);
    }

    public static void touch() {
    }


}
