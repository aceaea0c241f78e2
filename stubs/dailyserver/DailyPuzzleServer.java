// Stand-in for the game's daily-puzzle server (the R.string.dailyPuzzleURL and bonusDailyPuzzleURL hosts), on
// http://localhost:8777. For any date=yyyyMMdd it serves one puzzle, both layouts, in the JSON that
// Utils.getDailyPuzzle reads, with Puzzle_Id set to that date; a request with no date or a malformed one gets an
// "ERROR: ..." text, as the server answers what it cannot serve.
package dailyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DailyPuzzleServer {
    public static final int PORT = 8777;
    private static HttpServer server;

    // Category name, then each word with its cells ("column,row;..." on the odd-q hex grid; x <= 6, y <= 8 fits both
    // layouts, and words share no cell).
    private static final String[][] DAILY = {
            {"Colors", "BLUE", "3,4;4,4;5,3;6,4", "PINK", "5,2;6,3;6,2;5,1"},
            {"Pets", "DOG", "0,3;1,2;1,3"}};
    private static final String[][] BONUS = {
            {"Numbers", "ONE", "2,4;3,4;2,5", "TWO", "4,3;3,2;2,2"}};

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/dailyPuzzle.php", exchange -> answer(exchange, DAILY));
        server.createContext("/bonusDailyPuzzle.php", exchange -> answer(exchange, BONUS));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, String[][] puzzle) throws IOException {
        String date = null;
        String query = exchange.getRequestURI().getQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("date=")) {
                date = param.substring(5);
            }
        }
        String body;
        if (date == null || date.isEmpty()) {
            body = "ERROR: No date was requested.";
        } else if (!isDate(date)) {
            body = "ERROR: " + date + " is not a date (yyyyMMdd).";
        } else {
            body = toJson(date, puzzle);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            return date.matches("\\d{8}") && format.parse(date) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    private static String toJson(String date, String[][] puzzle) {
        StringBuilder categories = new StringBuilder();
        StringBuilder words = new StringBuilder();
        StringBuilder cells = new StringBuilder();
        int wordId = 0;
        for (int c = 0; c < puzzle.length; c++) {
            row(categories, "\"Puzzle_Id\":\"" + date + "\",\"Category_Id\":\"" + (c + 1)
                    + "\",\"Category_Name_Plural\":\"" + puzzle[c][0] + "\"");
            for (int w = 1; w < puzzle[c].length; w += 2) {
                wordId++;
                row(words, "\"Puzzle_Id\":\"" + date + "\",\"Word_Id\":\"" + wordId + "\",\"Word\":\"" + puzzle[c][w]
                        + "\",\"Category_Id\":\"" + (c + 1) + "\"");
                for (int layout = 1; layout <= 2; layout++) {
                    row(cells, "\"Puzzle_Id\":\"" + date + "\",\"Word_Id\":\"" + wordId + "\",\"Puzzle_Layout\":\""
                            + layout + "\",\"Cells\":\"" + puzzle[c][w + 1] + "\"");
                }
            }
        }
        return "{\"TBL_CATEGORY\":[" + categories + "],\"TBL_WORD\":[" + words + "],\"TBL_PUZZLE_WORD\":[" + cells + "]}";
    }

    private static void row(StringBuilder rows, String fields) {
        rows.append(rows.length() > 0 ? "," : "").append("{").append(fields).append("}");
    }
}
