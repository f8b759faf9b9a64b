/*
 * Drives Splash's version check, main's five-cell tab bar, the more tab and the screens its rows
 * open under Robolectric, with AppRun's server started before each flow. Most checks go through
 * the helpers. row taps a list row and uses next to return the Intent that the activity or its
 * parent main started. open builds the activity that Intent names, and dialog waits for a showing
 * dialog by its text. Tests that stop the server start it again in finally. Tests that write to
 * /sdcard pass cleanSdcard whether mkdirs created /sdcard, so only a directory they made is
 * removed.
 */
package com.nc.happytour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.main.Splash;
import com.nc.happytour.main.TabBtnAdapter;
import com.nc.happytour.main.main;
import com.nc.happytour.main.more.MyMoreFreshHandler;
import com.nc.happytour.main.tour.tour_traffic_train_pic;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import whu.iss.activity.ImageZoomView;
import whu.iss.activity.ZoomState;

/** Splash's update check, main's tab bar, the more tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMoreTest {
	/**
	 * Path every download is expected to write; assertInstaller requires the install Intent to
	 * point at it, and cleanSdcard deletes it after each test that downloads.
	 */
	private static final File APK = new File("/sdcard/HappyTour_Universiade.apk");
	/**
	 * main built by the latest openMore call; only the Back test reads it, to dispatch Back
	 * through main's window and check main stays open.
	 */
	private main tabs;
	/**
	 * Tab tags in the order of the grid's cells, so TAGS[i] is the tab a tap on cell i must
	 * select.
	 */
	private static final String[] TAGS = { "tab_news", "tab_match", "tab_gym", "tab_tour", "tab_more" };

	@Test
	public void splashWithSameVersionGoesToMain() throws Exception {
		// The installed version name is left as packaged, so Splash must go straight on to main
		// and finish itself.
		AppRun.startServer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(main.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithServerDownGoesToMain() throws Exception {
		// With the server down the version check cannot succeed, yet Splash must still start main;
		// the finally restarts the server so later tests find it running.
		AppRun.stopServer();
		try {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			assertEquals(main.class.getName(), next(splash).getComponent().getClassName());
		} finally {
			AppRun.startServer();
		}
	}

	@Test
	public void splashWithNewerVersionUpdatesOrCancels() throws Exception {
		AppRun.startServer();
		// Setting the installed name to 1.0.0 makes the server's V1.1.1 newer, which brings up the
		// update dialog the test looks for by its version text.
		installedVersion("1.0.0");
		// mkdirs returns true only when it created /sdcard, so cleanSdcard removes that directory
		// only in that case.
		boolean made = new File("/sdcard").mkdirs();
		try {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			AlertDialog dialog = dialog("发现新版本:V1.1.1");
			// Tapping the update button downloads the package and starts the installer. The file
			// length, the progress bar's max and progress, and the 100% label must then all agree.
			dialog.findViewById(R.id.fresh).performClick();
			Intent install = next(splash);
			assertInstaller(install);
			assertEquals(51200, APK.length());
			ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.main_down_pb);
			assertEquals(51200, pb.getMax());
			assertEquals(51200, pb.getProgress());
			assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());

			// A second Splash shows the same dialog; declining it must lead on to main instead of
			// a download.
			Splash again = Robolectric.buildActivity(Splash.class).setup().get();
			dialog("发现新版本:V1.1.1").findViewById(R.id.no_fresh).performClick();
			assertEquals(main.class.getName(), next(again).getComponent().getClassName());
		} finally {
			cleanSdcard(made);
		}
	}

	@Test
	public void mainShowsFiveTabsAndKeepsTheDatabase() throws Exception {
		AppRun.startServer();
		ActivityController<main> first = Robolectric.buildActivity(main.class).setup();
		// The database path is looked up before destroy, which moves the file away; each of the
		// six tables must be empty on this fresh start.
		File dbFile = first.get().getDatabasePath("happytournc");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		for (String table : new String[] { "Gym", "Sports", "Restaurant", "Hotel", "Sight", "Food" }) {
			try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
				assertTrue(c.moveToFirst());
				assertEquals(table, 0, c.getInt(0));
			}
		}
		db.close();
		boolean made = new File("/sdcard").mkdirs();
		File saved = new File("/sdcard/HappyTour/happytournc");
		// The size is taken before destroy and then compared with the copy under
		// /sdcard/HappyTour, while the original must no longer exist.
		long size = dbFile.length();
		try {
			first.destroy(); // only the news tab was created: match, stadium and tour end the JVM on destroy
			// size > 0 keeps two missing files, whose File.length is 0, from passing the equality
			// below.
			assertTrue(size > 0);
			assertEquals(size, saved.length());
			assertFalse(dbFile.exists());
		} finally {
			// The copy goes first, because File.delete on its HappyTour directory only succeeds
			// once the directory is empty.
			saved.delete();
			saved.getParentFile().delete();
			cleanSdcard(made);
		}

		// A second main, started after the first was destroyed, is used for the tab checks; this
		// local tabs hides the field of the same name.
		main tabs = Robolectric.buildActivity(main.class).setup().get();
		GridView grid = tabs.findViewById(R.tab.gridview);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		// Cells are tapped from 4 down to 0. Each tap must select TAGS[i], create that tab's
		// activity and give cell i a background as the focused cell.
		for (int i = 4; i >= 0; i--) {
			click(grid, i);
			assertEquals(TAGS[i], tabs.getTabHost().getCurrentTabTag());
			assertNotNull(tabs.getLocalActivityManager().getActivity(TAGS[i]));
			assertNotNull(grid.getAdapter().getView(i, null, grid).getBackground());
		}
	}

	@Test
	public void tabBtnAdapterMarksExactlyOneCell() {
		Context c = RuntimeEnvironment.getApplication();
		TabBtnAdapter a = new TabBtnAdapter(c, new int[] { R.drawable.tab_news, R.drawable.tab_match, R.drawable.tab_gym },
				30, 30, R.drawable.tab_back, new int[] { R.string.tab_news, R.string.tab_match, R.string.tab_gym });
		// Focus moves 2, then 0, then 1, so each round also proves the previously focused cell
		// lost its background. A background must be present exactly when i equals the focus.
		for (int focus : new int[] { 2, 0, 1 }) {
			a.SetFocus(focus);
			for (int i = 0; i < 3; i++) {
				assertEquals(i == focus, a.getView(i, null, null).getBackground() != null);
			}
		}
	}

	@Test
	public void moreRowsOpenTheirScreensAndBackAsksToQuit() throws Exception {
		Activity more = openMore();
		// Rows 0 to 5 map in order to these classes under com.nc.happytour.main; row 3 must set
		// traffic_type to train and every other row must leave it unset.
		String[] screens = { "more.more_fresh", "more.more_download", "more.more_partner", "tour.tour_traffic_train",
				"tour.tour_traffic_as", "tour.tour_traffic_bus" };
		for (int i = 0; i < screens.length; i++) {
			Intent intent = row(more, R.id.list, i);
			assertEquals("com.nc.happytour.main." + screens[i], intent.getComponent().getClassName());
			assertEquals(i == 3 ? "train" : null, intent.getStringExtra("traffic_type"));
		}
		// The list must accept focus before Back is dispatched, and Back goes through main's decor
		// view because the more screen runs inside main's tabs.
		assertTrue(more.findViewById(R.id.list).requestFocus());
		tabs.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = dialog("确定要退出吗？");
		// The negative button of the quit dialog must close it and leave both the more screen and
		// main running.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitFor(() -> !quit.isShowing());
		assertFalse(more.isFinishing());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void freshShowsBothVersionsAndHidesDownloadWhenEqual() throws Exception {
		// Row 0 opens the fresh screen; text in NewestVerSion marks the version reply as shown.
		Activity fresh = open(row(openMore(), R.id.list, 0));
		AppRun.waitFor(() -> ((TextView) fresh.findViewById(R.id.NewestVerSion)).length() > 0);
		String text = AppRun.text(fresh.getWindow().getDecorView());
		assertTrue(text, text.contains("您当前的版本是 : V1.1.1"));
		assertTrue(text, text.contains("软件最新版本是：V1.1.1"));
		assertTrue(text, text.contains("修正场馆地图显示；新增赛程票价信息；优化首页加载速度。"));
		// Both versions read V1.1.1 here, so the download button must be GONE.
		assertEquals(View.GONE, fresh.findViewById(R.id.down_button).getVisibility());
	}

	@Test
	@Config(shadows = PhoneToast.class)
	public void freshDownloadsThePackageWithAnSdCard() throws Exception {
		AppRun.startServer();
		installedVersion("1.0.0");
		boolean made = new File("/sdcard").mkdirs();
		try {
			Activity fresh = open(row(openMore(), R.id.list, 0));
			AppRun.waitFor(() -> ((TextView) fresh.findViewById(R.id.NewestVerSion)).length() > 0);
			View button = fresh.findViewById(R.id.down_button);
			// With the installed name at 1.0.0 the button shows. The first tap comes before
			// external storage is marked mounted, so it must only toast the SD card warning.
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			assertEquals("请检查sd卡安装情况", ShadowToast.getTextOfLatestToast());

			// Once storage reports MEDIA_MOUNTED, the same tap must start the progress screen and
			// pass the server's version as ser_ver.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			button.performClick();
			Intent progress = next(fresh);
			assertEquals("V1.1.1", progress.getStringExtra("ser_ver"));
			Activity dialog = open(progress); // the stand-in sends this download chunked, with no Content-Length
			// The progress screen finishes itself when the download ends. The completion toast, an
			// emptied tv label, the installer Intent and the written file are then checked.
			AppRun.waitFor(dialog::isFinishing);
			assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
			assertEquals("", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
			assertInstaller(next(dialog));
			assertEquals(51200, APK.length());

			// Reopening the progress screen from the same Intent with the server stopped must end
			// in the no-data toast.
			AppRun.stopServer();
			open(progress);
			AppRun.waitFor(() -> "抱歉，无法获取数据，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppRun.startServer();
			cleanSdcard(made);
		}
	}

	@Test
	public void downloadRowsOpenTheirMarkets() throws Exception {
		Activity markets = open(row(openMore(), R.id.list, 1));
		// Host fragments in row order; row i must start an ACTION_VIEW whose URI host contains
		// hosts[i].
		String[] hosts = { "eoemarket", "hiapk", "mmoovv", "goapk", "91.com", "gfan", "starandroid", "appchina" };
		assertEquals(8, ((ListView) markets.findViewById(R.id.listDW)).getCount());
		for (int i = 0; i < 8; i++) {
			Intent web = row(markets, R.id.listDW, i);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertTrue(web.getDataString(), web.getData().getHost().contains(hosts[i]));
		}
	}

	@Test
	public void partnerRowShowsThatPartner() throws Exception {
		Activity partners = open(row(openMore(), R.id.list, 2));
		// Row i uses the resources numbered i + 1, looked up by name, so its page must show the
		// picture and abstract carrying that number.
		assertEquals(14, ((ListView) partners.findViewById(R.id.partnerlist)).getCount());
		for (int i = 0; i < 14; i++) {
			Activity p = open(row(partners, R.id.partnerlist, i));
			int img = partners.getResources().getIdentifier("part_image_" + (i + 1), "drawable", "com.nc.happytour");
			int abs = partners.getResources().getIdentifier("parter_" + (i + 1) + "_abstruct", "string", "com.nc.happytour");
			assertEquals(img, shadowOf(((ImageView) p.findViewById(R.id.showImage_iv)).getDrawable()).getCreatedFromResId());
			assertEquals(p.getString(abs), ((TextView) p.findViewById(R.id.showAbstruct_tv)).getText().toString());
			assertTrue(((TextView) p.findViewById(R.id.titlebar_text)).length() > 0);
			assertTrue(((TextView) p.findViewById(R.id.showTelInfo_tv)).length() > 0);
			assertTrue(((TextView) p.findViewById(R.id.showWebInfo_tv)).getText().toString().startsWith("http://"));
			// Row 0's page is also checked in full, with each text view's content followed by a
			// newline, and its back button must finish it.
			if (i == 0) {
				assertEquals("返回\n中国移动通讯\n电话：\n10086\nhttp://www.jx.10086.cn\n" + p.getString(abs) + "\n",
						AppRun.text(p.getWindow().getDecorView()));
				p.findViewById(R.id.back_Btn).performClick();
				assertTrue(p.isFinishing());
			}
		}
	}

	@Test
	public void trafficPagesShowTextAndAZoomablePicture() throws Exception {
		Activity more = openMore();
		// Rows 3, 4 and 5 open the train, airport and bus pages. Each array holds, at the same
		// index, that page's text, its map button and the drawable its picture screen must show.
		int[] texts = { R.string.nanchang_train_text, R.string.as_nc_desc, R.string.Nanchang_bus_text };
		int[] buttons = { R.id.nc_train, R.id.sz_as, R.id.nc_subway };
		int[] pictures = { R.drawable.traffic_train_nc, R.drawable.traffic_airport_nc, R.drawable.traffic_bus_nc };
		for (int i = 0; i < 3; i++) {
			Activity page = open(row(more, R.id.list, 3 + i));
			assertTrue(AppRun.text(page.getWindow().getDecorView()).contains(page.getString(texts[i])));
			page.findViewById(buttons[i]).performClick();
			Intent picIntent = next(page);
			// The map button passes the page's index as tag: 0 for train, 1 for airport, 2 for
			// bus.
			assertEquals(i, picIntent.getIntExtra("tag", -1));
			tour_traffic_train_pic pic = (tour_traffic_train_pic) open(picIntent);
			ImageZoomView zoom = pic.findViewById(R.id.zoomView);
			// mBitmap is awaited because the picture is filled in after setup. sameAs then
			// compares it pixel for pixel with the decoded drawable.
			AppRun.waitFor(() -> field(zoom, "mBitmap") != null);
			Bitmap shown = (Bitmap) field(zoom, "mBitmap");
			assertTrue(shown.sameAs(BitmapFactory.decodeResource(pic.getResources(), pictures[i])));
			ZoomState state = (ZoomState) field(zoom, "mState");
			float panX = state.getPanX(), zoomed = state.getZoom();
			// A one-finger drag from x 100 to x 60, 40 pixels to the left, must raise the pan X.
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 100));
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 100));
			assertTrue(state.getPanX() > panX);
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			// A second pointer goes down at index 1, set by shifting 1 into the pointer-index
			// bits. The fingers start 50 apart (100 and 150) and move to 80 and 180, 100 apart, so
			// the zoom must double within 0.01.
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 100, 180, 100));
			assertEquals(zoomed * 2, state.getZoom(), 0.01);
		}
	}

	@Test
	public void freshHandlerKeepsNotesArrivingInChunks() throws Exception {
		// The CDATA sections split each text into several characters calls. The handler must join
		// V1., 2 and .0 into V1.2.0, with &amp; already decoded to & by the parser.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		MyMoreFreshHandler handler = new MyMoreFreshHandler(null);
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(
				"<fresh><version>V1.<![CDATA[2]]>.0</version><info>地图&amp;票价<![CDATA[；首页]]>加载</info></fresh>")));
		assertEquals("V1.2.0", handler.version_num);
		assertEquals("地图&票价；首页加载", handler.info);
	}

	// ---- helpers ----

	/** A phone gives an app of targetSdk 8 a toast with its text view (more_fresh wraps it); Robolectric's has none. */
	@Implements(Toast.class)
	public static class PhoneToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// The toast is built through ShadowToast.makeText, then given a TextView holding the
			// same text, so code that reads the toast's view finds one.
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView view = new TextView(context);
			view.setText(text);
			toast.setView(view);
			return toast;
		}
	}

	private static void installedVersion(String name) {
		Context c = RuntimeEnvironment.getApplication();
		// Changes the version name that the shadow package manager reports for com.nc.happytour;
		// 1.0.0 is used to make the server's version newer.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo("com.nc.happytour").versionName = name;
	}

	/** main with its more tab shown by a tap on the tab bar's last cell. */
	private Activity openMore() throws Exception {
		// The server is started first and the built main is kept in tabs; cell 4 is the more tab,
		// TAGS[4].
		AppRun.startServer();
		tabs = Robolectric.buildActivity(main.class).setup().get();
		click(tabs.findViewById(R.tab.gridview), 4);
		return tabs.getLocalActivityManager().getActivity("tab_more");
	}

	private static void click(GridView grid, int i) {
		// Runs the main looper's pending tasks before and after the tap, so the tap acts on a
		// settled grid and its posted effects are done when click returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(i), i, i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps row i of a list and returns the Intent it started. */
	private static Intent row(Activity a, int listId, int i) {
		ListView list = a.findViewById(listId);
		// populateItems makes the list create its row views, so getChildAt(i) has a view to pass.
		shadowOf(list).populateItems();
		// performItemClick returns true only when an item click listener ran, so a row without a
		// handler fails here.
		assertTrue(list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i)));
		return next(a);
	}

	private static Activity open(Intent intent) throws Exception {
		// The class is loaded by the component's name and built with the Intent, so its extras
		// reach the new activity; setup takes it through create, start and resume.
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		return (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	/** The next Intent that the activity (or, for a tab's activity, main) started. */
	private static Intent next(Activity a) {
		// The one-element array lets the lambda keep the Intent it found. The activity is checked
		// before its parent, because a tab's activity starts screens through main.
		// getNextStartedActivity consumes the Intent it returns.
		Intent[] n = new Intent[1];
		AppRun.waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null
				|| a.getParent() != null && (n[0] = shadowOf(a.getParent()).getNextStartedActivity()) != null);
		return n[0];
	}

	/** The last dialog showing the text. */
	private static AlertDialog dialog(String text) {
		Dialog[] found = new Dialog[1];
		AppRun.waitFor(() -> {
			// Every shown dialog is scanned, and the last one still showing that contains the text
			// wins, so an older dialog with the same text is passed over.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && AppRun.text(d.getWindow().getDecorView()).contains(text)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return (AlertDialog) found[0];
	}

	private static void assertInstaller(Intent install) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(APK), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	private static void cleanSdcard(boolean made) {
		// APK is always deleted; /sdcard only when this test created it, and File.delete leaves a
		// non-empty directory in place.
		APK.delete();
		if (made) {
			new File("/sdcard").delete();
		}
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, not its superclasses.
			// Any reflection failure becomes an AssertionError carrying its cause.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A touch event with one pointer per x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, so four values give n = 2 pointers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Zero down and event times, no meta or button state, precision 1 on both axes, and zero
		// device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
