/*
 * Shows the airport description under a titlebar whose back button is hidden. Its button opens
 * tour_traffic_train_pic with tag 1, which that screen maps to the airport traffic picture.
 */
package com.nc.happytour.main.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nc.happytour.R;

public class tour_traffic_as extends Activity {      
	
	 
	 	Button titlebar_back,play_button;//标题栏的按钮
		TextView titlebar_text,as_des;//标题栏的文本
	    /**
	     * Must equal PICSHTAG_AS in tour_traffic_train_pic, whose case 1 decodes
	     * traffic_airport_nc and sets the NanchangTraffic_AS title.
	     */
	    private final static int PICTAG_AS = 1;

	      @Override      
	      public void onCreate(Bundle savedInstanceState) {            
	            super.onCreate(savedInstanceState);          
	            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	            setContentView(R.layout.tour_traffic_as);  
	            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	            
	            as_des=(TextView) findViewById(R.id.as_sz_des);
	            as_des.setText(R.string.as_nc_desc);
	            
	            titlebar_back=(Button)findViewById(R.id.back_Btn);
	    	    titlebar_text=(TextView)findViewById(R.id.titlebar_text);
	    	    titlebar_back.setVisibility(View.GONE);
	    	    titlebar_text.setText(R.string.NanchangTraffic_AS);
	    	    
	    	    play_button = (Button) findViewById(R.id.sz_as);
		      	// Each click starts a new picture screen; this screen stays underneath it.
		      	play_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent =new Intent();
						intent.setClass(tour_traffic_as.this, tour_traffic_train_pic.class);
						intent.putExtra("tag", PICTAG_AS);
						startActivity(intent);						
					}
				});		      				      
	      }  
}
