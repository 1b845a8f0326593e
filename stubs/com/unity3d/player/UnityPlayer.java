// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player.UnityPlayer).
// UnitySendMessage keeps and prints what the game would receive; nothing else of Unity is here.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as "gameObject.method:message", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ":" + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
