/*
 * Shows one sight's details: onCreate checks connectivity and, when a network is up, starts
 * MyThread, which requests the detail for the "sightid" intent extra and SAX-parses the reply with
 * SightDetailParseHandler. When run ends, whether or not it succeeded, it posts a message with
 * arg1 = 1 to the main-thread handler. That handler calls ShowInfo and dismisses the waiting
 * dialog. ShowInfo reads the static mSight array by index (0 name, 1 image file path, 2 address, 3
 * price, 4 rating, 5 phone, 6 intro); this class never writes that array. Without a network the
 * content is swapped for a blank layout and no thread starts.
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

public class Sight_details extends Activity
{
      private TextView titlebar_text;
      private MyThread mThread;
      private boolean net;
      private String mSightid;
      private float mSightComment;
      private ProgressDialog mPd;
      private Handler handler;
      private TextView mSightname;
      private ImageView mSightpic;
      private ImageView mSightStar1;
      private ImageView mSightStar2;
      private TextView mSightaddr;
      private TextView mSightprice;
      private TextView mSighttel;
      private TextView mSightintro;
      /**
       * Static, so every instance shares it. It starts as seven empty strings, and ShowInfo shows
       * whatever it holds when the message arrives, including values from an earlier screen if
       * nothing overwrote them.
       */
      public static String[] mSight={"","","","","","",""};

      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sight_detail);
        titlebar_text = (TextView) this.findViewById(R.id.titlebar_text);
	    titlebar_text.setText(R.string.sight_detail);
	    
        // NetWorkStatus shows its alert itself and returns at once, so the blank layout is already
        // in place before the user answers the dialog.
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
          // This is created on the main thread in onCreate, so handleMessage, and with it
          // ShowInfo, runs on the UI thread. It must be assigned before mThread.start(), because
          // run uses handler as its last step.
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
    	  // The detail scroll layout becomes visible only here, after the worker thread has
    	  // finished.
    	  findViewById(R.id.sight_detail_scrollLayout).setVisibility(View.VISIBLE);
    	  mSightname = (TextView) findViewById(R.id.sightname);
    	  mSightname.setText(mSight[0]);
    	  mSightpic = (ImageView) findViewById(R.id.sightpic);  
    	  mSightpic.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(mSight[1])));
    	  mSightStar1 = (ImageView) findViewById(R.id.sightstar1);
    	  mSightStar2 = (ImageView) findViewById(R.id.sightstar2);
    	  mSightaddr = (TextView) findViewById(R.id.sightaddr);
    	  mSightaddr.setText(mSight[2]);
    	  mSightprice = (TextView) findViewById(R.id.sightprice);
    	  mSightprice.setText(mSight[3]);
    	  // An empty rating becomes 0. That matches no band below, so both star images keep the
    	  // layout's defaults; ratings such as 3.0 or 5.2 also leave them unchanged.
    	  mSightComment = mSight[4].equals("") ? 0 : Float.parseFloat(mSight[4]);
          System.out.println("mSightComment = "+mSightComment);
 
          // Rating above 3 adds a half or full star per half point
          if(mSightComment>= 3.1f && mSightComment <=3.5){
        	  mSightStar1.setImageResource(R.drawable.half_star);
 	      }else if(mSightComment >=3.6f && mSightComment <=4.0){
 	    	  mSightStar1.setImageResource(R.drawable.star);
 	      }else if(mSightComment >=4.1f && mSightComment <=4.5){
 	    	// For example, 4.3 falls in this band: star1 becomes a full star and star2 a half
 	    	// star.
 	    	mSightStar1.setImageResource(R.drawable.star);
 	      	mSightStar2.setImageResource(R.drawable.half_star);
 	      }else if(mSightComment >=4.6f && mSightComment <=5.0){
 	    	mSightStar1.setImageResource(R.drawable.star);
 	      	mSightStar2.setImageResource(R.drawable.star);
 	      }

    	  mSighttel = (TextView) findViewById(R.id.sighttel);
    	  mSighttel.setText(mSight[5]);
    	  mSightintro = (TextView) findViewById(R.id.sightintro);
    	  mSightintro.setText(mSight[6]);
      }
      
      /**
       * Returns false when there is no active network or it reports itself unavailable, and in
       * that case also shows the alert. show() does not block, so the method returns before the
       * user picks a button.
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
   					// Opens the system wireless settings screen by explicit component.
   					// System.exit(0) then ends the whole process right away, so no result from
   					// startActivityForResult is ever delivered here.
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
   	   * Back finishes this activity and reports the key as handled; every other key gets the
   	   * default handling.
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
			  // The message is sent even after an exception. The waiting dialog is therefore
			  // always dismissed and ShowInfo always runs, showing whatever mSight holds.
			  Message msg = new Message();
			  try 
			  {
				  String Url="http://server.example:1234/HappyTour_NC/sightdetail.jsp?";
				  // The intent is read on this worker thread. A missing extra gives null, which
				  // the concatenation below turns into the text "null" in the query.
				  mSightid=getIntent().getStringExtra("sightid");
				  String usrName=Url+"sightid="+mSightid;

				  SAXParserFactory factory = SAXParserFactory.newInstance();
				  SAXParser parser = factory.newSAXParser();
				  XMLReader reader = parser.getXMLReader();
				  SightDetailParseHandler contentHandler = new SightDetailParseHandler(Sight_details.this);
				  reader.setContentHandler(contentHandler);
				  // parse blocks until the whole reply is read, and the content handler's
				  // callbacks run on this worker thread.
				  reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName, Sight_details.this))); 
			  } catch (MalformedURLException e) 
			  {
				  e.printStackTrace();
			  } catch (SAXException e)
			  {
				  e.printStackTrace();
				  // Toasts must be created on the UI thread, hence runOnUiThread. Only SAX and IO
				  // failures reach the user; the other two exceptions are only logged.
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
