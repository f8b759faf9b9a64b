/*
 * Menu screen listing six entries whose titles come from itemNames. Each title is stored under the
 * key ItemNameDW and bound into more_listitems rows by OverwriteAdapter, which alternates two row
 * backgrounds. A tap maps the row position to the screen to start, so the order of itemNames and
 * the switch cases must stay in step. Back asks for confirmation before finishing.
 */
package com.nc.happytour.main.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nc.happytour.R;
import com.nc.happytour.main.tour.tour_traffic_as;
import com.nc.happytour.main.tour.tour_traffic_bus;
import com.nc.happytour.main.tour.tour_traffic_train;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多
 * 版本更新、应用市场、合作伙伴以及南昌交通信息的入口
 *
 */
public class more extends Activity {

	TextView titlebar_text;//标题名
	Button titlebar_back;//返回键
	private ListView list;//ListView
	ArrayList<HashMap<String, Object>> listItem;//listItem

	/** 列表各项的名称，顺序即点击时的位置 */
	private int[] itemNames = new int[] { R.string.Fresh, R.string.DownLoad,
			R.string.more_partner, R.string.nanchang_train,
			R.string.NanchangTraffic_AS, R.string.Nanchang_bus };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.tab_more);
		titlebar_back = (Button) findViewById(R.id.back_Btn);
		// The title bar's button is hidden here, so the Back key is the only way out of this
		// screen.
		titlebar_back.setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.list);

		listItem = new ArrayList<HashMap<String, Object>>();
		// One map per entry, in itemNames order, so list position i shows itemNames[i].
		for (int i = 0; i < itemNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemNameDW", getString(itemNames[i]));
			listItem.add(map);
		}
		list.setAdapter(new OverwriteAdapter(this, listItem, R.layout.more_listitems,
				new String[] { "ItemNameDW" }, new int[] { R.id.ItemNameDW }));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0://版本更新
					intent.setClass(more.this, more_fresh.class);
					break;
				case 1://应用市场
					intent.setClass(more.this, more_download.class);
					break;
				case 2://合作伙伴
					intent.setClass(more.this, more_partner.class);
					break;
				case 3://火车站
					intent.setClass(more.this, tour_traffic_train.class);
					// Only the train entry passes an extra; the other screens receive an Intent
					// with just its class.
					intent.putExtra("traffic_type", "train");
					break;
				case 4://机场
					intent.setClass(more.this, tour_traffic_as.class);
					break;
				case 5://公交
					intent.setClass(more.this, tour_traffic_bus.class);
					break;
				}
				startActivity(intent);
			}
		});
	}

	/** 按Back键时询问是否退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is only shown here, and only its confirm button calls finish. Returning
			// true keeps the default Back action from closing the screen at once.
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.prompt).setMessage(R.string.quit_desc).setInverseBackgroundForced(false)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						// Cancel does nothing beyond the dialog closing itself.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							more.this.finish();
						}
					}).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 自定义适配器，列表项背景交替 */
	class OverwriteAdapter extends SimpleAdapter {
		private int[] colors = new int[] { R.drawable.listpress0, R.drawable.listpress1 };

		public OverwriteAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// position % 2 picks the background: rows 0, 2 and 4 get listpress0, and rows 1, 3 and
			// 5 get listpress1. It is set on every call because a reused row may carry the other
			// one.
			view.setBackgroundResource(colors[position % colors.length]);
			return view;
		}
	}

}
