/*
 * Shows the installed version and, when a network is available, fetches the newest version and its
 * release notes from an XML page on a background thread. The thread parses the page with a SAX
 * reader and MyMoreFreshHandler, copies the results into version_num and version_content, then
 * posts a message to MyHandler. MyHandler runs on the main thread, closes the progress dialog and
 * calls showUI to display the results. The download button, unless hidden, rechecks the network
 * and the SD card before starting more_progress_dialog with both version strings.
 */
package com.nc.happytour.main.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 版本更新
 * 
 *
 */

public class more_fresh extends Activity {
	ImageView img;//图标
	Button titlebar_back;//返回键
	Button btn;//升级
	
	ImageView img_line;//img_line
	TextView titlebar_text;//标题名
	TextView CurrentVerSion;//当前版本号
	TextView NewestVersion;//服务器最新版本号
	TextView NewestVersionTitle;//最新版本更新说明   
	TextView NewestVersionIntro;//最新版本更新说明具体内容  
	TextView ThanksText;//致谢文字
	/**
	 * net is checked once in onCreate; net2 is checked again on each button press, because the
	 * connection can change while the screen is open.
	 */
	boolean net,net2;//判断是否有网络连接
	View.OnClickListener btnClick;//升级按钮监听器
	private ProgressDialog pd;//进度条
	/**
	 * Written by the worker thread and read on the main thread only after MyHandler gets its
	 * message; it stays null when the fetch or parse fails.
	 */
	public String version_num = null;//最新版本号
	String version_content = "";//最新版本号更新内容
	MyHandler myHandler;//自定义Handler
	public String curr_vernum = null;//手机当前版本号
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt,
		// which installs the titlebar layout, only works after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.more_fresh);// 加载more_fresh布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		titlebar_back = (Button) findViewById(R.id.back_Btn);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_back.setVisibility(View.GONE);
		titlebar_text.setText(R.string.Fresh);
		btn = (Button) findViewById(R.id.down_button);
		
		/** 获取当前应用程序的版本号 **/
		curr_vernum = more_fresh.getVerName(more_fresh.this);
		CurrentVerSion = (TextView) findViewById(R.id.CurrentVerSion);//显示当前版本号
		CurrentVerSion.setTextKeepState("您当前的版本是 : V" + curr_vernum);
		
		/** 待有网络状态时获取服务器数据，并将handler对象传过去. **/
		myHandler = new MyHandler();
		net = NetWorkStatus();//判断是否有网络
		if (!net) {
			Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3)
					.show();
			
			btn.setVisibility(View.GONE); //当没有网络、服务器暂停、网络已版本为最新版本时、隐藏“立即下载”按钮
			
		} else {
			/** 访问服务器版本号数据 */
			// Runnable对象用于执行一段代码
			MyThread downloadversioninfo = new MyThread();
			// The thread starts before pd is assigned, but its message is handled on the main
			// thread only after onCreate returns, so pd is set by the time MyHandler uses it.
			Thread td = new Thread(downloadversioninfo);
			td.start();// 启动线程
			// 进度条
			pd = ProgressDialog.show(more_fresh.this, null, "正在获取数据哦  ^-^ ...",
					true, false);
		}
		btnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == btn) {
					net2 = NetWorkStatus();//判断是否有网络
					if (!net2) {
						Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3)
								.show();
					} else {
					// Download only proceeds when external storage reports MEDIA_MOUNTED; any
					// other state shows the centred toast instead.
					if ((Environment.getExternalStorageState())// 判读是否有SD卡
							.equals(Environment.MEDIA_MOUNTED)) {
						Intent i = new Intent();//将版本号传给进度条界面
						Log.v("have sd", "sd");
						i.putExtra("curr_ver", curr_vernum);
						// The server version read by the worker thread, or null if it was never
						// obtained.
						i.putExtra("ser_ver", version_num);
						i.setClass(more_fresh.this, more_progress_dialog.class);
						more_fresh.this.startActivity(i);// 跳转到下载程序的代码

					} else {// 没有SD卡
						Log.v("not have sd", "sd");
						// The default toast view is wrapped in a horizontal LinearLayout and the
						// toast is centred on screen.
						LinearLayout ll = new LinearLayout(more_fresh.this);
						 Toast toast = Toast.makeText(more_fresh.this, "请检查sd卡安装情况",
						 Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER, 0, 0);
						 View toastView = toast.getView();
						 ll.setOrientation(LinearLayout.HORIZONTAL);
						 ll.addView(toastView);
						 toast.setView(ll);
						 toast.show();
					}
					}
				}
			}
		};
		btn.setOnClickListener(btnClick);

	}

	/** 判断是否有网络连接 */
	public boolean NetWorkStatus() {
		// Starts as true and is turned false only when there is no active network or the active
		// one is not connected.
		boolean netSataus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}


	/** 获取应用程序版本号 如 "1.0"*/
	public static String getVerName(Context context) {
		String verName = "";
		try {
			// Looks the version up by the fixed package name; if the package is not found, the
			// empty string set above is returned.
			verName = context.getPackageManager().getPackageInfo(
					"com.nc.happytour", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("more_fresh", e.getMessage());
		}
		return verName;
	}//of getVerName


	/**
	 * Depends on the worker thread having finished, because it reads version_num and
	 * version_content; MyHandler calls it after dismissing the dialog.
	 */
	public void showUI() {// 显示GUI

		/** 获取服务器版本号，并显示 */
		NewestVersion = (TextView) findViewById(R.id.NewestVerSion);// 显示服务器最新版本号
		NewestVersion.setTextKeepState("软件最新版本是：" + version_num);
		/** 背景图片 */
		img_line = (ImageView) findViewById(R.id.MyImageView_line); 
		NewestVersionTitle = (TextView) findViewById(R.id.NewestVersionTitle);// 显示更新说明标题
		NewestVersionTitle.setTextKeepState("【乐游大运最新版（"+ version_num + ")版本更新说明】");
		NewestVersionIntro = (TextView) findViewById(R.id.NewestVersionIntro);
		NewestVersionIntro.setText(version_content);
		NewestVersionIntro.setLineSpacing(6.5f, 1f);// 设置行间距
		ThanksText = (TextView) findViewById(R.id.Thanks);
		
		// 获取失败时version_num为null
		if (("V" + curr_vernum).equals(version_num)) {
			btn.setVisibility(View.GONE);//当服务器最新版本与手机当前应用版本一致时，隐藏更新按钮
		}

	}

	/** 创建Handler并让其在主线程中运行 */
	class MyHandler extends Handler {

		public MyHandler() {
			super();
		}
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// getInt returns 0 when "Time" is missing, so only a message carrying 1 closes the
			// dialog and fills the screen.
			int i = b.getInt("Time");// 取出子线程发送来的Message中的数据
			if (i == 1) {
				Log.v("pd.dismiss();", "pd.dismiss();");
				pd.dismiss();
				showUI();// 显示
			}
		}//of handleMessage

	}//of MyHandler

	/** 访问服务器中XML文件 */
	class MyThread implements Runnable {

		private boolean _run = true;
		Bundle b = new Bundle();// 存放数据
		Message msg = new Message();// 将要返回给主线程的方法
		int i = 0;
		DatabaseHelper helper;

		@Override
		public void run() {
			// ConnectException and UnknownHostException are caught before IOException because both
			// are subclasses of it; each network failure shows its own toast.
			try {
				URL url = new URL(
						"http://happytour-update.example:1234/HappyTour/refresh/fresh.jsp");// 定义要解析的XML文档地址
				SAXParserFactory spf = SAXParserFactory.newInstance();
				XMLReader xr = spf.newSAXParser().getXMLReader();
				try {
					// Turning off external general and parameter entities stops the parser from
					// loading resources named in a DOCTYPE of the downloaded XML.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
					// 解析器不支持时保持默认设置
				}
				MyMoreFreshHandler handler = new MyMoreFreshHandler(more_fresh.this);
				xr.setContentHandler(handler);
				// openStream connects and downloads on this worker thread; parse blocks until the
				// whole document has gone through the content handler.
				xr.parse(new InputSource(url.openStream()));// 重点是这一句，把url交给输入流对象去解析
				// Fields filled by the content handler while parsing; they are copied only if
				// parse returns without an exception.
				version_num = handler.version_num;//获取最新版本号
				version_content = handler.info;//获取最新版本号更新内容
			}catch (ConnectException e)
			{
				Log.v("server down", "server down");
				// Toasts are shown through runOnUiThread because this worker thread has no Looper
				// of its own.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"抱歉，无法获取最新版本号，请稍后再试",
								3).show();
					}
				});
			}catch (UnknownHostException e) 
			{
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"抱歉，域名解析失败，请稍后再试",
								3).show();
					}
				});
				Log.v("Host is unresolved: happytour-update.example:1234 ", "Host is unresolved: ");
				}catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取最新版本号，请稍后再试", 3).show(); } });
			} catch (SAXException e) {
				// Parse and parser-setup failures are only logged, with no toast; showUI then
				// shows whatever the fields still hold.
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} 
			 // Reached after success or after any of the caught exceptions, so the progress dialog
			 // is closed on failure too.
			 i = 1;
			b.putInt("Time", i);// 传递线程中正处理的数据
			msg.setData(b);// 传递线程中正处理的数据
			// Each MyThread sends its single Message once; MyHandler receives it on the main
			// thread.
			more_fresh.this.myHandler.sendMessage(msg);// 发送消息到Handler

		}//of run

	}//of MyThread
	
}//of more_fresh
