/*
 * Shows the restaurants and hotels linked to one gym, reading them from a local SQLite database by
 * the Gym_id passed in the launching intent. If no Restaurant rows exist for that gym and a
 * network is up, two worker runnables fetch hotel and restaurant XML and parse it with
 * MyContentHandler. Each runnable then posts a message to MyHandler on the UI thread, and once
 * both have reported, the handler reloads the food tab and the hotel count and dismisses the
 * waiting dialog. Two tab buttons refill the shared listItem rows from either table, and tapping a
 * row opens a dialog to dial its phone number or open a map search for its name.
 */
package com.nc.happytour.main.stadium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import java.io.StringReader;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class stadium_fs extends Activity {

	Button food;
	Button sleep;
	Button titlebar_back;
	TextView titlebar_text;
	/**
	 * Backing data of the single adapter; showFood and showHotel clear and refill this same list
	 * rather than replacing it, so listItemAdapter keeps pointing at the current rows.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	/**
	 * Parallel lists: index i of name, add and tel describe the same row and follow listItem's
	 * order, so a clicked list position can be looked up directly in them.
	 */
	ArrayList<String> name;
	ArrayList<String> add;
	ArrayList<String> tel;
	int foodnum;
	int sleepnum;
	/**
	 * Set when a row is clicked and read later by that row's dialog buttons; a newer click
	 * overwrites them.
	 */
	String telnum;
	String nav_name;
	Intent i;
	Bundle bunde;
	/**
	 * Gym id from the intent; it is concatenated into every Gym_id where clause and into both
	 * download URLs.
	 */
	int id;
	MyHandler myHandler;
	OnClickListener btnClick;
	OnClickListener btnClick1;

	private ProgressDialog pd;

	SQLiteDatabase db;
	String result_columns[];
	ListView list;
	OverwriteAdapter sf_listAdapter;
	DatabaseHelper helper;
	Cursor c;

	String gym_name;
	boolean net1, net2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, or the framework throws; the
		// title layout is then set right after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.stadium_fs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		food = (Button) findViewById(R.id.food);
		sleep = (Button) findViewById(R.id.sleep);
		food.setBackgroundResource(R.drawable.uptab_pressed);
		sleep.setBackgroundResource(R.drawable.uptab_unpress);
		food.setTextColor(Color.BLACK);
		sleep.setTextColor(Color.WHITE);

		// 获取传递的id
		this.i = this.getIntent();
		bunde = i.getExtras();
		// The launching intent must carry extras; a missing "id" gives 0, so the queries then
		// match Gym_id=0.
		id = bunde.getInt("id");
		gym_name = bunde.getString("gym_name");
		Log.v("stadium_fs_next ID", Integer.toString(id));
		myHandler = new MyHandler();
		helper = new DatabaseHelper(stadium_fs.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		result_columns = new String[] {

		"_id", };
		c = db.query("Restaurant", null, "Gym_id=" + id, null, null, null,
				null, null);
		// On a fresh cursor moveToNext lands on the first row, so isAfterLast below is true only
		// when the gym has no Restaurant rows yet.
		c.moveToNext();

		if (c.isAfterLast()) {
			c.close();
			db.close();

			net2 = NetWorkStatus();
			if (net2 == false) {
				Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3)
						.show();
			} else {
				// The two downloads run in parallel and may finish in either order; MyHandler
				// waits until both have reported before touching the UI.
				MyThread_hotel mythread2 = new MyThread_hotel();
				new Thread(mythread2).start();

				MyThread_restaurant mythread = new MyThread_restaurant();
				new Thread(mythread).start();

				pd = UtilService.getWaitingDialog(stadium_fs.this);

			}
		}

		else {
			c.close();
			db.close();

		}

		this.titlebar_back = (Button) findViewById(R.id.back_Btn);
		this.titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		this.titlebar_back.setVisibility(View.GONE);

		titlebar_text.setText(this.getResources().getText(
				R.string.accommodation));
		name = new ArrayList<String>();
		add = new ArrayList<String>();
		tel = new ArrayList<String>();
		name.clear();
		add.clear();
		tel.clear();
		// The database was closed above, so it is reopened here. If a download has just started,
		// this read may find no rows yet; the list is refilled by showFood once both workers
		// finish.
		helper = new DatabaseHelper(stadium_fs.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		c = db.query("Restaurant", null, "Gym_id=" + id, null, null, null,
				null, null);

		// getColumnIndexOrThrow raises IllegalArgumentException if the table lacks the column,
		// rather than returning -1.
		int res_nameIndex = c.getColumnIndexOrThrow("Res_Name");
		int res_addressIndex = c
				.getColumnIndexOrThrow("Res_Address");
		int res_telIndex = c.getColumnIndexOrThrow("Res_Tel");
		foodnum = c.getCount();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			name.add(c.getString(res_nameIndex));
			add.add(c.getString(res_addressIndex));
			tel.add(c.getString(res_telIndex));

			Log.v(" C的数量。。。。", c.getString(res_nameIndex));
			c.moveToNext();
		}
		c.close();
		db.close();
		// The tab label shows the row count, e.g. with 3 restaurants the text becomes the food
		// label followed by "(3)".
		food.setText(getText(R.string.stadium_food) + "(" + foodnum + ")");

		// Only the hotel count is needed here, since the food tab is the one shown first.
		db = helper.getWritableDatabase();
		c = db.query("Hotel", null, "Gym_id=" + id, null, null, null, null,
				null);
		sleepnum = c.getCount();
		c.close();
		db.close();
		sleep.setText(getText(R.string.stadium_sleep) + "(" + sleepnum + ")");

		list = (ListView) findViewById(R.id.fs_list);
		listItem = new ArrayList<HashMap<String, Object>>();
		// 先清空
		listItem.clear();
		// Address and phone cells get a localized label prefix; a null column value is
		// concatenated as the text "null".
		for (int i = 0; i < name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fs_name", name.get(i));
			map.put("fs_address", getText(R.string.address)
					+ " "
					+ add.get(i)
					);
			map.put("fs_phone", getText(R.string.call) + " "
					+ tel.get(i));

			listItem.add(map);
		}

		// 确定原始Adapter 以及要使用的layout
		listItemAdapter = new OverwriteAdapter(getApplicationContext(),
				listItem, R.layout.stadium_simple_fslist, new String[] {
						"fs_name", "fs_address", "fs_phone" }, new int[] {
						R.id.list_name, R.id.list_address, R.id.list_phone });

		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes tel and name directly, which holds because listItem was built
				// from them in the same order.
				telnum = tel.get(position);
				View textEntryView = LayoutInflater.from(stadium_fs.this)
						.inflate(R.layout.stadium_dialog, null);
				final Button callBtn = (Button) textEntryView
						.findViewById(R.id.call_btn);
				final Button navBtn = (Button) textEntryView
						.findViewById(R.id.nav_btn);
				callBtn.setText(getText(R.string.counseling));
				navBtn.setText(getText(R.string.navigation));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						stadium_fs.this);
				nav_name = name.get(position);
				builder.setTitle(name.get(position));
				builder.setView(textEntryView);
				builder.setNegativeButton(R.string.stadium_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Cancelling also clears the activity title.
								stadium_fs.this.setTitle("");
							}
						});
				builder.show();
				OnClickListener btnClick = new OnClickListener() {

					public void onClick(View v) {
						// Both dialog buttons share one listener, so the clicked view is told
						// apart by identity.
						if (v == callBtn) {
							// A null phone entry shows a toast instead of opening the dialer.
							if (telnum != null) {
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still places the call.
								Intent intent = new Intent("android.intent.action.DIAL",
										Uri.parse("tel://" + telnum));
								startActivity(intent);
							} else
								Toast.makeText(getApplicationContext(),
										"请检查网络连接情况", 3).show();

						}
						else if (v == navBtn) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Log.v("111111", "11111");
							// The row's name is placed as the destination of a map directions URL,
							// and whatever app handles ACTION_VIEW for it is launched.
							intent.setData(Uri
									.parse("http://ditu.google.cn/maps?hl=zh-CN&tab=wl&f=d&saddr=&daddr="
											+ nav_name + "&hl=zh"));

							startActivity(intent);
						}
					}
				};
				callBtn.setOnClickListener(btnClick);
				navBtn.setOnClickListener(btnClick);

			}
		});

		// One listener serves both tab buttons and picks the table by which button was clicked.
		btnClick1 = new OnClickListener() {

			public void onClick(View v) {
				if (v == food) {

					showFood();

				}

				else if (v == sleep) {

					showHotel();
				}
			}
		};
		food.setOnClickListener(btnClick1);
		sleep.setOnClickListener(btnClick1);

	}

	/**
	 * Reloads restaurant rows for the gym, refreshes the tab styling and count, and rebuilds
	 * listItem; re-setting the same adapter makes the ListView redraw from the refilled data.
	 */
	public void showFood() {
		food.setBackgroundResource(R.drawable.uptab_pressed);
		sleep.setBackgroundResource(R.drawable.uptab_unpress);
		food.setTextColor(Color.BLACK);
		sleep.setTextColor(Color.WHITE);
		 db = helper.getWritableDatabase();
		 c = db.query("Restaurant", null, "Gym_id=" + id, null, null, null,
				null, null);
		// The count label is updated before the rows are read, so it always matches this query.
		foodnum = c.getCount();
		food.setText(getText(R.string.stadium_food) + "(" + foodnum + ")");
		int res_nameIndex = c.getColumnIndexOrThrow("Res_Name");
		int res_addressIndex = c
				.getColumnIndexOrThrow("Res_Address");
		int res_telIndex = c.getColumnIndexOrThrow("Res_Tel");
		// Fresh lists replace the old ones so row clicks see this tab's data, not the previous
		// tab's.
		name = new ArrayList<String>();
		add = new ArrayList<String>();
		tel = new ArrayList<String>();
		name.clear();
		add.clear();
		tel.clear();
		c.moveToFirst();
		while (!c.isAfterLast()) {

			name.add(c.getString(res_nameIndex));
			add.add(c.getString(res_addressIndex));
			tel.add(c.getString(res_telIndex));

			Log.v(" C的数量。。。。", c.getString(res_nameIndex));

			c.moveToNext();

		}
		c.close();
		db.close();

		listItem.clear();
		for (int i = 0; i < name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fs_name", name.get(i));
			map.put("fs_address", getText(R.string.address) + " "
					+ add.get(i));
			map.put("fs_phone", getText(R.string.call) + " "
					+ tel.get(i));

			listItem.add(map);
		}
		// setAdapter is called again instead of a change notification; either way the list
		// re-reads listItem.
		list.setAdapter(listItemAdapter);

	}

	/**
	 * Mirror of showFood for the Hotel table, using its Hotel_* columns; the rows land in the same
	 * shared lists and adapter.
	 */
	public void showHotel() {
		sleep.setBackgroundResource(R.drawable.uptab_pressed);
		food.setBackgroundResource(R.drawable.uptab_unpress);
		sleep.setTextColor(Color.BLACK);
		food.setTextColor(Color.WHITE);
		 db = helper.getWritableDatabase();
		 c = db.query("Hotel", null, "Gym_id=" + id, null, null, null,
				null, null);
		sleepnum = c.getCount();
		sleep.setText(getText(R.string.stadium_sleep) + "(" + sleepnum + ")");
		int hotel_nameIndex = c.getColumnIndexOrThrow("Hotel_Name");
		int hotel_addressIndex = c
				.getColumnIndexOrThrow("Hotel_Address");
		int hotel_telIndex = c.getColumnIndexOrThrow("Hotel_Tel");
		name = new ArrayList<String>();
		add = new ArrayList<String>();
		tel = new ArrayList<String>();
		name.clear();
		add.clear();
		tel.clear();
		c.moveToFirst();
		while (!c.isAfterLast()) {

			name.add(c.getString(hotel_nameIndex));
			add.add(c.getString(hotel_addressIndex));
			tel.add(c.getString(hotel_telIndex));

			c.moveToNext();

		}
		c.close();
		db.close();

		listItem.clear();
		for (int i = 0; i < name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fs_name", name.get(i));
			map.put("fs_address", getText(R.string.address) + " "
					+ add.get(i));
			map.put("fs_phone", getText(R.string.call) + " "
					+ tel.get(i));

			listItem.add(map);
		}
		list.setAdapter(listItemAdapter);

	}

	// 判断有没有网络连接
	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {

		} else {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}

	/**
	 * Created in onCreate on the UI thread with the no-argument constructor, so it binds to the
	 * main looper and handleMessage runs there, where views may be changed.
	 */
	class MyHandler extends Handler {
		/**
		 * Completion flags kept across messages: the hotel worker sends 1 and the restaurant
		 * worker sends 2, so a later message still sees the earlier one's value.
		 */
		int i;
		int j;

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接受数据
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();

			if (b.containsKey("hotel")) {
				i = b.getInt("hotel");
				Log.d("set i value ", String.valueOf(i));
			}
			if (b.containsKey("restaurant")) {
				j = b.getInt("restaurant");
				Log.d("set j value ", String.valueOf(j));
			}
			// Example: hotel finishes first, giving i=1, j=0, so nothing happens; restaurant then
			// gives j=2, and this branch runs once.
			if (i == 1 && j == 2) {
				showFood();
				Log.v("pd.dismiss();", "pd.dismiss();");
				pd.dismiss();
				// The hotel count is reread because showFood only updates the food tab's label.
				db = helper.getWritableDatabase();
				 c = db.query("Hotel", null, "Gym_id=" + id, null, null, null,
						null, null);
				sleepnum = c.getCount();
				c.close();
				db.close();
				sleep.setText(getText(R.string.stadium_sleep) + "(" + sleepnum
						+ ")");
			}

		}
	}

	/**
	 * Worker body for the hotel download; it reports to MyHandler after the try block, so a failed
	 * download still counts as finished and the dialog can close.
	 */
	class MyThread_hotel implements Runnable {
		private boolean _run = true;
		DatabaseHelper helper;
		Bundle b = new Bundle();
		/**
		 * Each runnable owns one Bundle and Message and sends it once, so a new instance is
		 * created for each download.
		 */
		Message msg = new Message();
		int i = 0;

		public void run() {
			try {
				// 定义一个URL地址
				String urlName = "http://tourdata.example:1234/Nanchang/hotel.jsp?gym_id="
						+ id;
				// 获取SAXParseFactory实例
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 从factory 获取SAXParser 实例
				SAXParser parser = factory.newSAXParser();
				// 获取xmlreader 实例
				XMLReader reader = parser.getXMLReader();
				// 不加载外部实体
				reader.setEntityResolver((publicId, systemId) -> new InputSource(
						new StringReader("")));
				// 新建contenthandler 实例
				MyContentHandler contentHandler = new MyContentHandler(
						stadium_fs.this, 4, id);
				// 给reader注册 contenthandler
				reader.setContentHandler(contentHandler);
				// The parse pulls XML from the stream UrlConnection_Cmwap returns for the URL and
				// pushes SAX events to contentHandler.
				reader.parse(new InputSource(UrlConnection_Cmwap
						.getInInputSource(urlName, stadium_fs.this)));

			} catch (ConnectException e) {
				Log.v("server down", "server down");
				// Toasts must be shown from the UI thread, so the worker posts them through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3)
								.show();
					}
				});
			}

			catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (SAXException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			// Set unconditionally after the try, so the handler's both-finished check does not
			// depend on success.
			i = 1;
			b.putInt("hotel", i);
			msg.setData(b);
			myHandler.sendMessage(msg);

		}
	}

	/**
	 * Same flow as MyThread_hotel for the restaurant feed; it reports restaurant=2 to MyHandler.
	 */
	class MyThread_restaurant implements Runnable {
		private boolean _run = true;
		DatabaseHelper helper;
		Bundle b = new Bundle();
		Message msg = new Message();
		int j = 0;

		public void run() {
			try {
				// 定义一个URL地址
				String urlName = "http://tourdata.example:1234/Nanchang/restaurant.jsp?gym_id="
						+ id;
				// 获取SAXParseFactory实例
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 从factory 获取SAXParser 实例
				SAXParser parser = factory.newSAXParser();
				// 获取xmlreader 实例
				XMLReader reader = parser.getXMLReader();
				// 不加载外部实体
				reader.setEntityResolver((publicId, systemId) -> new InputSource(
						new StringReader("")));
				// 新建contenthandler 实例
				MyContentHandler contentHandler = new MyContentHandler(
						stadium_fs.this, 3, id);
				// 给reader注册 contenthandler
				reader.setContentHandler(contentHandler);
				reader.parse(new InputSource(UrlConnection_Cmwap
						.getInInputSource(urlName, stadium_fs.this)));

			} catch (ConnectException e) {
				Log.v("server down", "server down");
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3)
								.show();
					}
				});
			}

			catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (SAXException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			Log.v("MyThread_restaurant over();", "MyThread_restaurant over();");
			// Value 2 is what MyHandler's completion check expects for this worker.
			j = 2;
			b.putInt("restaurant", j);

			msg.setData(b);
			myHandler.sendMessage(msg);

		}
	}

	/**
	 * Alternates two row backgrounds by position parity, e.g. position 5 gives 5 % 2 = 1, so
	 * listpress1.
	 */
	class OverwriteAdapter extends SimpleAdapter {
		private int[] colors = new int[] { R.drawable.listpress0,
				R.drawable.listpress1 };

		public OverwriteAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			int colorPos = position % colors.length;
			// The background is set on every call because recycled convertViews keep whatever
			// background they had last.
			view.setBackgroundResource(colors[colorPos]);
			return view;
		}
	}

}
