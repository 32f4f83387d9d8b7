/*
 * Stand-in for the SDK's customer-service servers, part of the backend stand-in (Backend.java):
 *   POST /faq/v2/message/unread  (the "faq" host) reqdata {userId, playerId, serverId}: the count
 *                                of support replies the player has not read yet
 *   GET  /faqh5/<page>?...       (the "faqH5" host) a small HTML page naming the view and its
 *                                parameters; the "issues" page lists the player's replies, which
 *                                counts as reading them
 * Support answers a player with the static reply(playerId, text), which a run file or a test calls.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaqServer {
    private static volatile FaqServer current;

    /** Each player's support replies, in order, and how many of them the player has read. */
    private final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> read = new ConcurrentHashMap<>();

    FaqServer(Backend backend, HttpServer server) {
        backend.signed("/faq/v2/message/unread", this::unread);
        server.createContext("/faqh5/", this::page);
        current = this;
    }

    /** Support replies to the player (on the backend started last); answers the player's unread count. */
    public static int reply(String playerId, String text) {
        FaqServer faq = current;
        faq.replies.computeIfAbsent(playerId, p -> Collections.synchronizedList(new ArrayList<>())).add(text);
        int unread = faq.unreadCount(playerId);
        Backend.log("faq reply to " + playerId + ": " + text + " (" + unread + " unread)");
        return unread;
    }

    private int unreadCount(String playerId) {
        List<String> all = replies.get(playerId);
        return all == null ? 0 : all.size() - read.getOrDefault(playerId, 0);
    }

    private Object unread(Map<String, String> fields, Map<String, Object> reqdata) {
        Object playerId = reqdata.get("playerId");
        if (playerId == null || String.valueOf(playerId).isEmpty()) {
            throw new IllegalArgumentException("a playerId is needed");
        }
        return Map.of("unreadCount", unreadCount(String.valueOf(playerId)));
    }

    private void page(HttpExchange exchange) throws IOException {
        String view = exchange.getRequestURI().getPath().substring("/faqh5/".length());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(view)).append("</title></head><body><h1>").append(escape(view)).append("</h1><dl>");
        String playerId = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "";
            playerId = "playerId".equals(keyValue[0]) ? value : playerId;
            html.append("<dt>").append(escape(keyValue[0])).append("</dt><dd>").append(escape(value)).append("</dd>");
        }
        html.append("</dl>");
        if ("issues".equals(view)) {
            html.append("<ul>");
            List<String> all = replies.getOrDefault(playerId, Collections.emptyList());
            synchronized (all) {
                for (String reply : all) {
                    html.append("<li>").append(escape(reply)).append("</li>");
                }
                read.put(playerId, all.size());
            }
            html.append("</ul>");
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        Backend.log("GET " + exchange.getRequestURI() + " -> 200");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
