/*
 * Builds a list of eight download-market rows, each a map holding a display name and an address,
 * and shows it in a ListView through an adapter that alternates row backgrounds. A tap on a row
 * opens a fixed web page chosen by the row's position in a switch, through a VIEW intent. The URL
 * that is opened comes from that switch, not from the address stored in the row's map. The order
 * in which maps are added to listItem therefore has to match the case numbers in the switch:
 * adding, removing or reordering an entry means changing both.
 */
package com.nc.happytour.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nc.happytour.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载软件列表
 * 包含一些android市场,共用
 * 
 *
 */
public class more_download extends Activity {

    TextView titlebar_text;//标题名
    /**
     * Row data for the adapter; each map uses the keys ItemNameDW and ItemAddressDW, which the
     * adapter binds to the two TextViews of more_listitems.
     */
    private ListView list;//ListView
    ArrayList<HashMap<String, Object>> listItem;//listItem
    /**
     * Holds a reference to listItem, so entries added to the list before setAdapter are the rows
     * that get displayed.
     */
    OverwriteAdapter dw_listAdapter;//自定义适配器
    public static ImageView DWlogo;
    /**
     * Name and Address are scratch fields: each block overwrites them before copying them into a
     * new map, so they hold only the last entry's values once onCreate ends.
     */
    String Name;//软件名
    String Address;//软件下载地址
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView; Android rejects feature
		// requests once the content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.more_download);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		titlebar_text = (TextView)findViewById(R.id.titleDW);
		titlebar_text.setText(R.string.DownLoad);
		
		list = (ListView)findViewById(R.id.listDW);
		
		listItem = new ArrayList<HashMap<String, Object>>();

		// The from keys and to ids pair up by index: "ItemNameDW" fills R.id.ItemNameDW and
		// "ItemAddressDW" fills R.id.ItemAddressDW; a key missing from a map leaves that view
		// empty.
		dw_listAdapter = new OverwriteAdapter(  
                getApplicationContext(), listItem, //数据源   
                R.layout.more_listitems, //XML布局实现   
                new String[] {"ItemNameDW", "ItemAddressDW"}, //动态数组与XML布局ITEM对应项的对应关系   
                new int[] {R.id.ItemNameDW, R.id.ItemAddressDW}  //XML中定义的TextView  xml文件的id   
                );  
		
		//添加并且显示   
		HashMap<String, Object> mapeoe = new HashMap<String, Object>();
		// This first map becomes row 0, matching case 0 in the click switch; every later add takes
		// the next position.
		Name = getString(R.string.eoename);//软件名称
		Address = "http://";//软件地址
		mapeoe.put("ItemNameDW", Name);   
		mapeoe.put("ItemAddressDW", Address); 
		listItem.add(mapeoe);   
		
		HashMap<String, Object> maphiapk = new HashMap<String, Object>();
		Name = getString(R.string.hiapkname);//软件名称
		Address = "http://"; //软件地址
		maphiapk.put("ItemNameDW", Name);   
		maphiapk.put("ItemAddressDW", Address); 
		listItem.add(maphiapk);

		HashMap<String, Object> mapmmoovv = new HashMap<String, Object>();
		Name = "魔屋";
		Address = "http://"; //软件地址
		mapmmoovv.put("ItemNameDW", Name);   
		mapmmoovv.put("ItemAddressDW", Address); 
		listItem.add(mapmmoovv);
		
		HashMap<String, Object> mapgoapk = new HashMap<String, Object>();
		Name = "安智网";
		Address = "http://"; //软件地址
		mapgoapk.put("ItemNameDW", Name);   
		mapgoapk.put("ItemAddressDW", Address); 
		listItem.add(mapgoapk);
		
		HashMap<String, Object> map91 = new HashMap<String, Object>();
		Name = "91手机娱乐门户";  //软件名称
		Address = "http://"; //软件地址
		map91.put("ItemNameDW", Name);   
		map91.put("ItemAddressDW", Address); 
		listItem.add(map91);
		
		HashMap<String, Object> mapgfan = new HashMap<String, Object>();
		Name = "机锋市场";
		Address = "http://"; //软件地址
		mapgfan.put("ItemNameDW", Name);   
		mapgfan.put("ItemAddressDW", Address); 
		listItem.add(mapgfan);
		
		HashMap<String, Object> mapstar = new HashMap<String, Object>();
		Name = "安卓星空";
		Address = "http://"; //软件地址
		mapstar.put("ItemNameDW", Name);   
		mapstar.put("ItemAddressDW", Address); 
		listItem.add(mapstar);
		
		HashMap<String, Object> mapchina = new HashMap<String, Object>();
		Name = "APP应用汇";
		Address = "http://"; //软件地址
		mapchina.put("ItemNameDW", Name);   
		mapchina.put("ItemAddressDW", Address); 
		listItem.add(mapchina);
		
		// Attached only after all eight maps are in listItem, so the first layout already shows
		// every row.
		list.setAdapter(dw_listAdapter);//添加并且显示   
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
            @Override   
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) {   
            	Intent intent = new Intent(); 
            	// position is the row's index in listItem, 0 to 7 here; a position with no case
            	// falls out of the switch and nothing is opened.
            	switch( position)   
                {   
                case 0://EOE
                	
                    // A VIEW action with an http Uri asks the system for an app that can show web
                    // pages, usually a browser.
                    intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_EOE = Uri.parse("http://www.eoemarket.com/apps/31450");   
                    intent.setData(content_url_EOE);    
                    startActivity(intent);
                    
                    break;   
                case 1://HIAPK
                	intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_hiapk = Uri.parse("http://static.sc.hiapk.com/html/2011/08/190220.html");   
                    intent.setData(content_url_hiapk);    
                    startActivity(intent);
                     
                    break;   
                case 2://魔屋
     
                	intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_mmoovv = Uri.parse("http://android.mmoovv.com/web/HTML/soft/29582.html");   
                    intent.setData(content_url_mmoovv);    
                    startActivity(intent);
                     
                    break; 

                case 3://安智网
                	
                    intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_goapk = Uri.parse("http://www.goapk.com/intro.php?softid=37952");   
                    intent.setData(content_url_goapk);    
                    startActivity(intent);
                    
                	break;
                	
                case 4://91
                	intent.setAction("android.intent.action.VIEW");    
                    // Each case repeats the same three steps with its own Uri; only the string
                    // passed to Uri.parse differs between cases.
                    Uri content_url91 = Uri.parse("http://mobile.91.com/Soft/Android/com.nc.happytour-1.1.1.html");   
                    intent.setData(content_url91);    
                    startActivity(intent);
                    
                	break;
                	
                case 5://机锋
                	intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_gfan = Uri.parse("http://apk.gfan.com/Product/App164117.html");   
                    intent.setData(content_url_gfan);    
                    startActivity(intent);
                	
                	break;

                case 6://安卓星空
                	
                	intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_star = Uri.parse("http://www.starandroid.com/app/d8facca2-44c4-4b14-a747-3848b26eb331");   
                    intent.setData(content_url_star);    
                    startActivity(intent);
                	break;
                	
                case 7://APP
                	
                	intent.setAction("android.intent.action.VIEW");    
                    Uri content_url_china = Uri.parse("http://m.appchina.com/market-web/lemon/soft_detail.action?id=136258&referLogId=1313657149450UOAa6");   
                    intent.setData(content_url_china);    
                    startActivity(intent);
                	break;
                	
               
                } 
            } 
        });   
		
	}
	
	/**
	 * SimpleAdapter that keeps the normal text binding but gives rows alternating background
	 * drawables.
	 */
	class OverwriteAdapter extends SimpleAdapter
	{
		 /**
		  * Two backgrounds, so even positions use listpress0 and odd positions use listpress1.
		  */
		 private int[] colors = new int[] { R.drawable.listpress0, R.drawable.listpress1};
		 
		public OverwriteAdapter( Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {			
			super(context, data,
                 resource, from, to);
		}
		
		 public View getView(int position, View convertView, ViewGroup parent) {
		    // The superclass inflates or reuses the row and fills both TextViews before the
		    // background is changed.
		    View view = super.getView(position, convertView, parent);
		    // Example: position 5 gives 5 % 2 = 1, so row 5 gets listpress1; position 4 gives 0
		    // and gets listpress0.
		    int colorPos = position % colors.length;

		    // Set on every call, because a recycled convertView still carries the background of
		    // the row it showed before.
		    view.setBackgroundResource(colors[colorPos]);		 
		    return view;
		 }
	}

}
