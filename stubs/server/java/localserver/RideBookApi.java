/*
 * Local replacement of the ride-book server (the API that com.calvaza.ridebook.sync.api.ApiService
 * calls, and /generatePdf), for the start command and the tests. It keeps users, tokens, ride books
 * and their rows in memory. The checksums are checked against the host the client asked for (the
 * app's bundledata_urlapi), as com.calvaza.ridebook.sync.Utils.calvazaChecksum makes them.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends each request through the synchronized handle, which logs it in requests and dispatches by
 * path: generatePdf only records its query, users/create makes a user from the posted email,
 * users/tmptoken trades the user's token plus checksum(Host, token) for a temporary token, and any
 * other /users/{id} path needs one of that user's temporary tokens in X-Calvaza-token. Book routes
 * reach book, whose switch key joins method, first segment, {id} and a third segment: DELETE
 * /users/1/visitbook/2/favorite/7 gives "DELETE favorite/{id}". Users, books and notes share one
 * id counter; a RuntimeException becomes a 400 carrying its text.
 */
public class RideBookApi {

    public static class User {
        public final String id, email, token = UUID.randomUUID().toString();
        public final List<String> tempTokens = new ArrayList<>();
        public final Map<String, Book> books = new LinkedHashMap<>();
        public final List<Map<String, String>> mails = new ArrayList<>();

        User(String id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    public static class Book {
        public final Map<String, JsonObject> favorites = new LinkedHashMap<>();
        public final Map<String, JsonObject> readStates = new LinkedHashMap<>();
        public final List<JsonObject> scores = new ArrayList<>();
        public final Map<String, JsonObject> notes = new LinkedHashMap<>();
        /** Note id to the uploaded part: its Content-Type and bytes. */
        public final Map<String, Map.Entry<String, byte[]>> files = new HashMap<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Query parameters of each /generatePdf request. */
    public final List<Map<String, String>> pdfRequests = new ArrayList<>();
    /** Every request, as "METHOD path". */
    public final List<String> requests = new ArrayList<>();

    private int ids;

    RideBookApi(HttpServer server) {
        server.createContext("/users/", this::handle);
        server.createContext("/generatePdf", this::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String[] p = path.substring(1).split("/");
        try {
            if (p[0].equals("generatePdf")) {
                pdfRequests.add(query);
                reply(exchange, 200, "{\"status\":\"ok\"}");
            } else if (path.equals("/users/create") && method.equals("POST")) {
                User user = new User(String.valueOf(++ids), json(body).get("email").getAsString());
                users.put(user.id, user);
                reply(exchange, 200, "{\"token\":\"" + user.token + "\",\"created\":\"" + now() + "\",\"duration\":31536000000}");
            } else if (path.equals("/users/tmptoken") && method.equals("GET")) {
                User user = byToken(query.get("token"));
                if (user == null || !checksum(host, user.token).equals(query.get("checksum"))) {
                    reply(exchange, 403, "");
                    return;
                }
                String temp = UUID.randomUUID().toString();
                user.tempTokens.add(temp);
                reply(exchange, 200, "{\"token\":\"" + temp + "\",\"created\":\"" + now() + "\",\"remaining\":3600000,\"user\":{\"id\":\"" + user.id + "\"}}");
            } else {
                User user = users.get(p[1]);
                if (user == null || !user.tempTokens.contains(exchange.getRequestHeaders().getFirst("X-Calvaza-token"))) {
                    reply(exchange, 401, "");
                } else if (p.length == 3 && p[2].equals("sendmail") && method.equals("POST")) {
                    if (!user.token.equals(query.get("token")) || !checksum(host, user.token).equals(query.get("checksum"))) {
                        reply(exchange, 403, "");
                        return;
                    }
                    JsonObject mail = json(body);
                    Map<String, String> sent = new HashMap<>();
                    sent.put("to", user.email);
                    sent.put("subject", mail.get("subject").getAsString());
                    sent.put("body", mail.get("body").getAsString());
                    user.mails.add(sent);
                    reply(exchange, 200, "{\"sent\":true}");
                } else if (p.length == 3 && p[2].equals("visitbook") && method.equals("POST")) {
                    String id = String.valueOf(++ids);
                    user.books.put(id, new Book());
                    reply(exchange, 200, "{\"id\":\"" + id + "\"}");
                } else if (p.length >= 5 && user.books.containsKey(p[3])) {
                    book(exchange, user.books.get(p[3]), method, Arrays.copyOfRange(p, 4, p.length), body);
                } else {
                    reply(exchange, 404, "");
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    private void book(HttpExchange exchange, Book book, String method, String[] p, byte[] body) throws IOException {
        String what = method + " " + p[0] + (p.length > 1 ? "/{id}" : "") + (p.length > 2 ? "/" + p[2] : "");
        switch (what) {
            case "POST favorite":
                for (JsonElement stop : new JsonParser().parse(text(body)).getAsJsonArray())
                    book.favorites.put(stop.getAsJsonObject().get("poi_id").getAsString(), stop.getAsJsonObject());
                break;
            case "DELETE favorite/{id}":
                book.favorites.remove(p[1]);
                break;
            case "POST readState":
                for (JsonElement stop : new JsonParser().parse(text(body)).getAsJsonArray())
                    book.readStates.put(stop.getAsJsonObject().get("poi_id").getAsString(), stop.getAsJsonObject());
                break;
            case "POST score":
                for (JsonElement score : new JsonParser().parse(text(body)).getAsJsonArray())
                    book.scores.add(score.getAsJsonObject());
                break;
            case "POST note":
                String id = String.valueOf(++ids);
                book.notes.put(id, json(body));
                reply(exchange, 200, "{\"noteid\":\"" + id + "\"}");
                return;
            case "PUT note/{id}":
            case "DELETE note/{id}":
            case "POST note/{id}/file":
                if (!book.notes.containsKey(p[1])) {
                    reply(exchange, 404, "");
                    return;
                }
                if (method.equals("PUT"))
                    book.notes.put(p[1], json(body));
                else if (method.equals("DELETE"))
                    book.notes.remove(p[1]);
                else
                    book.files.put(p[1], filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                break;
            default:
                reply(exchange, 404, "");
                return;
        }
        reply(exchange, 200, "{}");
    }

    /** The part named "file" of a multipart body: its Content-Type and bytes. */
    private static Map.Entry<String, byte[]> filePart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : latin.split(boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.contains("name=\"file\""))
                continue;
            String type = null;
            for (String header : part.substring(0, end).split("\r\n"))
                if (header.toLowerCase().startsWith("content-type:"))
                    type = header.substring(13).trim();
            byte[] bytes = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            return new java.util.AbstractMap.SimpleEntry<>(type, bytes);
        }
        throw new IllegalArgumentException("no part named file");
    }

    private User byToken(String token) {
        for (User user : users.values())
            if (user.token.equals(token))
                return user;
        return null;
    }

    static String checksum(String urlApi, String token) {
        return md5(md5(urlApi) + md5(token)).substring(6, 14);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static JsonObject json(byte[] body) {
        return new Gson().fromJson(text(body), JsonObject.class);
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) >= 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
