/*
 * Exercises the real-time voice wrapper over RtcEngine, which records each engine call with its
 * arguments and return code in RtcEngine.calls. init in @Before wires every listener callback to a
 * short string in events. Joining first fetches a token from the backend and only then calls
 * joinChannel, and outcomes are reported as sdk_basic events that the test finds among
 * backend.reports. The second test checks how roles and modes map to engine values, and how
 * volumes, positions and paths are clamped or refused before they reach the engine.
 */
package com.ixriza.sdk.voice.rtvoice.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.voice.rtvoice.agora.AgoraRTVoiceInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.RtcEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneMTRTVoiceTest extends BackendTest {
    /**
     * A copy-on-write list, because listener callbacks may add to it from other threads while
     * Await.until reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void init() {
        OneMTRTVoice.init(AgoraRTVoiceInstance.createInstance(), new OnRTVoiceEventListener() {
            public void onInitializeError() { events.add("initializeError"); }
            public void onJoinChannelSuccess(String channel, String uid) { events.add("join " + channel + " " + uid); }
            public void onRejoinChannelSuccess(String channel, String uid) { events.add("rejoin " + channel + " " + uid); }
            public void onLeaveChannel() { events.add("leave"); }
            public void onUserJoined(String uid) { events.add("userJoined " + uid); }
            public void onUserOffline(String uid) { events.add("userOffline " + uid); }
            public void onError(String desc) { events.add("error " + desc); }
            public void onActiveSpeaker(String[] uids, int[] volumes) { events.add("speaker " + Arrays.toString(uids)); }
            public void onAudioMixingStateChanged(int state, int errCode) { events.add("mixing " + state); }
            public void onRtmpStreamingStateChanged(int state, int errCode) { events.add("rtmp " + state); }
        });
    }

    /** The values of each report of that event about leaving the channel, in the order received. */
    private List<Map<?, ?>> leaveReports(String event) {
        List<Map<?, ?>> values = new ArrayList<>();
        // Scans every reported event and keeps, in order, those with the given name whose values
        // have type leavechannel.
        for (Map<String, Object> report : backend.reports.events) {
            Map<?, ?> reported = (Map<?, ?>) report.get("values");
            if (event.equals(report.get("event")) && "leavechannel".equals(reported.get("type"))) {
                values.add(reported);
            }
        }
        return values;
    }

    /** The engine calls each OneMTRTVoice call makes. */
    private static List<String> engineCalls(Runnable calls) {
        // Calls already recorded are skipped by index, so the result holds only what the block
        // caused; the copy is not changed by later calls.
        int before = RtcEngine.calls.size();
        calls.run();
        return new ArrayList<>(RtcEngine.calls.subList(before, RtcEngine.calls.size()));
    }

    @Test
    public void joinUsesTheServersTokenAndABadVoiceIdReachesTheListenersError() {
        // Set up before the join, so the remote user 77 is reported only after the join succeeds.
        RtcEngine.remoteUserJoined("squad-1", 77);
        OneMTRTVoice.joinChannel("squad-1", "4242");
        Await.until(() -> events.contains("userJoined 77"));
        // The join must come before the remote user, and no other event may have been raised.
        assertEquals(Arrays.asList("join squad-1 4242", "userJoined 77"), events);
        assertTrue(backend.answered.contains("/sdk/voice/token SUCCESS"));
        // The token passed to joinChannel must be 64 lowercase hex digits, followed by the
        // channel, the fixed info string and the uid, and the call must return 0.
        assertTrue(RtcEngine.calls.stream().anyMatch(call -> call.matches(
                "joinChannel\\([0-9a-f]{64}, squad-1, ixriza_sdk_agora_channel_info, 4242\\) -> 0")));
        Await.until(() -> backend.reports.find("sdk_basic", "voiceresult") != null
                && backend.reports.find("sdk_basic", "voicechannel") != null);
        assertEquals("joinchannel", ((Map<?, ?>) backend.reports.find("sdk_basic", "voicechannel").get("values")).get("type"));
        assertEquals("success", ((Map<?, ?>) backend.reports.find("sdk_basic", "voiceresult").get("values")).get("state"));
        OneMTRTVoice.leaveChannel("squad-1");
        Await.until(() -> events.contains("leave"));
        // a second leave fails: its voicechannel report keeps its own values, the failure goes apart
        OneMTRTVoice.leaveChannel("squad-1");
        Await.until(() -> leaveReports("voiceresult").size() == 2 && leaveReports("voicechannel").size() == 2);
        // Numbers parsed from the report come back as Double, so the fail code is compared as
        // Double.valueOf(-18).
        assertTrue(leaveReports("voiceresult").stream().anyMatch(values -> Double.valueOf(-18).equals(values.get("failcode"))));
        for (Map<?, ?> values : leaveReports("voicechannel")) {
            // Both leave reports must keep clientrole and channelmodle and must never carry
            // failcode, which appears only on voiceresult.
            assertTrue(values.containsKey("clientrole") && values.containsKey("channelmodle") && !values.containsKey("failcode"));
        }

        // the server gives no token for a voice id that is not a number: the engine does not join
        events.clear();
        // Only calls made during this block are checked, so the earlier successful joinChannel
        // does not count.
        List<String> calls = engineCalls(() -> {
            OneMTRTVoice.joinChannel("squad-1", "p-4242");
            Await.until(() -> !events.isEmpty());
        });
        // The token failure reaches the listener as onError with exactly this text, and it is the
        // only event.
        assertEquals(Arrays.asList("error 获取Token失败"), events);
        assertTrue(backend.answered.contains("/sdk/voice/token BAD_REQUEST"));
        assertTrue(calls.stream().noneMatch(call -> call.startsWith("joinChannel")));
    }

    @Test
    public void rolesAndModesMapToTheEnginesAndValuesAreClamped() {
        // Role 3 and mode 0 are not among the known constants and make no engine call, so six
        // calls yield four.
        assertEquals(Arrays.asList("setClientRole(1) -> 0", "setClientRole(2) -> 0",
                "setChannelProfile(0) -> 0", "setChannelProfile(1) -> 0"), engineCalls(() -> {
            OneMTRTVoice.setClientRole(IRTVoiceInstance.CLIENT_ROLE_COMMANDER);
            OneMTRTVoice.setClientRole(IRTVoiceInstance.CLIENT_ROLE_NORMAL);
            OneMTRTVoice.setClientRole(3);
            OneMTRTVoice.setChannelMode(IRTVoiceInstance.CHANNEL_MODE_NORMAL);
            OneMTRTVoice.setChannelMode(IRTVoiceInstance.CHANNEL_MODE_COMMAND);
            OneMTRTVoice.setChannelMode(0);
        }));
        // Mixing volume 150 becomes 100 and -5 becomes 0; playback volume is capped at 400 and
        // recording volume floored at 0. Position -20 goes in as 0 and the engine answers -3. The
        // empty mixing path and the empty publish URL make no call, and loop count -5 reaches the
        // engine as -1.
        assertEquals(Arrays.asList("adjustAudioMixingVolume(100) -> 0", "adjustAudioMixingVolume(0) -> 0",
                "adjustPlaybackSignalVolume(400) -> 0", "adjustRecordingSignalVolume(0) -> 0",
                "setAudioMixingPosition(0) -> -3", "startAudioMixing(music.amr, false, false, -1) -> 0"), engineCalls(() -> {
            OneMTRTVoice.adjustAudioMixingVolume(150);
            OneMTRTVoice.adjustAudioMixingVolume(-5);
            OneMTRTVoice.adjustPlaybackSignalVolume(500);
            OneMTRTVoice.adjustRecordingSignalVolume(-5);
            OneMTRTVoice.setAudioMixingPosition(-20);
            OneMTRTVoice.startAudioMixing("", 1);
            OneMTRTVoice.startAudioMixing("music.amr", -5);
            OneMTRTVoice.addPublishStreamUrlForUniCast("");
        }));

        Context context = RuntimeEnvironment.getApplication();
        // Set in percent: 150 is capped at 100, and -3 below is floored at 0.
        OneMTRTVoice.setMediaVolume(context, 150);
        assertEquals(100, OneMTRTVoice.getMediaVolume(context));
        OneMTRTVoice.setMediaVolume(context, 50);
        // 50 comes back as 53, so a volume read back need not equal the one set; only the ends 0
        // and 100 round-trip exactly here.
        assertEquals(53, OneMTRTVoice.getMediaVolume(context));
        OneMTRTVoice.setMediaVolume(context, -3);
        assertEquals(0, OneMTRTVoice.getMediaVolume(context));
    }
}
