/*
 * Drives Welvirix_ServiceController from the native side against a local HTTP server and checks
 * the parsed results. It then checks the fallback values when answers are refused, unreadable, or
 * never requested because the service is inactive. Each test starts the service through
 * startNative, which sets the application context and current activity before initService.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.welvirix.example.UnityHost;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Test;

/**
 * The jobs through Welvirix_ServiceController as a native app calls it, and the answers that the
 * calls refuse.
 */
public class NativeApiTest extends StandInTestBase {

	private static UnityHost startNative() throws Exception {
		// The configuration is read from tests.properties.
		UnityHost host = new UnityHost("tests.properties");
		Welvirix_Constants.setContext(host.activity.getApplicationContext());
		Welvirix_Constants.setCurrentActivity(host.activity);
		assertTrue(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
		UnityHost.settle();
		return host;
	}

	@Test
	public void nativeCallsRunTheJobs() throws Exception {
		UnityHost host = startNative();
		// A score of 10 on leaderboard 5 is expected to come back as a new best on leaderboard 5;
		// the global high-score check later expects this 10 at index 0.
		Welvirix_ScoreResponse score = Welvirix_ServiceController.postScore(5, 10);
		assertEquals(5, score.getLeaderboardId());
		assertTrue(score.isHighScore());
		assertEquals("Speedrun", Welvirix_ServiceController.getLeaderboardById(5).getString("name"));
		// Schema 8 and leaderboard 5 are both expected to lead to the leaderboard named Speedrun.
		assertEquals("Speedrun", Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(8).getString("name"));
		assertEquals(1, Welvirix_ServiceController.getLeaderboardStructureRawDataById(5).getJSONArray("leaderboards").length());
		// With 0 neighbours, the first rank entry is expected to hold rank 1.
		assertEquals(1, Welvirix_ServiceController.getPlayerRank(8, 0).getJSONObject(0).getInt("rank"));
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("level", 3);
		// true means the event was reported as taken.
		assertTrue(Welvirix_ServiceController.postUserEvent("level_up", data));
		assertTrue(Welvirix_ServiceController.updateUserNickname("native_nick").isNicknameAvailable());
		assertEquals("native_nick", Welvirix_ServiceController.getPlayerNickname());
		UnityHost.settle();
		// This is read after a second settle(), so it checks the player data once queued work has
		// run rather than right after the calls.
		assertEquals(10, Welvirix_ServiceController.getPlayerGlobalHighscore().getJSONObject(0).getInt("score"));
		// Opening the web view must start Welvirix_View. The started intent is read back from the
		// shadow activity and launched to check the HTML it loaded.
		Welvirix_ServiceController.showHTMLView(-1, 8);
		Intent started = shadowOf(host.activity).peekNextStartedActivity();
		assertEquals(Welvirix_View.class.getName(), started.getComponent().getClassName());
		assertTrue(UnityHost.loadedHtml(host.launchStartedView()).contains("<h2>Speedrun</h2>"));
		// initService counted one call: stopService tears down once it is taken off, as the bridge does.
		Welvirix_Constants.eraseStackCall();
		Welvirix_ServiceController.stopService();
		assertFalse(Welvirix_ServiceController.isServiceActive());
	}

	@Test
	public void refusedAndUnreadableAnswersLeaveTheDefaults() throws Exception {
		startNative();
		// The stand-in answers 404 for a leaderboard that it doesn't have.
		assertEquals(0, Welvirix_ServiceController.getLeaderboardById(99).length());
		// Port 0 lets the system pick a free port, which is read back from getAddress() to build
		// the URL.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			// Length 0 makes the body chunked, so text of any length can follow; every path gets
			// status 200 with a body that is not JSON.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<not json>".getBytes());
			exchange.close();
		});
		broken.start();
		Welvirix_Constants.setConfiguredServerUrl("http://127.0.0.1:" + broken.getAddress().getPort());
		// The configured URL is set and then applied, so the calls below go to this server.
		Welvirix_Constants.setServerUrl();
		try {
			// A 200 answer that doesn't parse still leaves the default -1 and empty results.
			assertEquals(-1, Welvirix_ServiceController.postScore(5, 10).getLeaderboardId());
			assertEquals(0, Welvirix_ServiceController.getLeaderboardById(5).length());
			assertEquals(0, Welvirix_ServiceController.getPlayerRank(8, 0).length());
		} finally {
			// The finally stops the server even when an assertion fails, freeing the port.
			broken.stop(0);
		}
	}

	@Test
	public void callsWhileTheServiceIsInactiveReachNoServer() throws Exception {
		startNative();
		// initService counted one call: stopService tears down once it is taken off, as the bridge does.
		Welvirix_Constants.eraseStackCall();
		Welvirix_ServiceController.stopService();
		// Pointing at a file that isn't in the assets makes the configuration read fail, so
		// initService is expected to return false.
		Welvirix_Constants.propertiesPath = "missing.properties";
		assertFalse(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
		// Counting event requests before and after shows that the refused postUserEvent never
		// reached the server.
		int requests = server.count("event");
		assertFalse(Welvirix_ServiceController.postUserEvent("ignored", new HashMap<String, Object>()));
		assertEquals(requests, server.count("event"));
		// An inactive service gives the same defaults as a failed call.
		assertEquals(-1, Welvirix_ServiceController.postScore(5, 10).getLeaderboardId());
		assertEquals(0, Welvirix_ServiceController.getLeaderboardById(5).length());
	}
}
