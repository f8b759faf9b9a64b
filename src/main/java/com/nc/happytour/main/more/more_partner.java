/*
 * Shows a list of partner logos and, on a tap, opens More_ShowPartnerActivity with that partner's
 * name, image, phone number, web address and description id. The data sits in parallel arrays
 * indexed by list position, and each array, together with the logo array in setData, holds
 * fourteen entries. initData must run before initView, because the adapter needs the filled list
 * and the click listener reads the arrays. A partner must be added or removed at the same index in
 * every array and in the logo array.
 */
package com.nc.happytour.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nc.happytour.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合作伙伴列表
 * 要在AndroidManifest.xml文件中进行添加
 * More_ShowPartnerActivity.java为合作伙伴的基本信息界面代码
 * 
 * 
 *
 */

public class more_partner extends Activity{
	
	private ListView mPartnerList;// 合作伙伴列表
	private TextView titlebar_text;// 头标题
	/**
	 * One map per logo row, filled by setData; the adapter displays only its "img" value.
	 */
	private List<Map<String, Object>> list;// list
	
	/**合作伙伴名称 */
	private String[] partnerNameList;
	
	/**合作伙伴图像标识 */
	private int[] parterImageIdList;
	
	/**合作伙伴联系方式列表 */
	private String[] parterTelList;
	
	/** 合作伙伴网页*/
	private String[] parterWebList;
	
	/**合作伙伴简介标识列表 */
	private int[] parterAbstructIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, since window features cannot be added once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.more_partner);
		
		/** 初始化数据* */
		initData();
		
		/** 初始化视图组件* */
		initView();
		
        
		

	}//of onCreate
	
	/**
	 * initParterWebList runs before setData, which reads parterWebList while building each row.
	 */
	private void initData()
	{
		/** 初始化合作伙伴名称列表数据 */
		initPartnerNameList();
		
		/** 初始化合作伙伴图像标识 */
		initParterImageIdList();
		
		/** 初始化合作伙伴联系方式列表 */
		initParterTelList();
		
		/** 初始化合作伙伴网页*/
		initParterWebList();

		/** 初始化合作伙伴简介标识列表 */
		initParterAbstructIdList();
		
		/**list添加数据**/
		list = new ArrayList<Map<String, Object>>();
		
		setData(list);
	}//of initData
	
	/** 初始化合作伙伴名称列表数据 */
	private void initPartnerNameList()
	{
	
		// Index i in this array and in every other partner array refers to the same partner; all
		// hold fourteen entries.
		partnerNameList = new String[] 
		{
				"中国移动通讯","南昌大学","南昌银行","南昌啤酒","汇仁集体","泰豪科技股份有限公司 ",
				  "江铃汽车","江中集体","江铜集体","南昌市政公用集体","江西理工大学"
				  ,"江西师范大学","南昌航空航天大学","井冈山大学"
		};
		
	}//of initPartnerNameList

	/** 初始化合作伙伴图像标识 */
	private void initParterImageIdList()
	{
		parterImageIdList = new int[]
		{
			  R.drawable.part_image_1,R.drawable.part_image_2
			  ,R.drawable.part_image_3,R.drawable.part_image_4
			  ,R.drawable.part_image_5,R.drawable.part_image_6,
			  R.drawable.part_image_7,R.drawable.part_image_8
			  ,R.drawable.part_image_9,R.drawable.part_image_10,
			  R.drawable.part_image_11,R.drawable.part_image_12,
			  R.drawable.part_image_13,R.drawable.part_image_14
		};
		
	}//of initParterImageIdList
	
	/** 初始化合作伙伴联系方式列表 */
	private void initParterTelList()
	{		
		parterTelList = new String[]
        	{
        		"10086", "0791-83969099", "4007896222", "0791-5207243", "0791-5761666", "86-791-8105588",
        		"4008801099","0791-88164183", "0701-3777070", "96166","0797-8312129","0791-88120818",
        		"0791-83957505",	"0796-8103282"
        	};
	
	}//of initParterTelList
	
	/** 初始化合作伙伴网页*/
	private void initParterWebList()
	{
		parterWebList = new String[]
		{
			"http://www.jx.10086.cn","http://www.ncu.edu.cn","http://www.nccbank.com.cn",
			"http://www.ncbeer.com","http://www.huiren.cn","http://www.tellhow.com",
			"http://www.jmc.com.cn","http://www.jzjt.com","http://www.jxcc.com","http://www.szgyjt.com",
			"http://www.jxust.cn","http://www.jxnu.edu.cn","http://www.nchu.edu.cn","http://www.jgsu.edu.cn",
		};
	}//of initParterWebList

	/** 初始化合作伙伴简介标识列表 */
	private void initParterAbstructIdList()
	{
		// String resource ids, not text; the ids are passed on through the Bundle as ints.
		parterAbstructIdList = new int[]
		{
			  R.string.parter_1_abstruct, R.string.parter_2_abstruct, R.string.parter_3_abstruct
			  ,R.string.parter_4_abstruct, R.string.parter_5_abstruct, R.string.parter_6_abstruct,
			  R.string.parter_7_abstruct, R.string.parter_8_abstruct, R.string.parter_9_abstruct,
			  R.string.parter_10_abstruct, R.string.parter_11_abstruct, R.string.parter_12_abstruct,
			  R.string.parter_13_abstruct, R.string.parter_14_abstruct
		};
	}//of  initParterAbstructIdList

	/** 初始化视图组件* */
	private void initView()
	{
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.more_partner);
		
		mPartnerList = (ListView) findViewById(R.id.partnerlist);
		// No divider is drawn between rows, and alpha 0 makes the list's own background fully
		// transparent.
		mPartnerList.setDivider(null);
		mPartnerList.getBackground().setAlpha(0);

		// Only the "img" key is bound, to more_partner_img; SimpleAdapter treats an Integer value
		// for an ImageView as a drawable resource id.
		OverwriteAdapter adapter = new OverwriteAdapter(this, list,
				R.layout.more_partner_item, new String[] { "img" },
				new int[] { R.id.more_partner_img });

		mPartnerList.setAdapter(adapter);
		
		mPartnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes all five arrays directly; fourteen rows and fourteen entries
				// per array give every row a matching entry.
				Intent intent = new Intent(more_partner.this,
						More_ShowPartnerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("partnerName", partnerNameList[position]);
				bundle.putInt("parterImageId", parterImageIdList[position]);
				bundle.putString("parterTel", parterTelList[position]);
				bundle.putString("parterWeb", parterWebList[position]);
				bundle.putInt("parterAbstructId", parterAbstructIdList[position]);
				// The receiving activity gets all five values from this one Bundle under the keys
				// set above.
				intent.putExtras(bundle);// 把bundle放进intent中
				more_partner.this.startActivity(intent);// 启动合作伙伴信息界面
			}// of onItemClick
		});// OnItemClickListener
		
	}//of  initView
	
	// item数据
	private void setData(List<Map<String, Object>> list) {

		// 网页图像
		int[] partnerLogIds = new int[] 
		        {   
				    R.drawable.part_logo_1, R.drawable.part_logo_2, R.drawable.part_logo_3,
				    R.drawable.part_logo_4, R.drawable.part_logo_5, R.drawable.part_logo_6,
				    R.drawable.part_logo_7, R.drawable.part_logo_8, R.drawable.part_logo_9,
				    R.drawable.part_logo_10, R.drawable.part_logo_11, R.drawable.part_logo_12,
				    R.drawable.part_logo_13,R.drawable.part_logo_14
				};
		// The loop runs over the logo count and reads parterWebList at the same index, so the web
		// array must have at least as many entries.
		for (int i = 0; i < partnerLogIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("web", parterWebList[i]);
			map.put("img", partnerLogIds[i]);
			list.add(map);
		}
	}// of setData

	/** 当用户按下手机上的按钮时会触发该事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes this activity; every other key goes to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}// onKeyDown

	/** 自定义数组适配器，以实现对其布局进行操作 */
	class OverwriteAdapter extends SimpleAdapter {
		private int[] colors = new int[] { R.drawable.listpress0,
				R.drawable.listpress1 };

		public OverwriteAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}//构造函数

		/**
		 * Alternates the two backgrounds by position, like the download list, and also fades them.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			int colorPos = position % colors.length;
			view.setBackgroundResource(colors[colorPos]);
			// Alpha 30 out of 255 leaves the row background mostly transparent; for example row 3
			// gets listpress1 (3 % 2 = 1) at that alpha.
			view.getBackground().setAlpha(30);
			return view;
		}//getView函数
	}// OverwriteAdapter

}//of more_partner
