/*
 * Launches Splash against AppRun's server and waits for the Intent it starts. It then builds main
 * from that Intent and waits until the news tab's image_tips text is filled. Each stage's window
 * text is printed, and the started class is shown after an arrow.
 */
package com.nc.happytour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nc.happytour.main.Splash;
import com.nc.happytour.main.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone would (README: the start command): the launcher activity Splash runs
 * its version check against the server's stand-in and goes on to main; each screen's text is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRun.startServer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		print("Splash", splash);
		Intent next = nextStarted(splash);
		main tabs = Robolectric.buildActivity(main.class, next).setup().get();
		print("main", tabs);
		Activity news = tabs.getLocalActivityManager().getActivity("tab_news");
		// Both the view and some text in it are awaited, so the printed news screen shows filled
		// content.
		AppRun.waitFor(() -> news.findViewById(R.id.image_tips) != null
				&& ((TextView) news.findViewById(R.id.image_tips)).getText().length() > 0);
		print("news", news);
	}

	private static Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		// The lambda stores what it finds in the one-element array; only the activity itself is
		// checked, not a parent.
		AppRun.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		System.out.println("-> " + next[0].getComponent().getShortClassName());
		return next[0];
	}

	private static void print(String name, Activity a) {
		System.out.println("== " + name);
		System.out.print(AppRun.text(a.getWindow().getDecorView()));
	}
}
