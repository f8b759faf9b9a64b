/*
 * Shows three tabbed lists of Nanchang travel data (sights, food and hotels), read from local
 * SQLite tables and filled from a remote XML feed when the Sight table is empty. onCreate checks
 * the Sight table and either lists it at once or starts MyThread_sight behind a waiting dialog.
 * MyHandler, on the UI thread, then shows the sights, dismisses the dialog and starts the food and
 * hotel loaders. Tab buttons rebuild the shared listItem and swap the ListView adapter, and the
 * field tag tells the item-click listener which detail screen or dialog to open. Each read opens
 * the database, queries, and closes both cursor and database before returning.
 */
package com.nc.happytour.main.tour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.MyContentHandler;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/* 南昌特色旅游 */
public class tour extends Activity {
	/**
	 * Current tab, one of TAG_SIGHT, TAG_FOOD or TAG_HOTEL. The item-click listener branches on
	 * it, and it is forwarded to the introduction screen when the header row is tapped.
	 */
	public int tag = 1;
	public static ImageView points;

	TextView titlebar_text;
	LinearLayout headView;
	Button tab_sight;
	Button tab_food;
	Button tab_hotal;
	TextView headViewText;
	private ListView list;
	OverwriteTrrAdapter<String> traffic_listAdapter;
	/**
	 * Adapter for the sight tab. ShowSightList and the sight tab click replace it each time they
	 * rebuild listItem.
	 */
	OverwriteAdapter sf_listAdapter;
	/**
	 * helper, db and cursor are reused by every read on the UI thread. Each read opens db, queries
	 * into cursor, and closes both before returning.
	 */
	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor cursor;
	/**
	 * Column list for the current query. The food and hotel loader threads also assign this same
	 * field.
	 */
	String result_columns[];

	/**
	 * Created in onCreate on the UI thread, so its messages are handled there and may touch views.
	 */
	MyHandler myHandler;
	/**
	 * Results of NetWorkStatus. net1 is set in onCreate; net2 is set by both background loaders.
	 */
	boolean net1;
	boolean net2;
	/**
	 * Waiting dialog shown while MyThread_sight downloads; MyHandler dismisses it.
	 */
	private ProgressDialog pd;

	// list 的数据
	ArrayList<String> add;
	/**
	 * add, tel and name are parallel lists rebuilt by showHotel. Index i of each describes the
	 * hotel in row i of the hotel tab, which is what clickHotalList relies on.
	 */
	ArrayList<String> tel;
	/**
	 * The tag for showing sight information in the ListView
	 */
	ArrayList<Integer> sight_id;
	/**
	 * Hotel names in display order. showHotel also uses it to drop later rows whose name was
	 * already seen.
	 */
	ArrayList<String> name;
	private static final int TAG_SIGHT = 1;
	/**
	 * The tag for showing food information in the ListView
	 */
	ArrayList<Integer> food_id;
	private static final int TAG_FOOD = 2;
	/**
	 * The tag for showing hotel information in the ListView
	 */
	private static final int TAG_HOTEL = 3;

	/**
	 * The list to store the information.
	 */
	ArrayList<HashMap<String, Object>> listItem;

	/** Uses for the tab buttons */
	View.OnClickListener btnClick;

	/**
	 * Builds the views, then decides how to show sights. If the Sight table has no row, it
	 * downloads when a network is up; otherwise it lists the stored sights. Food and hotel loaders
	 * are only started by MyHandler after the sight download, so they are never started from here
	 * when the Sight table already has rows. The sight tab starts selected, matching the initial
	 * tag of 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		helper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		myHandler = new MyHandler();

		/* Sets the title of the application */
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.tab_tour);

		/* Creates head views. */
		headView = (LinearLayout) getLayoutInflater().inflate(R.layout.tour_head, null);
		headViewText = (TextView) headView.findViewById(R.id.head_text);
		/* Creates listViews. */
		list = (ListView) findViewById(R.id.list);
		// The header sits at position 0 of the ListView. The click listener subtracts
		// getHeaderViewsCount so that positions line up with listItem indexes.
		list.addHeaderView(headView);
		/* Creates tab buttons. */
		tab_sight = (Button) findViewById(R.id.tab_sight);
		tab_food = (Button) findViewById(R.id.tab_food);
		tab_hotal = (Button) findViewById(R.id.tab_traffic);

		// Created before any read, because ShowSightList, the handler and the tab clicks all clear
		// and fill these lists.
		listItem = new ArrayList<HashMap<String, Object>>();
		sight_id = new ArrayList<Integer>();
		food_id = new ArrayList<Integer>();

		// The image of the tab buttons are changed
		tab_sight.setBackgroundResource(R.drawable.uptab_pressed);
		tab_food.setBackgroundResource(R.drawable.uptab_unpress);
		tab_hotal.setBackgroundResource(R.drawable.uptab_unpress);
		// The color of the label of tab buttons are changed
		tab_sight.setTextColor(Color.BLACK);
		tab_food.setTextColor(Color.WHITE);
		tab_hotal.setTextColor(Color.WHITE);

		tab_sight = (Button) findViewById(R.id.tab_sight);
		tab_food = (Button) findViewById(R.id.tab_food);
		tab_hotal = (Button) findViewById(R.id.tab_traffic);

		// Read sight information from the database
		helper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		// Only _id is fetched, because this query just tests whether the table has any row.
		String result_columns[] = new String[] { "_id" };
		cursor = db.query("Sight", result_columns, null, null, null, null, null, null);
		cursor.moveToNext();

		// moveToNext from the initial position lands on the first row, so being after the last row
		// here means the table is empty.
		if (cursor.isAfterLast()) {
			cursor.close();
			db.close();
			net1 = NetWorkStatus();
			if (!net1) {
				Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();
			} else {
				// pd is assigned after the thread starts, but still before the dismiss. The
				// handler's message can only be processed on the UI thread after onCreate returns.
				MyThread_sight downloadsight = new MyThread_sight();
				new Thread(downloadsight).start();
				pd = UtilService.getWaitingDialog(this);
			}
		} else {
			cursor.close();
			db.close();
			ShowSightList();
		}

		/* Creates a list of traffic information to display */
		traffic_listAdapter = new OverwriteTrrAdapter<String>(getApplicationContext(), R.layout.tour_traffic_detail, getData2());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View clickedView, int index, long rowId) {
				// Example: with one header, tapping the first data row gives position 1 and so
				// index 0, while tapping the header gives -1.
				index = index - list.getHeaderViewsCount();
				if (index < 0) {
					Intent intent = new Intent();
					intent.setClass(tour.this, tour_nc_introduction.class);
					intent.putExtra("tag", tag);
					startActivitySafely(intent);
				} else {
					if (tag == TAG_SIGHT) {

						Intent i = new Intent();
						i.setClass(tour.this, tour_showSight.class);

						// sortSightList reorders the rows after sight_id was filled in query
						// order. The id is therefore read from the row's own map, not from
						// sight_id.
						int id = (Integer) listItem.get(index).get("id");
						i.putExtra("TourSigth_ID", id);
						startActivity(i);
					} else if (tag == TAG_FOOD) {
						Intent i = new Intent();
						i.setClass(tour.this, tour_showFood.class);
						// food_id is filled in the same loop and order as the food rows, and that
						// list is not re-sorted, so index i matches row i.
						i.putExtra("TourSubway_ID", food_id.get(index));
						startActivity(i);
					} else if (tag == TAG_HOTEL) {
						clickHotalList(index);
					}
				}
			}
		});

		// One listener serves all three tab buttons and tells them apart by object reference.
		btnClick = new View.OnClickListener() {
			public void onClick(View v) {
				// Each branch marks its own button pressed with black text and the other two
				// unpressed with white text, then reloads the list.
				if (v == tab_sight) {
					tag = TAG_SIGHT;
					/** Sets the image of the tab buttons */
					tab_sight.setBackgroundResource(R.drawable.uptab_pressed);
					tab_food.setBackgroundResource(R.drawable.uptab_unpress);
					tab_hotal.setBackgroundResource(R.drawable.uptab_unpress);
					/** Sets the label color of the tab buttons */
					tab_sight.setTextColor(Color.BLACK);
					tab_food.setTextColor(Color.WHITE);
					tab_hotal.setTextColor(Color.WHITE);
					// Cleared so that the rows read below replace, rather than extend, whatever
					// the previous tab left.
					listItem.clear();
					headViewText.setText("特色旅游介绍");
					try {
						sight_id.clear();
						db = helper.getWritableDatabase();
						// This block repeats ShowSightList's read, star mapping, sort and adapter
						// setup. A change to how sight rows look has to be made in both places.
						String result_columns[] = new String[] { "_id", "Sight_Name", "Sight_Region", "Sight_Comment", "Sight_Price" };
						cursor = db.query("Sight", result_columns, null, null, null, null, "Sight_Comment desc", null);
						int name = cursor.getColumnIndexOrThrow("Sight_Name");
						int id = cursor.getColumnIndexOrThrow("_id");
						int sight_comment = cursor.getColumnIndexOrThrow("Sight_Comment");
						int sight_region = cursor.getColumnIndexOrThrow("Sight_Region");
						int price = cursor.getColumnIndexOrThrow("Sight_Price");
						if (cursor != null) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								sight_id.add(cursor.getInt(id));
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemTitle", cursor.getString(name));
								map.put("ItemText", "(" + cursor.getString(sight_region) + ")");
								map.put("id", cursor.getInt(id));
								// A price of 0 or less shows the free label. For example, 30 gives
								// the SightPrice text, then 30, then the yuan text.
								if (cursor.getInt(price) > 0) {
									map.put("ItemPrice", getText(R.string.SightPrice) + Integer.toString(cursor.getInt(price)) + getText(R.string.yuan));
								} else {
									map.put("ItemPrice", "" + getText(R.string.SightPrice) + getText(R.string.PriceFree));
								}
								// Ratings map to half-star steps. Below 0.6 gives one half star,
								// [0.6,1.1) one star, [1.1,1.6) one and a half stars, and so on up
								// to [4.6,5.1) five stars. For example, 2.3 falls in [2.1,2.6) and
								// gives star, star, half star, no star, no star. A rating of 5.1
								// or more matches no branch, and that row's map gets no ItemImage
								// keys.
								if (cursor.getFloat(sight_comment) < 0.6) {
									map.put("ItemImage1", R.drawable.half_star);
									map.put("ItemImage2", R.drawable.no_star);
									map.put("ItemImage3", R.drawable.no_star);
									map.put("ItemImage4", R.drawable.no_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 0.6 && cursor.getFloat(sight_comment) < 1.1) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.no_star);
									map.put("ItemImage3", R.drawable.no_star);
									map.put("ItemImage4", R.drawable.no_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 1.1 && cursor.getFloat(sight_comment) < 1.6) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.half_star);
									map.put("ItemImage3", R.drawable.no_star);
									map.put("ItemImage4", R.drawable.no_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 1.6f && cursor.getFloat(sight_comment) < 2.1f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.no_star);
									map.put("ItemImage4", R.drawable.no_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 2.1f && cursor.getFloat(sight_comment) < 2.6f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.half_star);
									map.put("ItemImage4", R.drawable.no_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 2.6f && cursor.getFloat(sight_comment) < 3.1f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.star);
									map.put("ItemImage4", R.drawable.no_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 3.1f && cursor.getFloat(sight_comment) < 3.6f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.star);
									map.put("ItemImage4", R.drawable.half_star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 3.6f && cursor.getFloat(sight_comment) < 4.1f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.star);
									map.put("ItemImage4", R.drawable.star);
									map.put("ItemImage5", R.drawable.no_star);
								} else if (cursor.getFloat(sight_comment) >= 4.1f && cursor.getFloat(sight_comment) < 4.6f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.star);
									map.put("ItemImage4", R.drawable.star);
									map.put("ItemImage5", R.drawable.half_star);
								} else if (cursor.getFloat(sight_comment) >= 4.6f && cursor.getFloat(sight_comment) < 5.1f) {
									map.put("ItemImage1", R.drawable.star);
									map.put("ItemImage2", R.drawable.star);
									map.put("ItemImage3", R.drawable.star);
									map.put("ItemImage4", R.drawable.star);
									map.put("ItemImage5", R.drawable.star);
								}
								listItem.add(map);
								cursor.moveToNext();
							}
						}
						cursor.close();
						db.close();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "数据库读取异常", Toast.LENGTH_SHORT).show();
						cursor.close();
						db.close();
					}
					// sortSightList returns a new list, so listItem now refers to it and the
					// adapter below is built on that list.
					listItem = sortSightList(listItem);
					sf_listAdapter = new OverwriteAdapter(getApplicationContext(), listItem, R.layout.tour_listitems, new String[] { "ItemTitle", "ItemText", "ItemImage1",
							"ItemImage2", "ItemImage3", "ItemImage4", "ItemImage5", "ItemPrice" }, new int[] { R.id.ItemTitle, R.id.ItemText, R.id.star1, R.id.star2, R.id.star3,
							R.id.star4, R.id.star5, R.id.ItemPrice });
					list.setAdapter(sf_listAdapter);
				} else if (v == tab_food) {
					/* The tag is set to show food information */
					tag = TAG_FOOD;
					tab_sight.setBackgroundResource(R.drawable.uptab_unpress);
					tab_food.setBackgroundResource(R.drawable.uptab_pressed);
					tab_hotal.setBackgroundResource(R.drawable.uptab_unpress);
					tab_sight.setTextColor(Color.WHITE);
					tab_food.setTextColor(Color.BLACK);
					tab_hotal.setTextColor(Color.WHITE);
					listItem.clear();
					headViewText.setText("南昌美食介绍");
					// showFood only appends to listItem, so the clear just above is what keeps
					// sight rows out of the food list.
					showFood();
				} else if (v == tab_hotal) {
					/* The tag is set to show hotel information */
					tag = TAG_HOTEL;
					tab_sight.setBackgroundResource(R.drawable.uptab_unpress);
					tab_food.setBackgroundResource(R.drawable.uptab_unpress);
					tab_hotal.setBackgroundResource(R.drawable.uptab_pressed);
					tab_sight.setTextColor(Color.WHITE);
					tab_food.setTextColor(Color.WHITE);
					tab_hotal.setTextColor(Color.BLACK);
					headViewText.setText("江西酒店概况");
					// showHotel clears listItem itself, so no clear is needed in this branch.
					showHotel();
				}
			}
		};

		tab_sight.setOnClickListener(btnClick);
		tab_food.setOnClickListener(btnClick);
		tab_hotal.setOnClickListener(btnClick);
	}

	/**
	 * Opens a dialog for the hotel in row position, using the name and tel lists that showHotel
	 * built in row order. The call button opens the dialer on the stored number, or shows a toast
	 * when that number is null. The navigation button opens a map web query with the hotel name as
	 * destination. Listeners are attached after show(), which is enough because they only act on
	 * later taps.
	 */
	private void clickHotalList(int position) {
		final String telnum = tel.get(position);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.stadium_dialog, null);
		final Button callBtn = (Button) textEntryView.findViewById(R.id.call_btn);
		final Button navBtn = (Button) textEntryView.findViewById(R.id.nav_btn);
		callBtn.setText(getText(R.string.counseling));
		navBtn.setText(getText(R.string.navigation));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String nav_name = name.get(position);
		builder.setTitle(name.get(position));
		builder.setView(textEntryView);
		builder.setNegativeButton(R.string.stadium_cancel, null);
		builder.show();

		View.OnClickListener btnClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == callBtn) {
					if (telnum != null) {
						// ACTION_DIAL only fills the dialer with the number; the user still has to
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + telnum));
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();

					}
				} else if (v == navBtn) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse("http://ditu.google.cn/maps?hl=zh-CN&tab=wl&f=d&saddr=&daddr=" + nav_name + "&hl=zh"));

					startActivity(intent);
				}
			}
		};
		callBtn.setOnClickListener(btnClick);
		navBtn.setOnClickListener(btnClick);
	}

	/* Reads and displays all the sight data in the database. */
	public void ShowSightList() {
		headViewText.setText("特色旅游介绍");
		listItem.clear();
		try {
			db = helper.getWritableDatabase();
			result_columns = new String[] { "_id", "Sight_Name", "Sight_Comment", "Sight_Region", "Sight_Price" };
			// Rows come back by rating first, so both groups that sortSightList forms start out in
			// descending rating.
			cursor = db.query("Sight", result_columns, null, null, null, null, "Sight_Comment desc", null);
			int name = cursor.getColumnIndexOrThrow("Sight_Name");
			int sight_comment = cursor.getColumnIndexOrThrow("Sight_Comment");
			int sight_region = cursor.getColumnIndexOrThrow("Sight_Region");
			int id = cursor.getColumnIndexOrThrow("_id");
			int price = cursor.getColumnIndexOrThrow("Sight_Price");
			sight_id.clear();
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					sight_id.add(cursor.getInt(id));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", cursor.getString(name));
					// The region is wrapped in parentheses here, and sortSightList later searches
					// and compares this wrapped text.
					map.put("ItemText", "(" + cursor.getString(sight_region) + ")");
					map.put("id", cursor.getInt(id));
					if (cursor.getInt(price) > 0) {
						map.put("ItemPrice", getText(R.string.SightPrice) + Integer.toString(cursor.getInt(price)) + getText(R.string.yuan));
					} else {
						map.put("ItemPrice", "" + getText(R.string.SightPrice) + getText(R.string.PriceFree));
					}
					if (cursor.getFloat(sight_comment) < 0.6) {
						map.put("ItemImage1", R.drawable.half_star);
						map.put("ItemImage2", R.drawable.no_star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 0.6 && cursor.getFloat(sight_comment) < 1.1) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.no_star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 1.1 && cursor.getFloat(sight_comment) < 1.6) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.half_star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 1.6f && cursor.getFloat(sight_comment) < 2.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 2.1f && cursor.getFloat(sight_comment) < 2.6f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.half_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 2.6f && cursor.getFloat(sight_comment) < 3.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 3.1f && cursor.getFloat(sight_comment) < 3.6f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.half_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 3.6f && cursor.getFloat(sight_comment) < 4.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(sight_comment) >= 4.1f && cursor.getFloat(sight_comment) < 4.6f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.star);
						map.put("ItemImage5", R.drawable.half_star);
					} else if (cursor.getFloat(sight_comment) >= 4.6f && cursor.getFloat(sight_comment) < 5.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.star);
						map.put("ItemImage5", R.drawable.star);
					}
					listItem.add(map);
					cursor.moveToNext();
				}
				listItem = sortSightList(listItem);
				sf_listAdapter = new OverwriteAdapter(getApplicationContext(),
						listItem,// 数据来源
						R.layout.tour_listitems, // ListItem的XML实现
						// 动态数组与ImageItem对应的子项
						new String[] { "ItemTitle", "ItemText", "ItemImage1", "ItemImage2", "ItemImage3", "ItemImage4", "ItemImage5", "ItemPrice" },

						new int[] { R.id.ItemTitle, R.id.ItemText, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5, R.id.ItemPrice });
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "数据库读取异常", Toast.LENGTH_SHORT).show();
			cursor.close();
			db.close();
		}
		list.setAdapter(sf_listAdapter);
	}

	/* Reads and displays all the Food data in the database. */
	public void showFood() {
		try {
			food_id.clear();
			db = helper.getWritableDatabase();
			result_columns = new String[] { "Food_Name", "Food_Comment", "_id", "Food_Region", "Food_Price" };
			cursor = db.query("Food", result_columns, null, null, null, null, "Food_Comment desc", null);
			int name = cursor.getColumnIndexOrThrow("Food_Name");
			int id = cursor.getColumnIndexOrThrow("_id");
			int Comment = cursor.getColumnIndexOrThrow("Food_Comment");
			int food_region = cursor.getColumnIndexOrThrow("Food_Region");
			int price = cursor.getColumnIndexOrThrow("Food_Price");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", cursor.getString(name));
					map.put("ItemText", "(" + cursor.getString(food_region) + ")");
					// A price of 0 or less shows the free label; for example, 0 gives FoodPrice
					// followed by PriceFree.
					if (cursor.getInt(price) > 0) {
						map.put("ItemPrice", getText(R.string.FoodPrice) + Integer.toString(cursor.getInt(price)) + getText(R.string.yuan));
					} else
						map.put("ItemPrice", "" + getText(R.string.FoodPrice) + getText(R.string.PriceFree));
					if (cursor.getFloat(Comment) < 0.6) {
						map.put("ItemImage1", R.drawable.half_star);
						map.put("ItemImage2", R.drawable.no_star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 0.6 && cursor.getFloat(Comment) < 1.1) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.no_star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 1.1 && cursor.getFloat(Comment) < 1.6) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.half_star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 1.6f && cursor.getFloat(Comment) < 2.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.no_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 2.1f && cursor.getFloat(Comment) < 2.6f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.half_star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 2.6f && cursor.getFloat(Comment) < 3.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.no_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 3.1f && cursor.getFloat(Comment) < 3.6f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.half_star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 3.6f && cursor.getFloat(Comment) < 4.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.star);
						map.put("ItemImage5", R.drawable.no_star);
					} else if (cursor.getFloat(Comment) >= 4.1f && cursor.getFloat(Comment) < 4.6f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.star);
						map.put("ItemImage5", R.drawable.half_star);
					} else if (cursor.getFloat(Comment) >= 4.6f && cursor.getFloat(Comment) < 5.1f) {
						map.put("ItemImage1", R.drawable.star);
						map.put("ItemImage2", R.drawable.star);
						map.put("ItemImage3", R.drawable.star);
						map.put("ItemImage4", R.drawable.star);
						map.put("ItemImage5", R.drawable.star);
					}
					listItem.add(map); // 为动态数组添加数据
					food_id.add(cursor.getInt(id));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "数据库读取异常", Toast.LENGTH_SHORT).show();
			cursor.close();
			db.close();
		}
		OverwriteAdapter showFood_adapter = new OverwriteAdapter(getApplicationContext(),
				listItem,// 数据来源
				R.layout.tour_listitems, // ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemTitle", "ItemText", "ItemImage1", "ItemImage2", "ItemImage3", "ItemImage4", "ItemImage5", "ItemPrice" },

				new int[] { R.id.ItemTitle, R.id.ItemText, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5, R.id.ItemPrice });
		list.setAdapter(showFood_adapter);
	}

	/* Reads hotel data from the database. */
	public void showHotel() {
		db = helper.getWritableDatabase();
		cursor = db.query("Hotel", null, null, null, null, null, null, null);
		int hotel_nameIndex = cursor.getColumnIndexOrThrow("Hotel_Name");
		int hotel_addressIndex = cursor.getColumnIndexOrThrow("Hotel_Address");
		int hotel_telIndex = cursor.getColumnIndexOrThrow("Hotel_Tel");
		// New lists are made on every call, so clickHotalList reads the lists built by the latest
		// hotel tab.
		name = new ArrayList<String>();
		add = new ArrayList<String>();
		tel = new ArrayList<String>();
		name.clear();
		add.clear();
		tel.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String hotalName = cursor.getString(hotel_nameIndex);
			// Duplicates by name are dropped. For example, rows A, B, A give two list rows, and
			// the second A's address and phone are ignored.
			if (!name.contains(hotalName)) {
				name.add(hotalName);
				add.add(cursor.getString(hotel_addressIndex));
				tel.add(cursor.getString(hotel_telIndex));
			}
			cursor.moveToNext();
		}

		cursor.close();
		db.close();

		// Displays the hotel list.
		listItem.clear();// In order to display the hotel data, it needs to clear the list.

		// Row i takes name, add and tel at index i, which keeps the rows aligned with the lists
		// clickHotalList reads.
		for (int i = 0; i < name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fs_name", name.get(i));
			map.put("fs_address", getText(R.string.address) + " " + add.get(i));
			map.put("fs_phone", getText(R.string.call) + " " + tel.get(i));
			listItem.add(map);
		}
		OverwriteAdapter listItemAdapter = new OverwriteAdapter(getApplicationContext(), listItem, R.layout.stadium_simple_fslist, // ListItem的XML实现
				new String[] { "fs_name", "fs_address", "fs_phone" }, new int[] { R.id.list_name, R.id.list_address, R.id.list_phone });
		list.setAdapter(listItemAdapter);
	}

	/**
	 * If no activity can handle the intent, the screen is finished instead of letting
	 * ActivityNotFoundException propagate.
	 */
	private void startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	/**
	 * Returns the four traffic strings from resources in this fixed order. The traffic adapter
	 * would show them as rows in the same order.
	 */
	private List<String> getData2() {
		List<String> data = new ArrayList<String>();
		data.add(getResources().getString(R.string.nanchang_train));
		data.add(getResources().getString(R.string.NanchangTraffic_AS));
		data.add(getResources().getString(R.string.Nanchang_bus));
		data.add(getResources().getString(R.string.Nanchang_google_bus));
		return data;
	}

	/**
	 * Asks for confirmation before finishing when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, and only the confirm button finishes the activity;
		// cancel leaves it as it is. Every other key goes to the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.prompt).setMessage(R.string.quit_desc).setInverseBackgroundForced(false)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							tour.this.finish();
						}
					}).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Ends the whole process when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process right after the framework's destroy handling, which also stops
		// any loader thread this screen started.
		System.exit(0);
	}

	/**
	 * Returns false when there is no active network or it is not available, and true otherwise.
	 * Only the false case is logged.
	 */
	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}

	/**
	 * 根据地点信息排序
	 * 
	 * @param itemList
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> sortSightList(ArrayList<HashMap<String, Object>> itemList) {
		// Splits rows into those whose ItemText contains 南昌 and the rest. The first group keeps
		// its input order and comes first; the rest are sorted by their ItemText string and
		// appended. Example: input A (南昌县), B (九江), C (南昌) gives A, C, B.
		ArrayList<HashMap<String, Object>> sightsList = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : itemList) {
			System.out.println("ItemTitle == " + map.get("ItemText"));
			if (((String) map.get("ItemText")).indexOf("南昌") >= 0) {
				sightsList.add(map);
			} else {
				tempList.add(map);
			}
		}
		// Collections.sort is stable, so rows with the same region keep the descending-rating
		// order they arrived in.
		Collections.sort(tempList, new Comparator<HashMap<String, Object>>() {

			@Override
			public int compare(HashMap<String, Object> object1, HashMap<String, Object> object2) {
				String region1 = (String) object1.get("ItemText");
				String region2 = (String) object2.get("ItemText");
				return region1.compareTo(region2);
			}

		});
		sightsList.addAll(tempList);
		return sightsList;
	}

	/**
	 * Handles messages on the looper of the thread that creates it; the no-argument constructor
	 * used in onCreate ties it to the UI thread. Only a message whose Time is 1, sent by
	 * MyThread_sight, triggers work. It lists the sights, dismisses the waiting dialog and starts
	 * the food and hotel loaders, so those loaders run only after the sight download ends.
	 * MyThread_food's Time of 2 is received and ignored.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();
			int time = b.getInt("Time");
			if (time == 1) {
				ShowSightList();
				Log.v("pd.dismiss();", "pd.dismiss();");
				// pd is set in onCreate whenever MyThread_sight is started, and that thread is the
				// only sender of Time 1.
				pd.dismiss();
				MyThread_food downloadfood = new MyThread_food();
				new Thread(downloadfood).start();
				new LoadHotel_Thread().start();
		
			}
		}

	}

	/**
	 * Downloads the sight feed on a background thread and parses it with MyTourContentHandler for
	 * TAG_SIGHT. Refused connections and unknown hosts get a toast posted to the UI thread; other
	 * errors are only printed. After any of these outcomes it sends Time 1 to myHandler, so the
	 * dialog is dismissed and the list reread even when the download failed.
	 */
	class MyThread_sight implements Runnable {

		DatabaseHelper helper;
		private boolean _run = true;
		Bundle b = new Bundle();
		Message msg = new Message();
		int i = 0;

		public void run() {
			try {
				String usrName = "http://tourdata.example:1234/Nanchang/sightindex.jsp?tag=1";
				SAXParserFactory factory = SAXParserFactory.newInstance();
				XMLReader reader = factory.newSAXParser().getXMLReader();
				MyTourContentHandler contentHandler = new MyTourContentHandler(tour.this, TAG_SIGHT);
				reader.setContentHandler(contentHandler);
				reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName, tour.this)));
			} catch (ConnectException e) {
				Log.v("server down", "server down");

				// Toasts are shown from the UI thread, hence runOnUiThread from this background
				// thread.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (UnknownHostException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，域名解析失败，请稍后再试", 3).show(); } });
				Log.v("Host is unresolved: tourdata.example:1234 ", "Host is unresolved: ");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			i = 1;
			b.putInt("Time", i);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}

	}

	/*
	 * Downloads the food data when the local table is empty.
	 */
	class MyThread_food implements Runnable {

		DatabaseHelper helper;
		SQLiteDatabase db; // its own, as LoadHotel_Thread and the tab clicks open theirs at the same time
		Cursor cursor;
		private boolean _run = true;
		Bundle b = new Bundle();
		Message msg = new Message();
		int i = 0;

		/**
		 * Checks the Food table on its own connection. If it already has rows, nothing is
		 * downloaded; if it is empty and no network is up, it toasts. Otherwise it parses the food
		 * feed with MyTourContentHandler for TAG_FOOD. The cursor and database are closed on every
		 * branch, in the finally block for the download path. It ends by sending Time 2, which
		 * MyHandler does not act on.
		 */
		public void run() {
			helper = new DatabaseHelper(tour.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
			db = helper.getWritableDatabase();
			// result_columns here is the activity's field, the same one the UI-thread reads
			// assign.
			result_columns = new String[] { "_id" };
			cursor = db.query("Food", result_columns, null, null, null, null, null, null);
			cursor.moveToNext();
			if (cursor.isAfterLast()) {// check whether the database is empty
				net2 = NetWorkStatus();
				if (!net2) {
					cursor.close();
					db.close();
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show(); } });
				} else {
					try {

						String usrName = "http://tourdata.example:1234/Nanchang/sightindex.jsp?tag=2";
						SAXParserFactory factory = SAXParserFactory.newInstance();
						XMLReader reader = factory.newSAXParser().getXMLReader();
						MyTourContentHandler contentHandler = new MyTourContentHandler(tour.this, TAG_FOOD);
						reader.setContentHandler(contentHandler);
						reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName, tour.this)));
					} catch (ConnectException e) {
						Log.v("server down", "server down");
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
					} catch (UnknownHostException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，域名解析失败，请稍后再试", 3).show(); } });
						Log.v("Host is unresolved: tourdata.example:1234 ", "Host is unresolved: ");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} finally {
						cursor.close();
						db.close();
					}
				}
			} else {
				cursor.close();
				db.close();
			}
			i = 2;
			b.putInt("Time", i);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}

	}

	/**
	 * Adapter that alternates the background of its rows.
	 */
	class OverwriteAdapter extends SimpleAdapter {
		/**
		 * The two backgrounds alternate because the index is taken modulo colors.length. Adding a
		 * drawable here lengthens the cycle.
		 */
		private int[] colors = new int[] { R.drawable.listpress0, R.drawable.listpress1 };

		public OverwriteAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// For example, position 3 gives 3 % 2 = 1 and so listpress1. Positions count adapter
			// rows only, so the ListView header does not shift the pattern.
			int colorPos = position % colors.length;
			// Alternates the row background.
			view.setBackgroundResource(colors[colorPos]);

			return view;
		}
	}

	/**
	 * Adapter that alternates the background of its rows.
	 */
	class OverwriteTrrAdapter<T> extends ArrayAdapter<T> {
		/**
		 * Same alternation as OverwriteAdapter, for plain items whose row text ArrayAdapter takes
		 * from each object's toString.
		 */
		private int[] colors = new int[] { R.drawable.listpress0, R.drawable.listpress1 };

		public OverwriteTrrAdapter(Context context, int textViewResourceId, java.util.List<T> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			int colorPos = position % colors.length;
			// Alternates the row background.
			view.setBackgroundResource(colors[colorPos]);

			return view;
		}
	}

	/**
	 * Checks the Hotel table on its own connection and toasts when it is empty and no network is
	 * up. The fetch and parse with MyContentHandler below sits outside that check, so it runs
	 * whether or not the table has rows.
	 */
	class LoadHotel_Thread extends Thread {
		DatabaseHelper helper; // its own, as MyThread_food and the tab clicks open theirs at the same time
		SQLiteDatabase db;
		Cursor cursor;
		@Override
		public void run() {
			if (helper == null)
				helper = new DatabaseHelper(tour.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
			db = helper.getWritableDatabase();
			result_columns = new String[] { "_id" };
			cursor = db.query("Hotel", result_columns, null, null, null, null, null, null);
			cursor.moveToNext();
			if (cursor.isAfterLast()) {// check whether the database is empty
				cursor.close();
				db.close();
				net2 = NetWorkStatus();
				if (!net2) {
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show(); } });
				}

			} else {
				cursor.close();
				db.close();
			}

			/**
			 * load data to sqlite
			 */
			try {
				String usrName = "http://tourdata.example:1234/Nanchang/hotel.jsp";
				SAXParserFactory factory = SAXParserFactory.newInstance();
				XMLReader reader = factory.newSAXParser().getXMLReader();
				MyContentHandler contentHandler = new MyContentHandler(tour.this, 4);
				reader.setContentHandler(contentHandler);
				reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName, tour.this)));

			} catch (ConnectException e) {
				Log.v("server down", "server down");

				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

		}
	}
}
