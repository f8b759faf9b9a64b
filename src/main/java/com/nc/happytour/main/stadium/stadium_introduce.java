/*
 * Shows one gym's details, chosen by the "id" extra of the launching Intent and read from the
 * local Gym table. onCreate first fills an empty Gym table from the server on the main thread,
 * then checks the row's Gym_UpdateTag. If the tag is 1, MyThread fetches the entry and picture in
 * the background and posts a message that MyHandler turns into a ShowIntroduction call; otherwise
 * ShowIntroduction runs at once. Labels and buttons stay hidden until ShowIntroduction reveals
 * them. initMatch and the match button both fetch up to six match names for the gym.
 */
package com.nc.happytour.main.stadium;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.MyContentHandler;
import com.nc.happytour.main.ParsedDataSet;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.util.UtilService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class stadium_introduce extends Activity {
	ViewGroup.LayoutParams lp;
	private ImageView stadium_picture;
	TextView name;
	TextView address;
	private TextView call;
	TextView introduce_lable;
	TextView address_lable;
	TextView call_lalbe;
	TextView intro;
	TextView match;

	private Button fsBtn;
	private Button telBtn;
	private Button matchBtn;
	private Button navBtn;
	SQLiteDatabase db;
	DatabaseHelper helper;
	String[] result_columns;
	Cursor c;
	Intent i;
	/**
	 * Gym row _id from the Intent; used in local queries, in every server URL and as the picture
	 * file name.
	 */
	int id;
	/**
	 * Only when this is 1 is Sports_Name also read from the extras.
	 */
	int tag;
	String Sports_Name;
	MyHandler myHandler;
	boolean net1, net2, net3, net4;
	private ProgressDialog pd;
	/**
	 * tel, gym_name and nav_name are filled only by ShowIntroduction, so they stay null until a
	 * row has been shown.
	 */
	String tel;
	String gym_name;
	String nav_name;
	String title_text;
	String sport_name;
	Button titlebar_back;
	TextView titlebar_text;

	/**
	 * Scratch list of match names; it is cleared before each fetch and shared by initMatch, the
	 * match button and ShowIntroduction.
	 */
	ArrayList<String> item;

	Bundle bunde;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.stadium_introduce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		item = new ArrayList<String>();
		i = getIntent();
		bunde = i.getExtras();
		id = bunde.getInt("id");
		tag = bunde.getInt("tag");
		title_text = bunde.getString("title_text");
		if (tag == 1) {
			Sports_Name = bunde.getString("Sports_Name");
		}

		helper = new DatabaseHelper(stadium_introduce.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		result_columns = new String[] {"_id"};
		// Only _id is queried, to test whether the table has any rows: with zero rows, moveToNext
		// leaves the cursor after the last row, so isAfterLast is true.
		c = db.query("Gym", result_columns, null, null, null, null, null, null);
		c.moveToNext();

		if (c.isAfterLast()) {
			net1 = NetWorkStatus();
			if (!net1) {
				Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();
			} else {
				try {
					String urlName = "http://server.example:1234/Nanchang/gym.jsp?tag=1";

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyContentHandler myXMLHandler = new MyContentHandler(this, 1);
					xr.setContentHandler(myXMLHandler);
					// The download and parse run on the main thread, so onCreate waits until they
					// finish or throw.
					xr.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(urlName, this)));
					// The returned data set is not used here.
					myXMLHandler.getParsedData();
				} catch (Exception e) {
					// Any network or parse failure here is told to the user; the table may stay
					// empty.
					Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show();
				}

			}
		}
		c.close();
		db.close();

		stadium_picture = (ImageView) findViewById(R.id.stadium_picture);
		name = (TextView) findViewById(R.id.stadium_name);
		address = (TextView) findViewById(R.id.address);
		call = (TextView) findViewById(R.id.call);
		intro = (TextView) findViewById(R.id.introduce);
		match = (TextView) findViewById(R.id.introduce_match);
		fsBtn = (Button) findViewById(R.id.fs_button);
		navBtn = (Button) findViewById(R.id.nav_button);
		matchBtn = (Button) findViewById(R.id.match_button);
		telBtn = (Button) findViewById(R.id.tel_button);

		titlebar_back = (Button) findViewById(R.id.back_Btn);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_back.setVisibility(View.GONE);
		// gym_name is still null at this point; ShowIntroduction sets the title again once the row
		// is read.
		titlebar_text.setText(gym_name);

		Log.v("gym_name", String.valueOf(gym_name));

		call_lalbe = (TextView) findViewById(R.id.call_lalbe);
		address_lable = (TextView) findViewById(R.id.address_lable);
		introduce_lable = (TextView) findViewById(R.id.introduce_lable);
		// These stay hidden until ShowIntroduction makes them visible; matchBtn stays GONE even
		// then.
		call_lalbe.setVisibility(View.INVISIBLE);
		address_lable.setVisibility(View.INVISIBLE);
		introduce_lable.setVisibility(View.INVISIBLE);
		fsBtn.setVisibility(View.INVISIBLE);
		navBtn.setVisibility(View.INVISIBLE);
		matchBtn.setVisibility(View.GONE);
		telBtn.setVisibility(View.INVISIBLE);
		match.setVisibility(View.INVISIBLE);

		myHandler = new MyHandler();

		/************* 读取数据库中的更新标记 ***************/
		helper = new DatabaseHelper(stadium_introduce.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		result_columns = new String[] {"Gym_UpdateTag"};
		c = db.query("Gym", result_columns, "_id=" + this.id, null, null, null, null, null);
		// With no row for this _id, getInt below is skipped and ShowIntroduction tells the user.
		c.moveToFirst();

		// Both the cursor and the database are closed before either branch, because MyThread and
		// ShowIntroduction each open their own.
		if (c.getCount() > 0 && c.getInt(c.getColumnIndexOrThrow("Gym_UpdateTag")) == 1) {
			c.close();
			db.close();
			net2 = NetWorkStatus();
			// With the tag set and no network, ShowIntroduction is never called, so the labels and
			// buttons stay hidden.
			if (!net2) {
				Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();
			} else {
				MyThread m = new MyThread();
				new Thread(m).start();
				// pd is assigned after the thread starts, which still works: MyHandler was made on
				// the main thread, so its message is handled only after onCreate returns.
				pd = UtilService.getWaitingDialog(this);
			}
		} else {
			c.close();
			db.close();
			ShowIntroduction(id);

		}

		btnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == fsBtn) {
					Intent i = new Intent();
					i.setClass(stadium_introduce.this, stadium_fs.class);
					i.putExtra("id", id);
					i.putExtra("gym_name", gym_name);
					Log.v("stadium_introduce 传ID号", Integer.toString(id));
					startActivity(i);
				} else if (v == navBtn) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The destination is the gym name taken from the row by ShowIntroduction.
					Uri content_url = Uri.parse("http://ditu.google.cn/maps?hl=zh-CN&tab=wl&f=d&saddr=&daddr=" + nav_name + "&hl=zh");
					intent.setData(content_url);
					startActivity(intent);
				}

				else if (v == telBtn) {
					// tel stays null when the row had no Gym_Tel or no row was shown.
					if (tel == null) {
						Toast.makeText(getApplicationContext(), "对不起，没有电话信息", 3).show();
					} else {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + tel));
						startActivity(intent);
					}
				}

				else if (v == matchBtn) {
					item.clear();
					net4 = NetWorkStatus();
					if (!net4) {
						Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();
					} else {
						try {
							String urlName = "http://server.example:1234/Nanchang/gym_findmatch.jsp?gym_id=" + id;

							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							MyContentHandler myXMLHandler = new MyContentHandler(stadium_introduce.this, 5);
							xr.setContentHandler(myXMLHandler);
							xr.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(urlName, stadium_introduce.this)));
							ParsedDataSet parsedDataSet = myXMLHandler.getParsedData();
							// At most six names are taken, stopping at the first null entry.
							for (int i = 0; i < 6; i++) {
								if (parsedDataSet.toStringSet()[i] == null) {
									break;
								}
								item.add(parsedDataSet.toStringSet()[i]);
							}

						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show();
						}

					}

					// The list screen opens even when the fetch failed; item_num is then 0.
					Intent in = new Intent();
					in.setClass(stadium_introduce.this, stadium_match.class);
					// Keys sport0, sport1 and so on, plus item_num, match the loop that
					// stadium_match uses to read them back.
					for (int i = 0; i < item.size(); i++) {
						in.putExtra("sport" + i, item.get(i));
					}
					in.putExtra("gym_name", gym_name);
					in.putExtra("item_num", item.size());
					startActivity(in);

				}

			}

		};

		fsBtn.setOnClickListener(btnClick);
		navBtn.setOnClickListener(btnClick);
		telBtn.setOnClickListener(btnClick);
		matchBtn.setOnClickListener(btnClick);

		// Runs on the main thread at the end of every onCreate, whichever branch was taken above.
		initMatch();
	}

	View.OnClickListener btnClick;

	public void initMatch() {
		String text = (String) match.getText();
		StringBuffer sb = new StringBuffer();
		item.clear();
		net4 = NetWorkStatus();
		if (!net4) {
			Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();
		} else {
			try {
				String urlName = "http://server.example:1234/Nanchang/gym_findmatch.jsp?gym_id=" + id;

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MyContentHandler myXMLHandler = new MyContentHandler(this, 5);
				xr.setContentHandler(myXMLHandler);
				xr.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(urlName, this)));
				ParsedDataSet parsedDataSet = myXMLHandler.getParsedData();
				for (int i = 0; i < 6; i++) {
					if (parsedDataSet.toStringSet()[i] == null) {
						break;
					}
					// Names are joined with "|" and appended to the label's current text; names A
					// and B give "A|B".
					if (i != 0) {
						sb.append("|");
					}
					sb.append(parsedDataSet.toStringSet()[i]);
				}
				match.setText(text + sb);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show();
			}

		}
	}

	/************* 显示数据库获得的数据 ***************/
	public void ShowIntroduction(int id) {
		helper = new DatabaseHelper(stadium_introduce.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		// All columns are read, and each index is looked up before moveToFirst;
		// getColumnIndexOrThrow throws if a column is missing from the table.
		c = db.query("Gym", null, "_id=" + id, null, null, null, null, null);
		Log.v("C 数量", Integer.toString(c.getCount()));
		int addressIndex = c.getColumnIndexOrThrow("Gym_Address");
		int introIndex = c.getColumnIndexOrThrow("Gym_Intro");
		int picIndex = c.getColumnIndexOrThrow("Gym_Pic");
		int telIndex = c.getColumnIndexOrThrow("Gym_Tel");
		int stadium_nameIndex = c.getColumnIndexOrThrow("Gym_Name");
		c.moveToFirst();
		item.clear();

		// With no row, only a toast is shown, but the views are still revealed below with their
		// layout text.
		if (c.getCount() != 0) {
			nav_name = c.getString(stadium_nameIndex);
			if (c.getString(stadium_nameIndex) != null) {
				name.setText(c.getString(stadium_nameIndex));
				gym_name = c.getString(stadium_nameIndex);
				Log.v("gym_name", String.valueOf(gym_name) + "1");
			}
			if (c.getString(addressIndex) != null) {
				address.setText(c.getString(addressIndex));
				address.setLineSpacing(3.4f, 1.0f);
			}
			if (c.getString(introIndex) != null) {
				intro.setText(c.getString(introIndex));
				intro.setLineSpacing(4.5f, 1.0f);
			}
			// The blob is the picture bytes that MyThread stores, decoded into a Drawable.
			if (c.getBlob(picIndex) != null) {
				ByteArrayInputStream in = new ByteArrayInputStream(c.getBlob(picIndex));
				stadium_picture.setImageDrawable(Drawable.createFromStream(in, "img"));
			}
			if (c.getString(telIndex) != null) {
				tel = c.getString(telIndex);
			}
		} else {
			Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show();
		}

		titlebar_text.setText(gym_name);
		Log.v("gym_name", String.valueOf(gym_name));

		c.close();
		db.close();

		// The labels and buttons hidden in onCreate are revealed here, whether or not a row was
		// found.
		fsBtn.setVisibility(View.VISIBLE);
		navBtn.setVisibility(View.VISIBLE);
		matchBtn.setVisibility(View.GONE);
		telBtn.setVisibility(View.VISIBLE);
		call_lalbe.setVisibility(View.VISIBLE);
		address_lable.setVisibility(View.VISIBLE);
		introduce_lable.setVisibility(View.VISIBLE);
		match.setVisibility(View.VISIBLE);

		if (tel != null) {
			call.setText(tel);
		} else {
			call.setText(R.string.nullTel);
		}

	}

	/**
	 * Returns false when there is no active network or it is not connected, and true otherwise.
	 */
	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cm;
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (1): {
			// Only request code 1 with RESULT_OK closes this screen; other results are ignored.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		}
		}
	}

	// 处理后台线程下载完成后发来的消息
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");

			super.handleMessage(msg);
			// MyThread always sends Time=1, so this runs after every background pass, even one
			// whose downloads failed.
			if (msg.getData().getInt("Time") == 1) {
				pd.dismiss();
				ShowIntroduction(id);
			}
		}
	}

	/**
	 * Runs off the main thread; it reads the activity's id and myHandler and assigns the
	 * activity's db field, because it declares no db of its own.
	 */
	class MyThread implements Runnable {

		private boolean _run = true;

		Bundle b = new Bundle();
		Message msg = new Message();
		int i = 0;
		DatabaseHelper helper;

		@Override
		public void run() {
			try {
				String urlName = "http://server.example:1234/Nanchang/gym.jsp?tag=2&gym_id=" + id;

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MyContentHandler myXMLHandler = new MyContentHandler(stadium_introduce.this, 2);
				xr.setContentHandler(myXMLHandler);
				xr.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(urlName, stadium_introduce.this)));

			} catch (ConnectException e) {
				Log.v("server down", "server down");
				showServerDownToast();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			try {
				// Picture is fetched by gym id and stored in the Gym_Pic column that
				// ShowIntroduction reads.
				URL url = new URL("http://server.example:1234/Nanchang/pic/gym/" + id + ".jpg");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				int downLoadFileSize = 0;
				conn.connect();
				try (InputStream is = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream; the check also stops on a 0-byte
					// read.
					if (numread <= 0) {
						break;
					} else {
						bos.write(buf, 0, numread);
						downLoadFileSize += numread;
					}
				}
				is.close();
				byte[] bufAll = bos.toByteArray();

				helper = new DatabaseHelper(stadium_introduce.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_id", id);
				values.put("Gym_Pic", bufAll);
				// An update changes only an existing row; if no row has this _id, nothing is
				// written.
				db.update("Gym", values, "_id=?", new String[] {String.valueOf(id)});
				db.close();
				} finally { conn.disconnect(); }
			} catch (ConnectException e) {
				Log.v("server down", "server down");
				showServerDownToast();

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached whether or not either download succeeded.
			i = 1;

			b.putInt("Time", i);
			msg.setData(b);
			// The message is handled on the main thread, where handleMessage dismisses the dialog
			// and shows the row.
			myHandler.sendMessage(msg);
		}

		// Toast 只能在主线程中创建
		private void showServerDownToast() {
			// A Toast must be created on a thread with a Looper, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show();
				}
			});
		}
	}

}
