import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the messenger status server and the IASDK ad server, which can't be reached here.
 * A loopback HTTP server that the app reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), answering from a data folder:
 * <ul>
 * <li>/online?u=ID: "01" when ID is a line of online.txt (exact, case-sensitive), else "00";
 * 404 when there is no online.txt;</li>
 * <li>/spot?ca=C&amp;oi=O: the file spot-C-O.txt;</li>
 * <li>/image?ii=I (or ai=I, or in=I): the file image-I;</li>
 * </ul>
 * and 404 for anything else. Usage: java StandInServer PORT DATA_FOLDER
 */
public final class StandInServer {

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            if (path.equals("/online")) {
                byte[] online = read(new File(data, "online.txt"));
                if (online != null) {
                    boolean listed = Arrays.asList(new String(online, "UTF-8").split("\r?\n")).contains(query.get("u"));
                    body = (listed ? "01" : "00").getBytes("UTF-8");
                }
            } else if (path.equals("/spot")) {
                body = read(new File(data, "spot-" + query.get("ca") + "-" + query.get("oi") + ".txt"));
            } else if (path.equals("/image")) {
                String id = query.containsKey("ii") ? query.get("ii") : query.containsKey("ai") ? query.get("ai") : query.get("in");
                body = read(new File(data, "image-" + id));
            }
            send(exchange, body);
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> pairs = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return pairs;
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StandInServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
