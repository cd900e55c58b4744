/*
 * Holds a text table: the stream's size bytes are decoded as UTF-8, split on '\n', and each line
 * "<id> <text>" is stored at index id of a growing array. getText returns "" for an id with no
 * text.
 */
package unnamed;

import java.io.DataInputStream;

/** The text table: lines "<id> <text>" of the text pack, looked up by id. */
public class Animation {
    private String[] texts = new String[0];

    public Animation(DataInputStream stream, int size) {
        try {
            byte[] data = new byte[size];
            stream.readFully(data);
            String all = new String(data, "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end == -1) {
                    end = all.length();
                }
                addLine(all.substring(start, end));
                start = end + 1;
            }
        } catch (Exception e) {
            // A read or parse error stops the loop; lines read before it stay available.
            System.out.println("text table: " + e);
        }
    }

    private void addLine(String line) {
        int space = line.indexOf(' ');
        // Lines that are empty, do not start with a digit or have no space are skipped.
        if (line.length() == 0 || line.charAt(0) < '0' || line.charAt(0) > '9' || space == -1) {
            return;
        }
        int id = Integer.parseInt(line.substring(0, space));
        if (id >= this.texts.length) {
            // The array grows to exactly id + 1 slots, so a large id allocates that many entries.
            String[] grown = new String[id + 1];
            System.arraycopy(this.texts, 0, grown, 0, this.texts.length);
            this.texts = grown;
        }
        String text = line.substring(space + 1);
        // One trailing '\r' is dropped, so files with CRLF line ends read the same.
        this.texts[id] = text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    public String getText(int id) {
        return id >= 0 && id < this.texts.length && this.texts[id] != null ? this.texts[id] : "";
    }
}
