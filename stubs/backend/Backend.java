/*
 * Stand-in for the SDK's servers (server config, log reports and the others the SDK calls), which
 * are not available here. A small HTTP server on 127.0.0.1, at the port of the hosts named in
 * src/main/assets/onemt-sdk-config.json. It checks each API request's sign the way the SDK makes it
 * (SdkRequestBodyFactory), answers in the SdkHttpResult envelope, keeps its state in memory and
 * prints each request it answered.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {
    public static final String CONFIG_FILE = "src/main/assets/onemt-sdk-config.json";

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String appId;
    private final String appKey;

    /** Each request answered, as "path rtnCode", in order. */
    public final List<String> answered = new CopyOnWriteArrayList<>();

    /** The SDK logger's reports received, in order. */
    public final List<JsonObject> logs = new CopyOnWriteArrayList<>();

    /** The SDK server config this backend hands out; tests and hosts change it. */
    public final ServerConfigState serverConfig = new ServerConfigState();

    public final ReportServer reports;

    public final PushServer push;
    /** The avatar server's endpoints and state. */
    public final AvatarServer avatar;
    public final AccountServer accounts;

    public final ImServer im;

    /** What a signed endpoint answers: the rspData object, given the request's top-level fields and reqdata. */
    interface Endpoint {
        Object answer(Map<String, String> fields, Map<String, Object> reqdata);
    }

    private Backend(String appId, String appKey, int port) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        signed("/sdk/config", serverConfig::answer);
        reports = new ReportServer(this);
        accounts = new AccountServer(this, appKey, server);
        new SecurityPwdServer(this, accounts);
        push = new PushServer(this);
        im = new ImServer(this);
        server.createContext("/sdk/log", exchange -> {
            JsonObject report = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            logs.add(report);
            log("log " + report.get("level") + " " + report.get("name") + " " + report.get("tags"));
            send(exchange, "{\"rtnCode\":\"SUCCESS\"}");
        });
        new VoiceServer(this, server);
        avatar = new AvatarServer(server, appId, appKey);
        new FaqServer(this, server);
        server.start();
        log("listening on 127.0.0.1:" + port);
    }

    /** Starts on the port and with the app token that the SDK's config file names. */
    public static Backend start() throws IOException {
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CONFIG_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject appInfo = config.getAsJsonObject("appInfo");
        String sdkCommon = config.getAsJsonArray("urlHosts").get(0).getAsJsonObject().get("url").getAsString();
        return new Backend(appInfo.get("appId").getAsString(), appInfo.get("appKey").getAsString(),
                URI.create(sdkCommon).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    void signed(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            Map<String, Object> envelope = new HashMap<>();
            try {
                Map<String, String> fields = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
                if (fields == null || !appId.equals(fields.get("appid"))
                        || !SdkRequestBodyFactory.sign(fields, appKey).equals(fields.get("sign"))) {
                    envelope.put("rtnCode", "SIGN_ERROR");
                    envelope.put("rtnMsg", "sign check failed");
                } else {
                    Map<String, Object> reqdata = GSON.fromJson(URLDecoder.decode(fields.get("reqdata"), "UTF-8"),
                            new TypeToken<Map<String, Object>>() {}.getType());
                    Object rspData = endpoint.answer(fields, reqdata);
                    envelope.put("rtnCode", "SUCCESS");
                    envelope.put("rspData", URLEncoder.encode(rspData instanceof String ? (String) rspData
                            : GSON.toJson(rspData), "UTF-8"));
                }
            } catch (Refused e) {
                envelope.put("rtnCode", e.rtnCode);
                envelope.put("rtnMsg", e.getMessage());
            } catch (RuntimeException e) {
                envelope.put("rtnCode", "BAD_REQUEST");
                envelope.put("rtnMsg", String.valueOf(e));
            }
            answered.add(path + " " + envelope.get("rtnCode"));
            log(exchange.getRequestMethod() + " " + path + " -> " + envelope.get("rtnCode") + " "
                    + (envelope.containsKey("rspData") ? URLDecoder.decode((String) envelope.get("rspData"), "UTF-8")
                    : envelope.get("rtnMsg")));
            send(exchange, GSON.toJson(envelope));
        });
    }

    static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Thrown by an endpoint to refuse a request with a business result code and message. */
    static class Refused extends RuntimeException {
        final String rtnCode;

        Refused(String rtnCode, String rtnMsg) {
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }
    }

    static void log(String line) {
        System.out.println("backend " + line);
    }
}
