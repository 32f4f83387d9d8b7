/*
 * Stand-in for the chat server behind the IM's long link, which is not available. A TCP server on
 * 127.0.0.1:PORT speaking JSON lines with the long link's proto layer (the ProtoLogic stand-in):
 * it logs users in with the tokens the IM auth endpoint (ImServer) issued, keeps groups with their
 * members (set up by static calls, as an operator would), stores each message with an id and a
 * time (each later than the one before), relays it to every connected member (a single chat to a
 * player who blocked the sender is refused), and answers group
 * lists, history pages and group and user info. Message ids run on within a conversation
 * (conversation n's messages are n*1000000+1, +2, ...). It prints what it does ("backend chat ...").
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {
    public static final int PORT = 18472;
    /** The error of a send to a group the sender is not in. */
    static final int NOT_IN_GROUP = 9;
    /** The error of a send to a player who has blocked the sender. */
    static final int BLOCKED = 246;
    /** How many of a conversation's newest messages a login or first pull sends. */
    static final int PULL_COUNT = 20;

    private static final Gson GSON = new Gson();
    private static volatile ChatServer current;

    static class User {
        String uid;
        String name;
        String portrait = "";
        String level = "1";
        String bizType = "";
    }

    static class Group {
        String target;
        String name;
        String extra = "";
        final Set<String> members = new LinkedHashSet<>();
    }

    static class Stored {
        long uid;
        long time;
        String sender;
        int type;
        /** The group, or for a single chat the receiver. */
        String target;
        JsonObject content;
    }

    private final ServerSocket serverSocket;
    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** Each conversation's messages in order, by a key of its type and parties. */
    private final Map<String, List<Stored>> logs = new ConcurrentHashMap<>();
    /** Each conversation's number, from 1 in the order of their first message. */
    private final Map<String, Long> numbers = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The players each player has blocked (ImServer keeps them): their single chats are refused. */
    final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    /** The time of the latest message: each one is later than the one before, as the server orders them. */
    private long lastTime;

    ChatServer() throws IOException {
        ChatServer previous = current;
        if (previous != null) {
            previous.stop();
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", PORT));
        current = this;
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread reader = new Thread(() -> new Session(socket).run(), "chat-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "chat-accept");
        accept.setDaemon(true);
        accept.start();
        Backend.log("chat listening on 127.0.0.1:" + PORT);
    }

    /** The running chat server. */
    public static ChatServer current() {
        return current;
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closed already
        }
        for (Session session : sessions.values()) {
            session.close();
        }
    }

    /** A new token for the user (the user is made when new), as the IM auth endpoint gives it. */
    String issueToken(String uid) {
        users.computeIfAbsent(uid, id -> {
            User user = new User();
            user.uid = id;
            user.name = id;
            return user;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, token);
        return token;
    }

    /** Sets up a group with these members, or gives an existing one these members too. */
    public static void createGroup(String groupId, String name, String[] members) {
        Group group = current.groups.computeIfAbsent(groupId, id -> {
            Group g = new Group();
            g.target = id;
            return g;
        });
        group.name = name;
        Collections.addAll(group.members, members);
        Backend.log("chat group " + groupId + " \"" + name + "\" members " + group.members);
    }

    /**
     * Makes every token the server gave invalid, as when the server's keys change: connected
     * clients are told their token is incorrect and dropped.
     */
    public static void expireTokens() {
        current.tokens.clear();
        Backend.log("chat tokens expired");
        for (Session session : current.sessions.values()) {
            current.sessions.remove(session.uid, session);
            session.write(session.status(-5));
            session.close();
        }
    }

    private static String key(int type, String a, String b) {
        if (type == 1) {
            return "g:" + a;
        }
        return a.compareTo(b) < 0 ? "s:" + a + "|" + b : "s:" + b + "|" + a;
    }

    private synchronized Stored store(String sender, int type, String target, JsonObject content) {
        String key = key(type, target, sender);
        List<Stored> log = logs.get(key);
        if (log == null) {
            log = Collections.synchronizedList(new ArrayList<>());
            logs.put(key, log);
            numbers.put(key, (long) numbers.size() + 1);
        }
        Stored stored = new Stored();
        stored.uid = numbers.get(key) * 1_000_000L + log.size() + 1;
        stored.time = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        stored.sender = sender;
        stored.type = type;
        stored.target = target;
        stored.content = content;
        log.add(stored);
        return stored;
    }

    /** The stored message with this uid, or null. */
    Stored message(long uid) {
        for (List<Stored> log : logs.values()) {
            synchronized (log) {
                for (Stored stored : log) {
                    if (stored.uid == uid) {
                        return stored;
                    }
                }
            }
        }
        return null;
    }

    /** Whether the user may see the message: a member of its group, or a party of its single chat. */
    boolean seenBy(Stored stored, String uid) {
        Group group = stored.type == 1 ? groups.get(stored.target) : null;
        return stored.type == 1 ? group != null && group.members.contains(uid)
                : uid.equals(stored.sender) || uid.equals(stored.target);
    }

    /** A message as the user sees it: a single chat's target is the other party. */
    private static JsonObject wire(Stored stored, String viewer) {
        JsonObject conv = new JsonObject();
        conv.addProperty("type", stored.type);
        conv.addProperty("target", stored.type == 1 || !stored.target.equals(viewer) ? stored.target : stored.sender);
        JsonObject message = new JsonObject();
        message.addProperty("uid", stored.uid);
        message.addProperty("time", stored.time);
        message.addProperty("sender", stored.sender);
        message.add("conv", conv);
        message.add("content", stored.content);
        return message;
    }

    /** The user's conversation keys, the given one first. */
    private List<String> conversationsOf(String uid, String first) {
        List<String> keys = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(uid)) {
                keys.add(key(1, group.target, uid));
            }
        }
        for (String key : logs.keySet()) {
            if (key.startsWith("s:") && (key.startsWith("s:" + uid + "|") || key.endsWith("|" + uid))) {
                keys.add(key);
            }
        }
        if (first != null && keys.remove(first)) {
            keys.add(0, first);
        }
        return keys;
    }

    /** One client's link. */
    class Session {
        private final Socket socket;
        private String uid;
        private String firstPull;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    handle(JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (IOException | RuntimeException e) {
                // the client went away
            }
            if (uid != null && sessions.get(uid) == this) {
                sessions.remove(uid);
                Backend.log("chat " + uid + " gone");
            }
            close();
        }

        private void handle(JsonObject request) {
            String op = request.get("op").getAsString();
            if ("connect".equals(op)) {
                connect(request);
                return;
            }
            if (uid == null) {
                close();
                return;
            }
            JsonObject reply = new JsonObject();
            switch (op) {
                case "disconnect":
                    sessions.remove(uid, this);
                    Backend.log("chat " + uid + " disconnected" + (request.get("clean").getAsBoolean() ? " (clean)" : ""));
                    close();
                    return;
                case "firstPull":
                    JsonObject chat = request.getAsJsonObject("chat");
                    firstPull = key(chat.get("type").getAsInt(), chat.get("target").getAsString(), uid);
                    Backend.log("chat " + uid + " first pull " + firstPull);
                    pull(Collections.singletonList(firstPull), 0);
                    return;
                case "send":
                    send(request.getAsJsonObject("message"), reply);
                    break;
                case "groups":
                    JsonArray list = new JsonArray();
                    for (Group group : groups.values()) {
                        if (group.members.contains(uid)) {
                            list.add(groupJson(group));
                        }
                    }
                    reply.add("groups", list);
                    Backend.log("chat groups of " + uid + ": " + list.size());
                    break;
                case "history":
                    history(request, reply);
                    break;
                case "groupInfo":
                    Group group = groups.get(request.get("groupId").getAsString());
                    reply.add("group", group == null ? null : groupJson(group));
                    break;
                case "userInfo":
                    reply.add("user", userJson(users.get(request.get("uid").getAsString())));
                    break;
                default:
                    reply.addProperty("error", -1);
            }
            reply.add("seq", request.get("seq"));
            write(reply);
        }

        private void connect(JsonObject request) {
            String who = request.get("uid").getAsString();
            String token = request.get("token").getAsString();
            if (!token.equals(tokens.get(who))) {
                Backend.log("chat " + who + " refused: token incorrect");
                write(status(-5));
                close();
                return;
            }
            uid = who;
            Session old = sessions.put(uid, this);
            if (old != null) {
                old.write(status(-7));
                old.close();
            }
            JsonElement first = request.get("firstPull");
            if (first != null && first.isJsonObject()) {
                firstPull = key(first.getAsJsonObject().get("type").getAsInt(),
                        first.getAsJsonObject().get("target").getAsString(), uid);
            }
            Backend.log("chat " + uid + " connected");
            write(status(1));
            pull(conversationsOf(uid, firstPull), request.get("since").getAsLong());
        }

        /** Sends the conversations' messages newer than since, up to PULL_COUNT of each. */
        private void pull(List<String> keys, long since) {
            for (String key : keys) {
                List<Stored> log = logs.getOrDefault(key, Collections.emptyList());
                List<Stored> newer = new ArrayList<>();
                synchronized (log) {
                    for (Stored stored : log) {
                        if (stored.time > since) {
                            newer.add(stored);
                        }
                    }
                }
                if (newer.isEmpty()) {
                    continue;
                }
                List<Stored> page = newer.subList(Math.max(0, newer.size() - PULL_COUNT), newer.size());
                Backend.log("chat pull " + key + " to " + uid + ": " + page.size());
                deliver(page, newer.size() > page.size());
            }
        }

        private void send(JsonObject message, JsonObject reply) {
            JsonObject conv = message.getAsJsonObject("conv");
            int type = conv.get("type").getAsInt();
            String target = conv.get("target").getAsString();
            Group group = type == 1 ? groups.get(target) : null;
            if (type == 1 && (group == null || !group.members.contains(uid))) {
                reply.addProperty("error", NOT_IN_GROUP);
                Backend.log("chat " + uid + " refused: not in group " + target);
                return;
            }
            if (type != 1 && blacklists.getOrDefault(target, Collections.emptySet()).contains(uid)) {
                reply.addProperty("error", BLOCKED);
                Backend.log("chat " + uid + " refused: blocked by " + target);
                return;
            }
            Stored stored = store(uid, type, target, message.getAsJsonObject("content"));
            reply.addProperty("uid", stored.uid);
            reply.addProperty("time", stored.time);
            Backend.log("chat message " + stored.uid + " from " + uid + " to " + (type == 1 ? "group " : "user ")
                    + target + ": " + stored.content);
            for (String member : type == 1 ? group.members : Collections.singleton(target)) {
                Session session = sessions.get(member);
                if (session != null && !member.equals(uid)) {
                    session.deliver(Collections.singletonList(stored), false);
                }
            }
        }

        private void history(JsonObject request, JsonObject reply) {
            JsonObject conv = request.getAsJsonObject("conv");
            int type = conv.get("type").getAsInt();
            String target = conv.get("target").getAsString();
            long before = request.get("beforeUid").getAsLong();
            int count = request.get("count").getAsInt();
            JsonArray page = new JsonArray();
            Group group = type == 1 ? groups.get(target) : null;
            if (type != 1 || (group != null && group.members.contains(uid))) {
                List<Stored> log = logs.getOrDefault(key(type, target, uid), Collections.emptyList());
                List<Stored> older = new ArrayList<>();
                synchronized (log) {
                    for (Stored stored : log) {
                        if (before <= 0 || stored.uid < before) {
                            older.add(stored);
                        }
                    }
                }
                for (Stored stored : older.subList(Math.max(0, older.size() - count), older.size())) {
                    page.add(wire(stored, uid));
                }
            }
            reply.add("messages", page);
            Backend.log("chat history " + target + " before " + before + " for " + uid + ": " + page.size());
        }

        void deliver(List<Stored> messages, boolean hasMore) {
            JsonObject push = new JsonObject();
            push.addProperty("op", "messages");
            JsonArray list = new JsonArray();
            for (Stored stored : messages) {
                list.add(wire(stored, uid));
            }
            push.add("messages", list);
            push.addProperty("hasMore", hasMore);
            write(push);
        }

        private JsonObject status(int status) {
            JsonObject push = new JsonObject();
            push.addProperty("op", "status");
            push.addProperty("status", status);
            return push;
        }

        synchronized void write(JsonObject message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((GSON.toJson(message) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static JsonObject groupJson(Group group) {
        JsonObject json = new JsonObject();
        json.addProperty("target", group.target);
        json.addProperty("name", group.name);
        json.addProperty("extra", group.extra);
        json.addProperty("memberCount", group.members.size());
        return json;
    }

    private static JsonObject userJson(User user) {
        if (user == null) {
            return null;
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("level", user.level);
        extra.addProperty("bizType", user.bizType);
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("name", user.name);
        json.addProperty("portrait", user.portrait);
        json.add("gameExtra", extra);
        return json;
    }
}
