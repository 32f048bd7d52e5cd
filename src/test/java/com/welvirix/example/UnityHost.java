/*
 * Plays Unity's side of the bridge under Robolectric: the constructor resets the SDK's static
 * state and installs a new activity as UnityPlayer.currentActivity, run turns a text line into a
 * command name and a parameter list for Welvirix_ServiceController.invokeJavaFacade, and settle
 * waits until the main looper and the AsyncTask serial executor have run dry. Replies are read
 * back from UnityPlayer.messages by index, so a host must be built before its commands and only
 * one used at a time.
 */
package com.welvirix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Does Unity's part under Robolectric: a game activity as UnityPlayer.currentActivity, and Unity
 * calls passed to the SDK's bridge as Unity passes them.
 */
public class UnityHost {

	/**
	 * The game's activity; tests use it for system services and for the intents the SDK starts.
	 */
	public final Activity activity;

	/**
	 * @param propertiesFile the game's configuration file among its assets
	 */
	public UnityHost(String propertiesFile) {
		// The SDK's state is static and outlives a Robolectric application: start from none.
		Welvirix_Constants.setServiceActive(false);
		Welvirix_Constants.cleanStackCall();
		Welvirix_Constants.propertiesPath = propertiesFile;
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	/**
	 * Runs one Unity call written as a line of words: the command, then its parameters (a whole
	 * number goes as Integer, anything else as String), and lets it finish.
	 * @return the replies that reached Unity
	 */
	public List<String> run(String line) throws InterruptedException {
		// Only messages added after this index are returned, which leaves out the replies of
		// earlier commands.
		int before = UnityPlayer.messages.size();
		String[] words = line.trim().split("\\s+");
		ArrayList<Object> parameters = new ArrayList<Object>();
		for (int i = 1; i < words.length; i++) {
			// "getRank 7 1" gives [7, 1] as Integers, while "level_up" stays a String.
			parameters.add(words[i].matches("-?\\d+") ? (Object) Integer.valueOf(words[i]) : words[i]);
		}
		Welvirix_ServiceController.invokeJavaFacade(words[0], parameters);
		settle();
		return new ArrayList<String>(UnityPlayer.messages.subList(before, UnityPlayer.messages.size()));
	}

	/**
	 * Lets the main looper and the background tasks, and those that they start, finish.
	 */
	public static void settle() throws InterruptedException {
		// Three rounds also let work run that a task or a main-looper callback starts; work
		// chained deeper than that may still be pending when settle returns.
		for (int round = 0; round < 3; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks in order, so once this latch counts down every task
			// queued before it has run; after 20 seconds the wait just goes on.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Launches the web view that the SDK started from the game's activity, as Android would.
	 * @return the launched view, or null when none was started
	 */
	public Welvirix_View launchStartedView() throws InterruptedException {
		// Takes the intent off the shadow's queue, so each started view is launched only once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Welvirix_View view = Robolectric.buildActivity(Welvirix_View.class, intent).setup().get();
		settle();
		return view;
	}

	/**
	 * @return the HTML that the view's WebView loaded
	 */
	public static String loadedHtml(Activity view) {
		return shadowOf(find(view.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
	}

	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// Searches depth first with children in order, so the first match in that order is
		// returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
