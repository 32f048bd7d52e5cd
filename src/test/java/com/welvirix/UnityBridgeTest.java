/*
 * Drives the SDK's Unity bridge end to end: each test builds a fresh UnityHost, sends it
 * Unity-style command lines and checks the JSON replies that reach UnityPlayer.messages together
 * with the request counts the StandInServer keeps. The server lives for the whole class, so counts
 * are read just before an action and compared after it, and players and scores from earlier tests
 * are still there. Setting Welvirix_Constants.propertiesPath to offline.properties or
 * tests.properties before initService is how a test takes the server away and brings it back.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.WindowManagerGlobal;

import com.unity3d.player.UnityPlayer;
import com.welvirix.example.UnityHost;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.CustomCloseButton;
import com.welvirix.view.Welvirix_View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The jobs of the Unity bridge, each from its start, against the stand-in server.
 */
public class UnityBridgeTest extends StandInTestBase {

	/**
	 * Gives the first reply the command produced; a command that sent none makes get(0) throw
	 * IndexOutOfBoundsException, which fails the test.
	 */
	private static String reply(UnityHost host, String line) throws Exception {
		return host.run(line).get(0);
	}

	@Test
	public void initServiceStartsItAndPostScoreTellsHighScores() throws Exception {
		UnityHost host = new UnityHost("tests.properties");
		int first = server.count("session/first");
		host.run("initService");
		assertTrue(Welvirix_ServiceController.isServiceActive());
		assertEquals(first + 1, server.count("session/first"));
		// 100 is this new device's first score on leaderboard 3, so it is a high score; 50
		// afterwards is lower, so the same call is expected to answer false and getHighscore to
		// still list 100.
		assertEquals("[\"postScore:\",3,true,3]", reply(host, "postScore 100 3"));
		assertEquals("[\"postScore:\",3,false,3]", reply(host, "postScore 50 3"));
		assertEquals("[\"getHighscore:\",[{\"leaderboardId\":3,\"score\":100}]]", reply(host, "getHighscore"));
	}

	@Test
	public void stopAndPauseKeepThePlayerAndCountSessions() throws Exception {
		UnityHost host = new UnityHost("tests.properties");
		host.run("initService");
		// Sets a nickname while the server is up, so the offline initService at the end has a kept
		// nickname to return.
		assertEquals("[\"updateNickname:\",\"none\",true,\"kept_nick\"]", reply(host, "updateNickname kept_nick"));
		int ends = server.count("session/end");
		int starts = server.count("session/start");
		host.run("stopService");
		assertFalse(Welvirix_ServiceController.isServiceActive());
		assertEquals(ends + 1, server.count("session/end"));
		// pauseService is expected to toggle: after stopService the first call brings the service
		// back and starts a session, the second takes it down again.
		host.run("pauseService");
		assertTrue(Welvirix_ServiceController.isServiceActive());
		assertEquals(starts + 1, server.count("session/start"));
		host.run("pauseService");
		assertFalse(Welvirix_ServiceController.isServiceActive());
		// With the server down, the nickname comes from what stopService kept on the device.
		Welvirix_Constants.propertiesPath = "offline.properties";
		host.run("initService");
		assertEquals("[\"getNickname:\",\"kept_nick\"]", reply(host, "getNickname"));
	}

	@Test
	public void leaderboardsShowTheScores() throws Exception {
		UnityHost host = new UnityHost("tests.properties");
		host.run("initService");
		host.run("postScore 300 4");
		String leaderboard = reply(host, "getLeaderboardById 4");
		// Only the start of the reply and the posted score are checked, since the other entries
		// depend on the seed file and on earlier tests.
		assertTrue(leaderboard, leaderboard.startsWith("[\"getLeaderboardById:\",{\"id\":4,"));
		assertTrue(leaderboard, leaderboard.contains("\"score\":300"));
		String hierarchy = reply(host, "getStructureLeaderboardsById 4 7");
		// The server walks parentId upward from the requested leaderboard, so the child, Tokyo,
		// must come before World.
		assertTrue(hierarchy, hierarchy.matches(".*\"name\":\"Tokyo\".*\"name\":\"World\".*"));
		// Near Madrid, the nearest leaderboard of schema 7 is Madrid's.
		Location madrid = new Location(LocationManager.GPS_PROVIDER);
		madrid.setLatitude(40.4);
		madrid.setLongitude(-3.7);
		LocationManager locations = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation makes Madrid the last known location and notifies any listeners; settle
		// lets whatever that starts finish before the next call.
		shadowOf(locations).simulateLocation(madrid);
		UnityHost.settle();
		// -1 goes as an Integer because UnityHost.run's pattern accepts a leading minus.
		String nearest = reply(host, "getStructureLeaderboardsById -1 7");
		assertTrue(nearest, nearest.startsWith("[\"getStructureLeaderboardsById:\",{\"id\":3,"));
	}

	@Test
	public void eventsAndRanksAreAnswered() throws Exception {
		UnityHost host = new UnityHost("tests.properties");
		host.run("initService");
		int events = server.count("event");
		// The JSON parameter has no spaces because run splits the line on whitespace; a space
		// would turn it into several parameters.
		assertEquals("[\"postUserEvent:\",true]", reply(host, "postUserEvent level_up {\"level\":2}"));
		assertEquals(events + 1, server.count("event"));
		host.run("postScore 900 1");
		// Index 1 of the reply is expected to echo 7, and the first entry under index 2 to give
		// this player rank 1 after posting 900.
		JSONArray rank = new JSONArray(reply(host, "getRank 7 1"));
		assertEquals(7, rank.getInt(1));
		assertEquals(1, rank.getJSONArray(2).getJSONObject(0).getInt("rank"));
		// For 8 the third field is expected to be an object with an error rather than a list.
		JSONArray none = new JSONArray(reply(host, "getRank 8 1"));
		assertTrue(none.getJSONObject(2).has("error"));
	}

	@Test
	public void aTakenNicknameGetsASuggestion() throws Exception {
		// Another player, udid other, takes bob directly on the server first; for this device the
		// server's loop then moves past bob to bob1, so the request is refused with bob1 suggested
		// and no nickname kept.
		HttpURLConnection other = (HttpURLConnection) new URL(
				"http://127.0.0.1:18086/nickname?clientId=test-client&udid=other&nickname=bob").openConnection();
		other.setRequestMethod("POST");
		assertEquals(200, other.getResponseCode());
		UnityHost host = new UnityHost("tests.properties");
		host.run("initService");
		assertEquals("[\"updateNickname:\",\"bob1\",false,\"bob\"]", reply(host, "updateNickname bob"));
		// No nickname was kept, and the reply gives that as the string null.
		assertEquals("[\"getNickname:\",\"null\"]", reply(host, "getNickname"));
	}

	@Test
	public void dashboardShowsTheLeaderboardAndItsCloseButtonKeepsTheServiceUp() throws Exception {
		UnityHost host = new UnityHost("tests.properties");
		host.run("initService");
		host.run("postScore 77 2");
		host.run("showDashboard 2 7");
		// showDashboard only starts Welvirix_View from the game activity; launchStartedView builds
		// it as Android would, and the page must list Europe, with the posted 77, before World.
		Welvirix_View view = host.launchStartedView();
		String html = UnityHost.loadedHtml(view);
		assertTrue(html, html.matches(".*<h2>Europe</h2>.*<td>77</td>.*<h2>World</h2>.*"));
		// With one pauseService before the close click and one after, the service is expected to
		// end up active.
		host.run("pauseService");
		UnityHost.find(view.getWindow().getDecorView(), CustomCloseButton.class).performClick();
		assertTrue(view.isFinishing());
		host.run("pauseService");
		assertTrue(Welvirix_ServiceController.isServiceActive());
		// Closed while its request runs: the answer comes after Android has removed its windows.
		host.run("showDashboard 2 7");
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is collected in held instead of run, so the view can be taken to destroy
		// and have its windows closed before its request finishes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<Welvirix_View> closed = Robolectric.buildActivity(Welvirix_View.class,
				shadowOf(host.activity).getNextStartedActivity()).setup().pause().stop().destroy();
		WindowManagerGlobal.getInstance().closeAll(closed.get().getActivityToken(), "Activity", "closed");
		// Runs the held request only now; the test passes if completing it against the destroyed
		// view throws nothing.
		held.get(0).run();
		UnityHost.settle();
	}

	@Test
	public void resumeUnityTellsUnity() throws Exception {
		new UnityHost("tests.properties");
		Welvirix_UnityJavaFacade.resumeUnity();
		// Only the constructor's clearing of messages is needed here; resumeUnity must send
		// exactly this one message, which, unlike the other replies, has a space after the comma.
		assertEquals(Arrays.asList("[\"resume:\", 0]"), UnityPlayer.messages);
	}

	@Test
	public void aScorePostedWhileTheServerIsDownReachesItAtTheNextStart() throws Exception {
		UnityHost host = new UnityHost("offline.properties");
		host.run("initService");
		// Offline, the score is expected back with -1 in the place where other replies give the
		// leaderboard id.
		assertEquals("[\"postScore:\",-1,false,5]", reply(host, "postScore 42 5"));
		host.run("stopService");
		Welvirix_Constants.propertiesPath = "tests.properties";
		host.run("initService");
		// The restart with the server reachable is expected to deliver the score kept offline, so
		// leaderboard 5 shows 42.
		assertTrue(reply(host, "getLeaderboardById 5").contains("\"score\":42"));
		host.run("stopService");
		host.run("initService");
		// Posting 42 again answers false because the server keeps a new score only when it is
		// strictly greater than the best, and 42 is not greater than 42.
		assertEquals("[\"postScore:\",5,false,5]", reply(host, "postScore 42 5"));
	}

	@Test
	public void anEmptyClientIdLeavesTheServiceOffAndUnknownCommandsGetNoReply() throws Exception {
		UnityHost host = new UnityHost("noclient.properties");
		host.run("initService");
		assertFalse(Welvirix_ServiceController.isServiceActive());
		// With the service off, calls are still answered, with -1 fields or an error object, while
		// a command the bridge does not know adds no message, so run returns an empty list.
		assertEquals("[\"postScore:\",-1,false,-1]", reply(host, "postScore 10 1"));
		assertTrue(new JSONArray(reply(host, "getRank 7 1")).getJSONObject(2).has("error"));
		assertEquals(Collections.emptyList(), host.run("noSuchCommand 1"));
	}
}
