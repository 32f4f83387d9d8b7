/*
 * Stand-in for the SDK's avatar server (the "avatar" host), part of the backend stand-in
 * (Backend.java). Endpoints, as AvatarApi declares them:
 *   POST /avatar/upload   multipart: "params" (a signed body, reqdata gameUserId and serverId) and
 *                         the picture "media"; stores the picture, puts the player's avatar in
 *                         review and answers its URLs
 *   GET  /avatar/files/.. the stored pictures, named /avatar/files/<player>/<n>.jpg for the
 *                         player's n-th upload
 *   POST /avatar/latest   {gameUserId}: review status and upload time of the player's latest avatar
 *   POST /avatar/report   {avatarUrl}: one report; a URL reported less than REPORT_COOL_DOWN ago is
 *                         refused (BUSINESS_INNER_REPORT_CD_TIME), an avatar with FREEZE_REPORTS
 *                         reports is frozen and refused (BUSINESS_PICTURE_NOPASS)
 * Its clock can be moved forward (advance) so that runs can pass a cool-down.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AvatarServer {
    public static final long REPORT_COOL_DOWN = 10 * 60 * 1000;
    public static final int FREEZE_REPORTS = 3;
    static final int STATUS_NONE = 0;
    static final int STATUS_REVIEWING = 1;
    static final int STATUS_FROZEN = 2;

    private static final Gson GSON = new Gson();

    private final String appId;
    private final String appKey;
    private final String baseUrl;
    private long clockOffset;

    /** Stored pictures by path ("/avatar/files/<player>/<name>"). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each uploaded avatar by path. */
    private final Map<String, Avatar> avatars = new ConcurrentHashMap<>();
    /** Each player's latest avatar. */
    private final Map<String, Avatar> latest = new ConcurrentHashMap<>();
    /** Each player's count of uploads. */
    private final Map<String, Integer> uploads = new ConcurrentHashMap<>();
    /** Each player's count of frozen avatars. */
    private final Map<String, Integer> frozenTimes = new ConcurrentHashMap<>();

    static class Avatar {
        final String player;
        final String path;
        final long uploadTime;
        int status = STATUS_REVIEWING;
        int reports;
        long reportableFrom;

        Avatar(String player, String path, long uploadTime) {
            this.player = player;
            this.path = path;
            this.uploadTime = uploadTime;
        }
    }

    /** A refused request: its rtnCode and rtnMsg. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    AvatarServer(HttpServer server, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/avatar/upload", exchange -> answer(exchange, this::upload));
        server.createContext("/avatar/latest", exchange -> answer(exchange, this::latest));
        server.createContext("/avatar/report", exchange -> answer(exchange, this::report));
        server.createContext("/avatar/files/", this::file);
    }

    public synchronized void advance(long millis) {
        clockOffset += millis;
    }

    private synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private interface Handler {
        Object answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, Object> envelope = new HashMap<>();
        try {
            Object rspData = handler.answer(exchange, exchange.getRequestBody().readAllBytes());
            envelope.put("rtnCode", "SUCCESS");
            envelope.put("rspData", URLEncoder.encode(GSON.toJson(rspData), "UTF-8"));
            Backend.log("POST " + exchange.getRequestURI().getPath() + " -> SUCCESS " + GSON.toJson(rspData));
        } catch (Refused e) {
            envelope.put("rtnCode", e.code);
            envelope.put("rtnMsg", e.getMessage());
            Backend.log("POST " + exchange.getRequestURI().getPath() + " -> " + e.code + " " + e.getMessage());
        }
        Backend.send(exchange, GSON.toJson(envelope));
    }

    /** The reqdata of a body signed with the app's key. */
    private Map<String, Object> reqdata(byte[] body) throws IOException {
        Map<String, String> fields = GSON.fromJson(new String(body, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
        if (fields == null || !appId.equals(fields.get("appid"))
                || !SdkRequestBodyFactory.sign(fields, appKey).equals(fields.get("sign"))) {
            throw new Refused("SIGN_ERROR", "sign check failed");
        }
        return GSON.fromJson(URLDecoder.decode(fields.get("reqdata"), "UTF-8"), new TypeToken<Map<String, Object>>() {}.getType());
    }

    private static String text(Map<String, Object> reqdata, String key) {
        Object value = reqdata.get(key);
        if (value == null || String.valueOf(value).isEmpty()) {
            throw new Refused("PARAMS_ERROR", key + " is missing");
        }
        return String.valueOf(value);
    }

    private Object upload(HttpExchange exchange, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            throw new Refused("PARAMS_ERROR", "not multipart");
        }
        Map<String, Part> parts = Part.parse(body, boundary.group(1));
        Part params = parts.get("params");
        Part media = parts.get("media");
        if (params == null || media == null || media.fileName == null) {
            throw new Refused("PARAMS_ERROR", "params and media parts are needed");
        }
        String player = text(reqdata(params.content), "gameUserId");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(media.content));
        if (image == null) {
            throw new Refused("BUSINESS_PICTURE_ERROR", "media is not a picture");
        }
        // the server names the pictures: the player's uploads in order
        String path = "/avatar/files/" + player.replaceAll("[^A-Za-z0-9_-]", "_") + "/" + uploads.merge(player, 1, Integer::sum) + ".jpg";
        files.put(path, media.content);
        Avatar avatar = new Avatar(player, path, now());
        avatars.put(path, avatar);
        latest.put(player, avatar);
        Backend.log("avatar stored " + media.fileName + " as " + path + " " + image.getWidth() + "x" + image.getHeight() + " " + media.content.length + " bytes");
        Map<String, Object> answer = new HashMap<>();
        answer.put("avatarUrl", baseUrl + path);
        answer.put("avatarOriginalUrl", path);
        answer.put("status", avatar.status);
        answer.put("uploadTime", avatar.uploadTime);
        answer.put("frozenTimes", frozenTimes.getOrDefault(player, 0));
        return answer;
    }

    private Object latest(HttpExchange exchange, byte[] body) throws IOException {
        Avatar avatar = latest.get(text(reqdata(body), "gameUserId"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", avatar == null ? STATUS_NONE : avatar.status);
        answer.put("uploadTime", avatar == null ? 0 : avatar.uploadTime);
        return answer;
    }

    private synchronized Object report(HttpExchange exchange, byte[] body) throws IOException {
        String url = text(reqdata(body), "avatarUrl");
        Avatar avatar = avatars.get(url.startsWith(baseUrl) ? url.substring(baseUrl.length()) : url);
        if (avatar == null) {
            throw new Refused("BUSINESS_AVATAR_NOT_FOUND", "no such avatar");
        }
        if (avatar.status == STATUS_FROZEN) {
            throw new Refused("BUSINESS_PICTURE_NOPASS", "the avatar is frozen");
        }
        long now = now();
        if (now < avatar.reportableFrom) {
            throw new Refused("BUSINESS_INNER_REPORT_CD_TIME", "reported " + (now - avatar.reportableFrom + REPORT_COOL_DOWN) / 1000 + " s ago");
        }
        avatar.reportableFrom = now + REPORT_COOL_DOWN;
        if (++avatar.reports >= FREEZE_REPORTS) {
            avatar.status = STATUS_FROZEN;
            frozenTimes.merge(avatar.player, 1, Integer::sum);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("frozenTime", avatar.reportableFrom);
        return answer;
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath());
        Backend.log("GET " + exchange.getRequestURI().getPath() + " -> " + (content == null ? 404 : 200));
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        static Map<String, Part> parse(byte[] body, String boundary) {
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new HashMap<>();
            // the body starts with the delimiter less its line break
            int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
            while (at >= -2) {
                int start = at + delimiter.length;
                if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headersEnd = indexOf(body, blank, start);
                int next = indexOf(body, delimiter, headersEnd + blank.length);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                            Arrays.copyOfRange(body, headersEnd + blank.length, next)));
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    return i;
                }
            }
            return -1;
        }
    }
}
