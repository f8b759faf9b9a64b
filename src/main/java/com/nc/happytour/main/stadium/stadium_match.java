/*
 * Lists the match names handed over by stadium_introduce. onCreate reads item_num and then the
 * extras sport0 up to sport(item_num-1) into item, and shows them in match_list through an
 * ArrayAdapter. The title bar shows the query string with its back button hidden.
 */
package com.nc.happytour.main.stadium;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class stadium_match extends Activity {

	Intent i;

	private ListView listView;
	SQLiteDatabase db;
	DatabaseHelper helper;
	Cursor c;
	ArrayList<String> item;
	Button titlebar_back;
	TextView titlebar_text;

	String gym_name;
	int item_num;

	Bundle bunde;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.stadium_match);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		item = new ArrayList<String>();

		i = getIntent();
		bunde = i.getExtras();
		gym_name = bunde.getString("gym_name");
		item_num = bunde.getInt("item_num");
		item.clear();

		// A missing key makes Bundle.getString return null, so that list entry is null.
		for (int i = 0; i < item_num; i++) {
			item.add(bunde.getString("sport" + i));
		}
		Log.v("item_num", Integer.toString(item.size()));
		listView = (ListView) findViewById(R.id.match_list);

		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, getData()));

		titlebar_back = (Button) findViewById(R.id.back_Btn);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_back.setVisibility(View.GONE);
		titlebar_text.setText(getResources().getText(R.string.query));
	}

	/**
	 * Returns a fresh copy of item, so the adapter does not hold the activity's list.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < item.size(); i++) {
			data.add(item.get(i));
		}
		return data;
	}

}
