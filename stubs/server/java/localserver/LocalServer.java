/*
 * Local replacement of the content server, for the start command and the tests (the real server
 * can't be had here). It serves the files under stubs/server/content at the paths that the
 * calvaza_* URL formats build (the query string is ignored), on localhost at the port that
 * bundledata_urlapi names, over HTTPS and plain HTTP (TlsPort), with the ride-book API (RideBookApi).
 * In the agenda feeds (.ics, .rss) it writes each "{today+N:pattern}" as
 * the day N days from today (UTC) in that DateTimeFormatter pattern, so their events stay upcoming.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {

    public static final int PORT = 8765;

    private static final Pattern DAY = Pattern.compile("\\{today([+-]\\d+):([^}]+)}");

    private final HttpServer server;
    private final File root;
    private final TlsPort tlsPort;
    public final RideBookApi rideBook;

    public LocalServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/reward", new RewardApi());
        rideBook = new RideBookApi(server);
        tlsPort = new TlsPort(port, server.getAddress());
    }

    /** Starts a server on PORT over stubs/server/content, relative to the project folder. */
    public static LocalServer start() throws IOException {
        return start(new File("stubs/server/content"));
    }

    /**
     * Starts a server on PORT over the given folder (e.g. stubs/server/update, the changed tour
     * set), waiting up to a minute for the port while another run holds it.
     */
    public static LocalServer start(File root) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                LocalServer localServer = new LocalServer(root, PORT);
                localServer.server.start();
                localServer.tlsPort.start();
                return localServer;
            } catch (BindException e) {
                if (attempt == 600)
                    throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public void stop() {
        server.stop(0);
        tlsPort.stop();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".ics") || file.getName().endsWith(".rss")) {
            body = dated(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (file.getName().endsWith(".ics") ? "text/calendar" : "application/rss+xml") + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String dated(String feed) {
        Matcher m = DAY.matcher(feed);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(Integer.parseInt(m.group(1)));
            m.appendReplacement(out, Matcher.quoteReplacement(day.format(DateTimeFormatter.ofPattern(m.group(2)))));
        }
        return m.appendTail(out).toString();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Serving stubs/server/content on https://localhost:" + PORT);
    }
}
