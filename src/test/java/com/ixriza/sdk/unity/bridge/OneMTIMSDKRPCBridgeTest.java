/*
 * Runs the IM module through the bridge's Unity2SDK entry. Every request names OneMTIMSDK, uses
 * the method name as its session and is accepted synchronously with code 1, while results and
 * pushed events come back later as messages recorded in UnityPlayer.sentMessages. replies()
 * collects answers by session, and events() and items() collect pushed events by delegateType.
 * Status events use "0", and the tests read "1" as added messages, "2" as message status changes,
 * "3" as changed conversations, "4" as new ones and "5" as removed ones. setUp points the static
 * Config hosts at local servers and calls u3d_init, and logOut waits for a live link to report -2
 * so that tests do not share a connection. SecondClient plays the other chat member, sending
 * messages and recording what it receives.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import com.ixriza.im.chat.Config;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.DeclaredServices;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.unity3d.player.UnityPlayer;


import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.ChatServer;
import backend.SecondClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The IM's init, login and logout through the bridge, against the IM and chat server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMSDKRPCBridgeTest extends BackendTest {
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();

    @Before
    public void setUp() throws Exception {
        // These Config fields are static, so setUp resets them for every test; one test later
        // points the app server at an unreachable port.
        Config.APP_SERVER_HOST_TEMP = "http://127.0.0.1:18471/";
        Config.IM_SERVER_HOST_TEMP = "127.0.0.1";
        Config.IM_SERVER_PORT_TEMP = ChatServer.PORT;
        IxriZaCore.setGamePlayerId("p1");
        DeclaredServices.bind(RuntimeEnvironment.getApplication());
        UnityPlayer.sentMessages.clear();
        // Init runs before every test, so each test starts from an initialised but logged-out IM.
        call("u3d_init", "{}");
    }

    /** Logs out of a link still up and waits for its status, so the next test starts disconnected. */
    @After
    public void logOut() throws Exception {
        // The status is read before logging out because only a link that was up reports -2.
        // Waiting without one would wait for a status that never comes.
        boolean connected = "1".equals(lastStatus());
        call("u3d_logout", "{\"cleanSession\":true}");
        if (connected) {
            Await.until(() -> "-2".equals(lastStatus()));
        }
    }

    private static String lastStatus() {
        try {
            List<JSONObject> statuses = events("0");
            // Returns the newest status event's value, or null when no status has been sent.
            return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1).getString("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an account by email and stays logged in to it. */
    private static void logAccountIn(String email) {
        // A fresh activity for the account calls, separate from any game activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> steps = new ArrayList<>();
        UserApiActionCallback record = new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                steps.add("success");
            }

            @Override
            public void onFailed() {
                steps.add("failed");
            }

            @Override
            public void onSendTooOften() {
                steps.add("tooOften");
            }
        };
        // Registration takes two steps: send a code, then register with the code the backend last
        // issued. Each wait ends on one more callback, and both callbacks must be success.
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(game, email, "passport_user_reg", record);
        Await.until(() -> steps.size() == 1);
        EmailApiManager.getInstance().registerWithEmail(game, email, "secret123", backend.accounts.lastCode, record);
        Await.until(() -> steps.size() == 2);
        assertEquals("[success, success]", steps.toString());
    }

    /** Calls the bridge (the request's session is the method's name) and gives its answer. */
    private JSONObject call(String method, String args) throws Exception {
        // Callback 0 and a JSON string form of args; the overload below takes an explicit callback
        // and a JSONObject.
        return call(method, new JSONObject(args), 0);
    }

    private JSONObject call(String method, JSONObject args, int callback) throws Exception {
        JSONObject request = new JSONObject().put("className", "OneMTIMSDK").put("methodName", method)
                .put("session", method).put("registerType", "1").put("callback", callback).put("args", args);
        JSONObject answer = new JSONObject(bridge.Unity2SDK(request.toString()));
        assertEquals(1, answer.getInt("code"));
        return answer;
    }

    /** The args of the replies to the requests of this session, once there are count of them. */
    private static List<JSONObject> replies(String session, int count) {
        List<JSONObject> replies = new ArrayList<>();
        // The predicate rebuilds the list on every poll, so the returned list is the full set
        // present once count was reached and may hold more than count.
        Await.until(() -> {
            replies.clear();
            synchronized (UnityPlayer.sentMessages) {
                for (String[] message : UnityPlayer.sentMessages) {
                    try {
                        JSONObject sent = new JSONObject(message[2]);
                        if (session.equals(sent.getString("session"))) {
                            replies.add(sent.getJSONObject("args"));
                        }
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return replies.size() >= count;
        });
        return replies;
    }

    /** The args of each event of this delegate type that reached Unity. */
    private static List<JSONObject> events(String delegateType) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // Every recorded message must have an args object here, or parsing throws.
                JSONObject args = new JSONObject(message[2]).getJSONObject("args");
                if (delegateType.equals(args.optString("delegateType"))) {
                    events.add(args);
                }
            }
        }
        return events;
    }

    /** The messages (or conversations) of the events of this delegate type, once there are count of them. */
    private static List<JSONObject> items(String delegateType, int count) {
        List<JSONObject> items = new ArrayList<>();
        Await.until(() -> {
            items.clear();
            try {
                for (JSONObject event : events(delegateType)) {
                    // Message events carry their items in "messages" and conversation events in
                    // "conversations". An event with neither gives an empty string, which fails to
                    // parse.
                    JSONArray list = new JSONArray(event.optString("messages", event.optString("conversations")));
                    for (int i = 0; i < list.length(); i++) {
                        items.add(list.optJSONObject(i));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return items.size() >= count;
        });
        return items;
    }

    /** A conversation as Unity names it. */
    private static String conversation(int type, String target) throws Exception {
        // Type 0 is used for a one-to-one target such as a player and type 1 for a group.
        return new JSONObject().put("type", type).put("target", target).toString();
    }

    private static List<String> texts(JSONArray messages) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            texts.add(messages.getJSONObject(i).getString("content"));
        }
        return texts;
    }

    /** Logs an account in for the player and the player in to the IM. */
    private void logIn(String player) throws Exception {
        IxriZaCore.setGamePlayerId(player);
        logAccountIn(player + "@mail.example");
        call("u3d_login", "{}");
        // Status "1" is the connected state every login waits for.
        Await.until(() -> statusReached("1"));
    }

    /**
     * Counts how many status events had this value, so a reconnect shows up as a second "1".
     */
    private static long statuses(String status) {
        try {
            return events("0").stream().filter(event -> status.equals(event.optString("status"))).count();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean statusReached(String status) {
        try {
            for (JSONObject event : events("0")) {
                if (status.equals(event.getString("status"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void loginConnectsAndTheUsersGroupArrivesAsANewConversation() throws Exception {
        ChatServer.createGroup("g1", "Guild", new String[]{"p1", "p2"});
        logAccountIn("p1@mail.example");
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
        Await.until(() -> {
            try {
                return !events("4").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The group created before login arrives as a new conversation with type 1, marked top.
        JSONObject group = new org.json.JSONArray(events("4").get(0).getString("conversations")).getJSONObject(0);
        assertEquals("g1", group.getString("target"));
        assertEquals(1, group.getInt("type"));
        assertTrue(group.getBoolean("top"));
    }

    @Test
    public void withoutALoggedInAccountTheAuthIsRefused() throws Exception {
        // With no logged-in account the auth request is refused: status "-8" reaches Unity and the
        // backend records AUTH_FAILED.
        AccountManager.getInstance().reset();
        call("u3d_login", "{}");
        Await.until(() -> statusReached("-8"));
        assertTrue(backend.answered.contains("/im/auth AUTH_FAILED"));
    }

    @Test
    public void logoutDisconnects() throws Exception {
        logAccountIn("p2@mail.example");
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
        call("u3d_logout", "{\"cleanSession\":true}");
        Await.until(() -> statusReached("-2"));
    }

    @Test
    public void whenTheAuthRequestFailsTheSessionsSavedAuthStillConnects() throws Exception {
        logAccountIn("p3@mail.example");
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
        call("u3d_logout", "{\"cleanSession\":true}");
        Await.until(() -> statusReached("-2"));
        // Cleared so that statusReached can only see the status from the second login.
        UnityPlayer.sentMessages.clear();
        // Port 1 makes the auth request fail, so the connected status can only come from the auth
        // saved in the session.
        Config.APP_SERVER_HOST_TEMP = "http://127.0.0.1:1/";
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
    }

    @Test
    public void aTextToTheGroupReachesTheOtherMemberAndTheAnswerReachesUnity() throws Exception {
        ChatServer.createGroup("g10", "Raiders", new String[]{"p10", "p11"});
        SecondClient.login("p11");
        logIn("p10");
        // items waits until the group has arrived before sending to it.
        items("4", 1); // the group came with the login
        call("u3d_sendTextMessage", new JSONObject().put("conversation", conversation(1, "g10"))
                .put("content", "Ready").put("extra", ""), 0);
        // The send's reply gives result 1. The message itself appears among the added messages,
        // and its status update carries status 1 and a positive messageUid.
        assertEquals(1, replies("u3d_sendTextMessage", 1).get(0).getInt("result"));
        assertEquals("Ready", items("1", 1).get(0).getString("content"));
        JSONObject sent = items("2", 1).get(0);
        assertEquals(1, sent.getInt("status"));
        assertTrue(sent.getLong("messageUid") > 0);
        Await.until(() -> SecondClient.received("p11").toString().contains("\"text\":\"Ready\""));

        SecondClient.sendText("p11", 1, "g10", "On my way");
        // The answer is the second added message, after this player's own "Ready". The
        // conversation update counts it as unread and shows it as the last message.
        JSONObject answer = items("1", 2).get(1);
        assertEquals("On my way", answer.getString("content"));
        assertEquals("p11", answer.getString("sender"));
        JSONObject changed = items("3", 1).get(0);
        assertEquals("g10", changed.getString("target"));
        assertEquals(1, changed.getInt("unreadCount"));
        assertEquals("On my way", changed.getJSONObject("lastMessage").getString("content"));
    }

    @Test
    public void aStickerAndACustomMessageReachAnotherPlayerWithTheirContent() throws Exception {
        SecondClient.login("p13");
        logIn("p12");
        call("u3d_sendStickerMessage", new JSONObject().put("conversation", conversation(0, "p13"))
                .put("localPath", "").put("remoteUrl", "https://stickers.example/1.png").put("extra", "{}"), 0);
        call("u3d_sendCustomMessage", new JSONObject().put("conversation", conversation(0, "p13"))
                .put("content", "{\"kind\":\"gift\"}").put("pushContent", "A gift").put("extra", ""), 0);
        assertEquals(1, replies("u3d_sendStickerMessage", 1).get(0).getInt("result"));
        assertEquals(1, replies("u3d_sendCustomMessage", 1).get(0).getInt("result"));
        // Waits for three lines at p13 and skips the first, which the test does not check.
        Await.until(() -> SecondClient.received("p13").size() >= 3);
        Map<Integer, JSONObject> got = new HashMap<>(); // the two sends run side by side
        for (Object line : SecondClient.received("p13").subList(1, 3)) {
            JSONObject message = new JSONObject(line.toString()).getJSONArray("messages").getJSONObject(0);
            assertEquals("p12", message.getJSONObject("conv").getString("target"));
            // Keyed by content type because the two sends may arrive in either order: 3 holds the
            // sticker with its url, 4 the custom message with its pushContent.
            got.put(message.getJSONObject("content").getInt("type"), message.getJSONObject("content"));
        }
        assertEquals("https://stickers.example/1.png", got.get(3).getString("url"));
        assertEquals("A gift", got.get(4).getString("pushContent"));
    }

    @Test
    public void historyPagesComeFromTheStoreAndItsGapIsFilledFromTheServer() throws Exception {
        ChatServer.createGroup("g20", "Archive", new String[]{"p20", "p21"});
        SecondClient.login("p21");
        // m 0 is sent before p20 logs in and is received on login.
        SecondClient.sendText("p21", 1, "g20", "m 0");
        logIn("p20");
        items("1", 1);
        // cleanSession false keeps the local store, so m 0 stays stored across the logout.
        call("u3d_logout", "{\"cleanSession\":false}");
        Await.until(() -> statusReached("-2"));
        SecondClient.sendTexts("p21", 1, "g20", "m", 25); // while away: the next login brings the newest 20
        call("u3d_login", "{}");
        // 1 stored message plus the 20 newest of the 25 brought by the new login, m 6 to m 25,
        // gives 21.
        items("1", 21);

        JSONObject page = new JSONObject().put("conversation", conversation(1, "g20")).put("startIndex", 0)
                .put("count", 8).put("queryOlder", true);
        call("u3d_getMessageList", page, 1);
        JSONArray newest = new JSONArray(replies("u3d_getMessageList", 1).get(0).getString("messages"));
        // startIndex 0 with queryOlder gives the newest 8, from m 18 to m 25.
        assertEquals("[m 18, m 19, m 20, m 21, m 22, m 23, m 24, m 25]", texts(newest).toString());
        // The next page starts from the uid of the oldest message shown, m 18, and yields the 8
        // before it.
        call("u3d_getMessageList", page.put("startIndex", newest.getJSONObject(0).getLong("messageUid")), 1);
        JSONArray older = new JSONArray(replies("u3d_getMessageList", 2).get(1).getString("messages"));
        assertEquals("[m 10, m 11, m 12, m 13, m 14, m 15, m 16, m 17]", texts(older).toString());
        // the store holds m 0 and m 6 to m 9: m 2 to m 5 come from the server
        page.put("startIndex", older.getJSONObject(0).getLong("messageUid"));
        // The Sync method carries the page in its immediate result, so no reply is awaited.
        JSONArray oldest = new JSONArray(call("u3d_getMessageListSync", page, 0).getString("result"));
        assertEquals("[m 2, m 3, m 4, m 5, m 6, m 7, m 8, m 9]", texts(oldest).toString());
    }

    @Test
    public void theUnreadCountCountsReceivedMessagesUntilCleared() throws Exception {
        ChatServer.createGroup("g30", "Hunters", new String[]{"p30", "p31"});
        SecondClient.login("p31");
        logIn("p30");
        items("4", 1);
        SecondClient.sendText("p31", 1, "g30", "one");
        SecondClient.sendText("p31", 1, "g30", "two");
        items("1", 2);
        JSONObject args = new JSONObject().put("conversation", conversation(1, "g30"));
        call("u3d_getUnreadCount", args, 0);
        // unreadInfo is JSON text; two received messages give unread 2.
        assertEquals(2, new JSONObject(replies("u3d_getUnreadCount", 1).get(0).getString("unreadInfo")).getInt("unread"));
        call("u3d_clearUnreadStatus", args, 0);
        // items with count 0 returns at once, so the outer wait polls until some conversation
        // update shows unreadCount 0. A missing field reads as -1 and does not match.
        Await.until(() -> items("3", 0).stream().anyMatch(c -> c.optInt("unreadCount", -1) == 0));
        call("u3d_getUnreadCount", args, 0);
        assertEquals(0, new JSONObject(replies("u3d_getUnreadCount", 2).get(1).getString("unreadInfo")).getInt("unread"));
    }

    @Test
    public void aDraftIsKeptOnItsConversationAndAnEmptyOneIgnored() throws Exception {
        JSONObject args = new JSONObject().put("conversation", conversation(1, "g40"));
        // args is the same object throughout, so each put replaces the draft. Saving a draft on a
        // conversation not yet listed adds it as a new conversation carrying the draft.
        call("u3d_saveDraft", args.put("draft", "Bring potions"), 0);
        assertEquals("Bring potions", items("4", 1).get(0).getString("draft"));
        // The empty draft is ignored: listing the conversations afterwards still shows the first
        // draft on g40.
        call("u3d_saveDraft", args.put("draft", ""), 0);
        call("u3d_getRecentConversationList", "{}");
        JSONObject listed = items("3", 1).stream().filter(c -> "g40".equals(c.optString("target"))).findFirst().get();
        assertEquals("Bring potions", listed.getString("draft"));
    }

    @Test
    public void anInsertedConversationIsAddedAndItsRemovalNamesIt() throws Exception {
        JSONObject args = new JSONObject().put("conversation", conversation(0, "p70"));
        // The insertion arrives as a new conversation and the removal as a "5" event naming the
        // same target.
        call("u3d_insertConversation", args, 0);
        assertEquals("p70", items("4", 1).get(0).getString("target"));
        call("u3d_removeConversation", args.put("clearMsg", true), 0);
        assertEquals("p70", items("5", 1).get(0).getString("target"));
    }

    @Test
    public void groupAndUserInfoComeFromTheStoreOrElseTheChatServer() throws Exception {
        ChatServer.createGroup("g50", "Scouts", new String[]{"p50", "p51"});
        ChatServer.createGroup("g51", "Elders", new String[]{"p52"});
        SecondClient.login("p52");
        logIn("p50");
        items("4", 1); // the group list came with the login
        // p50 is a member of g50, so its info is expected from the store. p50 is not a member of
        // g51, whose info is expected from the chat server.
        call("u3d_getGroupInfo", new JSONObject().put("groupId", "g50"), 0);
        JSONObject stored = new JSONObject(replies("u3d_getGroupInfo", 1).get(0).getString("groupInfo"));
        assertEquals("Scouts", stored.getString("name"));
        assertEquals(2, stored.getInt("memberCount"));
        call("u3d_getGroupInfo", new JSONObject().put("groupId", "g51"), 0);
        JSONObject asked = new JSONObject(replies("u3d_getGroupInfo", 2).get(1).getString("groupInfo"));
        assertEquals("Elders", asked.getString("name"));
        call("u3d_getUserInfo", new JSONObject().put("userId", "p52").put("groupId", "g51"), 0);
        assertEquals("p52", new JSONObject(replies("u3d_getUserInfo", 1).get(0).getString("userInfo")).getString("uid"));
    }

    @Test
    public void aMessageHeldBeforeAReAuthIsNotDeliveredAgain() throws Exception {
        ChatServer.createGroup("g60", "Watch", new String[]{"p60", "p61"});
        SecondClient.login("p61");
        SecondClient.sendText("p61", 1, "g60", "hello");
        logIn("p60");
        items("1", 1);
        // Expiring the tokens forces a re-auth, which shows up as a second connected status.
        ChatServer.expireTokens();
        Await.until(() -> statuses("1") == 2);
        // p61 logs in again before sending, because its token expired too.
        SecondClient.login("p61");
        SecondClient.sendText("p61", 1, "g60", "again");
        Await.until(() -> items("1", 0).stream().anyMatch(m -> "again".equals(m.optString("content"))));
        List<String> texts = new ArrayList<>();
        items("1", 0).forEach(m -> texts.add(m.optString("content")));
        // "hello", held before the re-auth, appears once among the added messages rather than
        // again after reconnecting.
        assertEquals("[hello, again]", texts.toString());
    }

    @Test
    public void whileLoggedOutASendIsAnsweredWithTheLinksError() throws Exception {
        call("u3d_sendTextMessage", new JSONObject().put("conversation", conversation(1, "g80"))
                .put("content", "anyone?").put("extra", ""), 0);
        JSONObject reply = replies("u3d_sendTextMessage", 1).get(0);
        // Sending while logged out is answered with result 0 and errorCode -1, and the message's
        // status turns to 2.
        assertEquals(0, reply.getInt("result"));
        assertEquals(-1, reply.getInt("errorCode"));
        assertEquals(2, items("2", 1).get(0).getInt("status"));
    }

    /** A voice file (AMR-NB frames of 20 ms) of the given length; with none, an empty file (the voice server refuses it). */
    private static String voiceFile(String name, int frames) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // The header is written only when there are frames. At 20 ms a frame, 50 frames make
            // the 1000 ms sent as duration below, and 80 frames make the 1600 ms used later.
            out.write(frames == 0 ? new byte[0] : "#!AMR\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            for (int i = 0; i < frames; i++) {
                out.write(new byte[]{0x1C, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            }
        }
        return file.getPath();
    }

    @Test
    public void aVoiceMessageIsUploadedAndReachesTheOtherMemberWithItsUrl() throws Exception {
        ChatServer.createGroup("g90", "Singers", new String[]{"p90", "p91"});
        SecondClient.login("p91");
        logIn("p90");
        items("4", 1);
        call("u3d_sendAudioMessage", new JSONObject().put("conversation", conversation(1, "g90"))
                .put("localUrl", voiceFile("hello.amr", 50)).put("duration", 1000).put("extra", ""), 0);
        assertEquals(1, replies("u3d_sendAudioMessage", 1).get(0).getInt("result"));
        // The added message has contentType 2, and its status update carries a remoteUrl under
        // /voice/files/ that must also reach p91.
        assertEquals(2, items("1", 1).get(0).getInt("contentType"));
        JSONObject sent = items("2", 1).get(0);
        assertEquals(1, sent.getInt("status"));
        String url = sent.getString("remoteUrl");
        assertTrue(url, url.contains("/voice/files/"));
        Await.until(() -> SecondClient.received("p91").toString().contains(url));
    }

    @Test
    public void aVoiceMessageWhoseUploadFailsIsAnsweredAsFailed() throws Exception {
        call("u3d_sendAudioMessage", new JSONObject().put("conversation", conversation(1, "g90"))
                .put("localUrl", voiceFile("empty.amr", 0)).put("duration", 1000).put("extra", ""), 0);
        JSONObject reply = replies("u3d_sendAudioMessage", 1).get(0);
        assertEquals(0, reply.getInt("result"));
        // The empty file's upload fails, so the send is answered with result 0 and errorCode
        // -1002, and the message's status turns to 2.
        assertEquals(-1002, reply.getInt("errorCode"));
        assertEquals(2, items("2", 1).get(0).getInt("status"));
    }

    @Test
    public void aReceivedVoiceMessageIsDownloadedPlayedAndMarkedPlayed() throws Exception {
        ChatServer.createGroup("g91", "Listeners", new String[]{"p92", "p93"});
        SecondClient.login("p93");
        logIn("p92");
        SecondClient.sendVoice("p93", 1, "g91", voiceFile("reply.amr", 80), 1600);
        JSONObject received = items("1", 1).get(0);
        // The test expects the download at im_audio/<md5 of remoteUrl>.amr in the cache directory
        // and registers a 1600 ms media info for that path, so the shadow media player can play
        // it.
        java.io.File download = new java.io.File(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(),
                "im_audio"), EncryptUtil.md5(received.getString("remoteUrl")) + ".amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(download.getPath()), new ShadowMediaPlayer.MediaInfo(1600, 0));
        call("u3d_playAudio", new JSONObject().put("message", received.toString()), 0);
        // Playback gives three replies in order: type 0, then status 100, then type 1. The
        // message's status then turns to 5.
        List<JSONObject> events = replies("u3d_playAudio", 3);
        assertEquals("0", events.get(0).getString("type"));
        assertEquals("100", events.get(1).getString("status"));
        assertEquals("1", events.get(2).getString("type"));
        JSONObject played = items("2", 1).get(0);
        assertEquals(received.getLong("messageId"), played.getLong("messageId"));
        assertEquals(5, played.getInt("status"));

        // A message with id 9 and contentType 2 but no remoteUrl cannot be played and is answered
        // with type 2 and errorCode -1.
        call("u3d_playAudio", new JSONObject().put("message", new JSONObject().put("messageId", 9)
                .put("contentType", 2).toString()), 0);
        JSONObject error = replies("u3d_playAudio", 4).get(3);
        assertEquals("2", error.getString("type"));
        assertEquals("-1", error.getString("errorCode"));
    }

    @Test
    public void theMessagesAreTranslatedIntoTheGameLanguage() throws Exception {
        ChatServer.createGroup("g92", "Travellers", new String[]{"p94", "p95"});
        SecondClient.login("p95");
        logIn("p94");
        IxriZaCore.setGameLanguage(java.util.Locale.FRENCH);
        SecondClient.sendText("p95", 1, "g92", "Good morning");
        long uid = items("1", 1).get(0).getLong("messageUid");
        call("u3d_translate", new JSONObject().put("bizType", "").put("conversation", conversation(1, "g92"))
                .put("messageUids", new JSONArray().put(String.valueOf(uid)).put("42")), 0);
        JSONArray result = new JSONArray(replies("u3d_translate", 1).get(0).getString("translationResult"));
        assertEquals(1, result.length());
        assertEquals(uid, result.getJSONObject(0).getLong("messageId"));
        // The translation into the game language comes back as "[fr] Good morning", keyed by the
        // message's id.
        assertEquals("[fr] Good morning", result.getJSONObject(0).getString("content"));
    }

    @Test
    public void aReportOfAMessageTheServerDoesNotHaveIsRefused() throws Exception {
        IxriZaCore.setGamePlayerId("p96");
        call("u3d_report", new JSONObject().put("target", "g93").put("conversationType", 1)
                .put("messageId", 5_000_000_001L), 0);
        JSONObject reply = replies("u3d_report", 1).get(0);
        assertEquals("false", reply.getString("result"));
        assertEquals("no message 5000000001 with g93", reply.getString("errorMsg"));
    }

    @Test
    public void aChannelChangeMovesThePlayerToTheChannelsGroup() throws Exception {
        IxriZaCore.setGamePlayerId("p97");
        // No IM login is needed for this call. The result comes as the string "true", and rspData
        // is JSON text naming the new group.
        call("u3d_changeLanguageChannel", new JSONObject().put("channel", "channel-es"), 0);
        JSONObject reply = replies("u3d_changeLanguageChannel", 1).get(0);
        assertEquals("true", reply.getString("result"));
        assertEquals("channel-es", new JSONObject(reply.getString("rspData")).getString("gid"));
        call("u3d_fetchLanguageChannelGroups", "{}");
        JSONObject groups = new JSONObject(replies("u3d_fetchLanguageChannelGroups", 1).get(0).getString("rspData"));
        assertEquals("channel-es", groups.getString("current"));
    }

    @Test
    public void aNewGameLanguageReachesTheServerAndTheLanguagesChannelArrives() throws Exception {
        logIn("p98");
        // Changing the game language is sent to the server for the logged-in player, and the
        // language's channel group is then expected as a new conversation.
        IxriZaCore.setGameLanguage(java.util.Locale.GERMAN);
        Await.until(() -> "de".equals(backend.im.languages.get("p98")));
        Await.until(() -> {
            // Moves the main looper's clock on by 100 ms on every poll, so main-thread work
            // scheduled with a delay gets to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return items("4", 0).stream().anyMatch(c -> "channel-de".equals(c.optString("target")));
        });
    }
}
