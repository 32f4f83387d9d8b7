/*
 * Stand-in for the SDK's voice servers, part of the backend stand-in (Backend): the voice token
 * endpoint on the sdkCommon host (a token made from the channel and the voice id, which only a
 * numeric voice id and a named channel get; nothing else checks it) and the voice file server
 * (the "voice" host) that stores an uploaded file in memory and serves it back at the URL it
 * answers.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VoiceServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    VoiceServer(Backend backend, HttpServer server) {
        backend.signed("/sdk/voice/token", this::token);
        server.createContext("/voice/upload", this::upload);
        server.createContext("/voice/files/", this::serve);
    }

    private Object token(Map<String, String> fields, Map<String, Object> reqdata) {
        String channel = String.valueOf(reqdata.get("channelName"));
        String voiceId = String.valueOf(reqdata.get("voiceId"));
        try {
            if (reqdata.get("channelName") == null || channel.isEmpty()) {
                throw new NumberFormatException();
            }
            Integer.parseInt(voiceId);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("a channel name and a numeric voice id are needed");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((fields.get("appid") + ":" + channel + ":"
                    + voiceId + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("token", token.toString());
            return answer;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart POST whose part "file" is stored; answers {"url": where it is served}. */
    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        Map<String, Object> envelope = new HashMap<>();
        envelope.put("rtnCode", "BAD_REQUEST");
        envelope.put("rtnMsg", "no file part");
        if (boundary.find()) {
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            Matcher part = FILE_PART.matcher(text);
            int start = part.find() ? text.indexOf("\r\n\r\n", part.end()) + 4 : -1;
            int end = start < 4 ? -1 : text.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1), start);
            if (end > start) {
                String path = "/voice/files/" + nextId.getAndIncrement() + "/"
                        + URLEncoder.encode(part.group(1).isEmpty() ? "voice" : part.group(1), "UTF-8");
                byte[] file = Arrays.copyOfRange(body, start, end);
                files.put(path, file);
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
                envelope.put("rtnCode", "SUCCESS");
                envelope.remove("rtnMsg");
                envelope.put("rspData", URLEncoder.encode(new Gson().toJson(Map.of("url", url)), "UTF-8"));
                Backend.log("POST /voice/upload -> SUCCESS stored " + file.length + " bytes at " + url);
            }
        }
        if (!"SUCCESS".equals(envelope.get("rtnCode"))) {
            Backend.log("POST /voice/upload -> " + envelope.get("rtnCode") + " " + envelope.get("rtnMsg"));
        }
        Backend.send(exchange, new Gson().toJson(envelope));
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getRawPath());
        Backend.log("GET " + exchange.getRequestURI() + " -> " + (file == null ? "404" : "200, " + file.length + " bytes"));
        exchange.getResponseHeaders().set("Content-Type", "audio/amr");
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null) {
                out.write(file);
            }
        }
    }
}
