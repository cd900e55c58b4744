/*
 * Downloads puzzles from a web service on a background thread and stores them in the save store.
 * run takes the difficulty chosen in the main menu and calls loadPuzzle with that level's marker.
 * loadPuzzle first asks validatePuzzle to check the request against a URL built from application
 * properties. It then fetches the puzzle text from the download URL and hands it to savePuzzle,
 * which splits it into slots. fetchUrl does the HTTP work, keeping the open connection and stream
 * in fields until it returns, and the cancelled flag is checked after each network step.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PuzzleLoader
        implements Runnable {
    public GameScreen2 owner;
    public boolean ready;
    /**
     * Set by reset and cleared once run gets through loading without an exception.
     */
    public boolean pending;
    public String errorText = "";
    public boolean cancelled = false;
    public boolean loading;
    public HttpConnection httpConnector;
    public InputStream inputStream;
    /**
     * Item number parsed from the Item_ID property, sent as itemID in the download request.
     */
    public int jArray;

    public PuzzleLoader(GameScreen2 s) {
        this.owner = s;
    }

    public void reset() {
        this.cancelled = false;
        this.ready = false;
        this.pending = true;
    }


    public void run() {
        this.errorText = "";
        this.cancelled = false;
        try {
            // The marker is read before loadPuzzle runs, but puzzleId is computed after savePuzzle
            // has raised it. A marker of 3 with two loop passes gives 100 + 5 - 1 = 104.
            if (MainMenuCanvas.difficulty == 0) {
                this.ready = loadPuzzle("Elementary", GameState.saveStore.markers[MainMenuCanvas.difficulty]);
                this.owner.puzzleId = (100 + GameState.saveStore.markers[MainMenuCanvas.difficulty] - 1);
            } else if (MainMenuCanvas.difficulty == 1) {
                this.ready = loadPuzzle("Intermediate", GameState.saveStore.markers[MainMenuCanvas.difficulty]);
                this.owner.puzzleId = (100 + GameState.saveStore.markers[MainMenuCanvas.difficulty] - 1);
            } else if (MainMenuCanvas.difficulty == 2) {
                this.ready = loadPuzzle("Expert", GameState.saveStore.markers[MainMenuCanvas.difficulty]);
                this.owner.puzzleId = (100 + GameState.saveStore.markers[MainMenuCanvas.difficulty] - 1);
            }
            this.pending = false;
            this.owner.menuScreen.thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failure.
        this.loading = false;
    }

    public boolean validatePuzzle(int puzzle) {
        String validateURL = "";
        String mf = "";
        String callingLineId = "";
        String subscriberID = "";
        String id = "";
        String server = "";
        String opId = "";
        String priceModelID = "";

        validateURL = this.owner.midlet.getAppProperty("ValidateURL");
        mf = this.owner.midlet.getAppProperty("Manufacturer_Name");

        callingLineId = this.owner.midlet.getAppProperty("x-up-calling-line-id");

        subscriberID = this.owner.midlet.getAppProperty("x-up-subno");
        server = this.owner.midlet.getAppProperty("server");
        opId = this.owner.midlet.getAppProperty("opid");
        id = this.owner.midlet.getAppProperty("id");
        String itemID = this.owner.midlet.getAppProperty("Item_ID");
        // Throws when Item_ID is missing or not a number; run catches it.
        this.jArray = Integer.parseInt(itemID);
        priceModelID = this.owner.midlet.getAppProperty("Price_ID");
        StringBuffer URLBUFF = new StringBuffer();
        URLBUFF.append(validateURL);
        URLBUFF.append("?");
        URLBUFF.append("device=");
        URLBUFF.append(mf);
        URLBUFF.append("&");
        URLBUFF.append("msisdn=");
        URLBUFF.append(callingLineId);
        URLBUFF.append("&");
        URLBUFF.append("subscriberID=");
        URLBUFF.append(subscriberID);
        URLBUFF.append("&");
        URLBUFF.append("itemID=");
        URLBUFF.append(itemID);
        URLBUFF.append("&");
        URLBUFF.append("priceModelID=");
        URLBUFF.append(priceModelID);
        URLBUFF.append("&");
        URLBUFF.append("server=");
        URLBUFF.append(server);
        URLBUFF.append("&");
        URLBUFF.append("id=");
        URLBUFF.append(id);
        URLBUFF.append("&");
        URLBUFF.append("opid=");
        URLBUFF.append(opId);
        URLBUFF.append("&puzzleno=");
        // Sent one-based: marker 0 goes out as puzzleno=1.
        URLBUFF.append(puzzle + 1);
        URLBUFF.append("&puzzletype=1&noofpuzzles=10");
        validateURL = URLBUFF.toString();
        String urlResponse = fetchUrl(validateURL);
        if (urlResponse == null || this.cancelled) {
            return false;
        }
        // Only a trimmed reply of exactly OK allows the download. PNOK also sets the message, and
        // any other reply returns false with no message.
        if (urlResponse.trim().equals("OK")) {
            return true;
        }
        if (urlResponse.trim().equals("PNOK")) {
            this.errorText = "Puzzles not available";
            return false;
        }
        return false;
    }

    public boolean loadPuzzle(String type, int puzzle) {
        boolean arrrays;
        arrrays = validatePuzzle(puzzle);
        if (arrrays && !this.cancelled) {
            String downloadURL = this.owner.midlet.getAppProperty("DownloadURL");
            String urlResponse = null;
            // While loading is set, the item number sent is 100 instead of the Item_ID value.
            if (this.loading) {
                this.jArray = 100;
            }
            // Elementary maps to puzzletype 0, Intermediate to 1, and any other name to 2.
            if (type.equals("Elementary")) {
                urlResponse = fetchUrl(downloadURL + "?puzzleno=" + (puzzle + 1) + "&puzzletype=0&noofpuzzles=10&itemID=" + this.jArray);
            } else if (type.equals("Intermediate")) {
                urlResponse = fetchUrl(downloadURL + "?puzzleno=" + (puzzle + 1) + "&puzzletype=1&noofpuzzles=10&itemID=" + this.jArray);
            } else {
                urlResponse = fetchUrl(downloadURL + "?puzzleno=" + (puzzle + 1) + "&puzzletype=2&noofpuzzles=10&itemID=" + this.jArray);
            }
            // No reply (a network error, a status other than 200, or a cancel) switches the menu
            // to screen 15.
            if (urlResponse == null) {
                MainMenuCanvas.currentMenu = 15;
                return false;
            }
            if (urlResponse.trim().equals("Puzzles not available")) {
                // Switches to screen 17 and lays out text 78 at full screen width. footerY becomes
                // half the height left after padding and text: a 320 screen, 20 padding and 60
                // text give 120.
                MainMenuCanvas.currentMenu = 17;
                GameScreen2.messageLayout.layoutText(this.owner.fontRenderer, GameScreen2.textTable.getText(78), GameScreen2.screenWidth);
                int _tmpTxtHeight = GameScreen2.messageLayout.getHeight();
                ListMenu.footerY = ((GameScreen2.screenHeight - GameState.padding - _tmpTxtHeight) >> 1);
                return false;
            }
            if (urlResponse.trim().equals("Puzzles not available")) {
                this.errorText = urlResponse.trim();
                return false;
            }
            // A cancel that arrives after the download skips saving but still returns true.
            if (!this.cancelled) {
                savePuzzle(type, puzzle, urlResponse);
                this.owner.menuScreen.rebuildPuzzleNumbers();
                GameState.saveStore.saveState();
            }
            return true;
        }
        return false;
    }

    public String fetchUrl(String url) {
        String result = null;
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
        } catch (Exception e) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        try {
            this.httpConnector = (HttpConnection) Connector.open(url);
            // Any status other than 200, or a cancel, returns null; the finally block still closes
            // the connection.
            if (this.httpConnector.getResponseCode() != 200 || this.cancelled) {
                return null;
            }
            int contentLength = (int) this.httpConnector.getLength();
            this.inputStream = this.httpConnector.openInputStream();
            // With a known length, exactly that many read() calls are made; otherwise reading runs
            // to end of stream. Each byte becomes one char, so multi-byte text is not decoded.
            if (contentLength != -1) {
                for (int i = 0; i < contentLength; i++) {
                    stringBuffer.append((char) this.inputStream.read());
                }
            } else {
                int ch;
                while ((this.inputStream != null) && ((ch = this.inputStream.read()) != -1)) {
                    stringBuffer.append((char) ch);
                }
            }
            this.inputStream.close();
            result = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
            } catch (Exception e) {
            }
            try {
                if (this.httpConnector != null) {
                    this.httpConnector.close();
                    this.httpConnector = null;
                }
            } catch (Exception e) {
            }
        }
        // A cancel during the transfer discards the result.
        if (!this.cancelled) {
            return result;
        }
        return null;
    }

    public void savePuzzle(String type, int index, String sDataStr) {
        // The trimmed reply gets a '$' appended before the board parses it.
        ByteArrayInputStream bIS = new ByteArrayInputStream((sDataStr.trim() + "$").getBytes());
        int level = 0;
        // slots are filled from the first one, independent of the requested puzzle number
        int slot = 0;
        // Each pass raises the level's marker by one, then reads one puzzle's rows and values and
        // saves them in the next slot. A reply holding three puzzles raises the marker by three
        // and fills slots 0 to 2. The loop ends when the board reports endReached after a read, or
        // on the first read or save error, whose marker increment is kept.
        while (true) {
            // A type other than the three names leaves level 0 and raises no marker.
            if (type.equals("Elementary")) {
                level = 0;
                GameState.saveStore.markers[0] += 1;
            } else if (type.equals("Intermediate")) {
                level = 1;
                GameState.saveStore.markers[1] += 1;
            } else if (type.equals("Expert")) {
                level = 2;
                GameState.saveStore.markers[2] += 1;
            }
            try {
                String[] data = GameScreen.board.readRows(bIS);
                GameState.saveStore.saveLevel(level, slot, data);
                int[] helpString = GameScreen.board.readValues(bIS);
                GameState.saveStore.saveInts(level, slot, helpString);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error in saving puzzle");
                return;
            }
            if (GameScreen.board.endReached) {
                return;
            }
            slot++;
        }
    }
}
