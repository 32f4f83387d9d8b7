/*
 * Stand-in for the IM's HTTP server, which is not available: the endpoints the IM calls (auth,
 * server time, config, ban status, translation, message reports, language channels, the user's
 * language, the blacklist), signed and answered as the SDK's other servers are (Backend.signed),
 * and the chat server stand-in (ChatServer) that the auth's tokens open. The auth takes an account
 * session that the passport stand-in issued; the IM user is the game's player (the request's
 * gameuid). Translations are made from the chat server's stored texts, marked with the target
 * language (the stand-in knows no languages); the language channels are chat groups of its own
 * channel list.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer {
    /** The language channels: a code and a name each; channel "channel-<code>" is a chat group. */
    static final String[][] CHANNELS = {{"en", "English"}, {"fr", "French"}, {"de", "German"}, {"es", "Spanish"},
            {"ar", "Arabic"}, {"ru", "Russian"}, {"tr", "Turkish"}, {"pt", "Portuguese"}};
    /** Channels on a page of /im/channel/list (pages count from 1). */
    static final int PAGE_SIZE = 5;

    private final Backend backend;
    public final ChatServer chat;
    /** What /im/config answers: 1 keeps the IM on. */
    public volatile int imSwitch = 1;
    /** How long single chats are kept (ms). */
    public volatile long messageKeepTime = 7L * 24 * 3600 * 1000;
    /** Players banned from speaking. */
    public final Set<String> banned = ConcurrentHashMap.newKeySet();
    /** Each player's language, as the last language change gave it. */
    public final Map<String, String> languages = new ConcurrentHashMap<>();
    /** The reports received, as "reporter messageId". */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    ImServer(Backend backend) throws IOException {
        this.backend = backend;
        chat = new ChatServer();
        for (String[] channel : CHANNELS) {
            ChatServer.Group group = new ChatServer.Group();
            group.target = "channel-" + channel[0];
            group.name = channel[1] + " channel";
            group.extra = "channel";
            chat.groups.put(group.target, group);
        }
        backend.signed("/im/auth", (fields, reqdata) -> auth(fields));
        backend.signed("/im/time", (fields, reqdata) -> map("serverTime", System.currentTimeMillis()));
        backend.signed("/im/config", (fields, reqdata) -> {
            Map<String, Object> config = map("imSwitch", imSwitch);
            config.put("messageKeepTime", messageKeepTime);
            return config;
        });
        backend.signed("/im/forbid", (fields, reqdata) -> map("status", banned.contains(fields.get("gameuid")) ? 1 : 0));
        backend.signed("/im/translate", this::translate);
        backend.signed("/im/report", this::report);
        backend.signed("/im/channel/groups", (fields, reqdata) -> {
            Map<String, Object> answer = map("channels", channels(0, CHANNELS.length));
            answer.put("current", channelOf(fields.get("gameuid")));
            return answer;
        });
        backend.signed("/im/channel/list", this::channelPage);
        backend.signed("/im/channel/change", (fields, reqdata) -> {
            String gid = String.valueOf(reqdata.get("gid"));
            if (!chat.groups.containsKey(gid) || !gid.startsWith("channel-")) {
                throw new Backend.Refused("CHANNEL_NOT_FOUND", "no channel " + gid);
            }
            return moveTo(fields.get("gameuid"), gid);
        });
        backend.signed("/im/language", this::language);
        backend.signed("/im/blacklist", (fields, reqdata) -> map("blackList",
                new ArrayList<>(chat.blacklists.getOrDefault(fields.get("gameuid"), Set.of()))));
        backend.signed("/im/black", this::black);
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

    /**
     * The messages (reqdata messageIds "[uid, uid]") of the conversation targetId that the player
     * sees, each text marked with the request's language; other ids and messages without text are
     * left out.
     */
    private Object translate(Map<String, String> fields, Map<String, Object> reqdata) {
        String player = fields.get("gameuid");
        String lang = fields.get("lang") == null || fields.get("lang").isEmpty()
                ? languages.getOrDefault(player, "en") : fields.get("lang");
        String target = String.valueOf(reqdata.get("targetId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : String.valueOf(reqdata.get("messageIds")).replaceAll("[\\[\\]\\s]", "").split(",")) {
            ChatServer.Stored stored = id.matches("\\d+") ? chat.message(Long.parseLong(id)) : null;
            if (stored == null || !inConversation(stored, target, player) || !stored.content.has("text")) {
                continue;
            }
            Map<String, Object> translation = map("messageId", stored.uid);
            translation.put("lang", lang);
            translation.put("content", "[" + lang + "] " + stored.content.get("text").getAsString());
            list.add(translation);
        }
        Backend.log("im translate for " + player + " into " + lang + ": " + list.size() + " of " + reqdata.get("messageIds"));
        return map("messageList", list);
    }

    /** Keeps a report of a message (its uid) of the conversation targetId that the player sees. */
    private Object report(Map<String, String> fields, Map<String, Object> reqdata) {
        String player = fields.get("gameuid");
        Object id = reqdata.get("messageId");
        long uid = id instanceof Number ? ((Number) id).longValue() : -1;
        ChatServer.Stored stored = chat.message(uid);
        String target = String.valueOf(reqdata.get("targetId"));
        if (stored == null || !inConversation(stored, target, player)) {
            throw new Backend.Refused("MESSAGE_NOT_FOUND", "no message " + (uid < 0 ? id : uid) + " with " + target);
        }
        reports.add(player + " " + uid);
        Backend.log("im report of message " + uid + " from " + stored.sender + " by " + player
                + " (bizType \"" + reqdata.get("bizType") + "\")");
        return map("messageId", uid);
    }

    /** A group message of group target, or a single chat message between the player and target. */
    private boolean inConversation(ChatServer.Stored stored, String target, String player) {
        if (player == null || !chat.seenBy(stored, player)) {
            return false;
        }
        return stored.type == 1 ? stored.target.equals(target)
                : target.equals(player) || target.equals(stored.sender) || target.equals(stored.target);
    }

    private Object channelPage(Map<String, String> fields, Map<String, Object> reqdata) {
        Object index = reqdata.get("pageIndex");
        int page = index instanceof Number ? ((Number) index).intValue() : 0;
        Map<String, Object> answer = map("pageIndex", page);
        answer.put("pageSize", PAGE_SIZE);
        answer.put("total", CHANNELS.length);
        answer.put("channels", page < 1 ? new ArrayList<>() : channels((page - 1) * PAGE_SIZE, page * PAGE_SIZE));
        answer.put("current", channelOf(fields.get("gameuid")));
        return answer;
    }

    private List<Map<String, Object>> channels(int from, int to) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < Math.min(to, CHANNELS.length); i++) {
            ChatServer.Group group = chat.groups.get("channel-" + CHANNELS[i][0]);
            Map<String, Object> channel = map("gid", group.target);
            channel.put("name", group.name);
            channel.put("lang", CHANNELS[i][0]);
            channel.put("members", group.members.size());
            list.add(channel);
        }
        return list;
    }

    /** The language channel the player is in, or "". */
    private String channelOf(String player) {
        for (String[] channel : CHANNELS) {
            if (chat.groups.get("channel-" + channel[0]).members.contains(player)) {
                return "channel-" + channel[0];
            }
        }
        return "";
    }

    /** Takes the player out of their language channel's group into gid's. */
    private Map<String, Object> moveTo(String player, String gid) {
        String previous = channelOf(player);
        if (!previous.isEmpty()) {
            chat.groups.get(previous).members.remove(player);
        }
        ChatServer.Group group = chat.groups.get(gid);
        group.members.add(player);
        Backend.log("im channel of " + player + ": " + (previous.isEmpty() ? "none" : previous) + " -> " + gid);
        Map<String, Object> answer = map("gid", gid);
        answer.put("name", group.name);
        answer.put("previous", previous);
        return answer;
    }

    /** The player's language becomes the request's; the player moves to that language's channel, if any. */
    private Object language(Map<String, String> fields, Map<String, Object> reqdata) {
        String player = fields.get("gameuid");
        String lang = fields.get("lang");
        if (player == null || player.isEmpty() || lang == null || lang.isEmpty()) {
            throw new Backend.Refused("BAD_REQUEST", "no player or no language");
        }
        String previous = languages.put(player, lang);
        Backend.log("im language of " + player + ": " + (previous == null ? "none" : previous) + " -> " + lang);
        Map<String, Object> answer = map("lang", lang);
        if (chat.groups.containsKey("channel-" + lang) && !channelOf(player).equals("channel-" + lang)) {
            answer.put("channel", moveTo(player, "channel-" + lang).get("gid"));
        }
        return answer;
    }

    /** status 1 blocks blockedUid for the player, 0 unblocks. */
    private Object black(Map<String, String> fields, Map<String, Object> reqdata) {
        String player = fields.get("gameuid");
        String blocked = String.valueOf(reqdata.get("blockedUid"));
        Object status = reqdata.get("status");
        Set<String> list = chat.blacklists.computeIfAbsent(player, p -> ConcurrentHashMap.newKeySet());
        if (status instanceof Number && ((Number) status).intValue() == 1) {
            list.add(blocked);
        } else {
            list.remove(blocked);
        }
        Backend.log("im blacklist of " + player + ": " + list);
        return map("blackList", new ArrayList<>(list));
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
