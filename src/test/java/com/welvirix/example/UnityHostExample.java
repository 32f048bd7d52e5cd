/*
 * Runs the example game as a Robolectric test with geosophicsdk.properties, skipping blank lines
 * in the commands file and, after each command, launching any view it started. The commands system
 * property must be set, or Paths.get gets null and the run fails.
 */
package com.welvirix.example;

import com.welvirix.view.Welvirix_View;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example game: reads Unity calls, one a line, from the file named by -Dcommands, passes each
 * to the SDK as Unity would, and prints every reply (UnityPlayer prints them) and what a started
 * web view loaded. Not part of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		UnityHost host = new UnityHost("geosophicsdk.properties");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			host.run(line);
			Welvirix_View view = host.launchStartedView();
			if (view != null) {
				System.out.println("Welvirix_View loaded: " + UnityHost.loadedHtml(view));
			}
		}
	}
}
