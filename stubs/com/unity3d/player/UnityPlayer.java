// Stand-in for the Unity engine's UnityPlayer (an engine, not rebuilt): it keeps the running activity
// and records and prints each message the Android layer sends to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every UnitySendMessage call, as {gameObject, method, message}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[]{gameObject, method, message});
		}
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
