/*
 * Shows the medal table. onCreate checks connectivity and then starts MyThread, which clears the
 * static MedalList and fills it by SAX-parsing the server's medal list with MedalListParseHandler.
 * When parsing ends, whether it succeeded or not, the thread sends a message with arg1 1 to the
 * UI-thread handler. That handler calls ShowInfo to bind MedalList and UpdateTime to the views,
 * then dismisses the progress dialog. Rows go through OverwriteAdapter, which alternates
 * backgrounds, and a ViewBinder puts flag bitmaps into image views.
 */
package com.nc.happytour.main.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.UrlConnection_Cmwap;

import java.io.IOException;
import java.net.MalformedURLException;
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

public class Medal_list extends Activity {
	private ListView mMedalListView;
	private TextView mUpdatetime, titlebar_text;
	private ProgressDialog mPd;
	/**
	 * Static so that the parse handler can append rows; it is cleared at the start of each load
	 * and read by the adapter afterwards.
	 */
	public static ArrayList<HashMap<String, Object>> MedalList = new ArrayList<HashMap<String, Object>>();
	public static String UpdateTime;
	private Handler handler;
	private MyThread mThread;
	private boolean net;
    private OverwriteAdapter listItemAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medal_list);
		
		titlebar_text = (TextView)findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.medal_title);
		
		net = NetWorkStatus();
		Log.v("net", String.valueOf(net));
		if (!net) {
			setContentView(R.layout.blank);// 如果网络不可用，则打开空白页面以防出错
		} else {
			// The dialog is not cancelable, so it stays until the handler dismisses it.
			mPd = ProgressDialog.show(this, null, "正在获取数据哦  ^-^ ...", true, false);
			mThread = new MyThread();
			// Assigned before the thread starts because run sends to it when parsing ends; created
			// on the UI thread, so handleMessage runs there.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.arg1 == 1) {
						ShowInfo();
						mPd.dismiss();
					}
				}
			};
			mThread.start();
		}
		
	}
	/**
	 * Runs on the UI thread after the load; the two parallel arrays pair each map key with a view
	 * id, position by position.
	 */
	private void ShowInfo(){

		mUpdatetime = (TextView)findViewById(R.id.medalupdatetime);
		mUpdatetime.setText("更新时间：" + UpdateTime);
		
		mMedalListView = (ListView)findViewById(R.id.medallistview);

		listItemAdapter = new OverwriteAdapter(this,MedalList,R.layout.medallist_item
				,new String[]{"rank","nationalflag","country","gold","silver","bronze","total"}
				,new int[]{R.id.item_rank,R.id.item_nationalflag,R.id.item_county,R.id.item_gold
				,R.id.item_silver,R.id.item_bronze,R.id.item_total});
		listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder(){

			// Returning true tells SimpleAdapter the view is already bound; every other pair
			// returns false and keeps the default binding.
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if((view instanceof ImageView) && (data instanceof Bitmap)){
					ImageView iv = (ImageView)view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				}else
					return false;
			}});
		
		mMedalListView.setAdapter(listItemAdapter);
		
	}
	class OverwriteAdapter extends SimpleAdapter{
		private int[] colors = new int[] { R.drawable.listpress0, R.drawable.listpress1 };
		public OverwriteAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		/**
		 * Background alternates by position parity: row 0 uses listpress0, row 1 listpress1, row 2
		 * listpress0 again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
        	View view = super.getView(position, convertView, parent);
        	int colorPos = position % 2;
        	view.setBackgroundResource ( colors[colorPos]);
        	return view;
        }
	}
	/**
	 * Returns false when there is no active network or it reports unavailable; the dialog is shown
	 * without waiting, so the result is returned at once.
	 */
	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		if (!netSataus) {
			Log.v("netSataus", String.valueOf(netSataus));
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("没有可用的网络")
					.setMessage("请开启GPRS或WIFI网络连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				// Opens the wireless settings screen and then ends the process with System.exit.
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// 设置按钮
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					startActivityForResult(mIntent, 0);
					System.exit(0);
				}
			}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
		}
		return netSataus;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity and consumes the key; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	class MyThread extends Thread{
		public void run() {
			Message msg = new Message();
			synchronized (Medal_list.class) { // after a recreation, waits until the previous load has filled the list
			try {
				MedalList.clear();
				String usrName = "http://happytour.example:1234/HappyTour_NC/medallist.jsp";
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// the XML comes from the network, so external entities are not resolved
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// The handler receives this activity as its Context, which also decides its static
				// picture directory.
				MedalListParseHandler contentHandler = new MedalListParseHandler(Medal_list.this);
				reader.setContentHandler(contentHandler);
				// Parsing blocks this worker thread, and a row is appended to MedalList as each
				// medalitem closes.
				reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName,Medal_list.this)));
						
				} catch (MalformedURLException e) {
				
					e.printStackTrace();
				} catch (SAXException e) {
				
					e.printStackTrace();
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
				} catch (ParserConfigurationException e) {
				
					e.printStackTrace();
				} catch (IOException e) {
				
					e.printStackTrace();
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
				}
				// Sent after every caught outcome, so the dialog is dismissed even when the list
				// is empty or only partly filled.
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	}
}
