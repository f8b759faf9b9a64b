/*
 * Downloads an update package on a background thread to a fixed file on external storage, shows
 * the progress, and then hands the file to the system package installer. onCreate reads the two
 * version strings from the intent extras, shows them, and starts MyThread. The thread writes the
 * shared fields fileSize, downLoadFileSize and FilePath and posts numeric codes through sendMsg to
 * handler, which updates the views on the UI thread. Pressing Back clears threadtag, which stops
 * the read loop after its current chunk.
 */
package com.nc.happytour.main.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;

public class more_progress_dialog extends Activity {
	/**
	 * Both are written by the download thread and read by handler; fileSize is -1 when the
	 * response carries no length.
	 */
	int downLoadFileSize, fileSize;
	TextView tv,text;
	ProgressBar pb;
	MyThread downapkThread;
	String FilePath;
	Intent intent;
	String ser_ver = null;
	String curr_ver = null;
	Bundle bunde;
	boolean threadtag = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_progress_dialog);
		intent = this.getIntent();
		bunde = intent.getExtras();
		// The launching intent must carry both version strings; they are only used for the label
		// below.
		ser_ver = bunde.getString("ser_ver");
		curr_ver = bunde.getString("curr_ver");
		pb = (ProgressBar) findViewById(R.id.down_pb);
		tv = (TextView) findViewById(R.id.tv);
		text=(TextView) findViewById(R.id.text);
		text.setText("当前版本:"+curr_ver+",    最新版本:"+ser_ver);
		downapkThread = new MyThread();
		threadtag =true;
		new Thread(downapkThread).start();		
	}

	/**
	 * Back键: 停止下载并关闭当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The loop sees the flag only after its current write, then reports code 3 because the
			// byte count falls short.
			threadtag = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Code 0 sets the bar maximum and then falls into case 1, so the bar also draws
				// its initial zero progress.
				case 0:
					pb.setMax(fileSize);
					// 继续执行进度刷新
				case 1:
					pb.setProgress(downLoadFileSize);
					// The long multiply keeps large files from overflowing int: 30,000,000 bytes
					// times 100 exceeds Integer.MAX_VALUE. With fileSize 2,048 and 512 bytes read,
					// the result is 25.
					int result = fileSize > 0 ? (int) (downLoadFileSize * 100L / fileSize) : 0;
					tv.setText(fileSize > 0 ? result + "%" : ""); // 服务器未给出文件长度(-1)时不显示百分比
					break;

				case 2:
					Toast.makeText(more_progress_dialog.this, "文件下载完成",
							Toast.LENGTH_LONG).show();
					// FilePath was set by the thread before it sent code 2.
					setupAPK();
					finish(); // 取消下载对话显示
					break;
				case 3:
					Toast.makeText(more_progress_dialog.this, "下载已经取消",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case -1:
					// Expects the message data to hold the text under the key error.
					String error = msg.getData().getString("error");
					Toast.makeText(more_progress_dialog.this, error,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * The package-archive MIME type routes the saved file to the system installer. FilePath must
	 * already be set.
	 */
	public void setupAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(FilePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	class MyThread implements Runnable {
		public void run() {
			try {
				// Always the same path, so each download overwrites the previous file.
				File apkFile = new File("/sdcard/", "HappyTour_Universiade.apk");
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL myURL = new URL("http://server.example:1234/HappyTour/refresh/HappyTour_Universiade.jpg");
					Log.v("1", "1");
					URLConnection conn = myURL.openConnection();
					conn.connect();
					Log.v("2", "2");
					is = conn.getInputStream();
					fileSize = conn.getContentLength();
					if (is == null) {
						Log.v("3", "3");
						throw new RuntimeException("stream is null");
					}
					
					Log.v("4", "4");
					FilePath = apkFile.getAbsolutePath();
					fos = new FileOutputStream(apkFile);
					Log.v("5", "5");
					byte buf[] = new byte[1024];
					downLoadFileSize = 0;
					// The count is reset before code 0 so that the first refresh shows zero.
					sendMsg(0);
					do {
						int numread = is.read(buf);
						if (numread <= 0) {
							// 下载完成
							break;
						}
						fos.write(buf, 0, numread);
						downLoadFileSize += numread;
						// One message per successful read of up to 1024 bytes.
						sendMsg(1);// 更新进度条
						Log.v("6", "6");
					} while (threadtag);// 按Back键时停止下载
					// 无文件长度(-1)时,读到流末尾而未按Back键即为下载完成
					if (fileSize == downLoadFileSize || fileSize < 0 && threadtag) {
						sendMsg(2);
					} else {
						sendMsg(3);
						Log.v("取消下载","取消下载");
					}
				}
				catch (ConnectException e) {
					Log.v("server down", "server down");
					// The toast is posted to the UI thread. The activity is not finished here, so
					// it stays open.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(more_progress_dialog.this.getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show();
						}
					});
				} 
				catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(more_progress_dialog.this.getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
				}
				finally {
					// 关闭输入流
					if (is != null) is.close();
					// 关闭输出流
					if (fos != null) fos.close();
				}
			} 
			catch (Exception e1) {
			}
		}
	}
}
