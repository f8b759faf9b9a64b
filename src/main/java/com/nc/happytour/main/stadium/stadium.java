/*
 * Shows gyms grouped by region in an expandable list and opens a detail screen for a tapped gym.
 * On start it checks whether the local Gym table has rows. If it does, it builds the list at once.
 * Otherwise, when a network is available, a background MyThread downloads and SAX-parses XML, then
 * posts a message whose handler dismisses the waiting dialog and builds the list. ShowIntroduction
 * turns the region-ordered rows into City objects, sorts them by gym count and mirrors them into
 * groupData and childData, which ExAdapter reads, so list positions index straight back into
 * cities.
 */
package com.nc.happytour.main.stadium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.MyContentHandler;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class stadium extends Activity {
	
	/**
	 * Created only in ShowIntroduction, after groupData and childData are complete.
	 */
	ExAdapter adapter;
	

	private static final String G_TEXT = "g_text";
	private static final String C_TEXT1 = "c_text1";
	private static final String C_TEXT2 = "c_text1";

	TextView titlebar_text;
	ExpandableListView exList;

	/**
	 * One map per city holding its label under G_TEXT; entry i matches cities.get(i).
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();//存放各个城市
	/**
	 * Entry i holds one map per gym of city i under C_TEXT1, in that city's gym order.
	 */
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();//存放各个城市的场馆

	DatabaseHelper helper;

	SQLiteDatabase db;

	String region;
	String[] result_columns;
	Cursor c;

	/**
	 * Filled only by ShowIntroduction and never cleared, so each further call appends the same
	 * cities again.
	 */
	ArrayList<City> cities= new ArrayList<City>();

	/**
	 * Region of the most recent City created while grouping rows; the field keeps its value across
	 * calls.
	 */
	String tag = "";
	private ProgressDialog pd;
	MyThread m;//接受线程
	MyHandler myHandler;//消息处理handler
	/**
	 * Connectivity as seen once in onCreate; it is not rechecked later.
	 */
	boolean net;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		net = this.NetWorkStatus();//判断是否联网

		setContentView(R.layout.stadium);
		// Created on the main thread, so the no-argument Handler binds to the main looper and
		// handleMessage runs where views may be changed.
		myHandler = new MyHandler();
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.tab_gym);
		exList = (ExpandableListView) findViewById(R.id.list);
		// Removes the default expand arrow; getGroupView draws its own icon instead.
		exList.setGroupIndicator(null);
		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list do its normal expand and collapse.
				return false;
			}

		});
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int parent, int children, long arg4) {

				Log.e("xing","parent id:"+String.valueOf(parent)+",children id:"
				+String.valueOf(children));
				Log.v("TEST",arg1.toString()+"     "+arg0.toString());
				Log.e("xing",cities.size()+"---"+cities.get(parent).getSize());
				// Works because childData was built from cities in the same sorted order, so the
				// two list positions pick the same Gym.
				int Id = cities.get(parent).get(children).id;
				Log.e("xing","id="+Id);
				
				Intent i = new Intent();
				i.setClass(stadium.this, stadium_introduce.class);
				i.putExtra("id", Id);
				i.putExtra("tag", 0);
				i.putExtra("title_text",stadium.this.getText(R.string.tab_gym));
				stadium.this.startActivity(i);
				return false;
			}

		});


//helper是创建sqlite数据库帮助类的实例，如果数据库不存在则创建（见DatabaseHelper类的实现部分）
		helper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);

//获取可写的数据库 
		db = helper.getWritableDatabase();

		result_columns = new String[] { "_id" };
		// Only checks whether any gym row exists, so fetching the _id column alone is enough.
		c = db.query("Gym", result_columns, null, null, null, null, null, null);
		// On a fresh cursor this moves to the first row; isAfterLast is then true only when the
		// table is empty.
		c.moveToNext();
		if(c.isAfterLast()){
			c.close();
			db.close();
			if(!net)
			{
				//当没有联网的时候，检查设置
				Toast.makeText(getApplicationContext(),"请检查网络连接情况",Toast.LENGTH_LONG).show();;
			}
			else{
				m = new MyThread();//若网络正常，接受数据
				// Parsing runs off the main thread, and MyThread reports back through myHandler,
				// which dismisses pd and builds the list.
				new Thread(m).start();
				pd = UtilService.getWaitingDialog(this);
			}
			
		}
		else{
			c.close();
			db.close();
			ShowIntroduction();//直接展示数据库的数据
		}


	}

	public void ShowIntroduction() {
		helper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);

		db = helper.getWritableDatabase();

		result_columns = new String[] { "_id", "Gym_Region", "Gym_Name" };
		// Ordered by Gym_Region so all rows of one region are adjacent, which the grouping loop
		// below relies on.
		c = db.query("Gym", result_columns, null, null, null, null, "Gym_Region", null);

		int region_nameIndex = c.getColumnIndexOrThrow("Gym_Region");
		int IDIndex = c.getColumnIndexOrThrow("_id");
		int stadium_nameIndex=c.getColumnIndexOrThrow("Gym_Name");
		City mCity = null;
		c.moveToFirst();
		while (c.isAfterLast() == false) {

			int id = c.getInt(IDIndex);
			String region = c.getString(region_nameIndex);
			String name = c.getString(stadium_nameIndex);
			Gym mGym = new Gym(id,name,region);
			boolean flag;
			// A region different from tag starts a new City; otherwise the gym joins mCity. For
			// rows A, A, B this creates City A on the first row, appends the second row to it, and
			// creates City B on the third.
			if (tag.equals(region) == false) {
				mCity = new City(region);
				mCity.add(mGym);
				flag=true;
				tag = region;
			} else {
				mCity.add(mGym);
				flag=false;
			}
			
			// Only a newly created City is added; later gyms reach it through the same reference
			// already stored in cities.
			if(flag){
				cities.add(mCity);
			}
			c.moveToNext();
		}
		c.close();
		db.close();

		// Sorts by gym count, largest first; Collections.sort is stable, so cities with equal
		// counts keep their region order.
		Collections.sort(cities, new RegionComparator());
		for (int i = 0; i < cities.size(); i++) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			// For a region with 3 gyms the label is the region name, "(3", the stadium_number text
			// and ")".
			curGroupMap.put(G_TEXT, cities.get(i).region + "(" + cities.get(i).getSize() + this.getText(R.string.stadium_number)
					+ ")");
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();

			for (int j = 0; j < cities.get(i)
					.getSize(); j++) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				curChildMap.put(C_TEXT1, cities.get(i)
						.get(j).name);
			}
			childData.add(children);
		}
		adapter = new ExAdapter(this);
		exList.setAdapter(adapter);

	}
	
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// 更新界面
			if (msg.getData().getInt("Time") == 1) {

				pd.dismiss();
				ShowIntroduction();
				Log.v("we will show introductino", "we will show introductino");
			}
		}
	}



	class RegionComparator implements Comparator<City> {
		public int compare(City city1, City city2) {
			// Negative when city1 has more gyms, so larger cities sort first; counts 5, 2, 5 end
			// as 5, 5, 2.
			return city1.getSize() > city2.getSize() ? -1 : (city1
					.getSize() < city2.getSize() ? 1 : 0);
		}
	}

	class MyThread implements Runnable {
		private boolean _run = true;
		Bundle b = new Bundle();
		/**
		 * A fresh Message per thread object, since run sends it exactly once.
		 */
		Message msg = new Message();
		int i = 0;
		DatabaseHelper helper;

		@Override
		public void run() {
			try {
				String urlName="http://happytour.example:1234/Nanchang/gym.jsp?tag="+String.valueOf(1);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				XMLReader reader = factory.newSAXParser().getXMLReader();

				MyContentHandler contentHandler = new MyContentHandler(
						stadium.this, 1);

				reader.setContentHandler(contentHandler);
				// 不解析外部实体
				reader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				// The stream comes from UrlConnection_Cmwap; MyContentHandler receives the SAX
				// events as the document is read.
				reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(urlName, stadium.this)));

			}  catch (ConnectException e) { //服务器正常，但是服务器没有开启，提交无回音
	
				Log.v("server down", "server down");
				// Toast只能在主线程中显示
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"抱歉，无法获取数据，请稍后再试", 3).show();
					}
				});
			
			} catch (UnknownHostException e) {//服务器挂了，即服务器不存在
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"抱歉，域名解析失败，请稍后再试", 3).show();
					}
				});

				Log.v("Host is unresolved: happytour.example:1234 ",
						"Host is unresolved: ");
	
			} catch (IOException e) {
				// IO, SAX and configuration failures are only printed; control still falls through
				// to the message below.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			// Reached after success and after every caught exception, so in those cases the
			// waiting dialog is dismissed.
			i=1;
			b.putInt("Time", i);
			msg.setData(b);
			stadium.this.myHandler.sendMessage(msg);
		}
	}

	class ExAdapter extends BaseExpandableListAdapter {

		stadium exlistview;

		public ExAdapter(stadium elv) {
			exlistview = elv;
		}

		public Object getChild(int groupPosition, int childPosition) {

			// Returns the gym name stored under C_TEXT1 for that position.
			return childData.get(groupPosition).get(childPosition).get(C_TEXT1)
					.toString();
		}

		public long getChildId(int groupPosition, int childPosition) {

			// Ids are the positions themselves.
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates only when the list offers no recycled view; a reused view just gets new
			// text.
			if (convertView == null) {
				convertView = ((LayoutInflater) stadium.this
						.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.stadium_member_childitem, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.child_text);

			tv
					.setText(childData.get(groupPosition).get(childPosition).get(C_TEXT1)
							.toString());

			return convertView;

		}

		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();

		}

		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(G_TEXT);
		}

		public int getGroupCount() {
			return groupData.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) stadium.this
						.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.stadium_member_listview, null);
			}
			TextView tvGroup = (TextView) convertView
					.findViewById(R.id.content_001);
			tvGroup.setText(getGroup(groupPosition).toString());
			ImageView groupIcon = (ImageView) convertView
					.findViewById(R.id.tubiao);

			// The icon follows the expand state, since the default indicator is removed in
			// onCreate.
			if (isExpanded) {
				groupIcon.setBackgroundResource(R.drawable.stadium_browser2);
			} else {
				groupIcon.setBackgroundResource(R.drawable.stadium_browser);
			}
	
			return convertView;

		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int arg0, int arg1) {

			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;

		// Back does not leave directly: it asks for confirmation and returns true so the key is
		// consumed; only the confirm button finishes the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
					R.string.prompt).setMessage(R.string.quit_desc)
					.setInverseBackgroundForced(false).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel just closes the dialog.
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									stadium.this.finish();

								}
							}).show();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// No active network, or one reported unavailable, counts as offline.
		if (info == null || !info.isAvailable()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole app process once this activity is destroyed, not just the activity.
		System.exit(0);

	}

}
