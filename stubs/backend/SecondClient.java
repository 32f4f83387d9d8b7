/*
 * Stand-in for another player's IM client: a second client of the chat server stand-in, driven by
 * static calls from a run file or a test. It logs in with a token the chat server issues for the
 * player (as the IM auth endpoint would), speaks the same JSON lines as the SDK's long link, sends
 * messages (one or a numbered series, or a voice message whose file it uploads to the voice file
 * server) and keeps and prints what it receives ("backend client <uid> got ...").
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SecondClient {
    private static final Gson GSON = new Gson();
    private static final Map<String, SecondClient> CLIENTS = new ConcurrentHashMap<>();

    private final String uid;
    private final Socket socket;
    private int seq;
    /** Every line the chat server sent this client, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    private SecondClient(String uid) throws IOException {
        this.uid = uid;
        socket = new Socket("127.0.0.1", ChatServer.PORT);
        Thread reader = new Thread(this::read, "second-client-" + uid);
        reader.setDaemon(true);
        reader.start();
    }

    /** Logs the player in to the chat server (a second login of the same player replaces the first). */
    public static void login(String uid) throws IOException {
        SecondClient client = new SecondClient(uid);
        SecondClient old = CLIENTS.put(uid, client);
        if (old != null) {
            old.socket.close();
        }
        JsonObject connect = new JsonObject();
        connect.addProperty("op", "connect");
        connect.addProperty("uid", uid);
        connect.addProperty("token", ChatServer.current().issueToken(uid));
        connect.addProperty("since", System.currentTimeMillis());
        client.write(connect);
    }

    /** Sends a text to a group (type 1) or a player (type 0). */
    public static void sendText(String uid, int type, String target, String text) throws IOException {
        JsonObject content = new JsonObject();
        content.addProperty("type", 1);
        content.addProperty("text", text);
        send(uid, type, target, content);
    }

    /**
     * Sends a voice message: the file goes to the voice file server (as the SDK uploads it), the
     * message carries its URL and duration (ms).
     */
    public static void sendVoice(String uid, int type, String target, String file, int duration) throws IOException {
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(Backend.CONFIG_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        URL server = new URL(config.getAsJsonArray("urlHosts").get(0).getAsJsonObject().get("url").getAsString());
        HttpURLConnection upload = (HttpURLConnection) new URL(server, "/voice/upload").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=voice-part");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--voice-part\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + Paths.get(file).getFileName() + "\"\r\nContent-Type: audio/amr\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(Paths.get(file)));
            out.write("\r\n--voice-part--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer;
        try (InputStream in = upload.getInputStream()) {
            answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject content = new JsonObject();
        content.addProperty("type", 2);
        content.addProperty("url", JsonParser.parseString(URLDecoder.decode(answer.get("rspData").getAsString(),
                "UTF-8")).getAsJsonObject().get("url").getAsString());
        content.addProperty("duration", duration);
        send(uid, type, target, content);
    }

    private static void send(String uid, int type, String target, JsonObject content) throws IOException {
        SecondClient client = CLIENTS.get(uid);
        JsonObject conv = new JsonObject();
        conv.addProperty("type", type);
        conv.addProperty("target", target);
        JsonObject message = new JsonObject();
        message.add("conv", conv);
        message.addProperty("sender", uid);
        message.add("content", content);
        JsonObject send = new JsonObject();
        send.addProperty("op", "send");
        send.add("message", message);
        synchronized (client) {
            send.addProperty("seq", ++client.seq);
        }
        client.write(send);
    }

    /** Sends count texts to a group or a player: the text numbered 1 to count. */
    public static void sendTexts(String uid, int type, String target, String text, int count) throws IOException {
        for (int i = 1; i <= count; i++) {
            sendText(uid, type, target, text + " " + i);
        }
    }

    /** Every line the chat server sent the player's client. */
    public static List<JsonObject> received(String uid) {
        return CLIENTS.get(uid).received;
    }

    public static void logout(String uid) throws IOException {
        SecondClient client = CLIENTS.remove(uid);
        if (client != null) {
            client.socket.close();
        }
    }

    private void read() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                received.add(JsonParser.parseString(line).getAsJsonObject());
                Backend.log("client " + uid + " got " + line);
            }
        } catch (IOException e) {
            // logged out
        }
    }

    private synchronized void write(JsonObject message) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((GSON.toJson(message) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
