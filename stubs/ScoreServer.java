import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, on this machine's loopback address. The game reaches it
 * through Java's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=the port), so every
 * score request comes here whatever address the game names. It reads the request's `a`
 * parameter: hex after "0x", each char XORed with the char before it (the first with the
 * length), fields split by ';': game, name, score, platform, language. It keeps each entry it has
 * not seen before and answers with the entry's rank among all it keeps.
 *
 * java stubs/ScoreServer.java [port]   (port 8080 when none is given)
 */
public class ScoreServer implements HttpHandler {
    // Each entry as {name, score}.
    List<String[]> entries = new ArrayList<String[]>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String reply;
        int status = 200;
        try {
            String[] fields = decode(query.substring(query.indexOf("a=") + 2)).split(";");
            String name = fields[1];
            int score = Integer.parseInt(fields[2]);
            int rank = 1;
            boolean known = false;
            for (String[] entry : entries) {
                known |= entry[0].equals(name) && Integer.parseInt(entry[1]) == score;
                if (Integer.parseInt(entry[1]) > score) {
                    rank++;
                }
            }
            if (!known) {
                entries.add(new String[]{name, String.valueOf(score)});
            }
            reply = String.valueOf(rank);
        } catch (RuntimeException e) {
            status = 400;
            reply = "bad request";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // Undoes the game's encoding: hex, then the XOR chain.
    static String decode(String hex) {
        int length = (hex.length() - 2) / 2;
        StringBuffer text = new StringBuffer();
        char prev = (char) length;
        for (int i = 0; i < length; i++) {
            char c = (char) (Integer.parseInt(hex.substring(2 + 2 * i, 4 + 2 * i), 16) ^ prev);
            text.append(c);
            prev = c;
        }
        return text.toString();
    }
}
