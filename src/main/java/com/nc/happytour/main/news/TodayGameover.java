/*
 * Activity without a system title bar that shows the todaygameover layout and sets its custom
 * title bar text to the sports_detail string.
 */
package com.nc.happytour.main.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.nc.happytour.R;

public class TodayGameover extends Activity {
	private TextView titlebar_text;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.todaygameover);
		
		titlebar_text = (TextView)findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.sports_detail);
	}
}
