/*
 * Shows the details of one food place from the local Food table, keyed by the TourSubway_ID extra.
 * onCreate reads the row's Food_UpdateTag. With 1 (list data only) it checks the network and, if
 * connected, starts MyThread and a waiting dialog; any other value shows the row at once. MyThread
 * parses the detail XML through MyTourContentHandler in mode 4, which writes the detail columns
 * and sets the tag to 2, then downloads the picture into Food_Pic and posts a message. MyHandler
 * receives it on the main thread, dismisses the dialog and calls ShowIntroduction, which fills the
 * views and reveals the labels hidden in onCreate.
 */
package com.nc.happytour.main.tour;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.util.UtilService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class tour_showFood extends Activity {
	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor c;
	/**
	 * Id of the Food row shown, replaced in onCreate by the intent extra; the background thread
	 * reads it for its URLs and database writes.
	 */
	int Sub_Id = 1;
	TextView price, tel, addr;
	TextView FoodIntro;
	Button titlebar_back;
	TextView titlebar_text;
	ImageView FoodImage;
	ImageView star1, star2, star3, star4, star5;
	TextView type;
	TextView price_lable, comment_lable, tal_lable, addr_lable;
	TextView AddrDetail, intro_lable;
	private ProgressDialog pd;
	MyHandler myHandler;
	boolean net1, net2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FEATURE_CUSTOM_TITLE must be requested before setContentView, and the title layout set
		// with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tour_showfood);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		Intent intent = getIntent();
		// getExtras is null when the intent has no extras, so the caller must pass TourSubway_ID.
		Sub_Id = intent.getExtras().getInt("TourSubway_ID");
		myHandler = new MyHandler();
		FoodImage = (ImageView) findViewById(R.id.FoodImage);
		FoodIntro = (TextView) findViewById(R.id.Food_intro);
		FoodIntro.setLineSpacing(4.5f, 1.0F);
		price = (TextView) findViewById(R.id.price);
		tel = (TextView) findViewById(R.id.tel);
		addr = (TextView) findViewById(R.id.addr);
		star1 = (ImageView) findViewById(R.id.foodstar1);
		star2 = (ImageView) findViewById(R.id.foodstar2);
		star3 = (ImageView) findViewById(R.id.foodstar3);
		star4 = (ImageView) findViewById(R.id.foodstar4);
		star5 = (ImageView) findViewById(R.id.foodstar5);
		titlebar_back = (Button) findViewById(R.id.back_Btn);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_back.setVisibility(View.GONE);
		price_lable = (TextView) findViewById(R.id.price_lable);
		comment_lable = (TextView) findViewById(R.id.comment_lable);
		tal_lable = (TextView) findViewById(R.id.tal_lable);
		addr_lable = (TextView) findViewById(R.id.addr_lable);
		AddrDetail = (TextView) findViewById(R.id.AddrDetail);
		intro_lable = (TextView) findViewById(R.id.intro_lable);
		// Labels stay hidden until ShowIntroduction runs; when the device is offline they never
		// appear.
		price_lable.setVisibility(View.INVISIBLE);
		comment_lable.setVisibility(View.INVISIBLE);
		addr.setVisibility(View.INVISIBLE);
		tal_lable.setVisibility(View.INVISIBLE);
		addr_lable.setVisibility(View.INVISIBLE);
		AddrDetail.setVisibility(View.INVISIBLE);
		intro_lable.setVisibility(View.INVISIBLE);
		helper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();

		String[] result_columns = new String[] { "Food_UpdateTag" };
		c = db.query("Food", result_columns, "_id=" + Sub_Id, null, null, null,
				null, null);
		// A Food row with this id must exist: on an empty cursor moveToFirst returns false and the
		// getInt below throws.
		c.moveToFirst();
		if (c.getInt(c.getColumnIndexOrThrow("Food_UpdateTag")) == 1) {
			// Cursor and database are closed before branching, since MyThread and ShowIntroduction
			// each open their own.
			c.close();
			db.close();
			net2 = NetWorkStatus();
			if (!net2)
				Toast.makeText(getApplicationContext(), "请检查网络连接情况",
						3).show();
			else {
				MyThread m = new MyThread();
				new Thread(m).start();
				// Assigned after the thread starts, which is still in time: MyHandler runs on the
				// main looper, so handleMessage cannot run before onCreate returns and pd is set.
				pd = UtilService.getWaitingDialog(tour_showFood.this);

			}
		} else {
			c.close();
			db.close();
			ShowIntroduction(Sub_Id);
		}
	}

	/**
	 * Reads columns by position from select *, so it depends on the Food table's column order: 1
	 * name, 2 address, 4 price, 5 tel, 6 comment, 7 intro, 8 picture.
	 */
	public void ShowIntroduction(int id) {
		try {
			helper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
			db = helper.getWritableDatabase();
			c = db.rawQuery("select * from Food where  _id  ='" + id + "'",
					null);
			int num = c.getCount();
			// With no matching row the views keep their layout content.
			if (num == 0) {

			} else {
				c.moveToFirst();
				titlebar_text.setText(c.getString(1));
				if (c.getBlob(8) != null) {
					ByteArrayInputStream image = new ByteArrayInputStream(
							c.getBlob(8));
					FoodImage.setImageDrawable(Drawable
							.createFromStream(image, "img"));
				}

				// A price of 0 or less shows the free text instead of the number followed by the
				// yuan string.
				if (c.getInt(4) > 0)
					price.setText(Integer.toString(c.getInt(4))
							+ getText(R.string.yuan));
				else
					price.setText(getText(R.string.PriceFree));
				tel.setText(c.getString(5));
				// Appended to whatever text the layout already holds in addr.
				addr.setText(addr.getText() + c.getString(2));
				AddrDetail.setText("\t\t" + c.getString(2));
				// Stars fill from star5 towards star1. star5 becomes half below 0.6 and full above
				// 0.9; each later star becomes full above the next whole number less 0.1, or half
				// strictly within 0.1 of the half step. For 3.5, star5, star4 and star3 turn full
				// and star2 half. For 1.2 only star5 is full, and for 0.7 no star changes.
				if (c.getFloat(6) < 0.6)
					star5.setImageResource(R.drawable.half_star);
				else if (c.getFloat(6) > 0.9) {
					star5.setImageResource(R.drawable.star);
					if (c.getFloat(6) < 1.6 && c.getFloat(6) > 1.4)
						star4.setImageResource(R.drawable.half_star);
					else if (c.getFloat(6) > 1.9) {
						star4.setImageResource(R.drawable.star);
						if (c.getFloat(6) < 2.6 && c.getFloat(6) > 2.4)
							star3.setImageResource(R.drawable.half_star);
						else if (c.getFloat(6) > 2.9) {
							star3.setImageResource(R.drawable.star);
							if (c.getFloat(6) < 3.6 && c.getFloat(6) > 3.4)
								star2.setImageResource(R.drawable.half_star);
							else if (c.getFloat(6) > 3.9) {
								star2.setImageResource(R.drawable.star);
								if (c.getFloat(6) < 4.6 && c.getFloat(6) > 4.4)
									star1.setImageResource(R.drawable.half_star);
								else if (c.getFloat(6) > 4.9)
									star1.setImageResource(R.drawable.star);
							}
						}
					}
				}
				FoodIntro.setText("        " + c.getString(7));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			// Any failure while reading the row or decoding the picture shows this message.
			Toast.makeText(getApplicationContext(), "数据库读取异常", Toast.LENGTH_SHORT)
					.show();
			c.close();
			db.close();
		}

		// Runs after both paths, so the labels show even for a missing row or a failed read.
		price_lable.setVisibility(View.VISIBLE);
		comment_lable.setVisibility(View.VISIBLE);
		addr.setVisibility(View.VISIBLE);
		tal_lable.setVisibility(View.VISIBLE);
		addr_lable.setVisibility(View.VISIBLE);
		AddrDetail.setVisibility(View.VISIBLE);
		intro_lable.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs off the main thread; its helper field shadows the activity's, but it assigns the
	 * activity's db.
	 */
	class MyThread implements Runnable {
		DatabaseHelper helper;
		private boolean _run = true;
		Bundle b = new Bundle();
		/**
		 * Sent once at the end of run, so each MyThread uses its Message a single time.
		 */
		Message msg = new Message();
		int i = 0;

		@Override
		public void run() {

			try {
				String usrName = "http://happytour.example:1234/Nanchang/food_detail.jsp?food_id="
						+ Sub_Id;
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// do not resolve external entities from the downloaded XML
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Mode 4 with Sub_Id makes the handler update this food row's address, intro, tel
				// and type and set its update tag to 2.
				MyTourContentHandler contentHandler = new MyTourContentHandler(
						tour_showFood.this, 4, Sub_Id);
				reader.setContentHandler(contentHandler);
				reader.parse(new InputSource(UrlConnection_Cmwap
						.getInInputSource(usrName, tour_showFood.this)));

			} catch (ConnectException e) {
				Log.v("server down", "server down");
				// The toast is shown through runOnUiThread because this worker thread has no
				// looper.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试",
						3).show(); } });
			} catch (IOException e) {
				// Other failures are only printed; the picture download below still runs.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			// get the file
			try {
				URL url = new URL(
						"http://happytour.example:1234/Nanchang/pic/food/"
								+ Sub_Id + ".jpg");
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				int downLoadFileSize = 0;
				// Reads in 1024-byte chunks into bufAll. For a 2500-byte picture the reads return
				// 1024, 1024 and 452, then -1, and all 2500 bytes are stored.
				byte[] buf = new byte[1024];
				ByteArrayOutputStream bufAll = new ByteArrayOutputStream();
				try {
				while (true) {
					int numread = is.read(buf);
					// read returns -1 at end of stream; a return of 0 is treated as the end as
					// well.
					if (numread <= 0) {
						is.close();
						Log.v("buf", String.valueOf(buf.length));
						helper = new DatabaseHelper(tour_showFood.this,
								DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
						db = helper.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("_id", Sub_Id);
						// The whole picture is written as one blob into Food_Pic, which
						// ShowIntroduction decodes from column 8.
						values.put("Food_Pic", bufAll.toByteArray());
						db.update("Food", values, "_id=?",
								new String[] { String.valueOf(Sub_Id) });
						db.close();
						is.close();
						break;
					}
					// read buf in bufAll
					bufAll.write(buf, 0, numread);
					downLoadFileSize += numread;

				}
				} finally { is.close(); }
			} catch (ConnectException e) {
				Log.v("server down", "server down");
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试",
						3).show(); } });

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached whether or not the downloads succeeded, so the dialog is dismissed and the
			// row shown with whatever it now holds. If the detail parse failed before the closing
			// food element, the update tag stays 1 and the next opening downloads again.
			i = 1;

			b.putInt("Time", i);
			msg.setData(b);
			myHandler.sendMessage(msg); // 通知主线程
		}

	}

	/**
	 * Returns false when there is no active network or it is not connected, and true otherwise,
	 * without checking that the server can be reached.
	 */
	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isConnected()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}

	class MyHandler extends Handler {
		/**
		 * The no-argument constructor binds to the looper of the creating thread, here the main
		 * thread in onCreate.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			int time = msg.getData().getInt("Time");
			// Only the Time value 1 sent by MyThread triggers the display.
			if (time == 1) {
				pd.dismiss();
				ShowIntroduction(Sub_Id);
			}
		}
	}

}
