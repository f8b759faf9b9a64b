/*
 * Robolectric tests for the news tab and the list and detail pages it opens, run against the local
 * server on port 1234. Loaded data lands in static fields such as news.image_tip,
 * Tour_list.SightList and Sports_details.mSport, which some tests set or clear first. Helpers pump
 * the looper until text or rows appear and follow a page's started Intent by building the target
 * activity. Several tests feed inline XML straight to the SAX handlers instead.
 */
package com.nc.happytour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.happytour.main.main;
import com.nc.happytour.main.more.more_partner;
import com.nc.happytour.main.tour.tour_nc_introduction;
import com.nc.happytour.main.news.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The news tab and the pages it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Checks the homepage text and that its four pictures were saved under cache/homepage. The
	 * switcher shows the news picture first, then rotates to the match slot and its picture.
	 */
	@Test
	public void newsHomeShowsAndRotatesTheHomepage() throws Exception {
		AppRun.startServer();
		news n = home();
		String t = AppRun.text(n.getWindow().getDecorView());
		for (String s : new String[] { "今日热点新闻:城运会圣火抵达南昌", "乒乓球男子团体决赛", "藜蒿炒腊肉", "滕王阁" })
			assertTrue(s, t.contains(s));
		File dir = new File(n.getCacheDir(), "homepage");
		for (String p : new String[] { "pic/news/1.jpg", "pic/gym/5.jpg", "food/3.jpg", "sight/1.jpg" })
			assertTrue(p, new File(dir, p).length() > 0);
		// Pixel (1,1) of the decoded file against the shown bitmap tells which picture is on
		// screen.
		assertEquals(pixel(new File(dir, "pic/news/1.jpg")), shownPixel(n));
		// The tip text follows the rotation, so waiting for the match prefix waits for slot 1.
		AppRun.waitFor(() -> tip(n).startsWith("今日精彩赛事:"));
		t = AppRun.text(n.getWindow().getDecorView());
		for (String s : new String[] { "今日精彩赛事:乒乓球男子团体决赛", "国际体育中心完成全部赛前测试", "篮球男子半决赛", "瓦罐汤", "八一起义纪念馆" })
			assertTrue(s, t.contains(s));
		assertEquals(pixel(new File(dir, "pic/gym/5.jpg")), shownPixel(n));
	}

	/**
	 * Each sports row shows name, time and teams; the second row opens Sports_details with
	 * labelled fields and a decoded picture.
	 */
	@Test
	public void sportsListAndDetail() throws Exception {
		AppRun.startServer();
		news n = home();
		n.findViewById(R.id.sportslist).performClick();
		Sports_list l = next(n, Sports_list.class);
		ListView lv = list(l, R.id.sportlistview, 5);
		assertTrue(AppRun.text(lv).startsWith("乒乓球男子团体决赛\n2011-10-20 19:00\n上海队、广州队\n篮球男子半决赛\n2011-10-20 19:30\n南昌队、武汉队\n"));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Sports_details d = next(l, Sports_details.class);
		AppRun.waitFor(() -> text(d, R.id.sportname).length() > 0);
		assertEquals("篮球男子半决赛", text(d, R.id.sportname));
		assertEquals("比赛时间：2011-10-20 19:30", text(d, R.id.sporttime));
		assertEquals("比赛场馆：国际体育中心体育馆", text(d, R.id.sportgym));
		assertEquals("参赛：南昌队、武汉队", text(d, R.id.sportplayer));
		assertEquals("    东道主男篮力争晋级决赛，主场观众热情高涨。", text(d, R.id.sportcontent));
		// Width 64 shows a bitmap was decoded; width() returns -1 when there is none.
		assertEquals(64, width(((ImageView) d.findViewById(R.id.sportpic)).getDrawable()));
	}

	/**
	 * The back_Btn on the news page opens Medal_list; each row gives rank, region, three counts
	 * and their total, e.g. 15+11+8=34.
	 */
	@Test
	public void medalTable() throws Exception {
		AppRun.startServer();
		news n = home();
		n.findViewById(R.id.back_Btn).performClick();
		Medal_list m = next(n, Medal_list.class);
		ListView lv = list(m, R.id.medallistview, 6);
		assertEquals("更新时间：2011-10-20 18:00", text(m, R.id.medalupdatetime));
		assertTrue(AppRun.text(lv).startsWith("1\n上海\n15\n11\n8\n34\n2\n南昌\n12\n9\n10\n31\n3\n广州\n"));
		assertEquals(64, width(((ImageView) lv.getChildAt(1).findViewById(R.id.item_nationalflag)).getDrawable()));
	}

	/**
	 * The switcher opens the page of the slot it currently shows, so the test waits for the food
	 * slot; the Intent carries the food id as a string.
	 */
	@Test
	public void foodPictureOpensFoodDetail() throws Exception {
		AppRun.startServer();
		news n = home();
		AppRun.waitFor(() -> tip(n).equals("今日美食推荐:藜蒿炒腊肉"));
		n.findViewById(R.id.imgswitcher).performClick();
		Food_details d = next(n, Food_details.class);
		assertEquals("3", d.getIntent().getStringExtra("foodid"));
		AppRun.waitFor(() -> text(d, R.id.foodname).length() > 0);
		assertEquals("藜蒿炒腊肉", text(d, R.id.foodname));
		assertEquals("地址：红谷滩新区丰和中大道88号", text(d, R.id.foodaddr));
		assertEquals("电话：0791-83803003", text(d, R.id.foodtel));
		assertEquals("简介：鄱阳湖藜蒿配腊肉爆炒，清香爽脆。", text(d, R.id.foodintro));
		assertStars(d, R.id.foodstar1, R.drawable.star, R.id.foodstar2, R.drawable.star);
		assertEquals(64, width(((ImageView) d.findViewById(R.id.foodpic)).getDrawable()));
	}

	/**
	 * Same path as the food case, for the sight slot, whose rating gives a full first star and a
	 * half second.
	 */
	@Test
	public void sightPictureOpensSightDetail() throws Exception {
		AppRun.startServer();
		news n = home();
		AppRun.waitFor(() -> tip(n).equals("今日旅游推荐:滕王阁"));
		n.findViewById(R.id.imgswitcher).performClick();
		Sight_details d = next(n, Sight_details.class);
		AppRun.waitFor(() -> text(d, R.id.sightname).length() > 0);
		assertEquals("滕王阁", text(d, R.id.sightname));
		assertEquals("地址：东湖区仿古街58号", text(d, R.id.sightaddr));
		assertEquals("票价：50元", text(d, R.id.sightprice));
		assertEquals("电话：0791-86702001", text(d, R.id.sighttel));
		assertEquals("简介：江南三大名楼之一，临赣江而建，可登楼远眺江景。", text(d, R.id.sightintro));
		assertStars(d, R.id.sightstar1, R.drawable.star, R.id.sightstar2, R.drawable.half_star);
		assertEquals(64, width(((ImageView) d.findViewById(R.id.sightpic)).getDrawable()));
	}

	/**
	 * Both list buttons open Tour_list, which shows food or sights in the same foodlistview, and
	 * each row opens the matching detail page.
	 */
	@Test
	public void foodAndSightListsOpenTheirDetails() throws Exception {
		AppRun.startServer();
		news n = home();
		n.findViewById(R.id.foodlist).performClick();
		Tour_list f = next(n, Tour_list.class);
		ListView lv = list(f, R.id.foodlistview, 5);
		assertTrue(AppRun.text(lv).startsWith("瓦罐汤\n地区：东湖区\n南昌拌粉\n地区：西湖区\n"));
		assertEquals(64, width(((ImageView) lv.getChildAt(0).findViewById(R.id.fooditempic)).getDrawable()));
		assertStars(lv.getChildAt(0), R.id.fooditemstar4, R.drawable.star, R.id.fooditemstar5, R.drawable.half_star);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Food_details fd = next(f, Food_details.class);
		AppRun.waitFor(() -> text(fd, R.id.foodname).equals("南昌拌粉"));
		assertStars(fd, R.id.foodstar1, R.drawable.star, R.id.foodstar2, R.drawable.no_star); // rated 3.6

		n.findViewById(R.id.tourlist).performClick();
		Tour_list s = next(n, Tour_list.class);
		ListView sv = list(s, R.id.foodlistview, 5);
		// Sight rows add a price line; the free one shows 免费 on its detail page as well.
		assertTrue(AppRun.text(sv).startsWith("滕王阁\n地区：东湖区\n票价：50元\n八一起义纪念馆\n地区：西湖区\n票价：免费\n"));
		assertEquals(64, width(((ImageView) sv.getChildAt(1).findViewById(R.id.touritempic)).getDrawable()));
		assertStars(sv.getChildAt(1), R.id.touritemstar4, R.drawable.star, R.id.touritemstar5, R.drawable.no_star);
		sv.performItemClick(sv.getChildAt(1), 1, 1);
		Sight_details sd = next(s, Sight_details.class);
		AppRun.waitFor(() -> text(sd, R.id.sightname).equals("八一起义纪念馆"));
		assertEquals("票价：免费", text(sd, R.id.sightprice));
	}

	/** After a match day, the stand-in runs on a copy of its data whose "today" has no match: its homepage then says 暂无赛事. */
	@Test
	public void noMatchTodayOpensTodayGameover() throws Exception {
		// A first load against the normal data fills slot 1 with a match.
		AppRun.startServer();
		home();
		assertTrue(news.image_tip[1].startsWith("今日精彩赛事:"));
		AppRun.stopServer();
		// A temporary copy of the data with its config today line changed is served by a second
		// process on the same port.
		Path data = Files.createTempFile("tourdata", ".tsv");
		Files.writeString(data, Files.readString(Path.of("stubs/tourdata.tsv")).replace("config\ttoday\t2011-10-20", "config\ttoday\t2011-10-16"));
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TourServer.java", "1234", data.toString())
				.redirectErrorStream(true).redirectOutput(new File("target/tourserver-nomatch.log")).start();
		try {
			// The same port check as AppRun's, pumping the looper while the new process starts.
			AppRun.waitFor(() -> {
				try (Socket so = new Socket("127.0.0.1", 1234)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			});
			news n = home();
			// Waits until the switcher shows an empty tip; clicking it then opens TodayGameover.
			AppRun.waitFor(() -> tip(n).isEmpty());
			n.findViewById(R.id.imgswitcher).performClick();
			TodayGameover g = next(n, TodayGameover.class);
			assertTrue(AppRun.text(g.getWindow().getDecorView()).contains("今天没有比赛"));
		} finally {
			// AppRun did not start this process, so only this block stops it and frees the port
			// for later tests.
			server.destroy();
			server.waitFor();
			Files.delete(data);
		}
	}

	/** The title bar's button shows only where the screen gives it a job: the medal table on the news tab. */
	@Test
	public void titleBarButtonShowsOnlyWhereItWorks() throws Exception {
		// The news tab must show 奖牌榜, while the other three tabs and nine pages built on their own
		// show no 返回.
		AppRun.startServer();
		main tabs = Robolectric.buildActivity(main.class).setup().get();
		assertTrue(AppRun.text(tabs.getLocalActivityManager().getActivity("tab_news").getWindow().getDecorView()).contains("奖牌榜"));
		GridView bar = tabs.findViewById(R.tab.gridview);
		for (int i = 1; i <= 3; i++) {
			bar.performItemClick(bar.getChildAt(i), i, i);
			assertFalse(AppRun.text(tabs.getWindow().getDecorView()).contains("返回"));
		}
		// One Intent carries every id these pages read, copied for each page.
		Intent extras = new Intent().putExtra("tag", 1).putExtra("sportid", "1").putExtra("foodid", "1").putExtra("sightid", "1");
		for (Class<?> k : new Class[] { tour_nc_introduction.class, Sports_list.class, Sports_details.class, Medal_list.class, Food_details.class,
				Sight_details.class, Tour_list.class, TodayGameover.class, more_partner.class }) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) k, new Intent(extras)).setup().get();
			assertFalse(k.getName(), AppRun.text(a.getWindow().getDecorView()).contains("返回"));
		}
	}

	@Test
	public void starBandsAtTheirEdges() throws Exception {
		// Six ratings at band edges: 0.5 gives a half first star and 0.6 a full one, 3.0 three
		// full and 3.1 a half fourth, 5.0 all five, 5.1 no star keys at all.
		AppRun.startServer();
		StringBuilder x = new StringBuilder("<tourlist>");
		for (String c : new String[] { "0.5", "0.6", "3.0", "3.1", "5.0", "5.1" })
			x.append("<sightitem><sightid>1</sightid><sightpic>1</sightpic><sightcomment>").append(c).append("</sightcomment></sightitem>");
		// SightList is static, so it is cleared to make indices 0 to 5 the six items parsed here.
		Tour_list.SightList.clear();
		parse(new TourListParseHandler(RuntimeEnvironment.getApplication()), x + "</tourlist>");
		int s = R.drawable.star, h = R.drawable.half_star, o = R.drawable.no_star;
		int[][] want = { { h, o, o, o, o }, { s, o, o, o, o }, { s, s, s, o, o }, { s, s, s, h, o }, { s, s, s, s, s }, null };
		for (int i = 0; i < want.length; i++)
			for (int k = 0; k < 5; k++)
				assertEquals(i + "/" + k, want[i] == null ? null : want[i][k], Tour_list.SightList.get(i).get("star" + (k + 1)));
	}

	@Test
	public void homepageWithoutMatchLeavesSlot1Alone() throws Exception {
		AppRun.startServer();
		// Sentinel values in slot 1 must survive a homepage whose sportpic is 暂无赛事, while the food
		// tip and sport items are still filled.
		news.image[1] = "before";
		news.image_tip[1] = "";
		parse(new HomepageParseHandler(RuntimeEnvironment.getApplication()), "<start><newspic>pic\\news\\1.jpg</newspic><sportpic>暂无赛事</sportpic>"
				+ "<foodpic>2</foodpic><sightpic>3</sightpic><sportitem1>跳水</sportitem1><fooditem1>南昌拌粉</fooditem1></start>");
		assertEquals("before", news.image[1]);
		assertEquals("", news.image_tip[1]);
		assertEquals("今日美食推荐:南昌拌粉", news.image_tip[2]);
		assertEquals("跳水", news.sportitem[0]);
	}

	@Test
	public void pictureSaversRefusePathsLeavingTheHomepageFolder() throws Exception {
		// Names or folders that climb out with ../ or ..\ must write nothing in the cache folder
		// or above their folder in cache/homepage. The last call, with a plain name inside the
		// folder, is saved, so the refusals come from the paths.
		AppRun.startServer();
		Context c = RuntimeEnvironment.getApplication();
		new File(c.getCacheDir(), "homepage/food").mkdirs(); // as a homepage load leaves it
		new File(c.getCacheDir(), "homepage/sight").mkdirs();
		File out = new File(c.getCacheDir(), "x.jpg"), top = new File(c.getCacheDir(), "homepage/x.jpg");
		new HomepageParseHandler(c).savePic("../x.jpg");
		assertFalse(out.exists());
		new HomepageParseHandler(c).savePic("../../x", "food/");
		assertFalse(out.exists());
		new MedalListParseHandler(c).savePic("..\\x.jpg");
		assertFalse(out.exists());
		new SportsListParseHandler(c).savePic("../x.jpg");
		assertFalse(out.exists());
		new TourListParseHandler(c).savePic("../x", "sight/");
		assertFalse(top.exists());
		new HomepageParseHandler(c).savePic("x.jpg"); // inside: saved
		assertTrue(top.exists());
	}

	@Test
	public void detailPagesWithoutNetworkShowTheDialogAndABlankPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each detail page shows the dialog titled as
		// UtilService.NetWorkStatus builds it, and no titlebar_text view exists.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Class<? extends Activity> k : new Class[] { Sports_details.class, Food_details.class, Sight_details.class }) {
			Activity a = Robolectric.buildActivity(k, new Intent().putExtra("foodid", "1")).setup().get();
			assertEquals(k.getName(), "没有可用的网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertNull(k.getName(), a.findViewById(R.id.titlebar_text));
		}
	}

	/** With the server down, each page tells the user; a first visit's empty rating no longer crashes the detail pages. */
	@Test
	public void failedLoadsAreToldAndDoNotCrash() throws Exception {
		// Server down: every page must close its waiting dialog and show the failure toast.
		AppRun.stopServer();
		Food_details.mFood[2] = Sight_details.mSight[4] = "";
		Intent ids = new Intent().putExtra("tag", 1).putExtra("sportid", "1").putExtra("foodid", "1").putExtra("sightid", "1");
		for (Class<? extends Activity> k : new Class[] { news.class, Sports_list.class, Sports_details.class, Medal_list.class,
				Food_details.class, Sight_details.class, Tour_list.class }) {
			// Reset so each page is judged by its own toast.
			ShadowToast.reset();
			Robolectric.buildActivity(k, new Intent(ids)).setup();
			AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(k.getName(), "抱歉，无法获取数据，请稍后再试", ShadowToast.getTextOfLatestToast());
		}
	}

	/** A picture download that drops midway leaves no file, so the next load fetches the picture again. */
	@Test
	public void droppedPictureDownloadsLeaveNoFile() {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part.jpg");
		for (BiConsumer<DataInputStream, File> save : List.<BiConsumer<DataInputStream, File>>of(HomepageParseHandler::saveFile,
				MedalListParseHandler::saveFile, SportsListParseHandler::saveFile, TourListParseHandler::saveFile)) {
			// The stream gives ten bytes and then throws; each saver must remove the partial file.
			save.accept(new DataInputStream(new InputStream() {
				int n;

				public int read() throws IOException {
					if (n++ < 10)
						return 1;
					throw new IOException("connection dropped");
				}
			}), f);
			assertFalse(f.exists());
		}
	}

	/** SAX may hand an element's text over in several chunks (here split at an entity); the detail keeps all of it. */
	@Test
	public void sportsDetailKeepsTextGivenInChunks() throws Exception {
		parse(new SportsDetailParseHandler(RuntimeEnvironment.getApplication()),
				"<start><sportpic>p.jpg</sportpic><sportcontent>上海队 &amp; 广州队</sportcontent></start>");
		// Index 5 of the static mSport holds the content, indented by four spaces.
		assertEquals("    上海队 & 广州队", Sports_details.mSport[5]);
	}

	// ---- helpers ----

	/** Starts main and waits for its news tab to show the homepage. */
	private static news home() {
		main tabs = Robolectric.buildActivity(main.class).setup().get();
		news n = (news) tabs.getLocalActivityManager().getActivity("tab_news");
		AppRun.waitFor(() -> tip(n).length() > 0);
		return n;
	}

	/** Builds the activity that a started: the Intent is recorded on a, or on main for a tab's child. */
	private static <T extends Activity> T next(Activity a, Class<T> k) {
		// A one-element array lets the lambda keep the Intent it found.
		Intent[] i = new Intent[1];
		AppRun.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null
				|| a.getParent() != null && (i[0] = shadowOf(a.getParent()).getNextStartedActivity()) != null);
		assertEquals(k.getName(), i[0].getComponent().getClassName());
		return Robolectric.buildActivity(k, i[0]).setup().get();
	}

	private static ListView list(Activity a, int id, int rows) {
		AppRun.waitFor(() -> {
			ListView lv = a.findViewById(id);
			// Measuring and laying out at 480 by 4000 on every poll makes the ListView create its
			// row views.
			lv.measure(0, 0);
			lv.layout(0, 0, 480, 4000);
			return lv.getChildCount() == rows;
		});
		return a.findViewById(id);
	}

	private static String tip(Activity a) {
		return text(a, R.id.image_tips);
	}

	private static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		// A missing view reads as empty, so waits on pages without their layout keep polling.
		return t == null ? "" : t.getText().toString();
	}

	private static int shownPixel(news n) {
		// Pixel (1,1) of the bitmap in the switcher's current view.
		return ((BitmapDrawable) ((ImageView) ((ImageSwitcher) n.findViewById(R.id.imgswitcher)).getCurrentView()).getDrawable()).getBitmap().getPixel(1, 1);
	}

	private static int pixel(File f) {
		return BitmapFactory.decodeFile(f.getPath()).getPixel(1, 1);
	}

	private static int width(Drawable d) {
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void assertStars(Object v, int id1, int res1, int id2, int res2) {
		for (int[] p : new int[][] { { id1, res1 }, { id2, res2 } }) {
			// Works on an activity or on a list row view.
			ImageView iv = v instanceof Activity ? ((Activity) v).findViewById(p[0]) : ((android.view.View) v).findViewById(p[0]);
			assertEquals(p[1], shadowOf(iv.getDrawable()).getCreatedFromResId());
		}
	}

	private static void parse(DefaultHandler h, String xml) throws Exception {
		// A plain SAX reader on inline XML, with no server involved.
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(h);
		r.parse(new InputSource(new StringReader(xml)));
	}
}
