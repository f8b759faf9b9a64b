/*
 * Shows one sport's detail: onCreate checks connectivity and, when a network is up, starts
 * MyThread, which requests the detail for the "sportid" intent extra and SAX-parses it with
 * SportsDetailParseHandler. That handler fills the static mSport array when the "start" element
 * closes. After parsing, run posts a message with arg1 = 1 to the main-thread handler, which fills
 * the views from mSport through ShowInfo and dismisses the waiting dialog. Without a network the
 * content becomes a blank layout and no request is made.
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

public class Sports_details extends Activity
{
	 private TextView titlebar_text;
     private MyThread mThread;
     private boolean net;
     private String mSportid;
     private ProgressDialog mPd;
     private Handler handler;
     private TextView mSportname;
     private ImageView mSportpic;
     private TextView mSporttime;
     private TextView mSportgym;
     private TextView mSportplayer;
     private TextView mSportcontent;
     /**
      * Indices as written by SportsDetailParseHandler: 0 name, 1 local image path, 2 time, 3
      * venue, 4 players, 5 indented description. Because it is static, a failed fetch shows the
      * previous sport's values or the initial empty strings.
      */
     public static String[] mSport={"","","","","",""};

     @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
    	 super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.sports_detail);
         titlebar_text = (TextView) this.findViewById(R.id.titlebar_text);
    	 titlebar_text.setText(R.string.sports_detail);
    	 
         // The alert is shown inside NetWorkStatus and does not block, so the blank layout
         // replaces the content before the user responds.
         net=NetWorkStatus();
         Log.v("net", String.valueOf(net));
         if(!net)
         {
       	   setContentView(R.layout.blank);
         }
         else
         {
          mPd=UtilService.getWaitingDialog(this);
          mThread=new MyThread();
          // This is bound to the main thread because onCreate runs there. It must exist before
          // mThread.start(), since run calls handler.sendMessage as its last step.
          handler=new Handler()
          {
       	     public void handleMessage(Message msg)
       	     {
				if (msg.arg1 == 1) 
				{
					ShowInfo();
					mPd.dismiss();
				}
       	     }
          };
          mThread.start();
         }
      }
      
      private void ShowInfo()
      {
    	  mSportname = (TextView) findViewById(R.id.sportname);
    	  mSportname.setText(mSport[0]);
    	  mSportpic = (ImageView) findViewById(R.id.sportpic);  
    	  // The image is read only from local storage, where SportsDetailParseHandler points
    	  // mSport[1]. decodeFile returns null when that file is absent or cannot be decoded.
    	  mSportpic.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(mSport[1])));
    	  mSporttime = (TextView) findViewById(R.id.sporttime);
    	  mSporttime.setText(mSport[2]);
    	  mSportgym = (TextView) findViewById(R.id.sportgym);
    	  mSportgym.setText(mSport[3]);
    	  mSportplayer = (TextView) findViewById(R.id.sportplayer);
    	  mSportplayer.setText(mSport[4]);
    	  mSportcontent = (TextView) findViewById(R.id.sportcontent);
    	  mSportcontent.setText(mSport[5]);    	      
      }
      
      /**
       * Returns false when there is no active network or it is unavailable, and then also shows
       * the alert. The return happens right after show(), before any button is pressed.
       */
      public boolean NetWorkStatus()
   	  {
   		boolean netSataus = true;
   		ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo info = cwjManager.getActiveNetworkInfo();
   		if(info == null||!info.isAvailable())
   		{
   			netSataus = false;
   			Log.v("netSataus", String.valueOf(netSataus));
   		}
   		if(!netSataus)
   		{
   			Log.v("netSataus", String.valueOf(netSataus));
   			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("请开启GPRS或WIFI网络连接");
   			b.setPositiveButton("确定", new DialogInterface.OnClickListener()
   			{
   				public void onClick(DialogInterface dialog,int whichButton)
   				{
   					// Opens the system wireless settings by explicit component. System.exit(0)
   					// then ends the process, so no result from startActivityForResult ever comes
   					// back.
   					Intent mIntent = new Intent("/");
   					ComponentName comp = new ComponentName("com.android.settings",
   							"com.android.settings.WirelessSettings");
   					mIntent.setComponent(comp);
   					mIntent.setAction("android.intent.action.VIEW");
   					startActivityForResult(mIntent, 0);
   					System.exit(0);
   				}
   			}).setNeutralButton("取消", new DialogInterface.OnClickListener()
   			{
   				public void onClick(DialogInterface dialog,int whichButton)
   				{
   					dialog.cancel();
   				}
   			}).show();

   		}
   		return netSataus;
   	  }

   	  /**
   	   * Back finishes the activity and consumes the key; every other key goes to the default
   	   * handling.
   	   */
   	  public boolean onKeyDown(int keyCode, KeyEvent event) 
   	  {
   		boolean result ;
   		if (keyCode == KeyEvent.KEYCODE_BACK) 
   		{
   			finish();
   			result=true;
   		}
   	    else {
   			result=super.onKeyDown(keyCode, event);
   		}
   		return result;
   	  }
    
      class MyThread extends Thread 
	  {

		  public void run()
		  {

			  // The message is sent whatever happens in the try block. The dialog always closes
			  // and ShowInfo always runs, even after a failed request.
			  Message msg = new Message();
			  try 
			  {
				  String Url="http://server.example:1234/HappyTour_NC/sportsdetail.jsp?";
				  // A missing extra gives null, which becomes the text "null" in the query string.
				  mSportid=getIntent().getStringExtra("sportid");
				  String usrName=Url+"sportid="+mSportid;

				  SAXParserFactory factory = SAXParserFactory.newInstance();
				  SAXParser parser = factory.newSAXParser();
				  XMLReader reader = parser.getXMLReader();
				  try {
					  // 不解析外部实体，解析器不支持时忽略
					  reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					  reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				  } catch (SAXException e) {
				  }
				  // The content handler writes to the static Sports_details.mSport directly; this
				  // instance is passed only as the Context it needs.
				  SportsDetailParseHandler contentHandler = new SportsDetailParseHandler(Sports_details.this);
				  reader.setContentHandler(contentHandler);
				  // parse blocks on this worker thread until the reply is fully read, so every
				  // write to mSport happens before the message below is sent.
				  reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName,Sports_details.this))); 
			  } catch (MalformedURLException e) 
			  {
				  e.printStackTrace();
			  } catch (SAXException e) 
			  {
				  e.printStackTrace();
				  // Only SAX and IO failures show a toast, posted through runOnUiThread because
				  // toasts need the UI thread; the other exceptions are only logged.
				  runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			  } catch (ParserConfigurationException e) 
			  {
				  e.printStackTrace();
			  } catch (IOException e)
			  {
				  e.printStackTrace();
				  runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			  }
			  msg.arg1 = 1;
			  handler.sendMessage(msg);
		  }	
	  }

}
