/*
 * Robolectric tests for the match and stadium tabs of main. They tap the bottom tab grid, read the
 * Intent a tab's activity started, build that activity and check what it shows once data has come
 * from the local server or from rows put in the SQLite tables. Every scenario begins with
 * startMain, which makes sure the server runs and empties the Gym, Sports, Restaurant and Hotel
 * tables. Mid-test stopServer and startServer calls tell stored data from fetched data.
 */
package com.nc.happytour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.Match_Parse_Handler;
import com.nc.happytour.main.MyContentHandler;
import com.nc.happytour.main.ScrollLayout;
import com.nc.happytour.main.main;
import com.nc.happytour.main.match.match;
import com.nc.happytour.main.match.match_order;
import com.nc.happytour.main.stadium.stadium_fs;
import com.nc.happytour.main.stadium.stadium_introduce;
import com.nc.happytour.main.stadium.stadium_match;

import java.io.StringReader;
import java.time.Duration;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/** The match and stadium tabs against the stand-in, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MatchStadiumTest {

	/**
	 * Checks the three-page sports grid: dragging moves the page indicator, each of the 27 tiles
	 * sends its sports id and name to match_order, and back asks before quitting.
	 */
	@Test
	public void sportsGridPagesTilesAndBack() throws Exception {
		main m = startMain();
		match a = (match) tab(m, 1, "tab_match");
		ScrollLayout sl = a.findViewById(R.id.ScrollLayoutTest);
		int w = sl.getWidth();
		// The layout opens on the middle page, one page width scrolled, with the middle indicator.
		assertEquals(w, sl.getScrollX());
		assertEquals(R.drawable.points2, res(match.points));
		// A negative dx moves the finger left and brings the next page in.
		drag(sl, -w * 3 / 4);
		assertEquals(R.drawable.points3, res(match.points));
		drag(sl, w * 3 / 4);
		drag(sl, w * 3 / 4);
		assertEquals(R.drawable.points1, res(match.points));
		int[] grids = {R.id.GridView1, R.id.GridView2, R.id.GridView3};
		for (int n = 0; n < 3; n++) {
			GridView g = a.findViewById(grids[n]);
			for (int p = 0; p < 9; p++) {
				View tile = g.getAdapter().getView(p, null, g);
				g.performItemClick(tile, p, p);
				Intent i = next(m);
				assertEquals(match_order.class.getName(), i.getComponent().getClassName());
				// Ids run on across grids: tile p of grid n is n*9+p+1, so the fifth tile of the
				// second grid is 14.
				assertEquals(n * 9 + p + 1, i.getIntExtra("sports_id", 0));
				assertEquals(((TextView) tile.findViewById(R.id.ItemText)).getText().toString(),
						String.valueOf(i.getCharSequenceExtra("sports_name")));
			}
		}
		// Back is consumed and answered with a confirmation dialog instead of finishing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.quit_desc), shadowOf(d).getMessage().toString());
	}

	/**
	 * Follows one schedule from download to stored rows to venue detail, then four tiles that show
	 * a note and a toast instead of a list.
	 */
	@Test
	public void scheduleDownloadedStoredAndOpened() throws Exception {
		main m = startMain();
		match a = (match) tab(m, 1, "tab_match");
		Intent in = tile(m, a, R.id.GridView1, 3); // 田径, sports_id 4
		match_order mo = open(match_order.class, in);
		ExpandableListView l = mo.findViewById(R.id.match_list);
		// The adapter appears only after loading finishes, so the looper is pumped until it is
		// set.
		AppRun.waitFor(() -> l.getExpandableListAdapter() != null);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		assertEquals(3, ad.getGroupCount());
		// Group titles give a day and its match count; a child shows name, time, venue and prices,
		// or a fixed text when there is no price.
		assertEquals("2011-10-20    2 场比赛", ad.getGroup(0));
		assertEquals("2011-10-21    1 场比赛", ad.getGroup(1));
		assertEquals("男子100米预赛\n09:00\n国际体育中心体育场\n暂无票价信息\n", AppRun.text(ad.getChildView(0, 0, false, null, l)));
		assertEquals("男子100米决赛\n19:30\n国际体育中心体育场\n100(元), 60(元)\n", AppRun.text(ad.getChildView(0, 1, false, null, l)));
		AppRun.stopServer();
		// This open runs with the server stopped, so its three groups are read from the rows the
		// first open stored.
		match_order again = open(match_order.class, in);
		assertEquals(3, ((ExpandableListView) again.findViewById(R.id.match_list)).getExpandableListAdapter().getGroupCount());
		// The server is back before the venue detail needs it.
		AppRun.startServer();
		// Child (0,1) is the second match of the first day; its venue id 1 goes in the extra named
		// id.
		clickChild(l, 0, 1);
		Intent venue = next(mo);
		assertEquals(stadium_introduce.class.getName(), venue.getComponent().getClassName());
		assertEquals(1, venue.getIntExtra("id", 0));
		stadium_introduce si = open(stadium_introduce.class, venue); // Gym table still empty: fetched there
		AppRun.waitFor(() -> text(si, R.id.address).equals("红谷滩新区丰和南大道2111号"));
		// The first match of the second day starts nothing and only shows a toast.
		clickChild(l, 1, 0);
		assertEquals("本场比赛位于公共区域，无场馆信息。", ShadowToast.getTextOfLatestToast());
		// Each pair is a grid and a tile position; each opens a match_order showing the
		// event_nomessage note with the host place, plus a matching toast.
		int[][] elsewhere = {{R.id.GridView1, 1}, {R.id.GridView1, 2}, {R.id.GridView2, 4}, {R.id.GridView3, 0}};
		String[] places = {"江苏南京", "辽宁大连", "江苏苏州、宿迁", "辽宁大连"};
		for (int k = 0; k < 4; k++) {
			match_order o = open(match_order.class, tile(m, a, elsewhere[k][0], elsewhere[k][1]));
			TextView note = o.findViewById(R.id.event_nomessage);
			AppRun.waitFor(() -> note.getVisibility() == View.VISIBLE);
			assertTrue(note.getText().toString().contains("举办地点：" + places[k]));
			assertEquals("该项目在" + places[k] + "举办,暂无相关信息！", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Venues are grouped by region with a count in each title; tapping a venue sends its Gym id as
	 * the extra id.
	 */
	@Test
	public void venuesByRegion() throws Exception {
		main m = startMain();
		ExpandableListView l = venues(m);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		assertEquals(3, ad.getGroupCount());
		assertEquals("青山湖区(3个场馆)", ad.getGroup(0));
		assertEquals("省游泳跳水馆", ad.getChild(0, 0));
		clickChild(l, 0, 0);
		Intent i = next(m);
		assertEquals(stadium_introduce.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("id", 0));
	}

	/**
	 * Checks a venue's fields and the buttons that dial, navigate and open stadium_fs, then shows
	 * that a second open reads the stored row, and that a venue without a phone says so.
	 */
	@Test
	public void venueDetailAndButtons() throws Exception {
		stadium_introduce si = venue(2, 0); // 红谷滩新区: 国际体育中心体育场
		assertEquals("国际体育中心体育场\n红谷滩新区丰和南大道2111号", text(si, R.id.stadium_name) + "\n" + text(si, R.id.address));
		assertEquals("0791-83800001", text(si, R.id.call));
		assertTrue(text(si, R.id.introduce).startsWith("主体育场"));
		assertNotNull(((ImageView) si.findViewById(R.id.stadium_picture)).getDrawable());
		assertEquals("比赛项目：田径|足球", text(si, R.id.introduce_match));
		si.findViewById(R.id.tel_button).performClick();
		Intent dial = next(si);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://0791-83800001", dial.getDataString());
		si.findViewById(R.id.nav_button).performClick();
		// Navigation puts the venue name in the daddr parameter of the Intent's data.
		assertTrue(next(si).getData().toString().contains("daddr=国际体育中心体育场"));
		si.findViewById(R.id.fs_button).performClick();
		assertEquals(stadium_fs.class.getName(), next(si).getComponent().getClassName());
		// The latest dialog is kept so that the reopen below can be shown to add none.
		Dialog last = ShadowDialog.getLatestDialog();
		stadium_introduce again = open(stadium_introduce.class, si.getIntent());
		assertSame(last, ShadowDialog.getLatestDialog()); // no waiting dialog: read from the table
		assertEquals("0791-83800001", text(again, R.id.call));
		stadium_introduce noPhone = venue(0, 2); // 瑶湖体育馆 has no phone
		assertEquals(noPhone.getString(R.string.nullTel), text(noPhone, R.id.call));
		noPhone.findViewById(R.id.tel_button).performClick();
		assertEquals("对不起，没有电话信息", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Both tab labels carry their counts, the sleep label switches the list to hotels, and tapping
	 * a row opens a dialog whose buttons dial and navigate.
	 */
	@Test
	public void foodAndLodgingNearVenue() throws Exception {
		stadium_introduce si = venue(2, 0);
		si.findViewById(R.id.fs_button).performClick();
		stadium_fs fs = open(stadium_fs.class, next(si));
		ListView list = fs.findViewById(R.id.fs_list);
		// The list and the lodging label both fill in after loading, so the test waits for both.
		AppRun.waitFor(() -> list.getAdapter().getCount() > 0 && text(fs, R.id.sleep).equals("住宿(2)"));
		assertEquals("餐饮(2)", text(fs, R.id.food));
		assertEquals("瓦罐汤馆（红谷滩店）", row(list, 0));
		fs.findViewById(R.id.sleep).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("体育中心宾馆", row(list, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.call_btn).performClick();
		assertEquals("tel://0791-83822001", next(fs).getDataString());
		d.findViewById(R.id.nav_btn).performClick();
		assertTrue(next(fs).getData().toString().contains("daddr=体育中心宾馆"));
	}

	/**
	 * With no server and no stored Gym row the detail page gives the failure toast; later, with
	 * regions loaded, the unknown id 99 gives the same toast.
	 */
	@Test
	public void venueWithoutDataGivesAToast() throws Exception {
		main m = startMain();
		AppRun.stopServer(); // Gym table empty, server down
		open(stadium_introduce.class, new Intent().putExtra("id", 1));
		assertEquals("抱歉，无法获取数据，请稍后再试", ShadowToast.getTextOfLatestToast());
		AppRun.startServer();
		// Loading the venue tab with the server up fills the Gym table before id 99 is looked up.
		venues(m);
		// Reset so the next assertion cannot pass on the earlier toast.
		ShadowToast.reset();
		open(stadium_introduce.class, new Intent().putExtra("id", 99)); // no such venue
		assertEquals("抱歉，无法获取数据，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * performClick runs the listener even on a hidden button; the list it leads to holds the
	 * venue's two sports in order.
	 */
	@Test
	public void venueMatchList() throws Exception {
		stadium_introduce si = venue(2, 0);
		si.findViewById(R.id.match_button).performClick(); // hidden by the code; its intent as built there
		stadium_match sm = open(stadium_match.class, next(si));
		ListView list = sm.findViewById(R.id.match_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("田径", list.getAdapter().getItem(0));
		assertEquals("足球", list.getAdapter().getItem(1));
	}

	/**
	 * Pages sit at scrollX 0, w and 2w: a quarter-width drag snaps back, a three-quarter drag
	 * moves one page, and drags past either end stay on the last page.
	 */
	@Test
	public void scrollLayoutSnapsToPagesWithinTheEnds() throws Exception {
		main m = startMain();
		ScrollLayout sl = tab(m, 1, "tab_match").findViewById(R.id.ScrollLayoutTest);
		int w = sl.getWidth();
		drag(sl, -w / 4);
		assertEquals(w, sl.getScrollX());
		drag(sl, -w * 3 / 4);
		assertEquals(2 * w, sl.getScrollX());
		drag(sl, -w * 3 / 4);
		assertEquals(2 * w, sl.getScrollX());
		drag(sl, w / 4);
		assertEquals(2 * w, sl.getScrollX());
		drag(sl, w * 3 / 4);
		drag(sl, w * 3 / 4);
		drag(sl, w * 3 / 4);
		// Three rightward drags from the last page reach w, then 0, and the third stays at 0.
		assertEquals(0, sl.getScrollX());
	}

	/**
	 * Nine venues in four regions, A 1, B 3, C 2 and D 3, must come out by count, largest first,
	 * with B ahead of D at the tie.
	 */
	@Test
	public void regionComparatorPutsLargestRegionFirst() throws Exception {
		main m = startMain();
		SQLiteDatabase db = db(m);
		String[] regions = {"A区", "B区", "B区", "B区", "C区", "C区", "D区", "D区", "D区"};
		for (int i = 0; i < regions.length; i++) {
			db.execSQL("insert into Gym(_id, Gym_Name, Gym_Region, Gym_UpdateTag) values (?, ?, ?, 1)",
					new Object[] {i + 1, "馆" + i, regions[i]});
		}
		db.close();
		ExpandableListAdapter ad = venues(m).getExpandableListAdapter();
		assertEquals("B区(3个场馆) D区(3个场馆) C区(2个场馆) A区(1个场馆)",
				ad.getGroup(0) + " " + ad.getGroup(1) + " " + ad.getGroup(2) + " " + ad.getGroup(3));
	}

	/**
	 * Calls Match_Parse_Handler's SAX methods directly. Most values are split over two characters
	 * calls, with whitespace between elements. The stored Sports row must hold each value joined
	 * and without that whitespace.
	 */
	@Test
	public void matchParserJoinsTextArrivingInChunks() throws Exception {
		main m = startMain();
		Match_Parse_Handler h = new Match_Parse_Handler(m);
		String[][] fields = {{"event_id", "9"}, {"event_name", "男子", "单打决赛"}, {"sports_name", "羽毛", "球"},
				{"event_time", "09", ":00"}, {"gym_name", "八一", "体育馆"}, {"event_date", "2011-10-", "20"},
				{"price_a", "8", "0"}, {"price_b", "5", "0"}, {"gym_id", "5"}};
		h.startElement("", "sports", "sports", new AttributesImpl());
		for (String[] f : fields) {
			h.startElement("", f[0], f[0], new AttributesImpl());
			for (int k = 1; k < f.length; k++) {
				h.characters(f[k].toCharArray(), 0, f[k].length());
			}
			h.endElement("", f[0], f[0]);
			h.characters("\n\t".toCharArray(), 0, 2); // indented XML
		}
		h.endElement("", "sports", "sports");
		// The event_id value 9 became the row's _id.
		Cursor c = db(m).rawQuery("select Event_Name, Sports_Name, Event_Time, Gym_Name, Event_Date, Price_A, Price_B, Gym_id"
				+ " from Sports where _id = 9", null);
		assertTrue(c.moveToFirst());
		String row = "";
		for (int i = 0; i < 8; i++) {
			row += c.getString(i) + "|";
		}
		assertEquals("男子单打决赛|羽毛球|09:00|八一体育馆|2011-10-20|80|50|5|", row);
	}

	/**
	 * The schedule from tile 8 of the first grid is read without waiting, so it shows the two
	 * inserted rows.
	 */
	@Test
	public void schedulePriceKeepsOnlyWholeNumbers() throws Exception {
		main m = startMain();
		SQLiteDatabase db = db(m);
		// Price A and B per row: ' 80 ' shows as 80(元) and 80.5 is left out; 'free' with 80.5
		// leaves no price, so the no-price text shows.
		String[][] prices = {{"09:00", " 80 ", "80.5"}, {"10:00", "free", "80.5"}};
		for (String[] p : prices) {
			db.execSQL("insert into Sports values (9, '决赛', '羽毛球', ?, '2011-10-20', '八一体育馆', 5, ?, ?)", p);
		}
		db.close();
		match a = (match) tab(m, 1, "tab_match");
		match_order mo = open(match_order.class, tile(m, a, R.id.GridView1, 8));
		ExpandableListView l = mo.findViewById(R.id.match_list);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		assertTrue(AppRun.text(ad.getChildView(0, 0, false, null, l)).endsWith("\n80(元)\n"));
		assertTrue(AppRun.text(ad.getChildView(0, 1, false, null, l)).endsWith("\n暂无票价信息\n"));
	}

	/**
	 * Both hotels end up under Gym_id 3, even the second, which has no Gym_id element; none are
	 * stored under the 9 passed to the constructor.
	 */
	@Test
	public void hotelParserTakesGymIdFromTheDocument() throws Exception {
		main m = startMain();
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(new MyContentHandler(m, 4, 9));
		r.parse(new InputSource(new StringReader("<hotels><hotel><hotel_id>1</hotel_id><hotel_name>甲</hotel_name>"
				+ "<Gym_id>3</Gym_id></hotel><hotel><hotel_id>2</hotel_id><hotel_name>乙</hotel_name></hotel></hotels>")));
		Cursor c = db(m).rawQuery("select Hotel_Name from Hotel where Gym_id = 3 order by _id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("甲", c.getString(0));
		assertEquals(0, db(m).rawQuery("select * from Hotel where Gym_id = 9", null).getCount());
	}

	// ---- helpers ----

	private static main startMain() throws Exception {
		AppRun.startServer();
		// setup runs create, start and resume, so the tabs exist when this returns.
		main m = Robolectric.buildActivity(main.class).setup().get();
		SQLiteDatabase db = db(m); // a copy saved on /sdcard by another run may hold rows
		// Emptying these tables leaves each test with only server data or rows it inserts itself.
		for (String t : new String[] {"Gym", "Sports", "Restaurant", "Hotel"}) {
			db.execSQL("delete from " + t);
		}
		db.close();
		return m;
	}

	private static SQLiteDatabase db(Context c) {
		// Each call opens a new helper on the happytournc database, version 1; callers that write
		// close it.
		return new DatabaseHelper(c, "happytournc", null, 1).getWritableDatabase();
	}

	private static Activity tab(main m, int cell, String tag) {
		GridView g = m.findViewById(R.tab.gridview);
		g.performItemClick(g.getAdapter().getView(cell, null, g), cell, cell);
		shadowOf(Looper.getMainLooper()).idle(); // lays the tab out
		// Tab content is a child activity found by its tag in main's LocalActivityManager.
		return m.getLocalActivityManager().getActivity(tag);
	}

	/** The Intent the activity (or its tab child) started last. */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent tile(main m, match a, int grid, int p) {
		GridView g = a.findViewById(grid);
		// The tile's Intent is recorded on main, the tab's parent, so it is read there.
		g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
		return next(m);
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static ExpandableListView venues(main m) {
		// Cell 2 of the bottom grid is the stadium tab; its list gets an adapter after regions
		// load.
		ExpandableListView l = tab(m, 2, "tab_gym").findViewById(R.id.list);
		AppRun.waitFor(() -> l.getExpandableListAdapter() != null);
		return l;
	}

	/** Opens the stadium tab, taps a venue and waits for its details. */
	private static stadium_introduce venue(int group, int child) throws Exception {
		main m = startMain();
		clickChild(venues(m), group, child);
		stadium_introduce si = open(stadium_introduce.class, next(m));
		// The phone button turning visible marks that details have been filled in.
		AppRun.waitFor(() -> si.findViewById(R.id.tel_button).getVisibility() == View.VISIBLE);
		return si;
	}

	private static void clickChild(ExpandableListView l, int g, int c) {
		// Expanding first gives the child a flat position; the packed position is converted to it,
		// and the child index is passed as the id.
		l.expandGroup(g);
		int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		l.performItemClick(l.getExpandableListAdapter().getChildView(g, c, false, null, l), flat, c);
	}

	/** A slow horizontal drag by dx pixels, then the scroller runs to its end. */
	private static void drag(ScrollLayout sl, int dx) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 pixels in from the edge it moves away from, so the whole dx stays
		// inside the view.
		float x = dx < 0 ? sl.getWidth() - 10 : 10;
		sl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		// Twenty moves 100 ms apart spread the drag over two seconds, and the up comes 100 ms
		// after the last move.
		for (int i = 1; i <= 20; i++) {
			sl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 20f, 100, 0));
		}
		sl.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x + dx, 100, 0));
		// Three seconds of looper time let the scroller finish, and computeScroll applies its
		// final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		sl.computeScroll();
	}

	private static int res(ImageView v) {
		// The resource id that Robolectric recorded for the drawable.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(ListView l, int i) {
		// Rows are maps whose fs_name entry holds the shown name.
		return String.valueOf(((Map<?, ?>) l.getAdapter().getItem(i)).get("fs_name"));
	}
}
