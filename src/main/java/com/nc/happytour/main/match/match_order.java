/*
 * Shows the schedule for one sport as an expandable list: each group is a distinct event date from
 * the local "Sports" table, and each child is one event on that date with its name, venue, time
 * and price text. On creation it checks the table for the sport id passed in the launching intent.
 * If no rows exist and a network is active, MyThread parses server XML through Match_Parse_Handler
 * in the background, then posts a message so MyHandler rereads the table on the main thread;
 * otherwise the list is built at once. showMachtList fills the parallel father and child lists
 * that ExAdapter reads by position, and tapping an event with a positive venue id opens
 * stadium_introduce for a result.
 */
package com.nc.happytour.main.match;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.happytour.R;
import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.Match_Parse_Handler;
import com.nc.happytour.main.UrlConnection_Cmwap;
import com.nc.happytour.main.stadium.stadium_introduce;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class match_order extends Activity {
	ExpandableListView mList;

	int id;
	int Tour_Id;
	/**
	 * Rewritten from the intent's "tag" extra every time Getsports_name or Getsports_id runs; when
	 * it is 1, a child tap sets RESULT_OK and relabels the back button before opening the venue
	 * screen.
	 */
	int tag;
	int sports_id;
	TextView event_itemView;
	String sports_name;
	String gym_name;
	String title_text;
	boolean net1;
	boolean net2;
	Cursor cursor;
	Cursor groupCursor;
	Cursor childCursor;
	SQLiteDatabase db;
	private ProgressDialog pd;
	/**
	 * Value of Message.what that MyThread sends on any exception while fetching or parsing;
	 * MyHandler answers it with a toast.
	 */
	private final int FLAG_NETWORK_FAILD = 10;
	private static String SPORTS_NAME = "Sports_Name";
	private static String EVENT_DATE = "Event_Date";
	/**
	 * Column compared against sports_id in every query, so the sport id is matched through the
	 * "_id" column.
	 */
	private static String SPORTS_ID = "_id";
	private static final String MATCH_ITEM1 = "Event_Name";
	private static final String MATCH_ITEM2 = "Gym";
	private static final String MATCH_ITEM3 = "Price";
	private static final String MATCH_ITEM4 = "Event_Time";
	private static final String MATCH_DATE = "match_date";
	/**
	 * Notice view made visible by showMachtList only when the sport has no rows in the table.
	 */
	private static TextView event_nomessage=null;
	MyHandler myHandler;
	DatabaseHelper helper;
	ExAdapter mAdapter;

	Button titlebar_back;
	TextView titlebar_text;
	/**
	 * father.get(i) holds the label of group i under MATCH_DATE, and child.get(i) holds that same
	 * group's event maps; both lists must grow in step.
	 */
	List<Map<String, String>> father = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> child = new ArrayList<List<Map<String, String>>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.match_order);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// Assumes the intent carries extras; the sport id picks every row this screen shows.
		sports_id = b.getInt("sports_id");
		// Besides returning the name, this also sets tag, title_text and, when tag is 1, gym_name.
		sports_name = Getsports_name();
		titlebar_back = (Button) findViewById(R.id.back_Btn);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_back.setVisibility(View.GONE);
		titlebar_text.setText(sports_name);
		event_itemView = (TextView) findViewById(R.id.event_item);
		event_itemView.setText(sports_name
				+ getText(R.string.schedule));
		mList = (ExpandableListView) findViewById(R.id.match_list);
		event_nomessage=(TextView) findViewById(R.id.event_nomessage);
		myHandler = new MyHandler();

		helper = new DatabaseHelper(match_order.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
		db = helper.getWritableDatabase();
		// Grouping and ordering by Event_Date yields one row per distinct date; here the cursor is
		// used only to test whether the sport has any rows at all.
		cursor = db.query("Sports", null,
				(SPORTS_ID) + "=" + "'" + sports_id + "'", null, "Event_Date",
				null, "Event_Date");
		// On a fresh cursor moveToNext lands on the first row, so isAfterLast being true means the
		// query returned nothing.
		cursor.moveToNext();
		if (cursor.isAfterLast()) {
			cursor.close();
			db.close();
			net1 = NetWorkStatus();
			if (net1 == false) {

				Toast.makeText(getApplicationContext(), "请检查网络连接情况", 3)
						.show();
			} else {
				// The dialog is shown as the fetch starts and is dismissed by MyHandler when
				// MyThread's final message arrives.
				MyThread m = new MyThread();
				new Thread(m).start();
				pd = UtilService.getWaitingDialog(match_order.this);
			}
		} else {
			cursor.close();
			db.close();
			// Rows already exist locally, so the list is built synchronously with no network
			// access.
			showMachtList();
		}

		// The default arrow is removed because getGroupView draws its own expanded or collapsed
		// icon.
		mList.setGroupIndicator(null);
		mList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves expanding and collapsing to the list's default handling.
				return false;
			}
		});
		mList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				// The database is reopened here because showMachtList closes it once the list is
				// built.
				db = helper.getWritableDatabase();
				sports_name = Getsports_name();
				sports_id = Getsports_id();
				// The same grouped query that showMachtList ran is repeated, so groupPosition
				// points to the same date as long as the table has not changed since the list was
				// built.
				groupCursor = db.query("Sports", null,
						(SPORTS_ID) + "=" + "'" + sports_id + "'", null,
						"Event_Date", null, "Event_Date");
				groupCursor.moveToPosition(groupPosition);		
				// Column 4 is the event date, the same value showMachtList used to label the
				// group.
				String Event_Date = groupCursor.getString(4);
				// Same filter and Event_Time order as showMachtList's child query, so
				// childPosition selects the row that was tapped.
				cursor = db
						.query("Sports",
								null,
								(SPORTS_ID) + "=" + "'" + sports_id + "'"
										+ " and " + EVENT_DATE + "=" + "'"
										+ Event_Date + "'", null, null, null,
								"Event_Time");
				cursor.moveToPosition(childPosition);
				// Column 6 holds the venue id; zero or a negative value means there is no venue
				// page, and a toast is shown instead.
				Integer Gym_id = cursor.getInt(6);
				if (Gym_id > 0) {
					Intent i = new Intent(match_order.this,
							stadium_introduce.class);
					i.putExtra("id", Gym_id);
					i.putExtra("tag", 1);
					i.putExtra("Sports_Name", sports_name);
					i.putExtra("title_text", title_text);
					Log.v("id", Integer.toString(Gym_id));
					Log.v("tag", Integer.toString(tag));
					// When launched with tag 1, RESULT_OK is set for the caller before the venue
					// screen opens, and tag is cleared.
					if (tag == 1) {
						setResult(RESULT_OK);
						titlebar_back.setText(title_text);
						tag = 0;
					}

					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(i, 1);
				} else{
					Toast.makeText(match_order.this, "本场比赛位于公共区域，无场馆信息。", Toast.LENGTH_LONG).show();
				}
				cursor.close();
				groupCursor.close();
				db.close();
				return false;
			}
		});
	}

	/**
	 * Only reports whether the device has a connected active network; it does not test whether the
	 * server can be reached.
	 */
	public boolean NetWorkStatus() {
		boolean netSataus = true;
		ConnectivityManager cwjManager;
		cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			netSataus = false;
			Log.v("netSataus", String.valueOf(netSataus));
		}
		return netSataus;
	}

	/**
	 * Rereads the launching intent's extras on each call, refreshing tag, title_text and, only
	 * when tag is 1, gym_name.
	 */
	public String Getsports_name() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		String sports_name = b.getString("sports_name");
		tag = b.getInt("tag");
		title_text = b.getString("title_text");
		if (tag == 1) {
			gym_name = b.getString("gym_name");
			Log.v("gym_name2", gym_name);
		}
		return sports_name;
	}

	/**
	 * Same extras side effects as Getsports_name, but returns the sport id instead.
	 */
	public int Getsports_id() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		int sports_id = b.getInt("sports_id");
		tag = b.getInt("tag");
		title_text = b.getString("title_text");
		if (tag == 1) {
			gym_name = b.getString("gym_name");
			Log.v("gym_name2", gym_name);
		}
		return sports_id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// If the venue screen opened for request 1 returns RESULT_OK, this screen finishes as
			// well.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	};

	/**
	 * Appends to father and child without clearing them, so each call adds its groups after any
	 * already present.
	 */
	public void showMachtList() {
		db = helper.getWritableDatabase();
		groupCursor = db.query("Sports", null,
				(SPORTS_ID) + "=" + "'" + sports_id + "'", null, "Event_Date",
				null, "Event_Date");
			
        // With no rows, sport ids 2, 3, 14 and 19 get a fixed notice about when and where that
        // sport is held plus a toast, and any other id gets a generic no-matches message.
        if (!groupCursor.moveToFirst()) {
        	
            switch(sports_id){
            case 2:
            	event_nomessage.setText
            		("    该项目举办时间：2011年9月1日至7日\n"
            		+"    举办地点：江苏南京");
            	Toast.makeText(match_order.this, "该项目在江苏南京举办,暂无相关信息！",
						Toast.LENGTH_LONG).show();
            	break;
            case 3: 
            	event_nomessage.setText
        		("    该项目举办时间：2011年9月20日至28日\n"
        		+"    举办地点：辽宁大连");
            	Toast.makeText(match_order.this, "该项目在辽宁大连举办,暂无相关信息！",
						Toast.LENGTH_LONG).show();
            	break;
            case 14:
            	event_nomessage.setText
        		("    该项目举办时间：2011年10月17日至24日\n"
        		+"    举办地点：江苏苏州、宿迁");
            	Toast.makeText(match_order.this, "该项目在江苏苏州、宿迁举办,暂无相关信息！",
						Toast.LENGTH_LONG).show();
            	break;
            case 19:
            	event_nomessage.setText
            		("    该项目举办时间：2011年8月20日至28日\n"
            		+"    举办地点：辽宁大连");
            	Toast.makeText(match_order.this, "该项目在辽宁大连举办,暂无相关信息！",
						Toast.LENGTH_LONG).show();
            	break;
            default:event_nomessage.setText
        		("    你所查看的体育项目最近没有比赛！");
            
             
            }
            event_nomessage.setVisibility(View.VISIBLE);
        }
        // In the empty case the loop below does not run, leaving father empty and the adapter with
        // zero groups.
        groupCursor.moveToFirst();
		while (!groupCursor.isAfterLast()) {
			Log.v("lyn", groupCursor.getString(4) + "    "
					+ groupCursor.getString(1));

			Map<String, String> fatherData = new HashMap<String, String>();
			String Event_Date = groupCursor.getString(4);
			// For each date a second query fetches that date's events in Event_Time order; its row
			// count goes into the group label.
			childCursor = db
					.query("Sports",
							null,
							(SPORTS_ID) + "=" + "'" + sports_id + "'"
									+ " and " + EVENT_DATE + "=" + "'"
									+ Event_Date + "'", null, null, null,
							"Event_Time");
			// Label example: date text, four spaces, then the count, e.g. a date with three events
			// gives the date + "    3 " + the n_sports string.
			String des = groupCursor.getString(4) + "    "
					+ Integer.toString(childCursor.getCount()) + " "
					+ getText(R.string.n_sports);

			Log.v("lyn", groupCursor.getString(4) + "    "
					+ Integer.toString(childCursor.getCount()));
			fatherData.put(MATCH_DATE, des);
			father.add(fatherData);

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			childCursor.moveToFirst();
			while (!childCursor.isAfterLast()) {
				Map<String, String> childData = new HashMap<String, String>();
				// Column indices: 1 is the event name, 3 the time, 5 the venue name, and 7 and 8
				// two price fields.
				String eventName = childCursor.getString(1);
				String eventTime = childCursor.getString(3);
				String gymName = childCursor.getString(5);
				String itemsPrice_A = childCursor.getString(7);
				String itemsPrice_B = childCursor.getString(8);
				StringBuffer des0Buffer = new StringBuffer(); 
				// A price is shown only if its trimmed value is all digits; " 80 " becomes "80(" +
				// yuan + ")", while "80.5" or text is dropped.
				if (itemsPrice_A != null && itemsPrice_A.trim().matches("[0-9]+")){
					des0Buffer.append(itemsPrice_A.trim());
					des0Buffer.append("(");
					des0Buffer.append(getString(R.string.yuan));
					des0Buffer.append(")");
				}
				
				// The second price is always prefixed by ", ", so with the first price missing and
				// the second "120" the text starts ", 120(".
				if (itemsPrice_B != null && itemsPrice_B.trim().matches("[0-9]+")){
					des0Buffer.append(", ");
					des0Buffer.append(itemsPrice_B.trim());
					des0Buffer.append("(");
					des0Buffer.append(getString(R.string.yuan));
					des0Buffer.append(")");
				}
				
				// Any appended price adds at least three characters, so a length of one or less
				// means neither price qualified and the fallback text is used.
				if (des0Buffer.length() <= 1){//到最后也不能确定有价格信息，比如都是null或非数字等
					des0Buffer.append("暂无票价信息");
				}

				childData.put(MATCH_ITEM1, eventName);
				childData.put(MATCH_ITEM2, gymName);
				childData.put(MATCH_ITEM3, des0Buffer.toString());
				childData.put(MATCH_ITEM4, eventTime);
				children.add(childData);
				childCursor.moveToNext();
			}
			// Added at the same index as this date's fatherData, which keeps the two lists
			// aligned.
			child.add(children);
			childCursor.close();
			groupCursor.moveToNext();
		}
		groupCursor.close();
		db.close();
		mAdapter = new ExAdapter(this);
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
	}

	/**
	 * Serves the outer activity's father and child lists by position, so it must be created only
	 * after showMachtList has filled them.
	 */
	class ExAdapter extends BaseExpandableListAdapter {

		match_order exlistview;

		public ExAdapter(match_order exlistview) {
			this.exlistview = exlistview;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;

			// Reuses the recycled row when the list supplies one and inflates the group layout
			// only otherwise.
			if (view == null) {
				LayoutInflater inflate = (LayoutInflater) match_order.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.match_group_list, null);
			}

			TextView title = (TextView) view.findViewById(R.id.text);
			title.setText(getGroup(groupPosition).toString());

			ImageView image = (ImageView) view.findViewById(R.id.grouptubiao);
			// The icon tracks the expansion state in place of the indicator removed in onCreate.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.stadium_browser2);
			} else {
				image.setBackgroundResource(R.drawable.stadium_browser);
			}
			return view;

		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns only the event name; getChildView reads the other fields straight from the
			// maps.
			return (child.get(groupPosition).get(childPosition).get(MATCH_ITEM1)
					.toString());
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflate = (LayoutInflater) match_order.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflate.inflate(R.layout.match_list_item, null);
			}
			TextView title1 = (TextView) view.findViewById(R.id.text01);
			title1.setText(child.get(groupPosition).get(childPosition)
					.get(MATCH_ITEM1).toString());
			TextView title4 = (TextView) view.findViewById(R.id.text04);
			title4.setText(child.get(groupPosition).get(childPosition)
					.get(MATCH_ITEM4).toString());
			TextView title2 = (TextView) view.findViewById(R.id.text02);
			title2.setText(child.get(groupPosition).get(childPosition)
					.get(MATCH_ITEM2).toString());
			TextView title3 = (TextView) view.findViewById(R.id.text03);
			// The price entry is never null because it always comes from the buffer built in
			// showMachtList.
			title3.setText(child.get(groupPosition).get(childPosition)
					.get(MATCH_ITEM3));

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return father.get(groupPosition).get(MATCH_DATE);
		}

		@Override
		public int getGroupCount() {
			return father.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// keep only one group expanded at a time
		@Override
		public void onGroupExpanded(int groupPosition) {
			// Collapsing every other group leaves at most one group expanded.
			for (int i = 0; i < getGroupCount(); i++) {
				if (i != groupPosition) {
					mList.collapseGroup(i);
				}
			}
			super.onGroupExpanded(groupPosition);

		}

	}

	/**
	 * Created in onCreate with the no-argument constructor, so it runs messages on the main
	 * thread, where it may touch views.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// The "Time" value of 1 is MyThread's last message; the list is then rebuilt from
			// whatever the table now holds.
			if (msg.getData().getInt("Time") == 1) {
				pd.dismiss();
				showMachtList();
			}
			// On failure MyThread sends this message and then the "Time" message too, so the toast
			// appears and the list is still rebuilt, possibly as the empty notice.
			switch (msg.what) {
			case FLAG_NETWORK_FAILD:
				Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}

	}

	class MyThread implements Runnable {
		private boolean _run = true;
		DatabaseHelper helper;
		Bundle b = new Bundle();
		Message msg = new Message();
		int i = 0;

		public void run() {
			try {
				// The sport id goes into the request's query string, so the server returns data
				// for this sport only.
				String usrName = "http://tour.example:1234/Nanchang/"
						+ "/match.jsp?sports_id="
						+ Integer.toString(sports_id);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// The parse handler gets the activity as its context; the response stream comes
				// from UrlConnection_Cmwap.
				Match_Parse_Handler contentHandler = new Match_Parse_Handler(
						match_order.this);
				reader.setContentHandler(contentHandler);
				reader.parse(new InputSource(UrlConnection_Cmwap
						.getInInputSource(usrName,
								match_order.this)));
			} catch (ConnectException e) {
				// Every exception branch sends the same failure message and they differ only in
				// logging.
				myHandler.sendEmptyMessage(FLAG_NETWORK_FAILD);
				Log.v("server down", "server down");
			} catch (UnknownHostException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FLAG_NETWORK_FAILD);
				Log.v("Host is unresolved: tour.example:1234 ",
						"Host is unresolved: ");
			} catch (IOException e) {
				myHandler.sendEmptyMessage(FLAG_NETWORK_FAILD);
				e.printStackTrace();
			} catch (SAXException e) {
				myHandler.sendEmptyMessage(FLAG_NETWORK_FAILD);
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				myHandler.sendEmptyMessage(FLAG_NETWORK_FAILD);
				e.printStackTrace();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(FLAG_NETWORK_FAILD);
				e.printStackTrace();
			}

			// Reached after success or any caught exception, so the dialog is always dismissed and
			// the list rebuilt.
			i = 1;
			b.putInt("Time", i);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}
}
