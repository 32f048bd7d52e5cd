package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvirix.example.UnityHost;
import com.welvirix.service.Welvirix_ServiceController;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The jobs of the Unity bridge, each from its start, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(18086, "stubs/leaderboards.csv");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void initAndPostScore() throws Exception {
		UnityHost host = new UnityHost("tests.properties");
		int first = server.count("session/first");
		host.run("initService");
		assertTrue(Welvirix_ServiceController.isServiceActive());
		assertEquals(first + 1, server.count("session/first"));
		assertEquals(Arrays.asList("[\"postScore:\",3,true,3]"), host.run("postScore 100 3"));
		assertEquals(Arrays.asList("[\"postScore:\",3,false,3]"), host.run("postScore 50 3"));
		assertEquals(Arrays.asList("[\"getHighscore:\",[{\"leaderboardId\":3,\"score\":100}]]"), host.run("getHighscore"));
	}
}
