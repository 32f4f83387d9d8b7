/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not available here).
 * UnitySendMessage prints the message on standard output and keeps it in a list.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Nothing reaches a game object here, where Unity's version delivers the call into the engine.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
