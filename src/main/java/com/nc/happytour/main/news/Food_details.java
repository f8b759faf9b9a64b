/*
 * Shows the details of one food entry. If no network is active, it switches to a blank layout and
 * offers to open the wireless settings. Otherwise it shows a waiting dialog and runs MyThread,
 * which parses the XML for the foodid extra with FoodDetailParseHandler; that handler fills the
 * static mFood array. The thread then always posts a message with arg1 set to 1, and handler calls
 * ShowInfo on the UI thread and dismisses the dialog. mFood is the only channel between the parser
 * and the views, so ShowInfo must run after parsing.
 */
package com.nc.happytour.main.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

//查看美食详情
public class Food_details extends Activity {
	/**
	 * Slots are name, picture file path, rating text, address, phone and intro. The empty defaults
	 * let ShowInfo read the rating as 0 when nothing was parsed.
	 */
	public static String mFood[] = { "", "", "", "", "", "" };
	private Handler handler;
	private float mFoodComment;
	private ProgressDialog mPd;
	private MyThread mThread;
	private TextView mFoodname, mFoodtype, mFoodaddr, mFoodtel, mFoodintro;
	private ImageView mFoodpic, mFoodStar1, mFoodStar2;
	private String mFoodid;
	private TextView titlebar_text;
	private boolean net;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.food_detail);
		titlebar_text=(TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.food_detail);
		net = NetWorkStatus();
		Log.v("net",String.valueOf(net));
		// Without a network, no thread starts, so handler and mPd stay unset.
		if (net == false) {
			setContentView(R.layout.blank);
		} else {
			//获取活动指示器
			mPd = UtilService.getWaitingDialog(this);
			mThread = new MyThread();
			//定义Handler对象
			handler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					// The thread sends arg1 1 even after an exception, so the dialog is always
					// dismissed.
					if (msg.arg1 == 1) {
						ShowInfo();
						mPd.dismiss();
					}
				}
			};
			//新启动一个线程
			mThread.start();
		}
	}

	//显示信息
	private void ShowInfo() {
		findViewById(R.id.food_detail_scrollLayout).setVisibility(View.VISIBLE);
		mFoodname = (TextView) findViewById(R.id.foodname);
		mFoodname.setText(mFood[0]);
		mFoodpic = (ImageView) findViewById(R.id.foodpic);
		mFoodpic.setImageDrawable(new BitmapDrawable(BitmapFactory
				.decodeFile(mFood[1])));
		mFoodStar1 = (ImageView) findViewById(R.id.foodstar1);
		mFoodStar2 = (ImageView) findViewById(R.id.foodstar2);
		System.out.println("mFood[2] = " + mFood[2]);
		// An empty rating counts as 0, and 0 leaves both star images as the layout defines them.
		mFoodComment = mFood[2].equals("") ? 0 : Float.parseFloat(mFood[2]);
		System.out.println("mFoodComment = " + mFoodComment);
		// 3.1–3.5 shows a half star, 3.6–4.0 one star, 4.1–4.5 a star and a half, and 4.6–5.0 two
		// stars. For example, 4.3 sets a full star then a half star.
		if (mFoodComment >= 3.1f && mFoodComment <= 3.5) {
			mFoodStar1.setImageResource(R.drawable.half_star);
		} else if (mFoodComment >= 3.6f && mFoodComment <= 4.0) {
			mFoodStar1.setImageResource(R.drawable.star);
		} else if (mFoodComment >= 4.1f && mFoodComment <= 4.5) {
			mFoodStar1.setImageResource(R.drawable.star);
			mFoodStar2.setImageResource(R.drawable.half_star);
		} else if (mFoodComment >= 4.6f && mFoodComment <= 5.0) {
			mFoodStar1.setImageResource(R.drawable.star);
			mFoodStar2.setImageResource(R.drawable.star);
		}
		mFoodaddr = (TextView) findViewById(R.id.foodaddr);
		mFoodaddr.setText(mFood[3]);
		mFoodtel = (TextView) findViewById(R.id.foodtel);
		mFoodtel.setText(mFood[4]);
		mFoodintro = (TextView) findViewById(R.id.foodintro);
		mFoodintro.setText(mFood[5]);
	}
     
	//进行后台操作获取信息
	class MyThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				// The id goes into the query string as is.
				mFoodid = getIntent().getStringExtra("foodid");
				String usrName = "http://server.example:1234/HappyTour_NC/fooddetail.jsp"
						+ "?foodid=" + mFoodid;
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 不解析外部实体，解析器不支持时忽略
				try {
					// External entities are switched off. A parser that rejects these features
					// throws SAXException, which is ignored so parsing still proceeds.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
				}
				FoodDetailParseHandler contentHandler = new FoodDetailParseHandler(Food_details.this);
				reader.setContentHandler(contentHandler);
				// Parsing runs synchronously on this thread and fills mFood through contentHandler
				// as elements close.
				reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName, Food_details.this)));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				// This worker thread cannot show a toast directly, so it posts it to the UI
				// thread.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			}
			// Reached after success or any caught failure. On failure, ShowInfo shows whatever
			// mFood already holds.
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 判断当前网络可用性
	 * 
	 * @return 网络可用返回true
	 */
	public boolean NetWorkStatus() {
		// 改值默认为true,网络可用
		boolean netSataus = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, which the next check treats as unavailable.
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		// 判断
		if (networkinfo == null || !networkinfo.isAvailable()) {
			netSataus = false;
			Log.v("netSataus",String.valueOf(netSataus));
		}
		// 没有可用网络的情况下，打开手机的设置页面，让用户打开网络
		if (netSataus == false) {
			Log.v("netSataus",String.valueOf(netSataus));
			new AlertDialog.Builder(this)
					.setTitle("没有可用的网络")
					.setMessage("请开启GPRS或WIFI网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The component is set explicitly on the system settings
									// package to open its wireless screen.
									Intent mIntent = new Intent("/");
									ComponentName comp = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									mIntent.setComponent(comp);
									mIntent.setAction("android.intent.action.VIEW");
									startActivityForResult(mIntent, 0);
									// The process is ended right after the settings screen is
									// requested.
									System.exit(0);
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}
		return netSataus;
	}

	/**
	 * Back键: 关闭当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
