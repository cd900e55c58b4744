/*
 * Reads a manifest of resource lines and turns each one into a byte entry: a raw file, literal hex
 * bytes, a flat PNG, a frame table with its sheet, a font table with its sheet, a palette patch,
 * an animation set or a WAV. main drops comments and blank lines and passes the words of each line
 * to buildEntry. Every generator ends in put, which files the bytes into the shared chunks map
 * under id >> 10 and id & 0x3FF. Lines run in order, so a "palette" line must follow the indexed
 * "font" line whose PLTE bytes it reads from fontPalettes. Once every line is built, packFile
 * turns each chunk into one RP file, and any failing line ends the run with exit code 1.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the resource packs /RP<chunk>.rp from the readable sources in src/main/packs.
 *
 * Usage: java src/build/PackBuilder.java <packsDir> <outDir>
 *
 * The manifest <packsDir>/packs.txt holds one resource per line (see the comments at its top).
 * Entry id e goes to chunk e >> 10 at index e & 0x3FF. Colours are six hex digits (RRGGBB).
 */
public class PackBuilder {

    /** The glyph order of GameScreen.charIndex: glyph i shows GLYPHS.charAt(i). */
    static final String GLYPHS = "()*+,-./0123456789abcdefghijklmnopqrstuvwxyz?"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ@`:#$;'\"_&!% ";

    /**
     * Set once by main from the first argument; "raw" paths are resolved against it.
     */
    static Path packsDir;
    /**
     * Chunk number to (index within the chunk to entry bytes); both are TreeMaps, so packs are
     * written in ascending chunk order and packFile can take the highest index with lastKey.
     */
    static final TreeMap<Integer, TreeMap<Integer, byte[]>> chunks = new TreeMap<>();
    /** PLTE data of the indexed font sheets, by the font's entry id (for "palette" lines). */
    static final Map<Integer, byte[]> fontPalettes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java PackBuilder.java <packsDir> <outDir>");
            System.exit(2);
        }
        // Headless mode lets buildFont create AWT images and fonts without a display.
        System.setProperty("java.awt.headless", "true");
        packsDir = Paths.get(args[0]);
        Path outDir = Paths.get(args[1]);
        Path manifest = packsDir.resolve("packs.txt");
        List<String> lines = Files.readAllLines(manifest, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            // A '#' anywhere starts a comment, so no argument on a manifest line can contain '#'.
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                // Words are split on runs of whitespace, e.g. "4097 png 16x8 FF0000" gives id
                // 4097, kind "png" and two arguments.
                buildEntry(line.split("\\s+"));
            } catch (Exception e) {
                // Counted from 1 to match how the manifest reads in an editor; the run stops at
                // the first bad line.
                System.err.println("PackBuilder: " + manifest + ":" + (n + 1) + ": " + e.getMessage());
                System.exit(1);
            }
        }
        // Nothing is written until every line has been built, so a failing manifest leaves the
        // output directory untouched.
        Files.createDirectories(outDir);
        int entries = 0;
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> chunk : chunks.entrySet()) {
            // Chunk 4, for example, is written to RP4.rp.
            Files.write(outDir.resolve("RP" + chunk.getKey() + ".rp"), packFile(chunk.getValue()));
            entries += chunk.getValue().size();
        }
        System.out.println("PackBuilder: " + entries + " entries in " + chunks.size() + " packs -> " + outDir);
    }

    static void buildEntry(String[] w) throws IOException {
        if (w.length < 2) {
            throw new IllegalArgumentException("expected <id> <kind> ...");
        }
        // The id is decimal; a malformed id throws NumberFormatException, which main reports with
        // the manifest position.
        int id = Integer.parseInt(w[0]);
        switch (w[1]) {
            case "raw":
                need(w, 3);
                Path file = packsDir.resolve(w[2]);
                if (!Files.isRegularFile(file)) {
                    throw new IllegalArgumentException("missing file " + file);
                }
                put(id, Files.readAllBytes(file));
                break;
            case "bytes":
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int i = 2; i < w.length; i++) {
                    // Each later word is one hex value; write keeps only its low eight bits, and a
                    // "bytes" line with no values gives an empty entry.
                    bytes.write(Integer.parseInt(w[i], 16));
                }
                put(id, bytes.toByteArray());
                break;
            case "png":
                need(w, 4);
                int[] size = size(w[2]);
                // Arguments: WxH size and RRGGBB colour.
                put(id, flatPng(size[0], size[1], colour(w[3])));
                break;
            case "frames":
                need(w, 4);
                // The sheet id must name another entry of the same chunk; the frame words start at
                // w[3].
                buildFrames(id, sheetIndex(id, w[2]), w);
                break;
            case "font":
                need(w, 5);
                // Arguments: sheet id, point size, colour, and an optional sixth word where only
                // "indexed" selects the two-colour palette sheet.
                buildFont(id, sheetIndex(id, w[2]), Integer.parseInt(w[3]), colour(w[4]),
                        w.length > 5 && w[5].equals("indexed"));
                break;
            case "palette":
                need(w, 4);
                // Arguments: the id of an indexed font built earlier and the new glyph colour.
                put(id, recolour(Integer.parseInt(w[2]), colour(w[3])));
                break;
            case "anim":
                need(w, 6);
                // Arguments in order: animation count, frames per animation, frame duration and
                // sprite count.
                put(id, animationSet(Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                        Integer.parseInt(w[4]), Integer.parseInt(w[5])));
                break;
            case "wav":
                need(w, 3);
                put(id, wav(w));
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + w[1]);
        }
    }

    /**
     * The count includes the id and kind words, so need(w, 4) for "png" asks for id, kind, size
     * and colour.
     */
    static void need(String[] w, int count) {
        if (w.length < count) {
            throw new IllegalArgumentException("too few arguments for " + w[1]);
        }
    }

    /**
     * "16x8" gives {16, 8}; "16x" splits to a single part because trailing empty strings are
     * dropped, so it is rejected.
     */
    static int[] size(String s) {
        String[] p = s.split("x");
        if (p.length != 2) {
            throw new IllegalArgumentException("bad size " + s + " (want WxH)");
        }
        int[] r = {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
        if (r[0] < 1 || r[1] < 1) {
            throw new IllegalArgumentException("empty size " + s);
        }
        return r;
    }

    /**
     * Exactly six characters parsed as hex, e.g. "FF8000" gives 0xFF8000.
     */
    static int colour(String s) {
        if (s.length() != 6) {
            throw new IllegalArgumentException("bad colour " + s + " (want RRGGBB)");
        }
        return Integer.parseInt(s, 16);
    }

    /** The sheet must sit in the same chunk as its frame table: returns its index there. */
    static int sheetIndex(int id, String sheet) {
        // Example: id 4100 is chunk 4 index 4; sheet 4101 is chunk 4 too and yields index 5, while
        // 5120 (chunk 5) or 4100 itself is refused.
        int sheetId = Integer.parseInt(sheet);
        if (sheetId >> 10 != id >> 10 || sheetId == id) {
            throw new IllegalArgumentException("sheet " + sheetId + " must be another entry of chunk " + (id >> 10));
        }
        return sheetId & 0x3FF;
    }

    static void put(int id, byte[] data) {
        // Ids below 1024, negative ones included, land in chunk 0 or below and are rejected.
        int chunk = id >> 10;
        if (chunk <= 0) {
            throw new IllegalArgumentException("entry " + id + " is in chunk 0, which the game cannot read");
        }
        TreeMap<Integer, byte[]> entries = chunks.computeIfAbsent(chunk, c -> new TreeMap<>());
        // TreeMap.put returns the earlier value, so a second definition of the same index is
        // caught.
        if (entries.put(id & 0x3FF, data) != null) {
            throw new IllegalArgumentException("entry " + id + " defined twice");
        }
    }

    // ---- pack file (PackLoader.readIndex) ----

    static byte[] packFile(TreeMap<Integer, byte[]> entries) throws IOException {
        // The table covers indexes 0 to the highest one used; gaps become empty entries. A chunk
        // exists only after a put, so lastKey always finds a key.
        int count = entries.lastKey() + 1;
        byte[][] data = new byte[count][];
        int total = 0;
        boolean wide = false;
        for (int i = 0; i < count; i++) {
            data[i] = entries.getOrDefault(i, new byte[0]);
            total += data[i].length;
            // A single entry longer than 65535 bytes switches the whole pack to four-byte lengths.
            wide |= data[i].length > 0xFFFF;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Layout: width flag byte, entry count, length table, one zero byte per entry, total data
        // size, then all data in index order. Example: entries {0: 3 bytes, 2: 5 bytes} give count
        // 3, lengths 3, 0, 5, total 8 and a 16-byte header.
        out.writeByte(wide ? 1 : 0);
        out.writeShort(count);
        for (byte[] d : data) {
            if (wide) {
                out.writeInt(d.length);
            } else {
                out.writeShort(d.length);
            }
        }
        out.write(new byte[count]);
        out.writeInt(total);
        for (byte[] d : data) {
            out.write(d);
        }
        return buf.toByteArray();
    }

    // ---- frame tables (ResourceLoader.decodeFrames) ----

    /** "frames <sheetId> WxH:RRGGBB ...": flat rectangles laid out left to right on one sheet. */
    static void buildFrames(int id, int sheet, String[] w) throws IOException {
        // Each frame word follows the sheet id; every frame is {offsetX, offsetY, sourceX,
        // sourceY, width, height}.
        int count = w.length - 3;
        int[][] frames = new int[count][];
        int[] colours = new int[count];
        int sheetW = 0;
        int sheetH = 0;
        for (int f = 0; f < count; f++) {
            String[] p = w[3 + f].split(":");
            if (p.length != 2) {
                throw new IllegalArgumentException("bad frame " + w[3 + f] + " (want WxH:RRGGBB)");
            }
            int[] s = size(p[0]);
            colours[f] = colour(p[1]);
            // Frames sit side by side from x 0: "8x4:FF0000 6x6:00FF00" puts frame 1 at x 8 and
            // makes the sheet 14x6.
            frames[f] = new int[] {0, 0, sheetW, 0, s[0], s[1]};
            sheetW += s[0];
            sheetH = Math.max(sheetH, s[1]);
        }
        // Pixels not covered by a shorter frame stay 0, which is black in the RGB sheet.
        int[] rgb = new int[sheetW * sheetH];
        for (int f = 0; f < count; f++) {
            for (int y = 0; y < frames[f][5]; y++) {
                for (int x = 0; x < frames[f][4]; x++) {
                    // Row y of the sheet, shifted right by the frame's source x.
                    rgb[y * sheetW + frames[f][2] + x] = colours[f];
                }
            }
        }
        put(id, frameTable(sheet, frames));
        // Rebuilds the sheet's full id from this chunk and the sheet index, so the sheet lands
        // where the table points.
        put((id & ~0x3FF) | sheet, rgbPng(sheetW, sheetH, rgb));
    }

    /**
     * Writes a frame table whose frames have the values 0..5 (offsetX, offsetY, sourceX, sourceY,
     * width, height); values 6..9 are absent (layout bit 2 = 1). A layout bit 0 means "present"
     * for bits 0..2; the size bits start at bit 5, one per present value: 1 = one byte, 0 = two.
     * Bits 3, 4 and 15 and the top four bits of the count are 0, as in resource-formats.txt.
     */
    static byte[] frameTable(int sheetIndex, int[][] frames) throws IOException {
        int count = frames.length;
        // The count must fit the twelve bits left for it.
        if (count < 1 || count > 0xFFF) {
            throw new IllegalArgumentException("frame count " + count);
        }
        // Bit 2 set marks values 6..9 absent; bits 0 and 1 stay 0, so those value groups are
        // present.
        int layout = 1 << 2;
        for (int bit = 11; bit <= 14; bit++) {
            layout |= 1 << bit; // no size bits needed past the six values
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Values are stored column by column, each column in one or two bytes for all frames
        // alike. Offsets (j < 2) fit one byte in -128..127, the others in 0..255; e.g. source x
        // values 0, 8 and 300 force two bytes, leaving bit 7 clear.
        for (int j = 0; j < 6; j++) {
            boolean oneByte = true;
            for (int[] f : frames) {
                oneByte &= j < 2 ? f[j] >= -128 && f[j] <= 127 : f[j] >= 0 && f[j] <= 255;
                if (f[j] < -32768 || f[j] > 65535) {
                    throw new IllegalArgumentException("frame value out of range: " + f[j]);
                }
            }
            if (oneByte) {
                // Size bits begin at bit 5, one per value, so value j uses bit 5 + j.
                layout |= 1 << (5 + j);
            }
            for (int[] f : frames) { // column-major: value j of every frame in turn
                if (!oneByte) {
                    // The high byte comes first; write keeps the low eight bits, so negative
                    // offsets come out in two's complement.
                    data.write(f[j] >> 8);
                }
                data.write(f[j]);
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeShort(sheetIndex);
        out.writeByte(0);
        // The length covers the layout and count shorts (4 bytes) plus the value data; one small
        // frame gives 6 data bytes and a length of 10.
        out.writeShort(4 + data.size());
        out.writeShort(layout);
        out.writeShort(count);
        data.writeTo(out);
        return buf.toByteArray();
    }

    // ---- fonts ----

    /** "font <sheetId> <size> RRGGBB [indexed]": one frame per glyph, as wide as its advance. */
    static void buildFont(int id, int sheet, int size, int colour, boolean indexed) throws IOException {
        // If DejaVu Sans is not installed, AWT hands back another family, which the check catches
        // and replaces with the logical sans-serif font.
        Font font = new Font("DejaVu Sans", Font.BOLD, size);
        if (!font.getFamily().startsWith("DejaVu Sans")) {
            font = new Font(Font.SANS_SERIF, Font.BOLD, size);
        }
        // The 1x1 image exists only to obtain FontMetrics before the sheet size is known.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        probe.dispose();
        // Every glyph cell is ascent plus descent tall, so all frames share one height.
        int height = fm.getAscent() + fm.getDescent();
        int count = GLYPHS.length();
        int[][] frames = new int[count][];
        int sheetW = 0;
        for (int i = 0; i < count; i++) {
            // Zero-width characters still get a cell at least one pixel wide.
            int advance = Math.max(1, fm.charWidth(GLYPHS.charAt(i)));
            frames[i] = new int[] {0, 0, sheetW, 0, advance, height};
            sheetW += advance;
        }
        BufferedImage img = new BufferedImage(sheetW, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Antialiasing is turned off for indexed sheets, whose pixels are later cut to just two
        // levels.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, indexed
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF : RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(new Color(colour));
        for (int i = 0; i < count; i++) {
            // The clip keeps strokes that overhang a cell out of the neighbouring glyphs.
            g.setClip(frames[i][2], 0, frames[i][4], height);
            // Drawing at the ascent puts the baseline low enough for descenders to fit in the
            // cell.
            g.drawString(String.valueOf(GLYPHS.charAt(i)), frames[i][2], fm.getAscent());
        }
        g.dispose();
        int[] argb = img.getRGB(0, 0, sheetW, height, null, 0, sheetW);
        byte[] png;
        if (indexed) {
            // index 0 transparent, 1 the glyph colour, 2 and 3 spare (room for the CRC fix of "palette")
            byte[] plte = new byte[12];
            plte[3] = (byte) (colour >> 16);
            plte[4] = (byte) (colour >> 8);
            plte[5] = (byte) colour;
            byte[] pixels = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                // Alpha 128 or more becomes index 1 (glyph colour), anything lower index 0.
                pixels[i] = (byte) ((argb[i] >>> 24) >= 128 ? 1 : 0);
            }
            // Kept for later "palette" lines, which read it back by the font's entry id.
            fontPalettes.put(id, plte);
            png = png(sheetW, height, 3, 1, plte, new byte[] {0}, pixels);
        } else {
            // RGBA sheet: every pixel carries the glyph colour and only the rendered alpha varies,
            // which keeps antialiased edges.
            byte[] pixels = new byte[argb.length * 4];
            for (int i = 0; i < argb.length; i++) {
                pixels[4 * i] = (byte) (colour >> 16);
                pixels[4 * i + 1] = (byte) (colour >> 8);
                pixels[4 * i + 2] = (byte) colour;
                pixels[4 * i + 3] = (byte) (argb[i] >>> 24);
            }
            png = png(sheetW, height, 6, 4, null, null, pixels);
        }
        put(id, frameTable(sheet, frames));
        put((id & ~0x3FF) | sheet, png);
    }

    /**
     * "palette <fontId> RRGGBB": the bytes that ResourceLoader.swapBytes writes over the start of
     * the font sheet's PLTE data. Entry 1 gets the new colour; bytes 6..9 (spare entries 2 and 3)
     * are chosen so that the PLTE chunk keeps its stored CRC, which the swap does not update.
     */
    static byte[] recolour(int fontId, int colour) {
        byte[] plte = fontPalettes.get(fontId);
        if (plte == null) {
            throw new IllegalArgumentException("no indexed font " + fontId + " defined above");
        }
        // A PNG chunk CRC covers the type bytes and the data, so the same span is rebuilt here.
        byte[] chunk = new byte[4 + plte.length];
        System.arraycopy("PLTE".getBytes(StandardCharsets.US_ASCII), 0, chunk, 0, 4);
        System.arraycopy(plte, 0, chunk, 4, plte.length);
        // The CRC that the sheet file already stores for its PLTE chunk.
        int target = crc(chunk, chunk.length);
        chunk[4 + 3] = (byte) (colour >> 16);
        chunk[4 + 4] = (byte) (colour >> 8);
        chunk[4 + 5] = (byte) colour;
        // The free bytes are data bytes 6..9: all of entry 2 and the first byte of entry 3; data
        // bytes 10 and 11 stay unchanged.
        forceCrc(chunk, 4 + 6, target);
        // Only the 12 data bytes are returned, without the "PLTE" type.
        byte[] repl = new byte[plte.length];
        System.arraycopy(chunk, 4, repl, 0, repl.length);
        return repl;
    }

    /** Sets buf[pos..pos+3] so that CRC32(buf) == target: CRC32 is affine over GF(2). */
    static void forceCrc(byte[] buf, int pos, int target) {
        // Zeroing the free bytes first makes base the CRC with all 32 free bits clear.
        for (int i = 0; i < 4; i++) {
            buf[pos + i] = 0;
        }
        int base = crc(buf, buf.length);
        int[] column = new int[32]; // the CRC change caused by flipping each of the 32 free bits
        // Because CRC32 is affine, the change from flipping any set of free bits is the XOR of
        // these single-bit columns.
        for (int k = 0; k < 32; k++) {
            buf[pos + k / 8] ^= (byte) (1 << (k % 8));
            column[k] = crc(buf, buf.length) ^ base;
            buf[pos + k / 8] ^= (byte) (1 << (k % 8));
        }
        int want = target ^ base;
        // A 32x33 augmented matrix over GF(2): unknown k is free bit k, and row r asks that CRC
        // bit r change as in want.
        long[] rows = new long[32]; // row r: coefficients of CRC bit r (bits 0..31), right side at bit 32
        for (int r = 0; r < 32; r++) {
            for (int k = 0; k < 32; k++) {
                rows[r] |= (long) ((column[k] >>> r) & 1) << k;
            }
            rows[r] |= (long) ((want >>> r) & 1) << 32;
        }
        // Pivot on column c, swap the pivot row into place and clear column c from every other
        // row; afterwards row k's bit 32 holds the value of free bit k, and a missing pivot means
        // no solution.
        for (int c = 0; c < 32; c++) { // Gauss-Jordan elimination
            int p = c;
            while (p < 32 && (rows[p] >> c & 1) == 0) {
                p++;
            }
            if (p == 32) {
                throw new IllegalStateException("cannot force the CRC");
            }
            long t = rows[p];
            rows[p] = rows[c];
            rows[c] = t;
            for (int r = 0; r < 32; r++) {
                if (r != c && (rows[r] >> c & 1) != 0) {
                    rows[r] ^= rows[c];
                }
            }
        }
        for (int k = 0; k < 32; k++) {
            // Bit k lives in byte k / 8 at bit k % 8, the order used to build the columns.
            if ((rows[k] >> 32 & 1) != 0) {
                buf[pos + k / 8] ^= (byte) (1 << (k % 8));
            }
        }
        // A final check confirms the patched chunk really has the target CRC.
        if (crc(buf, buf.length) != target) {
            throw new IllegalStateException("CRC forcing failed");
        }
    }

    // ---- PNG ----

    /** A flat image in one colour with a 1-pixel darker border. */
    static byte[] flatPng(int w, int h, int colour) throws IOException {
        // Each channel is cut to three quarters, rounded down: FF8000 gives a BF6000 border.
        int border = ((colour >> 16 & 0xFF) * 3 / 4) << 16 | ((colour >> 8 & 0xFF) * 3 / 4) << 8
                | (colour & 0xFF) * 3 / 4;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Images one pixel wide or tall are all border.
                boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                rgb[y * w + x] = edge ? border : colour;
            }
        }
        return rgbPng(w, h, rgb);
    }

    static byte[] rgbPng(int w, int h, int[] rgb) throws IOException {
        byte[] pixels = new byte[rgb.length * 3];
        for (int i = 0; i < rgb.length; i++) {
            // Only the low 24 bits are used; the top byte of each int is ignored.
            pixels[3 * i] = (byte) (rgb[i] >> 16);
            pixels[3 * i + 1] = (byte) (rgb[i] >> 8);
            pixels[3 * i + 2] = (byte) rgb[i];
        }
        return png(w, h, 2, 3, null, null, pixels);
    }

    /** An 8-bit PNG of colour type 2 (RGB), 3 (indexed) or 6 (RGBA); pixels row by row. */
    static byte[] png(int w, int h, int colourType, int bytesPerPixel, byte[] plte, byte[] trns,
            byte[] pixels) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Every scanline needs a leading filter byte; 0 leaves the row bytes as they are.
            raw.write(0); // filter: none
            raw.write(pixels, y * w * bytesPerPixel, w * bytesPerPixel);
        }
        // Deflater writes the zlib format by default, which is what PNG IDAT data holds.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] block = new byte[8192];
        // Drains the compressed output in 8 KB blocks until the stream is finished.
        while (!deflater.finished()) {
            idat.write(block, 0, deflater.deflate(block));
        }
        // Frees the native compressor state straight away.
        deflater.end();

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        // Bit depth 8, then the colour type, and 0 for compression, filter and interlace.
        hd.write(new byte[] {8, (byte) colourType, 0, 0, 0});
        pngChunk(out, "IHDR", ihdr.toByteArray());
        // PNG wants PLTE and tRNS after IHDR and before IDAT, which this order keeps.
        if (plte != null) {
            pngChunk(out, "PLTE", plte);
        }
        if (trns != null) {
            pngChunk(out, "tRNS", trns);
        }
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return buf.toByteArray();
    }

    /**
     * Writes length, type plus data, then the CRC of type plus data.
     */
    static void pngChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = new byte[4 + data.length];
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, typed, 0, 4);
        System.arraycopy(data, 0, typed, 4, data.length);
        out.writeInt(data.length);
        out.write(typed);
        out.writeInt(crc(typed, typed.length));
    }

    static int crc(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        // The cast keeps all 32 bits of the unsigned CRC in an int.
        return (int) crc.getValue();
    }

    // ---- animation sets (AnimationSet.load) ----

    /**
     * "anim <animations> <frames> <duration> <sprites>": animation a has the given number of
     * frames, each shown for <duration> and showing sprite a % sprites; sprite s is one part,
     * image s of the matching frame table, at 0,0 with no transform. No points, no labels.
     */
    static byte[] animationSet(int animations, int framesEach, int duration, int sprites)
            throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Frames of all animations are numbered in one run: animation a holds frames a *
        // framesEach onward.
        int frames = animations * framesEach;
        // The sections are written in a fixed order: animations, frames, sprites, then the empty
        // label block.
        out.writeByte(0);
        out.writeShort(animations);
        for (int a = 0; a < animations; a++) {
            packed(out, framesEach);
        }
        for (int a = 0; a < animations; a++) {
            signedPacked(out, 0); // attribute
        }
        for (int f = 0; f < frames; f++) {
            // Example: 3 animations of 2 frames with 2 sprites show sprites 0, 0, 1, 1, 0, 0.
            packed(out, (f / framesEach) % sprites); // sprite shown
        }
        for (int f = 0; f < frames; f++) {
            packed(out, duration);
        }
        for (int f = 0; f < 2 * frames; f++) {
            signedPacked(out, 0); // dx, then dy
        }
        out.writeShort(sprites);
        for (int s = 0; s < sprites; s++) {
            packed(out, 1); // one part per sprite
        }
        // Four 2-bit transforms share a byte, so 5 sprites need 2 bytes.
        for (int i = 0; i < (sprites + 3) / 4; i++) {
            packed(out, 0); // 2-bit transforms, four per byte
        }
        for (int s = 0; s < sprites; s++) {
            packed(out, s); // image index of the part
        }
        for (int i = 0; i < 2 * sprites; i++) {
            signedPacked(out, 0); // part dx, then dy
        }
        for (int s = 0; s < sprites; s++) {
            packed(out, 0); // no points
        }
        out.writeShort(0); // no label chars
        return buf.toByteArray();
    }

    static void packed(DataOutputStream out, int v) throws IOException {
        // Example: 300 is written as FF 01 2C, with 255 acting as the escape for a two-byte value.
        if (v < 0 || v > 0xFFFF) {
            throw new IllegalArgumentException("packed value out of range: " + v);
        }
        // 0..254 take one byte; 255..65535 take the escape plus a short.
        if (v < 255) {
            out.writeByte(v);
        } else {
            out.writeByte(255);
            out.writeShort(v);
        }
    }

    static void signedPacked(DataOutputStream out, int v) throws IOException {
        // -127..127 take one byte; the byte 0x80 (-128) is the escape for a following short, so
        // -128 itself goes the long way.
        if (v >= -127 && v <= 127) {
            out.writeByte(v);
        } else {
            out.writeByte(0x80);
            out.writeShort(v);
        }
    }

    // ---- sounds ----

    /** "wav HZ/MS ...": a WAV file (PCM 8000 Hz, 8-bit unsigned, mono); HZ 0 is a rest. */
    static byte[] wav(String[] w) throws IOException {
        // Example: "440/250" gives 250 * 8000 / 1000 = 2000 samples of 440 Hz.
        final int rate = 8000;
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (int i = 2; i < w.length; i++) {
            String[] p = w[i].split("/");
            if (p.length != 2) {
                throw new IllegalArgumentException("bad note " + w[i] + " (want HZ/MS)");
            }
            double hz = Double.parseDouble(p[0]);
            int n = Integer.parseInt(p[1]) * rate / 1000;
            // fade = min(n / 4, 40): 40 samples is 5 ms at 8000 Hz, and short notes fade over a
            // quarter of their length.
            int fade = Math.min(n / 4, rate / 200); // 5 ms in and out, against clicks
            for (int s = 0; s < n; s++) {
                // Rises linearly over the first fade samples and falls over the last, with a gain
                // of 1 in between.
                double envelope = Math.min(1.0, Math.min(s, n - 1 - s) / (double) Math.max(1, fade));
                // A peak of 90 around 128 keeps samples within 38..218; HZ 0 or below gives
                // silence at 128.
                double v = hz > 0 ? Math.sin(2 * Math.PI * hz * s / rate) * 90 * envelope : 0;
                samples.write(128 + (int) Math.round(v));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        int size = samples.size();
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, hence
        // reverseBytes; 36 counts "WAVE", the 24-byte fmt chunk and the data header.
        out.writeInt(Integer.reverseBytes(36 + size));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate)); // bytes per second
        out.writeShort(Short.reverseBytes((short) 1)); // block align
        out.writeShort(Short.reverseBytes((short) 8)); // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(size));
        samples.writeTo(out);
        return buf.toByteArray();
    }
}
