/*
 * Shows one of seven traffic pictures in a zoomable view, picked by the int "tag" extra. onCreate
 * sets the title for that tag and starts a thread that decodes the drawable into mBitmap. That
 * thread then sends an empty message to handler, which on the UI thread attaches the bitmap to
 * mZoomView with a fresh ZoomState and touch listener and resets the zoom. onDestroy recycles the
 * bitmap.
 */
package com.nc.happytour.main.tour;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nc.happytour.R;

import whu.iss.activity.ImageZoomView;
import whu.iss.activity.SimpleZoomListener;
import whu.iss.activity.ZoomState;

public class tour_traffic_train_pic extends Activity {   
	
	
	  Button titlebar_back;//标题栏的按钮
	  TextView titlebar_text;//标题栏的文本
	  tour_traffic_train_view view;
	  
	    /**
	     * 0, 1 and 2 are sent by tour_traffic_train, tour_traffic_as and tour_traffic_bus;
	     * tour_traffic_train also sends 2 for its bus texts.
	     */
	    private static final int PICSHTAG_TRAIN = 0;  	//自己定义的常数,定义图片
		private static final int PICSHTAG_AS = 1;		//根据传递的参数来区别图片	
		private static final int PICSHTAG_BUS = 2;
		private static final int PICSHTAG_TRAIN_TIME = 3;
		private static final int PICSHTAG_AS_TIME = 4;
		private static final int PICSHTAG_AS_POST = 5;
		private static final int PICSHTAG_AS_BUS = 6;
		
		private SimpleZoomListener mZoomListener; 	//处理触摸缩放
		private ZoomState mZoomState;
		private ImageZoomView mZoomView;			//展示图片模块
		private Bitmap mBitmap;
		private ProgressBar progressBar;		//父类为View
		
		Intent intent;
		Bundle bundle;
	    int tag;
	    Resources res;
		
      @Override      
      public void onCreate(Bundle savedInstanceState) {            
            super.onCreate(savedInstanceState);          
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.tour_traffic_pic);  
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
            
            mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
			progressBar = (ProgressBar) findViewById(R.id.progress_large);
			progressBar.setVisibility(View.INVISIBLE);
			
			
			intent = getIntent();
			bundle = intent.getExtras();
			// getInt gives 0 when "tag" is absent, which selects the train picture. A tag with no
			// case starts no thread and leaves the view empty.
			tag = bundle.getInt("tag");
			
            titlebar_back=(Button)findViewById(R.id.back_Btn);
    	    titlebar_text=(TextView)findViewById(R.id.titlebar_text);
    	    titlebar_back.setVisibility(View.GONE);
    	    
    	    switch(tag){
    	    
    	    case PICSHTAG_TRAIN:
    	    	   titlebar_text.setText(R.string.NanchangTraffic_train);
    	    	   // Each case also gives the hidden back button the same text as the title.
    	    	   titlebar_back.setText(R.string.NanchangTraffic_train);
    	    	   res=getResources();
     				// Decoding runs off the UI thread; mBitmap is written here and read by handler
     				// only after the message arrives.
     				Thread thread = new Thread(new Runnable() {
     					public void run() {
     						mBitmap = BitmapFactory.decodeResource(getResources(),
     								R.drawable.traffic_train_nc);
     						handler.sendEmptyMessage(0);
     					}
     				});
     				thread.start();
    			break;
    		
    		case PICSHTAG_AS:
    			   titlebar_text.setText(R.string.NanchangTraffic_AS);
    			   titlebar_back.setText(R.string.NanchangTraffic_AS);
    			   res=getResources();
    				Thread thread1 = new Thread(new Runnable() {
    					public void run() {
    						mBitmap = BitmapFactory.decodeResource(getResources(),
    								R.drawable.traffic_airport_nc);
    						handler.sendEmptyMessage(0);
    					}
    				});
    				thread1.start();
    			break;	
    			
    		case PICSHTAG_BUS:
    			   titlebar_text.setText(R.string.NanchangTraffic_BUS);
    			   titlebar_back.setText(R.string.NanchangTraffic_BUS);
    			   res=getResources();
     				Thread thread2 = new Thread(new Runnable() {
     					public void run() {
     						mBitmap = BitmapFactory.decodeResource(getResources(),
     								R.drawable.traffic_bus_nc);
     						handler.sendEmptyMessage(0);
     					}
     				});
     				thread2.start();
    			break;	
   
    		case PICSHTAG_TRAIN_TIME:
 			   titlebar_text.setText("列车时刻");
 			   titlebar_back.setText("列车时刻");
 			   res=getResources();
  				Thread thread3 = new Thread(new Runnable() {
  					public void run() {
  						mBitmap = BitmapFactory.decodeResource(getResources(),
  								R.drawable.traffic_train_timetab_nc);
  						handler.sendEmptyMessage(0);
  					}
  				});
  				thread3.start();
 			break;	      
    		
    		case PICSHTAG_AS_TIME:
  			   titlebar_text.setText("航班信息");
  			   titlebar_back.setText("航班信息");
  			   res=getResources();
   				Thread thread4 = new Thread(new Runnable() {
   					public void run() {
   						mBitmap = BitmapFactory.decodeResource(getResources(),
   								R.drawable.traffic_airport_timetab_nc);
   						handler.sendEmptyMessage(0);
   					}
   				});
   				thread4.start();
  			break;	
  			
    		case PICSHTAG_AS_POST:
     			   titlebar_text.setText("邮编区号");
     			   titlebar_back.setText("邮编区号");
     			   res=getResources();
      				Thread thread5 = new Thread(new Runnable() {
      					public void run() {
      						mBitmap = BitmapFactory.decodeResource(getResources(),
      								R.drawable.postandcall_nc);
      						handler.sendEmptyMessage(0);
      					}
      				});
      				thread5.start();
     			break;	
    	
    		case PICSHTAG_AS_BUS:
  			   titlebar_text.setText("长途客运");
  			   titlebar_back.setText("长途客运");
  			   res=getResources();
   				Thread thread6 = new Thread(new Runnable() {
   					public void run() {
   						mBitmap = BitmapFactory.decodeResource(getResources(),
   								R.drawable.traffic_bus_timetab_nc);
   						handler.sendEmptyMessage(0);
   					}
   				});
   				thread6.start();
  			break;	
				
				
    	    
    	    }
          
      }  
      // 刷新图片
 		private Handler handler = new Handler() {
 			// handler is a field initializer, so it exists before onCreate starts any decode
 			// thread, and it runs on the UI thread. It hides the progress bar and gives the view
 			// the decoded bitmap.
 			public void handleMessage(Message msg) {
 				progressBar.setVisibility(View.GONE);

 				mZoomView.setImage(mBitmap);
 				mZoomState = new ZoomState();
 				// The view and the listener share this one mZoomState, so touch changes made
 				// through the listener reach the view.
 				mZoomView.setZoomState(mZoomState);
 				mZoomListener = new SimpleZoomListener();
 				mZoomListener.setZoomState(mZoomState);
 				mZoomView.setOnTouchListener(mZoomListener);
 				resetZoomState();
 			};
 		};

 		@Override
 		protected void onDestroy() {
 			super.onDestroy();
 			// Frees the decoded pixels when the activity ends; mBitmap stays null if no decode
 			// finished.
 			if (mBitmap != null)
 				mBitmap.recycle();
 		}

 		/**
 		 * Centres the picture with pan 0.5 on both axes at zoom 2.7; notifyObservers passes the
 		 * new values to the state's observers.
 		 */
 		private void resetZoomState() {
 			mZoomState.setPanX(0.5f);
 			mZoomState.setPanY(0.5f);
 			mZoomState.setZoom(2.7f);
 			mZoomState.notifyObservers();
 		}
}
