package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (Unity itself can't run here): the game's activity, and the
 * messages that the SDK sends back to the game, printed and kept for the example and the tests.
 * It is never packed into the SDK's jar; Unity ships the real one.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message sent, in order. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Unity delivers this to the named game object's method; this stub only prints and records it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
		messages.add(message);
	}
}
