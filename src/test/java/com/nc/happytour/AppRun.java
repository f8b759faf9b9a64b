/*
 * Test utilities: starting and stopping the local content server on port 1234, pumping the main
 * looper until a condition holds, and collecting visible text from a view tree. The server process
 * is kept in one static field, so stopServer only stops a process that startServer launched
 * itself.
 */
package com.nc.happytour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: runs the content server's stand-in (stubs/TourServer.java) and drives the main looper as a phone would. */
public final class AppRun {
	private static Process server;

	private AppRun() {
	}

	/** Starts the stand-in on port 1234 unless it already answers there. */
	public static synchronized void startServer() throws Exception {
		// If something already answers on the port, nothing is launched and server stays null, so
		// stopServer will not stop it.
		if (serverUp()) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the single-file source with the current JRE's java binary, logging to
		// target/tourserver.log.
		server = new ProcessBuilder(java, "stubs/TourServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/tourserver.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(AppRun::stopServer));
		long end = System.currentTimeMillis() + 30000;
		// Polls every 100 ms and gives up after 30 seconds.
		while (!serverUp()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("stubs/TourServer.java did not start");
			}
			Thread.sleep(100);
		}
	}

	/** Stops the stand-in this class started, so that nothing answers on the port. */
	public static synchronized void stopServer() {
		if (server != null) {
			server.destroy();
			try {
				// Waiting for exit makes sure the port is free before a test restarts the server
				// or expects nothing there.
				server.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			server = null;
		}
	}

	private static boolean serverUp() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 1234), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper (and its delayed messages) until the condition holds, while worker threads do their part. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idleFor advances the looper clock by 100 ms so delayed messages run, and the real
			// sleep gives worker threads time to post results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A final idle runs whatever the last round of work posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text shown by the visible text views under a view, one per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view hides its whole subtree, and empty texts add no line.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
