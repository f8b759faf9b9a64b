/*
 * Exercises main's tour tab and the introduction, sight, food and traffic screens it opens, with
 * and without AppRun's server. The tests check list rows, stored database rows, detail pages,
 * stars and toasts. Each test calls startMain to build main and clear Sight, Food and Hotel, and
 * may insert rows through row while the database stays open. openTour then closes the database and
 * taps cell 3, and m, t and list keep main, the tour activity and its list for the helpers. column
 * and listStars read the list's row maps, skipping position 0 as the header.
 */
package com.nc.happytour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.main;
import com.nc.happytour.main.tour.MyTourContentHandler;
import com.nc.happytour.main.tour.tour;
import com.nc.happytour.main.tour.tour_nc_introduction;
import com.nc.happytour.main.tour.tour_showFood;
import com.nc.happytour.main.tour.tour_showSight;
import com.nc.happytour.main.tour.tour_traffic_train;
import com.nc.happytour.main.tour.tour_traffic_train_pic;

import java.io.StringReader;
import java.lang.reflect.Field;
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

/** The tour tab of main, its introduction, sight and food pages, against stubs/TourServer.java. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {
	/**
	 * The toast text every failed download must show.
	 */
	private static final String NO_DATA = "抱歉，无法获取数据，请稍后再试";
	private main m;
	private tour t;
	private ListView list;

	/** Starts the app's main screen; Sight, Food and Hotel are emptied, the database is left open for more rows. */
	private SQLiteDatabase startMain() {
		m = Robolectric.buildActivity(main.class).setup().get();
		// Opens the database named happytournc at version 1. Emptying these three tables gives
		// each test a known start, while the other tables stay as main left them.
		SQLiteDatabase db = new DatabaseHelper(m, "happytournc", null, 1).getWritableDatabase();
		for (String tb : new String[] { "Sight", "Food", "Hotel" })
			db.delete(tb, null, null);
		return db;
	}

	/** Rows of the list download (UpdateTag 1) or of stored details (2): table Sight or Food, id, name, region, comment. */
	private static void row(SQLiteDatabase db, String tb, int id, String name, String region, double comment, int tag) {
		// Values are bound through placeholders while the table name is pasted into every column
		// name, so Sight gives Sight_Name, Sight_Region and so on.
		db.execSQL("insert into " + tb + "(_id," + tb + "_Name," + tb + "_Region," + tb + "_Comment," + tb + "_UpdateTag) values (?,?,?,?,?)",
				new Object[] { id, name, region, comment, tag });
	}

	/** Taps the tour cell of main's tab bar. */
	private void openTour(SQLiteDatabase db) {
		// The handle startMain left open is closed before the tap; cell 3 is the tour tab,
		// registered as tab_tour.
		db.close();
		GridView g = m.findViewById(R.tab.gridview);
		g.performItemClick(g.getChildAt(3), 3, 3);
		t = (tour) m.getLocalActivityManager().getActivity("tab_tour");
		list = t.findViewById(R.id.list);
	}

	private int rows(String tb) {
		// A fresh handle per call lets repeated waits see rows that the app wrote after the test
		// began.
		SQLiteDatabase db = new DatabaseHelper(m, "happytournc", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from " + tb, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private String value(String sql) {
		SQLiteDatabase db = new DatabaseHelper(m, "happytournc", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		// Returns the first column of the first row as a string, or null when the query matches
		// nothing.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}

	/** The activity the last tap started (a tab activity starts through its parent main). */
	private Intent next() {
		// getNextStartedActivity consumes what it returns, so each tap's Intent is read once; main
		// is tried first, then the tour activity.
		Intent i = shadowOf((Activity) m).getNextStartedActivity();
		return i != null ? i : shadowOf(t).getNextStartedActivity();
	}

	/** One column of the list's rows (the header left out). */
	private String column(String key) {
		StringBuilder sb = new StringBuilder();
		// Starting at 1 skips the header, and a comma goes only between items, so 6 items give 5
		// values joined by 4 commas.
		for (int i = 1; i < list.getCount(); i++)
			sb.append(((Map<?, ?>) list.getItemAtPosition(i)).get(key)).append(i + 1 < list.getCount() ? "," : "");
		return sb.toString();
	}

	private static char star(Object res) {
		// null (no image in that slot) gives '-', the star drawable S, half_star H and any other
		// drawable N.
		return res == null ? '-' : (Integer) res == R.drawable.star ? 'S' : (Integer) res == R.drawable.half_star ? 'H' : 'N';
	}

	/** The list's stars of each row (1 to 5), rows separated by spaces. */
	private String listStars() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getCount(); i++) {
			// Slots ItemImage1 to ItemImage5 are read in order; each row's five characters are
			// followed by a space, and trim drops the last one.
			for (int s = 1; s <= 5; s++)
				sb.append(star(((Map<?, ?>) list.getItemAtPosition(i)).get("ItemImage" + s)));
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	/** A detail page's stars in the layout's order (the given ids, left to right). */
	private static String pageStars(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(star(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId()));
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the page is filled (its labels shown) and its waiting dialog is closed. */
	private static void waitShown(Activity a, Dialog pd, int label) {
		// pd may be null when no dialog was taken. Otherwise the label must be visible and the
		// dialog closed, so the checks that follow run after loading has ended.
		AppRun.waitFor(() -> a.findViewById(label).getVisibility() == View.VISIBLE && (pd == null || !pd.isShowing()));
	}

	private static int picWidth(Activity a, int id) {
		// The drawable must be a BitmapDrawable; its bitmap width is what the detail tests compare
		// with 64.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void tourTabDownloadsSightsFoodAndHotels() throws Exception {
		AppRun.startServer();
		SQLiteDatabase db = startMain();
		// a hotel stored before by a venue's page: the tour downloads all hotels again
		db.execSQL("insert into Hotel(_id,Hotel_Name,Hotel_Address,Hotel_Tel) values (?,?,?,?)",
				new Object[] { 1, "体育中心宾馆", "红谷滩新区丰和南大道2111号", "0791-83822001" });
		openTour(db);
		// The dialog is taken right after the tap. Six list items mean the header plus five
		// sights.
		Dialog pd = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> list.getCount() == 6 && !pd.isShowing());
		// Values follow the downloaded sights in list order; the first row's stars read SSSSH,
		// four and a half.
		assertEquals("滕王阁,梅岭,秋水广场,南昌之星摩天轮,八一起义纪念馆", column("ItemTitle"));
		assertEquals("(东湖区),(湾里区),(红谷滩新区),(红谷滩新区),(西湖区)", column("ItemText"));
		assertEquals("门票：50元,门票：40元,门票：免费,门票：100元,门票：免费", column("ItemPrice"));
		assertEquals("SSSSH SSSHN SSSNN SSHNN SSSSN", listStars());

		// Food and hotel counts are awaited before the food tab is shown. There are 12 hotels here
		// but 11 in tests that store none, so the stored hotel stays beside the downloaded ones.
		AppRun.waitFor(() -> rows("Food") == 5 && rows("Hotel") == 12);
		t.findViewById(R.id.tab_food).performClick();
		assertEquals("藜蒿炒腊肉,瓦罐汤,南昌拌粉,白糖糕,米粉蒸肉", column("ItemTitle"));
		assertEquals("人均：38元,人均：10元,人均：5元,人均：3元,人均：25元", column("ItemPrice"));
		assertEquals("SSSSS SSSSH SSSSN SSSHN SHNNN", listStars());

		t.findViewById(R.id.tab_traffic).performClick();
		assertEquals(12, list.getCount());
		assertTrue(column("fs_name").startsWith("体育中心宾馆,赣江明珠酒店,红谷快捷酒店,"));
		list.performItemClick(null, 1, 1);
		Dialog dial = ShadowAlertDialog.getLatestAlertDialog();
		dial.findViewById(R.id.call_btn).performClick();
		Intent i = next();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel://0791-83822001", i.getDataString());
		dial.findViewById(R.id.nav_btn).performClick();
		assertTrue(next().getDataString().endsWith("daddr=体育中心宾馆&hl=zh"));
	}

	@Test
	public void headerOpensTheIntroductionOfItsTab() {
		SQLiteDatabase db = startMain();
		// One sight row is stored before the tab opens. Position 0 of each tab's list is the
		// header, which must open the introduction with tag 1, 2 or 3 for sight, food and hotel.
		row(db, "Sight", 1, "滕王阁", "东湖区", 4.5, 1);
		openTour(db);
		int[] tabs = { R.id.tab_sight, R.id.tab_food, R.id.tab_traffic };
		int[] titles = { R.string.tourism_intoduction, R.string.food_intoduction, R.string.hotel_intoduction_1 };
		int[] infos = { R.string.tourism_intoduction_info, R.string.food_intoduction_info, R.string.hotel_intoduction_info };
		int[] pics = { R.drawable.tourism_intoduction_image, R.drawable.food_intoduction_image, R.drawable.hotel_intoduction_image };
		for (int k = 0; k < 3; k++) {
			t.findViewById(tabs[k]).performClick();
			list.performItemClick(null, 0, 0);
			Intent i = next();
			assertEquals(k + 1, i.getIntExtra("tag", 0));
			// The introduction built from that Intent must show the title, text and picture that
			// the tag selects.
			Activity a = Robolectric.buildActivity(tour_nc_introduction.class, i).setup().get();
			assertEquals(m.getString(titles[k]), text(a, R.id.titlebar_text));
			assertEquals(m.getString(infos[k]), text(a, R.id.showAbstruct_tv));
			assertEquals(pics[k], shadowOf(((ImageView) a.findViewById(R.id.showImage_iv)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void sightRowFetchesItsDetailsOnceThenShowsThem() throws Exception {
		AppRun.startServer();
		openTour(startMain());
		// The awaited counts mean the sight list, five foods and eleven hotels are stored before
		// position 1, the first sight, is tapped.
		AppRun.waitFor(() -> list.getCount() == 6 && rows("Food") == 5 && rows("Hotel") == 11);
		list.performItemClick(null, 1, 1);
		Intent i = next();
		// The first sight's _id 1 travels as TourSigth_ID.
		assertEquals(1, i.getIntExtra("TourSigth_ID", 0));
		Activity a = Robolectric.buildActivity(tour_showSight.class, i).setup().get();
		waitShown(a, ShadowDialog.getLatestDialog(), R.id.price_lable);
		// After the fetch the row's UpdateTag reads 2. A second page built from the same Intent
		// must show the same values, and the loop checks both pages.
		assertEquals("2", value("select Sight_UpdateTag from Sight where _id = 1"));
		for (Activity p : new Activity[] { a, Robolectric.buildActivity(tour_showSight.class, i).setup().get() }) {
			assertEquals("滕王阁", text(p, R.id.titlebar_text));
			assertEquals("50", text(p, R.id.price));
			assertEquals("        东湖区仿古街58号", text(p, R.id.AddressDetail));
			assertEquals("0791-86702001", text(p, R.id.stel));
			assertEquals("        江南三大名楼之一，临赣江而建，可登楼远眺江景。", text(p, R.id.SightIntro));
			assertEquals(64, picWidth(p, R.id.SightImage));
			assertEquals("SSSSH", pageStars(p, R.id.star5, R.id.star4, R.id.star3, R.id.star2, R.id.star1));
		}
	}

	@Test
	public void foodRowFetchesItsDetailsOnceThenShowsThem() throws Exception {
		AppRun.startServer();
		openTour(startMain());
		AppRun.waitFor(() -> list.getCount() == 6 && rows("Food") == 5 && rows("Hotel") == 11);
		t.findViewById(R.id.tab_food).performClick();
		// Position 2 on the food tab is the second food, whose _id is 1, as TourSubway_ID shows.
		list.performItemClick(null, 2, 2);
		Intent i = next();
		assertEquals(1, i.getIntExtra("TourSubway_ID", 0));
		Activity a = Robolectric.buildActivity(tour_showFood.class, i).setup().get();
		waitShown(a, ShadowDialog.getLatestDialog(), R.id.price_lable);
		assertEquals("2", value("select Food_UpdateTag from Food where _id = 1"));
		for (Activity p : new Activity[] { a, Robolectric.buildActivity(tour_showFood.class, i).setup().get() }) {
			assertEquals("瓦罐汤", text(p, R.id.titlebar_text));
			assertEquals("10元", text(p, R.id.price));
			// The food address begins with two tab characters, where the sight address begins with
			// eight spaces.
			assertEquals("\t\t东湖区中山路210号", text(p, R.id.AddrDetail));
			assertEquals("0791-86703001", text(p, R.id.tel));
			assertEquals("        瓦罐盛料、大缸煨制的南昌名汤，味道鲜醇。", text(p, R.id.Food_intro));
			assertEquals(64, picWidth(p, R.id.FoodImage));
			assertEquals("SSSSH", pageStars(p, R.id.foodstar5, R.id.foodstar4, R.id.foodstar3, R.id.foodstar2, R.id.foodstar1));
		}
	}

	@Test
	public void trainPageWithTheBusTextsOpensTheBusMap() throws Exception {
		// The train class is built directly with traffic_type bus, so it must show the bus text,
		// and its nc_train button must open the picture screen with the bus map.
		Activity page = Robolectric.buildActivity(tour_traffic_train.class, new Intent().putExtra("traffic_type", "bus")).setup().get();
		assertEquals(page.getString(R.string.Nanchang_bus_text), text(page, R.id.train_sz_des));
		page.findViewById(R.id.nc_train).performClick();
		Activity pic = Robolectric.buildActivity(tour_traffic_train_pic.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// progress_large turning GONE marks the picture as loaded; mBitmap is then read by
		// reflection and compared pixel for pixel.
		AppRun.waitFor(() -> pic.findViewById(R.id.progress_large).getVisibility() == View.GONE);
		Field f = tour_traffic_train_pic.class.getDeclaredField("mBitmap");
		f.setAccessible(true);
		assertTrue(((Bitmap) f.get(pic)).sameAs(BitmapFactory.decodeResource(pic.getResources(), R.drawable.traffic_bus_nc)));
	}

	@Test
	public void serverDownEachScreenToastsAndStaysUsable() {
		AppRun.stopServer();
		openTour(startMain());
		// pd is taken right after the tab opened. The wait below needs the list to hold only its
		// header and that dialog to be closed.
		Dialog pd = ShadowDialog.getLatestDialog();
		// sights, then food and hotels: each download tells it failed
		AppRun.waitFor(() -> list.getCount() == 1 && !pd.isShowing() && ShadowToast.shownToastCount() >= 3 && ShadowToast.showedToast(NO_DATA));
		// the list rows a download would have stored, without details
		SQLiteDatabase db = new DatabaseHelper(m, "happytournc", null, 1).getWritableDatabase();
		// Tag 1 rows lack details, so each detail page tries to fetch them and fails with the
		// server down. The page must still fill its labels, toast no-data and show the stored
		// name.
		row(db, "Sight", 1, "滕王阁", "东湖区", 4.5, 1);
		row(db, "Food", 1, "瓦罐汤", "东湖区", 4.5, 1);
		db.close();
		// Resetting the toasts before each page makes the latest toast that page's own.
		ShadowToast.reset();
		t.findViewById(R.id.tab_sight).performClick();
		list.performItemClick(null, 1, 1);
		Activity s = Robolectric.buildActivity(tour_showSight.class, next()).setup().get();
		waitShown(s, ShadowDialog.getLatestDialog(), R.id.price_lable);
		assertEquals(NO_DATA, ShadowToast.getTextOfLatestToast());
		assertEquals("滕王阁", text(s, R.id.titlebar_text));

		ShadowToast.reset();
		t.findViewById(R.id.tab_food).performClick();
		list.performItemClick(null, 1, 1);
		Activity f = Robolectric.buildActivity(tour_showFood.class, next()).setup().get();
		waitShown(f, ShadowDialog.getLatestDialog(), R.id.price_lable);
		assertEquals(NO_DATA, ShadowToast.getTextOfLatestToast());
		assertEquals("瓦罐汤", text(f, R.id.titlebar_text));
	}

	@Test
	public void networkLostWhileSightsLoadFoodAndHotelThreadsSayCheckTheNetwork() {
		AppRun.stopServer();
		openTour(startMain());
		shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// the news tab's homepage fails; sights fail, then the food and the hotel thread each find no network (the hotel thread then fails too)
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 5);
		assertTrue(ShadowToast.showedToast("请检查网络连接情况"));
	}

	@Test
	public void sortSightListPutsNanchangFirstThenRegions() {
		SQLiteDatabase db = startMain();
		// D and B, whose regions begin with 南昌, lead in rating order (4.5, then 3.0). A and E
		// share 东湖区 and keep 4.0 before 2.0, and C comes last although it is rated 5.0.
		row(db, "Sight", 1, "A", "东湖区", 4.0, 2);
		row(db, "Sight", 2, "B", "南昌县", 3.0, 2);
		row(db, "Sight", 3, "C", "西湖区", 5.0, 2);
		row(db, "Sight", 4, "D", "南昌市", 4.5, 2);
		row(db, "Sight", 5, "E", "东湖区", 2.0, 2);
		openTour(db);
		// Nanchang's rows keep the rating order; the others follow sorted by region, equal regions in rating order
		assertEquals("D,B,A,E,C", column("ItemTitle"));
	}

	@Test
	public void listStarBandsAtTheirEdges() {
		SQLiteDatabase db = startMain();
		// Each pair straddles a band edge, and the expected bands follow the ratings in order. 5.1
		// shows no images at all, 5.09 five stars, 3.1 three and a half, 3.09 three, 0.6 one and
		// 0.59 a half.
		double[] ratings = { 5.1, 5.09, 3.1, 3.09, 0.6, 0.59 };
		for (int k = 0; k < ratings.length; k++) {
			row(db, "Sight", k + 1, "s" + k, "东湖区", ratings[k], 2);
			row(db, "Food", k + 1, "f" + k, "东湖区", ratings[k], 2);
		}
		openTour(db);
		String bands = "----- SSSSS SSSHN SSSNN SNNNN HNNNN";
		assertEquals(bands, listStars());
		// The same bands must hold on the food tab and again after switching back to sights, so
		// switching tabs must not change them.
		t.findViewById(R.id.tab_food).performClick();
		assertEquals(bands, listStars());
		t.findViewById(R.id.tab_sight).performClick();
		assertEquals(bands, listStars());
	}

	@Test
	public void detailPagesShowHalfStarsNearHalfSteps() {
		SQLiteDatabase db = startMain();
		// Detail pages band differently from the list. 0.5 gives a half, 2.45 two and a half, 3.0
		// and 3.7 both three, and 4.55 four and a half.
		double[] ratings = { 0.5, 2.45, 3.0, 3.7, 4.55 };
		for (int k = 0; k < ratings.length; k++) {
			row(db, "Sight", k + 1, "s" + k, "东湖区", ratings[k], 2);
			row(db, "Food", k + 1, "f" + k, "东湖区", ratings[k], 2);
		}
		db.close();
		String[] stars = { "HNNNN", "SSHNN", "SSSNN", "SSSNN", "SSSSH" };
		for (int k = 0; k < ratings.length; k++) {
			// Pages are built directly from an Intent carrying the _id, as TourSigth_ID for sights
			// and TourSubway_ID for food.
			Activity s = Robolectric.buildActivity(tour_showSight.class, new Intent().putExtra("TourSigth_ID", k + 1)).setup().get();
			assertEquals(stars[k], pageStars(s, R.id.star5, R.id.star4, R.id.star3, R.id.star2, R.id.star1));
			Activity f = Robolectric.buildActivity(tour_showFood.class, new Intent().putExtra("TourSubway_ID", k + 1)).setup().get();
			assertEquals(stars[k], pageStars(f, R.id.foodstar5, R.id.foodstar4, R.id.foodstar3, R.id.foodstar2, R.id.foodstar1));
		}
	}

	@Test
	public void detailHandlerUpdatesOnlyAnExistingRow() throws Exception {
		SQLiteDatabase db = startMain();
		row(db, "Sight", 1, "滕王阁", "东湖区", 4.5, 1);
		row(db, "Food", 1, "瓦罐汤", "东湖区", 4.5, 1);
		db.close();
		String sight = "<sights><sight><address>仿古街58号</address><tel>0791-1</tel><intro>名楼&amp;江景</intro></sight></sights>";
		String food = "<foods><food><address>中山路210号&lt;二楼&gt;</address><tel>0791-2</tel><intro>名汤</intro><type>汤品</type></food></foods>";
		// Id 1 has a stored row and id 9 has none. The handler must fill id 1 with &amp;, &lt; and
		// &gt; decoded and set its tag to 2. Both tables must keep one row, so nothing is added
		// for id 9.
		for (int id : new int[] { 1, 9 }) {
			parse(new MyTourContentHandler(m, 3, id), sight);
			parse(new MyTourContentHandler(m, 4, id), food);
		}
		assertEquals("仿古街58号|0791-1|名楼&江景|2", value("select Sight_Address||'|'||Sight_Tel||'|'||Sight_Intro||'|'||Sight_UpdateTag from Sight where _id = 1"));
		assertEquals("中山路210号<二楼>|0791-2|名汤|汤品|2",
				value("select Food_Address||'|'||Food_Tel||'|'||Food_Intro||'|'||Food_type||'|'||Food_UpdateTag from Food where _id = 1"));
		assertEquals(1, rows("Sight"));
		assertEquals(1, rows("Food"));
	}

	private static void parse(MyTourContentHandler h, String xml) throws Exception {
		// A fresh SAX reader drives the given handler over the string.
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(h);
		r.parse(new InputSource(new StringReader(xml)));
	}
}
