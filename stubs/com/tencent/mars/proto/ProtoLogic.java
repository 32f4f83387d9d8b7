/*
 * Stand-in for the native proto layer of the IM's long link (Mars ProtoLogic), which is not
 * served. It keeps one socket to the chat server stand-in (backend.ChatServer) at the address
 * setServerAddress gives and speaks JSON lines: requests carry a "seq" that the reply echoes,
 * statuses and pushes come unasked. Statuses are those of the IM's connection listener: 1
 * connected, -1 unconnected (link lost), -2 disconnected, -4 server down (no socket), -5 token
 * incorrect, -7 kicked by another login.
 */
package com.tencent.mars.proto;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ProtoLogic {
    /** What the link reports: status changes and the server's pushes (anything without a seq). */
    public interface ICallback {
        void onConnectionStatus(int status);

        void onPush(JSONObject push);
    }

    /** The reply to one request; it has "error" (an int code) when the request failed. */
    public interface IResponse {
        void onResponse(JSONObject reply);
    }

    /** The error code of a request made while the link is down or lost before its reply. */
    public static final int ERROR_NOT_CONNECTED = -1;

    private static final AtomicLong SEQ = new AtomicLong();
    private static final Map<Long, IResponse> PENDING = new ConcurrentHashMap<>();
    private static volatile ICallback callback;
    private static volatile String host;
    private static volatile int port;
    private static volatile Socket socket;
    private static volatile boolean connected;
    private static JSONObject firstPull;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void setServerAddress(String serverHost, int serverPort) {
        host = serverHost;
        port = serverPort;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Opens the link in the background and logs in with the token; since is the newest message
     * time the client holds, so the server sends what came later.
     */
    public static void connect(String userId, String token, String serverId, long since) {
        close();
        new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), 5000);
            } catch (IOException | RuntimeException e) {
                status(-4);
                return;
            }
            socket = s;
            try {
                JSONObject login = new JSONObject().put("op", "connect").put("uid", userId).put("token", token)
                        .put("serverId", serverId).put("since", since);
                synchronized (ProtoLogic.class) {
                    if (firstPull != null) {
                        login.put("firstPull", firstPull);
                    }
                }
                write(login);
                read(s);
            } catch (IOException | JSONException e) {
                // the link is gone
            }
            if (socket == s) {
                socket = null;
                lost();
            }
        }, "ProtoLogic-link").start();
    }

    /** clean: the server forgets the session's first-pull conversation too. */
    public static void disconnect(boolean clean) {
        Socket s = socket;
        socket = null;
        connected = false;
        if (s != null) {
            try {
                write(s, new JSONObject().put("op", "disconnect").put("clean", clean));
                s.close();
            } catch (JSONException | IOException ignored) {
                // closed anyway
            }
        }
        failPending();
        if (s != null) {
            status(-2);
        }
    }

    /** Sends a request; false (and no reply) when the link is down. */
    public static boolean request(JSONObject request, IResponse response) {
        if (!connected) {
            return false;
        }
        long seq = SEQ.incrementAndGet();
        PENDING.put(seq, response);
        try {
            write(request.put("seq", seq));
            return true;
        } catch (IOException | JSONException e) {
            PENDING.remove(seq);
            return false;
        }
    }

    /** The conversation whose messages the server sends first, now and at each login. */
    public static void setFirstPullChat(int type, String target, String extra) {
        try {
            JSONObject chat = new JSONObject().put("type", type).put("target", target).put("extra", extra);
            synchronized (ProtoLogic.class) {
                firstPull = chat;
            }
            if (connected) {
                write(new JSONObject().put("op", "firstPull").put("chat", chat));
            }
        } catch (JSONException | IOException ignored) {
            // sent again with the next login
        }
    }

    private static void read(Socket s) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            JSONObject message = new JSONObject(line);
            if (message.has("seq")) {
                IResponse response = PENDING.remove(message.getLong("seq"));
                if (response != null) {
                    response.onResponse(message);
                }
            } else if ("status".equals(message.optString("op"))) {
                int status = message.getInt("status");
                connected = status == 1;
                status(status);
                if (!connected) {
                    break;
                }
            } else if (callback != null) {
                callback.onPush(message);
            }
        }
    }

    private static void write(JSONObject message) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        write(s, message);
    }

    private static void write(Socket s, JSONObject message) throws IOException {
        synchronized (ProtoLogic.class) {
            OutputStream out = s.getOutputStream();
            out.write((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static void close() {
        Socket s = socket;
        socket = null;
        connected = false;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        failPending();
    }

    /** The link dropped without a disconnect. */
    private static void lost() {
        boolean was = connected;
        connected = false;
        failPending();
        if (was) {
            status(-1);
        }
    }

    private static void failPending() {
        for (Long seq : PENDING.keySet()) {
            IResponse response = PENDING.remove(seq);
            if (response != null) {
                try {
                    response.onResponse(new JSONObject().put("error", ERROR_NOT_CONNECTED));
                } catch (JSONException ignored) {
                    // cannot happen for an int
                }
            }
        }
    }

    private static void status(int status) {
        ICallback cb = callback;
        if (cb != null) {
            cb.onConnectionStatus(status);
        }
    }
}
