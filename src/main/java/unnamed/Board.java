package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * The 10x10 word-search puzzle in play: its letters, its word lines and the
 * layout of the grid and of the word ticker.
 *
 * A word line is four ints: startCol, startRow, endCol, endRow, 1-based
 * (col = x, row = y). The word runs from the start cell to the end cell along
 * a row, a column or a diagonal, in any of the 8 directions.
 *
 * Built-in puzzles (entries 31744/31745 Elementary, 33792/33793 Intermediate,
 * 32768/32769 Expert; both entries of a difficulty hold the same text file):
 * plain ASCII, one puzzle after another. '#' starts a comment up to the end of
 * the line; blank lines are skipped. Each puzzle is 11 lines:
 *     10 lines of 10 letters, the grid, row 1 first
 *     1 line of word lines "sc,sr,ec,er sc,sr,ec,er ..." (at most 11 words)
 * e.g.
 *     CATXXXXXXX
 *     ... (9 more rows)
 *     1,1,3,1 1,1,1,4
 *     # CAT COWS
 *
 * Downloaded puzzles (the answer of the download URL, read by readRows and
 * readValues; PuzzleLoader appends the final '$'):
 *     <100 letters, row-major> '|' <ints, 4 per word> ';' <next puzzle> ... '$'
 * e.g. "CATXXXXXXX...X|1,1,3,1,1,1,1,4;DOGX...X|1,1,3,1$".
 */
public class Board {

    /**
     * Indexed [row][col], 0-based, one letter per cell.
     */
    public String[][] cellValues = new String[10][10];
    // letters of a downloaded puzzle, row-major; GameScreen copies them into cellValues
    public String[] defaultValues = new String[100];
    // the word lines of the puzzle in play, 4 ints per word
    public int[] lineData;
    // the words, in lineData order
    public String[] labels;
    public String lineText;
    public int lineCount;
    // the word line being examined
    public int startCol;
    public int startRow;
    public int endCol;
    public int endRow;
    // set by readValues when the download answer has no more puzzles
    public boolean endReached;
    // number of built-in puzzles of the difficulty (NOOFPUZZLES in the JAD)
    public int builtInPuzzles;

    // 0-based cursor and the cell where the current drag started
    public int cursorCol;
    public int cursorRow;
    public int dragStartCol;
    public int dragStartRow;

    // grid geometry: 10 x 10 cells of 20 x 20 px
    public int cellWidth = 20;
    public int cellHeight = 20;
    public int originX;
    public int originY;
    public int gridX;
    public int gridY;

    // the word ticker
    public int scrollX;
    public int labelIndex;
    public int labelGap = 20;
    public int visibleLabels;
    public int labelDrawX;
    public int labelDrawIndex;

    public Board() {
        if (GameScreen2.instance != null) {
            builtInPuzzles = GameScreen2.instance.elementaryLevels;
        }
    }

    // Fills cellValues with the grid of built-in puzzle 'puzzle' (0-based) of the entry.
    public void setLevel(int puzzle, int entry) {
        try {
            DataInputStream in = ResourceLoader.openStream(entry);
            // Skips 11 real lines per earlier puzzle (blank and comment lines do not count).
            // Puzzle 2 skips 22.
            for (int n = 0; n < puzzle * 11; n++) {
                nextLine(in);
            }
            for (int r = 0; r < 10; r++) {
                String row = nextLine(in);
                for (int c = 0; c < 10; c++) {
                    // A row shorter than 10 letters throws and is caught, leaving the remaining
                    // cells as they were.
                    cellValues[r][c] = row.substring(c, c + 1);
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Board: built-in puzzle not found");
        }
    }

    // Code 31744 / 33792 / 32768: the built-in puzzle count of that difficulty.
    public void setDifficulty(int code) {
        if (code == 33792) {
            builtInPuzzles = GameScreen2.instance.intermediateLevels;
        } else if (code == 32768) {
            builtInPuzzles = GameScreen2.instance.expertLevels;
        } else {
            builtInPuzzles = GameScreen2.instance.elementaryLevels;
        }
    }

    // The word lines of built-in puzzle 'puzzle' (0-based) of the entry.
    public int[] readLineData(int code, int puzzle) {
        try {
            DataInputStream in = ResourceLoader.openStream(code);
            // Skips the earlier puzzles and this puzzle's 10 grid rows. For puzzle 0, it skips 10
            // lines and reads the 11th.
            for (int n = 0; n < puzzle * 11 + 10; n++) {
                nextLine(in);
            }
            String line = nextLine(in);
            in.close();
            return parseInts(line);
        } catch (Exception e) {
            System.out.println("Board: built-in word lines not found");
        }
        return new int[0];
    }

    // The letters from cell (sc, sr) to cell (ec, er), 1-based, in that order.
    public String formatLine(int sc, int sr, int ec, int er) {
        // A unit step per axis. Example (1,1) to (3,3): dc 1, dr 1, steps 2, giving three letters.
        int dc = ec > sc ? 1 : (ec < sc ? -1 : 0);
        int dr = er > sr ? 1 : (er < sr ? -1 : 0);
        int steps = Math.max(Math.abs(ec - sc), Math.abs(er - sr));
        StringBuffer word = new StringBuffer();
        for (int i = 0; i <= steps; i++) {
            // The -1 turns the 1-based word line into cellValues indexes.
            word.append(cellValues[sr + i * dr - 1][sc + i * dc - 1]);
        }
        return word.toString();
    }

    // A downloaded puzzle: letters into defaultValues, word lines into lineData.
    public void generateLevel(int puzzle, String difficulty) throws Exception {
        int slot = 0;
        int builtIn = GameScreen2.instance.elementaryLevels;
        if (difficulty.equals("Intermediate")) {
            slot = 1;
            builtIn = GameScreen2.instance.intermediateLevels;
        } else if (difficulty.equals("Expert")) {
            slot = 2;
            builtIn = GameScreen2.instance.expertLevels;
        }
        defaultValues = new String[100];
        // Downloaded puzzles are numbered after the built-in ones of their difficulty. With 30
        // built-in, puzzle 30 is saved puzzle 0 of the slot.
        GameState.saveStore.loadLevel(slot, puzzle - builtIn, defaultValues);
        lineData = GameState.saveStore.loadInts(slot, puzzle - builtIn);
    }

    // Download answer: the next puzzle's 100 letters, row-major.
    public String[] readRows(InputStream in) throws IOException {
        endReached = false;
        String[] rows = new String[100];
        int n = 0;
        while (n < 100) {
            int ch = in.read();
            // The grid must be complete: '$' or end of stream inside the 100 letters throws, and
            // endReached stays false.
            if (ch == -1 || ch == '$') {
                throw new IOException("short grid");
            }
            rows[n++] = String.valueOf((char) ch);
        }
        return rows;
    }

    // Download answer: the word lines after the letters, up to ';' (more puzzles) or '$'.
    public int[] readValues(InputStream in) throws IOException {
        StringBuffer text = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1 && ch != ';' && ch != '$') {
            text.append((char) ch);
        }
        // Only ';' means another puzzle follows; '$' and end of stream both end the answer.
        endReached = ch != ';';
        return parseInts(text.toString());
    }

    // The ints of a text (any non-digit separates them), at most 11 words of 4.
    private static int[] parseInts(String s) {
        // Holds 11 words of 4 ints; any further ints are dropped.
        int[] found = new int[44];
        int n = 0;
        int value = -1;
        for (int i = 0; i <= s.length(); i++) {
            // The trailing space flushes a number that ends the text.
            char ch = i < s.length() ? s.charAt(i) : ' ';
            if (ch >= '0' && ch <= '9') {
                // A value of -1 means no digits are pending, so a run of separators adds nothing.
                value = (value < 0 ? 0 : value * 10) + (ch - '0');
            } else if (value >= 0) {
                if (n < found.length) {
                    found[n++] = value;
                }
                value = -1;
            }
        }
        int[] values = new int[n];
        System.arraycopy(found, 0, values, 0, values.length);
        return values;
    }

    // The next line of a puzzle file that is not blank once '#' comments are cut; null at the end.
    private static String nextLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        boolean comment = false;
        int ch;
        while (true) {
            ch = in.read();
            // A '\r' before the '\n' is removed by trim.
            if (ch == -1 || ch == '\n') {
                String s = line.toString().trim();
                if (s.length() > 0 || ch == -1) {
                    // Null only at end of stream with nothing pending; a last line without a
                    // newline is still returned.
                    return s.length() > 0 ? s : null;
                }
                line.setLength(0);
                comment = false;
            } else if (ch == '#') {
                // The comment runs until the newline, which resets it.
                comment = true;
            } else if (!comment) {
                line.append((char) ch);
            }
        }
    }
}
