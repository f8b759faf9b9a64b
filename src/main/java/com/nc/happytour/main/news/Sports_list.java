/*
 * Shows a list of sports events loaded as XML from a fixed server URL; tapping a row opens
 * Sports_details with that row's sportid. onCreate checks connectivity first. Without a network it
 * swaps in a blank layout and NetWorkStatus shows a dialog. Otherwise it shows a waiting dialog
 * and starts MyThread, which clears the static SportsList, parses the server response with
 * SportsListParseHandler, then posts a message to the UI handler. The handler binds SportsList
 * through OverwriteAdapter and dismisses the waiting dialog. SportsList is shared by every
 * instance of the activity, so loads are serialized on the class lock.
 */
package com.nc.happytour.main.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Sports_list extends Activity {
	
	/**
	 * Static, so it outlives each activity instance; ShowInfo and the click listener read it on
	 * the UI thread, while MyThread clears it and runs the parse under the Sports_list.class lock.
	 */
	public static  ArrayList<HashMap<String, Object>> SportsList = new ArrayList<HashMap<String, Object>>(); 
	
	private ListView mSportListView;
    private OverwriteAdapter listItemAdapter;
	private Handler handler;
	private MyThread mThread;
	private ProgressDialog mPd;
	private boolean net;
	private TextView titlebar_text;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.sportslist);
		
		titlebar_text = (TextView)findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.sports_detail);
		
		// NetWorkStatus shows its own dialog when it returns false, so this branch only swaps in
		// the blank layout and never starts a load.
		net=this.NetWorkStatus();
		Log.v("net",String.valueOf(net));
		
		if(net==false){
			setContentView(R.layout.blank);
		}else{
			mPd = UtilService.getWaitingDialog(this);
			
			mThread = new MyThread();
			
			// The handler is created on the UI thread before mThread starts, because run() reads
			// this field when it finishes; ShowInfo must run here since it touches views.
			handler = new Handler()
	        {
				public void handleMessage(Message msg)
	            {
	                // arg1 is set to 1 after success and after each caught failure, so the waiting
	                // dialog is dismissed either way and the list may be shown empty.
	                if(msg.arg1 == 1)
	                {
	                	ShowInfo();
	                	mPd.dismiss();
	                }
	            }
	        };
	        
		mThread.start();
		}
	}
	
	
	class MyThread extends Thread{
		public void run(){
			Message msg = new Message();
			
			synchronized (Sports_list.class) { // after a recreation, waits until the previous load has filled the list
			try{
        		// Clearing before parsing keeps rows from an earlier load from being listed twice.
        		SportsList.clear();
				
    			String usrName = "http://happytour.example:1234/HappyTour_NC/sportslist.jsp";
    			SAXParserFactory factory = SAXParserFactory.newInstance();
        		XMLReader reader = factory.newSAXParser().getXMLReader();
        		try {
        			// Turning off external entities stops the parser from resolving entity
        			// references to outside resources; the catch lets parsing go on with a parser
        			// that rejects these feature names.
        			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        		} catch (SAXException e) {
        			// the parser may not support switching these features
        		}
        		SportsListParseHandler contentHandler = new SportsListParseHandler(Sports_list.this);
        		reader.setContentHandler(contentHandler);
        		// The stream comes from UrlConnection_Cmwap with this activity as context; the
        		// content handler receives the activity as well.
        		reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName,Sports_list.this)));
    		
        	}catch (MalformedURLException e) {
        		        // MalformedURLException is an IOException but is caught first, so it is
        		        // only logged and no toast is shown.
        		        e.printStackTrace();
        	}catch(SAXException e){
        		        e.printStackTrace();
        		        // Toasts must be shown on the UI thread, hence runOnUiThread from this
        		        // worker thread.
        		        runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
        	}catch(ParserConfigurationException e){
        		        e.printStackTrace();
        	} catch (IOException e) {
        		        e.printStackTrace();
        		        runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
        	}
        	// Reached after success or any of the caught exceptions, so the UI gets one completion
        	// message per run in those cases.
        	msg.arg1=1;
        	handler.sendMessage(msg);
			}
		}
	}
	
	private void ShowInfo(){
        
	    	// Runs on the UI thread from the handler and builds a fresh adapter over the static
	    	// list each time, binding the keys sporttime, sportname and sportplayer to the three
	    	// text views of a row.
	    	mSportListView = (ListView)findViewById(R.id.sportlistview);
	    	
	        listItemAdapter = new OverwriteAdapter(Sports_list.this,SportsList,
	        		R.layout.sportslist_item,new String[]{"sporttime","sportname","sportplayer"},
	        		new int[]{R.id.sportitemtime,R.id.sportitemname,R.id.sportitemplayer});
	        mSportListView.setAdapter(listItemAdapter);
	        
	        mSportListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    		public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3){
	    			Intent intent = new Intent(Sports_list.this, Sports_details.class);
			 		// position is the row in SportsList. Every entry needs a non-null
			 		// "sportid" value here.
			 		intent.putExtra("sportid", SportsList.get(position).get("sportid").toString());
			 		startActivity(intent);
	    		}
	    	});
    }
	
    /**
     * Alternates row backgrounds: position % 2 picks listpress0 for even rows and listpress1 for
     * odd ones, e.g. position 3 gives index 1.
     */
    class OverwriteAdapter extends SimpleAdapter {
    	private int[] colors = new int[] { R.drawable.listpress0,
                R.drawable.listpress1};

		public OverwriteAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		public View getView(int position, View convertView, ViewGroup parent){    
		    View view = super.getView(position, convertView, parent);  
		    view.setBackgroundResource(colors[position % 2]);
		    return view; 
		}
	}
    
    /**
     * Returns false when there is no active network or it is not available, and then also shows a
     * dialog; show() does not wait for the user, so the method returns before either button is
     * pressed.
     */
    public boolean NetWorkStatus(){
    	boolean netSataus = true;
    	ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cwjManager.getActiveNetworkInfo();
    	    if (info == null || !info.isAvailable()) 
    	    {
    	        // 当前网络不可用
    	        netSataus = false;
    	        Log.v("netSataus",String.valueOf(netSataus));
    	    }
    	    
    	    if(netSataus==false){
    	    	Log.v("netSataus",String.valueOf(netSataus));
    	    	AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络")
    	 	    	.setMessage("请开启GPRS或WIFI网络连接");
    	 	    	//添加选择按钮并注册监听
    	 	    	b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    	 	    	@Override
    	 	    	public void onClick(DialogInterface dialog, int whichButton) 
    	 	    	{
    	 	    		// The positive button opens the wireless settings screen of the settings
    	 	    		// app by explicit component, then System.exit(0) ends the process right
    	 	    		// after launching it.
    	 	    		Intent mIntent = new Intent("/");
    	 	            //设置包名和根目录下的类 
    	 	            ComponentName comp = new ComponentName("com.android.settings",
    	 	                  "com.android.settings.WirelessSettings");
    	 	            mIntent.setComponent(comp);
    	 	            mIntent.setAction("android.intent.action.VIEW");
    	 	            startActivityForResult(mIntent, 0);
    	 	    	System.exit(0);
    	 	    	}
    	 	    	}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
    	 	    	    @Override
    	 	    	    public void onClick(DialogInterface dialog, int whichButton) {
    	 	    	      
    	 	    	    dialog.cancel();
    	 	    	 }
    	 	    	}).show();
    	    }
    	    
    	    return netSataus;
    	
    }
    
    public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean result;
		
		// Back finishes the activity and returns true so the key is consumed; other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
