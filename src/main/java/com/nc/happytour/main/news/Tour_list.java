/*
 * Food (tag 2) or sight list screen. With network, onCreate shows a waiting dialog and starts
 * MyThread, which clears the shared static lists and fills them by parsing the server's list
 * document through TourListParseHandler. The thread then posts arg1 = 1 to the UI Handler, whose
 * ShowInfo binds the matching list to the adapter and dismisses the dialog. A tap passes the row's
 * foodid or sightid to the detail screen. Without network only the blank layout is shown.
 */
package com.nc.happytour.main.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

//美食（tag 2）或景点列表
public class Tour_list extends Activity {
	private ListView mTourListView;
	private TextView titlebar_text;
	private ProgressDialog mPd;
	// TourListParseHandler 在工作线程里往这两个表追加
	public static ArrayList<HashMap<String, Object>> FoodList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static, so the rows outlive the activity; both lists are cleared at the start of every load.
	 */
	public static ArrayList<HashMap<String, Object>> SightList = new ArrayList<HashMap<String, Object>>();
	private Handler handler;
	private MyThread mThread;
	private boolean net;
	private int tag;
	private OverwriteAdapter listItemAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tour_list);

		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.tour_list);

		// The default 0 selects the sight list. The value is also sent to the server unchanged as
		// the tag query parameter.
		tag = getIntent().getIntExtra("tag", 0);

		net = UtilService.NetWorkStatus(this);
		Log.v("net", String.valueOf(net));
		if (!net) {
			// Nothing is loaded: mPd and handler stay null and no thread starts.
			setContentView(R.layout.blank);// 如果网络不可用，则打开空白页面以防出错
		} else {
			mPd = UtilService.getWaitingDialog(this);
			mThread = new MyThread();
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.arg1 == 1) {
						// Runs on the UI thread, only after the worker has finished filling the
						// lists.
						ShowInfo();
						mPd.dismiss();
					}
				}
			};
			mThread.start();
		}
	}

	private void ShowInfo() {
		mTourListView = (ListView) findViewById(R.id.foodlistview);
		if (tag == 2) {
			// The from keys and to ids pair up by index: foodpic goes to fooditempic, star1 goes
			// to fooditemstar1, and so on.
			listItemAdapter = new OverwriteAdapter(this, FoodList, R.layout.foodlist_item,
					new String[] { "foodpic", "foodname", "foodaddr", "star1", "star2", "star3", "star4", "star5" },
					new int[] { R.id.fooditempic, R.id.fooditemname, R.id.fooditemaddr, R.id.fooditemstar1,
							R.id.fooditemstar2, R.id.fooditemstar3, R.id.fooditemstar4, R.id.fooditemstar5 });
		} else {
			listItemAdapter = new OverwriteAdapter(this, SightList, R.layout.tourlist_item,
					new String[] { "sightpic", "sightname", "sightaddr", "sightprice", "star1", "star2", "star3", "star4", "star5" },
					new int[] { R.id.touritempic, R.id.touritemname, R.id.touritemaddr, R.id.touritemtypeorprice,
							R.id.touritemstar1, R.id.touritemstar2, R.id.touritemstar3, R.id.touritemstar4, R.id.touritemstar5 });
		}
		// 图片是Bitmap，自己放进ImageView，其余交给SimpleAdapter
		listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returning false lets SimpleAdapter apply its default binding for that value.
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				} else
					return false;
			}
		});
		mTourListView.setAdapter(listItemAdapter);

		mTourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				if (tag == 2) {
					intent.setClass(Tour_list.this, Food_details.class);
					// position indexes the same list the adapter shows, so the row and the id
					// match; the id is sent as a string.
					intent.putExtra("foodid", FoodList.get(position).get("foodid").toString());
				} else {
					intent.setClass(Tour_list.this, Sight_details.class);
					intent.putExtra("sightid", SightList.get(position).get("sightid").toString());
				}
				startActivity(intent);
			}
		});
	}

	class OverwriteAdapter extends SimpleAdapter {
		private int[] colors = new int[] { R.drawable.listpress0, R.drawable.listpress1 };

		public OverwriteAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Even rows use listpress0 and odd rows listpress1. The background is set on every
			// call because rows are reused.
			int colorPos = position % 2;
			view.setBackgroundResource(colors[colorPos]);
			return view;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyThread extends Thread {
		public void run() {
			Message msg = new Message();
			// Locking on the class makes loads from different instances run one at a time, so a
			// new screen's clear cannot run while an older thread is still appending rows.
			synchronized (Tour_list.class) { // 界面重建时，等上一次加载填完列表再清空
			try {
				// 先清空，避免重复进入时追加到上次的数据后面
				FoodList.clear();
				SightList.clear();
				String usrName = "http://happytour.example:1234/HappyTour_NC/tourlist.jsp?tag=" + tag;
				// Blocks this worker thread until the whole document is read, while the handler
				// appends rows to FoodList or SightList.
				UtilService.parse(usrName, new TourListParseHandler(Tour_list.this), Tour_list.this);
			} catch (SAXException | ParserConfigurationException | IOException e) {
				e.printStackTrace();
				// A Toast has to be shown from the UI thread, hence runOnUiThread.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			}
			// Sent even after a failure, so the dialog is always dismissed and whatever rows were
			// parsed are shown.
			msg.arg1 = 1;
			handler.sendMessage(msg);
			}
		}
	}
}
