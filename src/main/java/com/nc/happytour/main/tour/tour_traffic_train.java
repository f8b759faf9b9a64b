/*
 * Shows either the train or the bus text, chosen by the "traffic_type" string extra. Its button
 * opens tour_traffic_train_pic with the picture tag for the same choice. The extra is read once in
 * onCreate to pick the texts and read again on each click to pick the tag.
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

public class tour_traffic_train extends Activity {      
	
	 
	 	Button titlebar_back,play_button;//标题栏的按钮
		TextView titlebar_text,train_des;//标题栏的文本
	    private final static int PICTAG_TRAIN = 0;
	    private final static int PICTAG_BUS = 2;

	      @Override      
	      public void onCreate(Bundle savedInstanceState) {            
	            super.onCreate(savedInstanceState);          
	            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	            setContentView(R.layout.tour_traffic_train);  
	            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	            
	            train_des=(TextView) findViewById(R.id.train_sz_des);
	            
	            titlebar_back=(Button)findViewById(R.id.back_Btn);
	    	    titlebar_text=(TextView)findViewById(R.id.titlebar_text);
	    	    titlebar_back.setVisibility(View.GONE);
	    	    
	    	    // The extra must be present, since equals is called on it. Only the exact string
	    	    // "train" picks the train texts; any other value, such as "bus", shows the bus
	    	    // texts.
	    	    if(getIntent().getStringExtra("traffic_type").equals("train"))
	    	    {
	    	    	titlebar_text.setText(R.string.nanchang_train);
	    	    	train_des.setText(R.string.nanchang_train_text);
	    	    }
	    	    else
	    	    {
	    	    	titlebar_text.setText(R.string.Nanchang_bus);
	    	    	train_des.setText(R.string.Nanchang_bus_text);
	    	    }
	    	    
	    	    // The click repeats the same "train" test, so the picture tag always matches the
	    	    // texts shown.
	    	    play_button = (Button) findViewById(R.id.nc_train);
		      	play_button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent =new Intent();
						intent.setClass(tour_traffic_train.this, tour_traffic_train_pic.class);
						// Tag 0 opens the train map, tag 2 the bus map for the bus texts; they must
						// equal PICSHTAG_TRAIN and PICSHTAG_BUS in tour_traffic_train_pic.
						intent.putExtra("tag", getIntent().getStringExtra("traffic_type").equals("train") ? PICTAG_TRAIN : PICTAG_BUS);
						startActivity(intent);						
					}
				});		      				      
	      }  
}
