/*
 * Shows one sightseeing spot, chosen by the "TourSigth_ID" intent extra, from the local Sight
 * table. onCreate reads the row's Sight_UpdateTag. At 1 it needs the network: a background
 * MyThread downloads the spot's picture into the row and parses the spot's XML detail through
 * MyTourContentHandler, then messages MyHandler on the UI thread, which closes the waiting dialog
 * and calls ShowIntroduction. At any other tag ShowIntroduction runs at once. ShowIntroduction
 * fills the views from the row and only then reveals the caption labels hidden in onCreate.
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class tour_showSight extends Activity{  
	/**
	 * The *_lable views and address start hidden and are shown only at the end of
	 * ShowIntroduction.
	 */
	TextView SigthIntro,SightAddress,stel,SightComent,SigthPrice,Sightindex,address,tel_lable,intro_lable,address_lable,index_lable,SigthPrice_lable;
	ImageView imageView,star1,star2,star3,star4,star5;
	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor cursor;
	Button titlebar_back;
	/**
	 * _id of the Sight row on show; set once in onCreate and read by ShowIntroduction and by both
	 * URLs in MyThread.
	 */
	int Tour_Id;
	TextView titlebar_text;
	boolean net1,net2;
	/**
	 * Must exist before MyThread starts, because run ends by sending its message to this handler.
	 */
	MyHandler myHandler;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tour_showsight);  
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		imageView =(ImageView) findViewById(R.id.SightImage);
		SigthIntro=(TextView) findViewById(R.id.SightIntro);
		SigthIntro.setLineSpacing(4.5f, 1.0f);
		SigthPrice=(TextView) findViewById(R.id.price);
		SightAddress=(TextView) findViewById(R.id.AddressDetail);
		stel=(TextView) findViewById(R.id.stel);
		star1=(ImageView) findViewById(R.id.star1);
		star2=(ImageView) findViewById(R.id.star2);
		star3=(ImageView) findViewById(R.id.star3);
		star4=(ImageView) findViewById(R.id.star4);
		star5=(ImageView) findViewById(R.id.star5);
		SigthPrice_lable=(TextView) findViewById(R.id.price_lable);
		index_lable=(TextView) findViewById(R.id.index_lable);
		address=(TextView) findViewById(R.id.address);
		tel_lable=(TextView) findViewById(R.id.tel_lable);
		intro_lable=(TextView) findViewById(R.id.intro_lable);
		address_lable=(TextView) findViewById(R.id.address_lable);
		// When the tag is 1 and the device is offline, these labels stay hidden, since
		// ShowIntroduction is never called on that path.
		address.setVisibility(View.INVISIBLE);
		SigthPrice_lable.setVisibility(View.INVISIBLE);
		index_lable.setVisibility(View.INVISIBLE);
		tel_lable.setVisibility(View.INVISIBLE);
		intro_lable.setVisibility(View.INVISIBLE);
		address_lable.setVisibility(View.INVISIBLE);
		
		titlebar_back=(Button)findViewById(R.id.back_Btn);
		titlebar_text=(TextView)findViewById(R.id.titlebar_text);
		titlebar_back.setVisibility(View.GONE);
		
		Intent intent=getIntent();
		// getExtras must be non-null here; getInt gives 0 if the key is missing.
		Tour_Id=intent.getExtras().getInt("TourSigth_ID");

		helper=new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db=helper.getWritableDatabase();
		String[] result_columns = new String[] {  
				"Sight_UpdateTag"
		};   
		// The tag read below needs a row whose _id equals Tour_Id, which moveToFirst positions on.
		cursor=db.query("Sight",result_columns,"_id="+Tour_Id,null,  null, null, null,null);
		cursor.moveToFirst();
		
		// Tag 1 sends the row through the server download first; any other value shows the stored
		// row directly.
		if(cursor.getInt(cursor.getColumnIndexOrThrow("Sight_UpdateTag"))==1)
		{	
			// Cursor and db are closed in both branches because ShowIntroduction and MyThread each
			// open their own.
			cursor.close();
			db.close();
			net1=NetWorkStatus();
			if(!net1)
				Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3).show();
				else
				{
			 // 在后台线程下载景点图片和详情，完成后再显示
			myHandler = new MyHandler();
			MyThread m = new MyThread();
			new Thread(m).start();
			// The dialog is assigned after the thread starts, but handleMessage runs on the UI
			// thread only after onCreate returns, so pd is set by the time it is dismissed.
			pd = UtilService.getWaitingDialog(tour_showSight.this);
				}
			
		}
		else
		{
			cursor.close();
			db.close();
			ShowIntroduction(Tour_Id);
		}
		
		
		
		
	}

	/**
	 * Reads the row by column position: 1 becomes the title, 2 the address in two views, 3 the
	 * price, 4 the phone, 5 the introduction, 6 a picture blob and 7 a float rating drawn as five
	 * star images. On any exception it shows a toast and closes cursor and db, and the labels are
	 * made visible in every case.
	 */
	public void ShowIntroduction(int id)
{
	
          try{
        	
    		helper=new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
			db=helper.getWritableDatabase();
			String[] ss={"Sight_Name","Sight_Address","Sigth_Pic"};
			
			// id is an int, so the value placed in the quotes can hold only digits and an optional
			// minus sign.
			cursor= db.rawQuery("select * from Sight where  _id  ='"+id+"'",null);
			
			int num=cursor.getCount();
			
			// With no matching row no view is filled, but the labels below still appear.
			if (num!=0)
			{
				//如果查到数据移动到第一条数据  
				cursor.moveToFirst();  
				titlebar_text.setText(cursor.getString(1));
				
			    // A null blob leaves the layout's image; otherwise the bytes are decoded as an
			    // image stream.
			    if(cursor.getBlob(6)!=null){
			    	ByteArrayInputStream imageStream = new ByteArrayInputStream(cursor.getBlob(6));  
			    	
			    	imageView.setImageDrawable(Drawable.createFromStream(imageStream, "img"));}
			    
			    // A price of 0 or below shows the PriceFree string; for example, 30 shows "30".
			    if(cursor.getInt(3)>0)
				SigthPrice.setText(Integer.toString(cursor.getInt(3)));
			    else
			    SigthPrice.setText(getText(R.string.PriceFree));
				// The eight leading spaces indent the first line of the text.
				SightAddress.setText("        "+cursor.getString(2));
				// Appends the address to whatever text the address view already holds from the
				// layout.
				address.setText(address.getText()+cursor.getString(2));
				SigthIntro.setText("        "+cursor.getString(5));
				stel.setText(cursor.getString(4));
				
				// For star number k, counted from star5 (k=1) to star1 (k=5), the star is full
				// above k-0.1 and half strictly between k-0.6 and k-0.4. The exception is star5,
				// which goes half for any rating below 0.6. Other values keep the layout image.
				// For example, 3.5 makes star5, star4 and star3 full, makes star2 half because 3.4
				// < 3.5 < 3.6, and leaves star1 as it was.
				if(cursor.getFloat(7)<0.6)
			    star5.setImageResource(R.drawable.half_star);
			    else if(cursor.getFloat(7)>0.9)
			    star5.setImageResource(R.drawable.star);
			    
			    if(cursor.getFloat(7)<1.6&&cursor.getFloat(7)>1.4)
			    star4.setImageResource(R.drawable.half_star);
			    else if(cursor.getFloat(7)>1.9)
			    star4.setImageResource(R.drawable.star);
			    
			    if(cursor.getFloat(7)<2.6&&cursor.getFloat(7)>2.4)
			    star3.setImageResource(R.drawable.half_star);
			    else if(cursor.getFloat(7)>2.9)
			    star3.setImageResource(R.drawable.star);
			    
			    if(cursor.getFloat(7)<3.6&&cursor.getFloat(7)>3.4)
			    star2.setImageResource(R.drawable.half_star);
			    else if(cursor.getFloat(7)>3.9)
			    star2.setImageResource(R.drawable.star);
			    
			    if(cursor.getFloat(7)<4.6&&cursor.getFloat(7)>4.4)
			    star1.setImageResource(R.drawable.half_star);
			    else if(cursor.getFloat(7)>4.9)
			    star1.setImageResource(R.drawable.star);
				}
			cursor.close();
	        db.close();
          }catch (Exception e) {
        	  Toast.makeText(getApplicationContext(), "数据库读取异常", Toast.LENGTH_SHORT).show();
    		  Log.v("tourerror",e.toString());
    		  // Closes the same cursor and db as the normal path so neither stays open after a
    		  // failure.
    		  cursor.close();
  	          db.close();
		}
          // Runs after success and failure alike, so the labels appear even when the query failed.
          SigthPrice_lable.setVisibility(View.VISIBLE);
  		index_lable.setVisibility(View.VISIBLE);
  		address.setVisibility(View.VISIBLE);
  		tel_lable.setVisibility(View.VISIBLE);
  		intro_lable.setVisibility(View.VISIBLE);
  		address_lable.setVisibility(View.VISIBLE);
}


	/**
	 * Returns false when there is no active network or it is not connected, and true otherwise; it
	 * checks only the device state, not whether the server answers.
	 */
	public boolean NetWorkStatus()
	{
	
	 boolean netSataus = true;
	 
	 	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
		   
			netSataus = false;
			Log.v("netSataus",String.valueOf(netSataus));
		}
		
	    return netSataus;
	  
	}

	/**
	 * Built with the no-argument constructor on the UI thread, so its messages run there and may
	 * touch views.
	 */
	class MyHandler extends Handler{
		
		public MyHandler() {
			
		}
		
		public MyHandler(Looper L) {
		
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// Only a bundle with Time=1, as MyThread sends when it ends, closes the dialog and
			// redraws from the database.
			if(msg.getData().getInt("Time")==1){
				pd.dismiss();
			
				ShowIntroduction(Tour_Id);
			}

		}
		
	}
	/**
	 * Runs the picture download and the detail parse in sequence on a worker thread. Each step
	 * catches its own errors, so the final message to myHandler is sent whether or not either step
	 * succeeded.
	 */
	class MyThread implements Runnable {
		
		private boolean _run = true;	
		Bundle timeBundle = new Bundle();
		Message msg = new Message();
		int i = 0;
		DatabaseHelper helper;
		public MyThread(){ 
			
		}

		public void run() {
			
			

			try {  
				//创建一个Url对象  
				URL url = new URL("http://sightserver.example:1234/Nanchang/pic/sight/"+Tour_Id+".jpg");  
				HttpURLConnection conn = (HttpURLConnection) url  
						.openConnection();  
				conn.connect();  
				//创建输入流InputStream  
				InputStream is = conn.getInputStream();  
				 int downLoadFileSize = 0;
				int numread;  
				//创建一个Buffer  
				byte[] buf = new byte[1024];    
				ByteArrayOutputStream bufAllStream = new ByteArrayOutputStream();
				
				//从输入流分段读入buffer，再拷贝到整体数组中，读不到数据时结束  
				try {
				// Appends each chunk of up to 1024 bytes until read returns -1 at end of stream;
				// for example, a 2500-byte picture could arrive as 1024, 1024 and 452.
				while( (numread = is.read(buf)) > 0) {    
					
					bufAllStream.write(buf, 0, numread);
					downLoadFileSize += numread;
					
					 
				}   
				} finally { is.close(); }
				byte[] bufAll = bufAllStream.toByteArray();
				
				Log.v("buf",String.valueOf(buf.length));
					
				
				//将图片数据存入数据库  
				helper=new DatabaseHelper(tour_showSight.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
				// Assigns the activity's db field, not a local, from this worker thread.
				db=helper.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				values.put("_id", Tour_Id);
				values.put("Sight_Pic", bufAll);
				// Stores the bytes in Sight_Pic of the row; _id is written with the value it
				// already has, so the key is unchanged.
				db.update("Sight", values,"_id=?",  
			        new String[] { String.valueOf(Tour_Id) });
			    db.close();
			    
				is.close();

			}
			catch (java.net.ConnectException e) {
           		
           		// ConnectException must be caught ahead of IOException, its superclass, as Java
           		// requires. The toast goes through runOnUiThread because this is a worker thread.
           		Log.v("server down","server down");
           		runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });}  
			
			catch (IOException e) {  
				e.printStackTrace();  
			}   
				
		

				try {
					// The detail request passes Tour_Id as the sight_id query parameter.
					String usrName = "http://sightserver.example:1234/Nanchang/sight_detail.jsp?sight_id="+Tour_Id;
					SAXParserFactory factory = SAXParserFactory.newInstance(); 
					SAXParser xmlParser = factory.newSAXParser();//实例化SAX解析器 
					XMLReader reader =  xmlParser.getXMLReader();//创建解析引擎   
					try {
						// Turns off external general and parameter entities so the response cannot
						// pull in outside documents; a parser that rejects these features parses
						// with its defaults.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// 解析器不支持这些设置时按默认方式解析
					}
					// Gets the activity, the value 3 and Tour_Id; handling of the parsed elements
					// is left to MyTourContentHandler.
					MyTourContentHandler contentHandler  = new MyTourContentHandler(tour_showSight.this,3,Tour_Id);     
					reader.setContentHandler(contentHandler);  

						
						reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(usrName,tour_showSight.this)));

						
					
					
				}catch (java.net.ConnectException e) {
	           		
	           		Log.v("server down","server down");
	           		runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });}
				catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			
			
	
	
				// Time=1 is the value MyHandler checks for; msg is created with the runnable, so
				// each MyThread instance sends just one.
				i = 1;
				timeBundle.putInt("Time", i);
				msg.setData(timeBundle);
				myHandler.sendMessage(msg);
			

		}
		


	}


	  
	  
}
