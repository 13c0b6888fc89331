/*
 * Stand-in for Unity's player (the game engine is not part of this project): UnitySendMessage
 * keeps and prints each message, so a run shows what Unity's scripts would receive.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("Unity " + gameObject + "." + method + ": " + message);
    }
}
