/*
 * Runs a full-screen launch screen that checks a server for a newer app version, then either moves
 * on to the main tab screen or offers to download and install the update. A background
 * UpdateThread parses the server's XML reply, stores new_version and posts a message code to the
 * handler. The handler runs on the UI thread and then calls update() or, on failure, goes straight
 * to main. If the user accepts, a second worker thread streams the file to external storage and
 * posts progress messages, sharing fileSize, downLoadFileSize and threadtag with the handler and
 * the cancel button. The end message launches the package installer, and onActivityResult moves on
 * to main when that screen returns cancelled.
 */
package com.nc.happytour.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.more.MyMoreFreshHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Splash extends Activity{
	
	private final String TAG = "Splash";
	/**
	 * Message codes for the outcome of the version check; they share the handler's switch with the
	 * download codes below, so all the values must stay distinct.
	 */
	private final int FLAG_SUCCED_CONNECTION = 10;
	private final int FLAG_FAILD_CONNECTION = 11;
	private final int FLAG_UNKNOWNHOST_FAILD_CONNECTION = 12;
	HttpURLConnection connection ;
	// handler 文件常量
	private final int FLAG_FAILD_DOWNLOAD = -1;
	private final int FLAG_START_DOWNLOAD = 0;
	private final int FLAG_UPDATE_DOWNLOAD = 1;
    private final int FLAG_END_DOWNLOAD = 2;
    private final int FLAG_CANCLE_DOWNLOAD = 3;	
    private final int EDIT_TYPE_SELECTED = 1;
	private final int EDIT_TYPE_NO_SELECTED = 2;
	
	String curr_version = null; // 当前版本号
	String new_version = null;  // 服务器上的新版本号
	AlertDialog updateDialog;
	ProgressBar pb;
	TextView prograssdialog;
	/**
	 * Total size reported by the server, or -1 when it sends no length; written by the download
	 * thread and read by the handler for the bar's maximum and the percentage.
	 */
	int fileSize;
    int downLoadFileSize;
    /**
     * Cleared by the cancel button so the download loop stops after its current chunk; reset to
     * true each time a download starts.
     */
    boolean threadtag=true;
    /**
     * Absolute path of the downloaded file, set before writing begins and used by setupAPK to
     * build the install intent.
     */
    String FilePath;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title request has to come before setContentView, which is why it is the first
		// step after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		curr_version = "V" + getVerName(this); // 获得当前版本号
		// 获得新版本号
        new UpdateThread().start();

		// The version check runs on its own thread, so new_version may still be null when this is
		// logged.
		Log.v("TEST1", curr_version+"   "+new_version);		
	}
	
	
	
    // 发现有新软件版本，就提示软件更新
    private void update() {
    		// Goes straight on when the versions match or either one is unknown; matching needs
    		// the server string to equal "V" plus the installed versionName exactly, e.g.
    		// versionName 1.2 matches only a server value of V1.2.
    		if((curr_version == null)||(curr_version.equals(new_version))||(new_version == null))
    		{
    	        // The 1000 ms delay keeps the splash visible for a second, and finish() removes it
    	        // from the back stack so Back does not return to it.
    	        new Handler().postDelayed(new Runnable() {

    	            @Override

    	            public void run() {

    	                        Intent i = new Intent(Splash.this,main.class); 
    	        				startActivity(i);; // 直接进入主界面
    	        				finish();
    	            }

    	        }, 1000);

    		}
    		else{
				// 进行弹出式对话框
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.main_version_fresh, null); // 指定显示页面,否则下面的定位控件会出错
				final Button freshBtn = (Button) textEntryView.findViewById(R.id.fresh);
				final Button no_freshBtn = (Button) textEntryView.findViewById(R.id.no_fresh);
				final TextView textdialog = (TextView)textEntryView.findViewById(R.id.dialog_text);
				prograssdialog = (TextView)textEntryView.findViewById(R.id.progress_text);		
				// The progress bar and percentage text are kept in fields because the handler
				// updates them from later messages.
				updateDialog = (new AlertDialog.Builder(this)).create();				
				pb = (ProgressBar)textEntryView.findViewById(R.id.main_down_pb);
				
				updateDialog.setTitle ("软件更新");
				updateDialog.setView (textEntryView); //自定义的对话框样式
				updateDialog.setCancelable(false); //用户点击返回键时不关闭
				updateDialog.show();
				textdialog.setText("当前版本:" + curr_version + ", 发现新版本:" + new_version + ", 是否更新？");
				
				// One listener serves both buttons and tells them apart by comparing the clicked
				// view.
				Button.OnClickListener btnClick = new Button.OnClickListener() {			
		            public void onClick(View v) {
		            	
		            	if(v == freshBtn){// 更新
		            		
		            		// Disabling the update button stops a second tap from starting a
		            		// parallel download into the same file.
		            		freshBtn.setClickable(false);
		            		no_freshBtn.setText("取消下载");
		            		// Reset so a new download runs even if the flag was cleared earlier.
		            		threadtag = true;
		            		// 先下载文件,下载完成后进行安装
		            		// 开启新的线程进行文件下载
		            		pb.setVisibility(View.VISIBLE);
		            		prograssdialog.setVisibility(View.VISIBLE);
		            		
		            		//自己写文件更新程序
		            		new Thread() {
		            			
		            			public void run() {
		            				Log.v("lyn","Start thread");
		            				try {
		            					File apkFile = new File("/sdcard/", "HappyTour_Universiade.apk");
		            					try {

		            						URL myURL = new URL("http://updates.example:1234/HappyTour/refresh/HappyTour_Universiade.jpg");
		            						
		            						Log.v("1","1");
		            						
                    						URLConnection conn = myURL.openConnection();
		            						conn.connect();
		            						Log.v("2","2");

		            						InputStream is = conn.getInputStream();
		            						// getContentLength returns -1 when the server sends no
		            						// length, which both the handler and the cancel test
		            						// below handle separately.
		            						fileSize = conn.getContentLength();
		            						if (is == null) {
		            							Log.v("3","3");
		            							throw new RuntimeException("stream is null");
		            						}
		            							Log.v("4","4");

		            						// Stored before writing so setupAPK can find the file
		            						// once the end message arrives.
		            						FilePath = apkFile.getAbsolutePath();
		            						FileOutputStream fos = new FileOutputStream(apkFile);
		            							Log.v("5","5");
		            						byte buf[] = new byte[1024];
		            						downLoadFileSize = 0;
		            						// The start message sets the bar's maximum from
		            						// fileSize, so it must be sent after fileSize is known
		            						// and before any progress message.
		            						sendMsg(FLAG_START_DOWNLOAD);
		            						// Copies up to 1024 bytes per pass and posts a
		            						// progress message for each chunk; the loop ends at
		            						// end of stream or, after the current chunk, once
		            						// threadtag has been cleared.
		            						do {

		            							int numread = is.read(buf); //读取输入流
		            							if (numread <= 0) {
		            								break;
		            							}
		            							fos.write(buf, 0, numread); // 写到输出流中去
		            							downLoadFileSize += numread;
		            							sendMsg(FLAG_UPDATE_DOWNLOAD);
		            							Log.v("6","6");


		            						} while (threadtag);
		            						
		            						// && binds tighter than ||, so a short transfer always
		            						// counts as cancelled, while an unknown length (-1)
		            						// counts as cancelled only if threadtag was cleared;
		            						// e.g. 3072 of 5000 bytes sends the cancel message,
		            						// and 5000 of 5000 sends the end message that starts
		            						// installation.
		            						if(downLoadFileSize < fileSize || fileSize < 0 && !threadtag) { // 无文件长度(-1)时以是否取消为准
		            							sendMsg(FLAG_CANCLE_DOWNLOAD);
		            						}
		            						else sendMsg(FLAG_END_DOWNLOAD);
		            						
		            						is.close();
		            						
		            					} catch (Exception e) {
		            						e.printStackTrace();
		            					}
		            				} catch (Exception e) {
		            				}
		            			}

		            		}.start();
		            		
		            	} else if(v == no_freshBtn){// 不更新
		            		// Clearing the flag makes a running download loop stop after its
		            		// current chunk; the activity moves on to main without waiting for it.
		            		threadtag = false;
		            		updateDialog.dismiss();
			    			Intent i = new Intent(Splash.this,main.class);
			    			startActivity(i);
			    			finish();
		            	}
		            }
				};
				

				freshBtn.setOnClickListener(btnClick);
				no_freshBtn.setOnClickListener(btnClick);
				// 进行弹出式对话框结束
			}

    	}
	
	
	
    /**
     * Worker threads report through this method; the handler belongs to the UI thread, so each
     * message is handled there.
     */
    private void sendMsg(int flag)
    {
    	 Message msg = new Message();
         msg.what = flag;
         handler.sendMessage(msg);
    }

		/**
		 * 获取版本号
		 * @param context
		 * @return
		 */
		public static String getVerName(Context context) {
			// Stays empty when the package is not found, so the caller's version string is then
			// just "V".
			String verName = "";
			try {
				verName = context.getPackageManager().getPackageInfo(
						"com.nc.happytour", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("more_fresh", e.getMessage());
			}
			return verName;
		}

	
    /**
     * Hands the downloaded file to the system installer; request code 0 leads back to
     * onActivityResult when that screen closes.
     */
    public void setupAPK(){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(new File(FilePath)), "application/vnd.android.package-archive");
    	startActivityForResult(intent, 0);
    }
	
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * the UI thread, and messages from both worker threads are handled there.
	 */
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) { // 在主线程handleMessage里调用UI是安全的
    		if(!Thread.currentThread().isInterrupted()){
                
                switch (msg.what) {  
                // No break: the start case falls through so the bar also shows the current
                // progress right away.
                case FLAG_START_DOWNLOAD:
                	pb.setMax(fileSize);
                	// 继续显示初始进度
                case FLAG_UPDATE_DOWNLOAD:
                	pb.setProgress(downLoadFileSize);
                	// The multiply is done in long so large sizes cannot overflow int; e.g. 512 of
                	// 2048 bytes gives 51200 / 2048 = 25, shown as 25%.
                	int result = fileSize > 0 ? (int) (downLoadFileSize*100L/fileSize) : 0;
					prograssdialog.setText(fileSize > 0 ? result+"%" : ""); // 服务器未给出文件长度(-1)时不显示百分比
					break;
                case FLAG_END_DOWNLOAD:
                	// Installation is launched before the dialog is dismissed; the splash stays
                	// open until the installer returns.
                	setupAPK();
                	updateDialog.dismiss();
                	break;
                case FLAG_FAILD_DOWNLOAD:
                	// Expects the text under the key "error" in the message's data bundle.
                	String msgg = msg.getData().getString("error");  
                	Toast.makeText(Splash.this, msgg, Toast.LENGTH_LONG).show();
                	break;
                case FLAG_CANCLE_DOWNLOAD:
                	Toast toast = Toast.makeText(Splash.this, "您已经取消下载", Toast.LENGTH_LONG);
                	toast.show();
                	break;
                case FLAG_SUCCED_CONNECTION:
                	// Sent only after new_version has been stored, so update() sees the server's
                	// value.
                	update();
                	break;
                case FLAG_FAILD_CONNECTION:
        			// Any failure of the version check skips the update prompt and goes straight
        			// to main.
        			Intent i = new Intent(Splash.this,main.class); 
    				startActivity(i);
    				finish();
    				break;
    			case FLAG_UNKNOWNHOST_FAILD_CONNECTION: // 域名解析失败

    				// Unlike the other connection failures, this one shows a message before going
    				// on to main.
    				Toast.makeText(getApplicationContext(), "抱歉，域名解析失败，请稍后再试", 3).show();
    				i = new Intent(Splash.this,main.class); 
    				startActivity(i);
    				finish();
    				break;
                default:  
                        break;  
                } 
    		}
    		super.handleMessage(msg);
        }
	};

	/**
	 * Performs the version check off the UI thread: parses the server's XML, stores its version
	 * number in new_version and reports the outcome as a message code.
	 */
	private class UpdateThread extends Thread{
	   	public void run() {
			try {
				Log.v(TAG, "Splash ... UpdateThread() connection  start");			
				String urlName = "http://updates.example:1234/HappyTour_NC/refresh/fresh.jsp";	
				Log.v(TAG, "Splash ... UpdateThread() connection end");	

			    SAXParserFactory factory = SAXParserFactory.newInstance(); 
			           
			    SAXParser parser = factory.newSAXParser(); 
				XMLReader reader = parser.getXMLReader(); 	    
				// 不加载外部实体
				reader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
			    MyMoreFreshHandler contentHandler = new MyMoreFreshHandler(Splash.this); //在初始化对xml内容的读取类时就把解析的值放进去       
			    reader.setContentHandler(contentHandler); 

			    reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(urlName, Splash.this))); // 具有阻塞性,也就是说,其没有直接完成,其就一直等下去
			    Log.v(TAG, "Splash ... UpdateThread() read info");	
				// Read only after parse returns, when the content handler has seen the whole
				// document.
				new_version = contentHandler.version_num;
				sendMsg(FLAG_SUCCED_CONNECTION);
				
			} 
			catch (ConnectException e) {
				// ConnectException and UnknownHostException must be caught before IOException
				// because they are its subclasses; only an unresolved host gets its own code, and
				// every other failure falls back to FLAG_FAILD_CONNECTION.
				e.printStackTrace();
				sendMsg(FLAG_FAILD_CONNECTION);
				Log.v("server down", "server down");
			}
			catch (UnknownHostException e) {
				e.printStackTrace();
				sendMsg(FLAG_UNKNOWNHOST_FAILD_CONNECTION);
				Log.v("Host is unresolved: updates.example:1234 ", "Host is unresolved: ");
				
			}																									
			catch (IOException e) {
				e.printStackTrace();
				sendMsg(FLAG_FAILD_CONNECTION);
			}
			catch (SAXException e) {
				e.printStackTrace();
				sendMsg(FLAG_FAILD_CONNECTION);
			}	
			catch (ParserConfigurationException e) {
				e.printStackTrace();
				sendMsg(FLAG_FAILD_CONNECTION);
			}
			catch(Exception e){
				e.printStackTrace();
				sendMsg(FLAG_FAILD_CONNECTION);
			}
			finally{
				if (connection != null)
		        {
		            connection.disconnect();
		            connection = null;
		        }
			}

	    }
}
	
	// 安装界面取消返回后进入主界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 equals Activity.RESULT_CANCELED; only then does the splash move on to
		// main, and any other result leaves it open.
		switch (resultCode) {
			case 0:
				Intent i = new Intent(Splash.this,main.class); 
				startActivity(i);
				finish();
				break;
	}
}
	
}
