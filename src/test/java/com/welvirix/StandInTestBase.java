/*
 * Base for the bridge tests: one StandInServer, started on port 18086 with stubs/leaderboards.csv
 * before a test class and stopped after it, so its scores, nicknames and counts carry across all
 * of that class's tests.
 */
package com.welvirix;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs the tests under Robolectric against the stand-in server on the port that
 * tests.properties names. Each test is a new device with a new OpenUDID.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(18086, "stubs/leaderboards.csv");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
