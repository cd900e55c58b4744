/*
 * A stand-in for the game's puzzle and billing server, which can't be had: a small HTTP server
 * on this machine for the JAD's ValidateURL and DownloadURL (http://localhost:8180/validate and
 * /download). Start it from the repo root with
 *
 *     java stubs/PuzzleServer.java 8180
 *
 * /validate is the purchase check: it answers "NOK" (refused) until the puzzles are paid for,
 * then "OK". Nothing a player or a request can send makes it paid: only a test's own call to
 * setPaid(true) does.
 *
 * /download?puzzleno=N&puzzletype=T&noofpuzzles=K answers K puzzles of difficulty T (0
 * Elementary, 1 Intermediate, 2 Expert) from stubs/puzzles.txt, starting at N, the number of
 * puzzles of that difficulty the phone already has (the game sends its count, 0 the first
 * time), in the format Board.readRows / readValues read:
 *     <100 letters, row-major> '|' <ints, 4 per word, comma-separated> ';' <next puzzle> ...
 * or "Puzzles not available" when there are none from N on.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PuzzleServer {
    public static final String DATA = "stubs/puzzles.txt";
    static final String[] DIFFICULTIES = {"elementary", "intermediate", "expert"};

    private final HttpServer server;
    // puzzles[difficulty]: each in the download format, "<100 letters>|<ints>"
    private final List<List<String>> puzzles = new ArrayList<>();
    private volatile boolean paid;

    public PuzzleServer(int port) throws IOException {
        for (int d = 0; d < DIFFICULTIES.length; d++) {
            puzzles.add(new ArrayList<String>());
        }
        readPuzzles(Files.readAllLines(Paths.get(DATA), StandardCharsets.US_ASCII));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/validate", ex -> answer(ex, paid ? "OK" : "NOK"));
        server.createContext("/download", ex -> answer(ex, download(query(ex))));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    // The puzzles of a difficulty, as the download answer gives them
    public List<String> puzzles(int difficulty) {
        return puzzles.get(difficulty);
    }

    // '= name' starts a difficulty; a puzzle is 10 lines of letters and one of word lines
    private void readPuzzles(List<String> lines) {
        List<String> current = null;
        StringBuilder puzzle = new StringBuilder();
        int count = 0;
        for (String line : lines) {
            int hash = line.indexOf('#');
            line = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (line.startsWith("=")) {
                current = puzzles.get(Arrays.asList(DIFFICULTIES).indexOf(line.substring(1).trim()));
            } else if (line.length() > 0 && ++count <= 10) {
                puzzle.append(line);
            } else if (line.length() > 0) {
                current.add(puzzle.append('|').append(line.replace(' ', ',')).toString());
                puzzle.setLength(0);
                count = 0;
            }
        }
    }

    private String download(Map<String, String> q) {
        try {
            List<String> list = puzzles.get(Integer.parseInt(q.get("puzzletype")));
            int from = Integer.parseInt(q.get("puzzleno"));
            int to = Math.min(list.size(), from + Integer.parseInt(q.get("noofpuzzles")));
            if (from >= 0 && from < to) {
                return String.join(";", list.subList(from, to));
            }
        } catch (RuntimeException e) {
            // a missing or bad parameter: nothing to send
        }
        return "Puzzles not available";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        System.out.println(ex.getRequestURI() + " -> " + (text.length() > 40 ? text.substring(0, 40) + "..." : text));
        byte[] body = text.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PuzzleServer server = new PuzzleServer(Integer.parseInt(args[0]));
        System.out.println("Puzzle server stand-in on http://localhost:" + server.getPort() + "/ (unpaid: /validate refuses)");
    }
}
