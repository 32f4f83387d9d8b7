/*
 * Stand-in for the IM's HTTP server, which is not available: the endpoints the IM's login calls
 * (auth, server time, config, ban status), signed and answered as the SDK's other servers are
 * (Backend.signed), and the chat server stand-in (ChatServer) that the auth's tokens open. The
 * auth takes an account session that the passport stand-in issued; the IM user is the game's
 * player (the request's gameuid).
 */
package backend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
    private final Backend backend;
    public final ChatServer chat;
    /** What /im/config answers: 1 keeps the IM on. */
    public volatile int imSwitch = 1;
    /** How long single chats are kept (ms). */
    public volatile long messageKeepTime = 7L * 24 * 3600 * 1000;
    /** Players banned from speaking. */
    public final Set<String> banned = ConcurrentHashMap.newKeySet();

    ImServer(Backend backend) throws IOException {
        this.backend = backend;
        chat = new ChatServer();
        backend.signed("/im/auth", (fields, reqdata) -> auth(fields));
        backend.signed("/im/time", (fields, reqdata) -> map("serverTime", System.currentTimeMillis()));
        backend.signed("/im/config", (fields, reqdata) -> {
            Map<String, Object> config = map("imSwitch", imSwitch);
            config.put("messageKeepTime", messageKeepTime);
            return config;
        });
        backend.signed("/im/forbid", (fields, reqdata) -> map("status", banned.contains(fields.get("gameuid")) ? 1 : 0));
    }

    private Object auth(Map<String, String> fields) {
        String session = fields.get("sessionid");
        String player = fields.get("gameuid");
        if (session == null || player == null || player.isEmpty() || !backend.accounts.sessions.containsKey(session)) {
            throw new Backend.Refused("AUTH_FAILED", "no logged-in account or no player");
        }
        Map<String, Object> auth = map("uid", player);
        auth.put("token", chat.issueToken(player));
        auth.put("line", 0);
        return auth;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
