/*
 * Runs the game on its own thread. Each frame drains the queued host events, calls update,
 * repaints and then waits out the rest of the frame interval. Host key calls latch bits, and
 * updateKeys copies those bits into the per-frame pressed and released sets. Visibility and size
 * calls become queued event numbers. Saved data lives in one record store, and the static buffers
 * with their offsets serialize ints, bytes, booleans and length-prefixed strings for it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine canvas: runs the game loop, turns the host's key and
 * visibility calls into key states and events, keeps the record store
 * and offers the drawing helpers the game uses.
 */
public abstract class BaseCanvas2 extends Canvas implements Runnable {
    /**
     * Static cursor pairs shared by every caller: set readBuffer and readOffset (or writeBuffer
     * and writeOffset) before the read or write calls, each of which advances the offset past its
     * value.
     */
    public static byte[] readBuffer;
    public static int readOffset;
    public static byte[] writeBuffer;
    public static int writeOffset;
    private static final String STORE_NAME = "wordsearch";

    private MIDlet owner;
    private Thread loop;
    /**
     * volatile so that stop() called on another thread ends the loop once the current frame is
     * done.
     */
    private volatile boolean running;
    // keys latched by the host's calls, and the ones seen by the current frame
    private int latchedPressed;
    private int latchedReleased;
    private int pressedKeys;
    private int releasedKeys;
    private int lastKey;
    /**
     * FIFO of up to 16 event numbers; postEvent drops any beyond that.
     */
    private int[] events = new int[16];
    private int eventCount;

    public BaseCanvas2(MIDlet midlet) {
        this.owner = midlet;
        setFullScreenMode(GameConfig.fullScreen);
    }

    public abstract void update();

    public abstract void paintScreen(Graphics g);

    public void start() {
        this.running = true;
        this.loop = new Thread(this);
        this.loop.start();
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            int event;
            // Events posted while draining, such as the 5 that event 2 adds, are handled in this
            // same pass.
            while ((event = nextEvent()) != -1) {
                handleEvent(event);
            }
            update();
            repaint();
            serviceRepaints();
            // Sleeps what is left of the interval but at least 1 ms: with 70 ms and a 30 ms frame
            // it sleeps 40; a 90 ms frame gives -20 and sleeps 1.
            long rest = GameConfig.frameInterval - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        paintScreen(g);
    }

    // 0 size changed, 1 hidden, 2 shown again, 5 sound back after a resume
    public void handleEvent(int n) {
        if (n == 2) {
            postEvent(5);
        }
    }

    public synchronized void postEvent(int n) {
        if (this.eventCount < this.events.length) {
            this.events[this.eventCount++] = n;
        }
    }

    /**
     * Removes the oldest event by shifting the rest down: with [2, 1] it returns 2 and leaves [1]
     * with a count of 1.
     */
    private synchronized int nextEvent() {
        if (this.eventCount == 0) {
            return -1;
        }
        int n = this.events[0];
        System.arraycopy(this.events, 1, this.events, 0, --this.eventCount);
        return n;
    }

    /**
     * Clears every key bit so that keys latched before the pause do not act on the first frame
     * after it.
     */
    public void resumeCanvas() {
        clearKeys();
        setFullScreenMode(GameConfig.fullScreen);
    }

    protected void showNotify() {
        postEvent(2);
    }

    protected void hideNotify() {
        postEvent(1);
    }

    protected void sizeChanged(int w, int h) {
        postEvent(0);
    }

    public int getCanvasWidth() {
        return getWidth();
    }

    public int getCanvasHeight() {
        return getHeight();
    }

    // Digits give 16 + digit, the soft keys 27 and 29, '*' 3, '#' 10, else the game action
    public int toGameKey(int keyCode) {
        // KEY_NUM0 is '0' (48), so '7' (55) gives 16 + 7 = 23.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        if (keyCode == -6) {
            return 27;
        }
        if (keyCode == -7) {
            return 29;
        }
        if (keyCode == KEY_STAR) {
            return 3;
        }
        if (keyCode == KEY_POUND) {
            return 10;
        }
        // getGameAction throws IllegalArgumentException for a code that is no key; that case maps
        // to 0, as does a key with no game action.
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized void keyPressed(int keyCode) {
        int key = toGameKey(keyCode);
        // Keys are bit numbers in an int, so each must be below 32; digits reach 25 and the soft
        // keys 29.
        this.latchedPressed |= 1 << key;
        this.lastKey = key;
    }

    public synchronized void keyReleased(int keyCode) {
        this.latchedReleased |= 1 << toGameKey(keyCode);
    }

    /**
     * Returns the last key pressed once, then 0 until another press.
     */
    public synchronized int pollInput() {
        int key = this.lastKey;
        this.lastKey = 0;
        return key;
    }

    /**
     * A latched press is seen only by the next call: it moves into the frame sets that
     * isKeyPressed and isKeyReleased read, and the latches start empty again.
     */
    public synchronized void updateKeys() {
        this.pressedKeys = this.latchedPressed;
        this.releasedKeys = this.latchedReleased;
        this.latchedPressed = 0;
        this.latchedReleased = 0;
    }

    public synchronized void clearKeys() {
        this.latchedPressed = 0;
        this.latchedReleased = 0;
        this.pressedKeys = 0;
        this.releasedKeys = 0;
    }

    public boolean isKeyPressed(byte key) {
        return (this.pressedKeys & 1 << key) != 0;
    }

    public boolean isKeyReleased(byte key) {
        return (this.releasedKeys & 1 << key) != 0;
    }

    public void platformRequest(String url) throws Exception {
        this.owner.platformRequest(url);
    }

    /**
     * Works only when this canvas is a GameScreen2; any other subclass fails the cast.
     */
    public RawImage[] getFontSource() {
        return ((GameScreen2) this).fontRenderer.getGlyphImages();
    }

    public int getLineHeight() {
        return ((GameScreen2) this).fontRenderer.getHeight();
    }

    /**
     * Half the line height, rounded down: 13 gives 6.
     */
    public int getLineGap() {
        return getLineHeight() >> 1;
    }

    // Logical record n is record n + 1 of the store; a missing or empty one reads as null
    public byte[] readRecord(int n) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // An ID at or past getNextRecordID was never added; a lower ID that was deleted throws
            // and also reads as null.
            if (n + 1 >= store.getNextRecordID()) {
                return null;
            }
            byte[] data = store.getRecord(n + 1);
            return data == null || data.length == 0 ? null : data;
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    public void writeRecord(int n, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // Pads with empty records until ID n + 1 exists: on a new store (next ID 1), n = 2
            // adds IDs 1, 2 and 3, then overwrites 3. The padding reads back as null.
            while (store.getNextRecordID() <= n + 1) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(n + 1, data, 0, data.length);
        } catch (Exception e) {
            System.out.println("writeRecord " + n + ": " + e);
        } finally {
            closeStore(store);
        }
    }

    /**
     * Close errors are ignored so that they never change the result of the read or write.
     */
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian; & 0xFF stops sign extension, so bytes 00 00 01 2C give 300 and FF FF FF
            // FF gives -1.
            value = value << 8 | readBuffer[readOffset++] & 0xFF;
        }
        return value;
    }

    public static byte readByte() {
        return readBuffer[readOffset++];
    }

    public static boolean readBoolean() {
        return readBuffer[readOffset++] != 0;
    }

    public static String readString() {
        // A two-byte big-endian length, then that many bytes decoded with the platform default
        // encoding: 00 03 'C' 'A' 'T' gives "CAT" and moves the offset by 5.
        int length = (readBuffer[readOffset] & 0xFF) << 8 | readBuffer[readOffset + 1] & 0xFF;
        String value = new String(readBuffer, readOffset + 2, length);
        readOffset += 2 + length;
        return value;
    }

    public static void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeBuffer[writeOffset++] = (byte) (value >> shift);
        }
    }

    public static void writeByte(byte value) {
        writeBuffer[writeOffset++] = value;
    }

    public static void writeBoolean(boolean value) {
        writeBuffer[writeOffset++] = (byte) (value ? 1 : 0);
    }

    public static void writeString(String value) {
        byte[] bytes = value.getBytes();
        // Only the low 16 bits of the byte length are stored, so a string must be at most 65535
        // bytes to read back; the default encoding matches readString.
        writeBuffer[writeOffset++] = (byte) (bytes.length >> 8);
        writeBuffer[writeOffset++] = (byte) bytes.length;
        System.arraycopy(bytes, 0, writeBuffer, writeOffset, bytes.length);
        writeOffset += bytes.length;
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        // A null image is skipped rather than drawn.
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void drawFillRegion(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void drawPixels(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    public static void getPixels(Image img, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        img.getRGB(rgb, offset, scan, x, y, w, h);
    }

    public static void appendNumber(StringBuffer buffer, int n) {
        buffer.append(n);
    }
}
