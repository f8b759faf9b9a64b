/*
 * Shows three grids of nine sports each inside a ScrollLayout, and opens match_order for the sport
 * the user taps. onCreate builds each grid from a list of image-and-text maps through a
 * SimpleAdapter. It then attaches one click listener per grid, which turns the tapped position
 * into a sport name, a sports_id from 1 to 27, a tag of 0 and a title, and starts match_order with
 * them. The static points image is looked up before initScrollLayout runs, because that method
 * writes to it. The back key asks for confirmation before finishing, destroying the activity ends
 * the process, and a touch release that reaches the activity clears the focused child of each
 * grid.
 */
package com.nc.happytour.main.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nc.happytour.R;
import com.nc.happytour.main.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inner listeners refer to this class as match.this, so renaming the class means updating
 * every one of those references.
 */
public class match extends Activity {
	TextView titlebar_text;
	/**
	 * Each grid has its own adapter and its own click listener, and each listener's cases line up
	 * with its own menu list.
	 */
	GridView gridview1,gridview2,gridview3;
	/**
	 * points is public and static, so it holds whichever view the most recent onCreate assigned
	 * and can be reached from any code without an instance.
	 */
	public static ImageView points;
    /**
     * The order of steps matters: the content view comes first so findViewById works, then points,
     * then the scroll layout, and the click listeners go on only after each grid has its adapter.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match);
        // This must run before initScrollLayout, which calls setImageDrawable on points; on a
        // first launch, swapping these two lines throws a NullPointerException.
        points = (ImageView)findViewById(R.id.points_pic);
       
        initScrollLayout();//scroll
        
        titlebar_text=(TextView)findViewById(R.id.titlebar_text);
        titlebar_text.setText(R.string.title_match);//设置标题
        
        //---Grid View 1--- 
        gridview1 = (GridView) findViewById(R.id.GridView1);
        // Each map is one grid cell. ItemImage holds a drawable resource id as an Integer and
        // ItemText holds the localized CharSequence from getText. The list order is the display
        // order and must match the case order in gridview1's listener.
        ArrayList<HashMap<String, Object>> menuList1=new ArrayList<HashMap<String, Object>>();
        
        HashMap< String , Object > map11= new HashMap<String, Object>();
        // Only the keys ItemImage and ItemText are read by the adapter, so an extra key added to a
        // map is ignored.
        map11.put("ItemImage",R.drawable.match_martialart);
        map11.put("ItemText",getText(R.string.martialArt));
        menuList1.add(map11);
        HashMap< String , Object > map12= new HashMap<String, Object>();
        map12.put("ItemImage",R.drawable.match_softball);
        map12.put("ItemText",getText(R.string.softball));
        menuList1.add(map12);
        HashMap< String , Object > map13= new HashMap<String, Object>();
        map13.put("ItemImage",R.drawable.match_windsurfing);
        map13.put("ItemText",getText(R.string.windsurfing));
        menuList1.add(map13);
        HashMap< String , Object > map14= new HashMap<String, Object>();
        map14.put("ItemImage",R.drawable.match_track);
        map14.put("ItemText",getText(R.string.trackAndField));
        menuList1.add(map14);
        
        // The blank line in the source does not split the list: all nine maps go into the same
        // menuList1 in order, at positions 0 to 8.
        HashMap< String , Object > map15= new HashMap<String, Object>();
        map15.put("ItemImage",R.drawable.match_swimming);
        map15.put("ItemText",getText(R.string.swimming));
        menuList1.add(map15);
        HashMap< String , Object > map16= new HashMap<String, Object>();
        map16.put("ItemImage",R.drawable.match_handball);
        map16.put("ItemText",getText(R.string.handball));
        menuList1.add(map16);
        HashMap< String , Object > map17= new HashMap<String, Object>();
        map17.put("ItemImage",R.drawable.match_diving);
        map17.put("ItemText",getText(R.string.diving));
        menuList1.add(map17);
        HashMap< String , Object > map18= new HashMap<String, Object>();
        map18.put("ItemImage",R.drawable.match_rowing);
        map18.put("ItemText",getText(R.string.rowing));
        menuList1.add(map18);
        HashMap< String , Object > map19= new HashMap<String, Object>();
        map19.put("ItemImage",R.drawable.match_badminton);
        map19.put("ItemText",getText(R.string.badminton));
        menuList1.add(map19);
    
        // SimpleAdapter pairs the from keys with the to view ids by index, so ItemImage fills
        // R.id.ItemImage and ItemText fills R.id.ItemText in every match_gridview cell. An Integer
        // bound to an ImageView is treated as a drawable resource id.
        SimpleAdapter saMenuItem1 =new SimpleAdapter(this, //当前Activity作为上下文
                menuList1,//数据源 
                R.layout.match_gridview,//菜单布局
                new String[] {"ItemImage","ItemText"}, // 数据项的键ItemImage，ItemText
                new int[] {R.id.ItemImage, R.id.ItemText} // match_gridview布局中对应的ImageView，TextView
                ); 
         //添加并且显示
         gridview1.setAdapter(saMenuItem1); 
         // The selector drawable is the highlight drawn behind the pressed or selected cell.
         gridview1.setSelector (getResources().getDrawable(R.drawable.match_foc));
         
         
        //---Grid View 2---
         gridview2 = (GridView) findViewById(R.id.GridView2);
         // Built the same way as menuList1. Its nine entries correspond to sports_id 10 to 18 in
         // gridview2's listener.
         ArrayList<HashMap<String, Object>> menuList2=new ArrayList<HashMap<String, Object>>();
         
         HashMap< String , Object > map21= new HashMap<String, Object>();
         map21.put("ItemImage",R.drawable.match_archery);
         map21.put("ItemText",getText(R.string.archery));
         menuList2.add(map21);
         HashMap< String , Object > map22= new HashMap<String, Object>();
         map22.put("ItemImage",R.drawable.match_shooting);
         map22.put("ItemText",getText(R.string.shooting));
         menuList2.add(map22);
         HashMap< String , Object > map23= new HashMap<String, Object>();
         map23.put("ItemImage",R.drawable.match_tennis);
         map23.put("ItemText",getText(R.string.tennis));
         menuList2.add(map23);
         HashMap< String , Object > map24= new HashMap<String, Object>();
         map24.put("ItemImage",R.drawable.match_judo);
         map24.put("ItemText",getText(R.string.judo));
         menuList2.add(map24);
         
         HashMap< String , Object > map25= new HashMap<String, Object>();
         map25.put("ItemImage",R.drawable.match_bicycle);
         map25.put("ItemText",getText(R.string.bicycle));
         menuList2.add(map25);
         HashMap< String , Object > map26= new HashMap<String, Object>();
         map26.put("ItemImage",R.drawable.match_basketball);
         map26.put("ItemText",getText(R.string.basketball));
         menuList2.add(map26);
         HashMap< String , Object > map27= new HashMap<String, Object>();
         map27.put("ItemImage",R.drawable.match_taekwondo);
         map27.put("ItemText",getText(R.string.taekwondo));
         menuList2.add(map27);
         HashMap< String , Object > map28= new HashMap<String, Object>();
         map28.put("ItemImage",R.drawable.match_wrestling);
         map28.put("ItemText",getText(R.string.wrestling));
         menuList2.add(map28);
         HashMap< String , Object > map29= new HashMap<String, Object>();
         map29.put("ItemImage",R.drawable.match_artgymnast);
         map29.put("ItemText",getText(R.string.artisticGymnastics));
         menuList2.add(map29);
         
         SimpleAdapter saMenuItem2 =new SimpleAdapter(this, //当前Activity作为上下文
                 menuList2,//数据源 
                 R.layout.match_gridview,//菜单布局
                 new String[] {"ItemImage","ItemText"}, // 数据项的键ItemImage，ItemText
                 new int[] {R.id.ItemImage, R.id.ItemText} // match_gridview布局中对应的ImageView，TextView
                 ); 
          //添加并且显示
          gridview2.setAdapter(saMenuItem2); 
          // Grid 2 uses match_foc1 as its selector, while grids 1 and 3 both use match_foc.
          gridview2.setSelector (getResources().getDrawable(R.drawable.match_foc1));
          
          
         //---Grid View 3---
          gridview3 = (GridView) findViewById(R.id.GridView3);
          // Built the same way as the first two lists. Its nine entries correspond to sports_id 19
          // to 27 in gridview3's listener.
          ArrayList<HashMap<String, Object>> menuList3=new ArrayList<HashMap<String, Object>>();
          
          HashMap< String , Object > map31= new HashMap<String, Object>();
          map31.put("ItemImage",R.drawable.match_womenhockey);
          map31.put("ItemText",getText(R.string.womenHockey));
          menuList3.add(map31);
          HashMap< String , Object > map32= new HashMap<String, Object>();
          map32.put("ItemImage",R.drawable.match_boxing);
          map32.put("ItemText",getText(R.string.boxing));
          menuList3.add(map32);
          HashMap< String , Object > map33= new HashMap<String, Object>();
          map33.put("ItemImage",R.drawable.match_volleyball);
          map33.put("ItemText",getText(R.string.volleyball));
          menuList3.add(map33);
          HashMap< String , Object > map34= new HashMap<String, Object>();
          map34.put("ItemImage",R.drawable.match_weightlifting);
          map34.put("ItemText",getText(R.string.weightlifting));
          menuList3.add(map34);
          
          HashMap< String , Object > map35= new HashMap<String, Object>();
          map35.put("ItemImage",R.drawable.match_tabletennis);
          map35.put("ItemText",getText(R.string.tableTennis));
          menuList3.add(map35);
          HashMap< String , Object > map36= new HashMap<String, Object>();
          map36.put("ItemImage",R.drawable.match_fencing);
          map36.put("ItemText",getText(R.string.fencing));
          menuList3.add(map36);
          HashMap< String , Object > map37= new HashMap<String, Object>();
          map37.put("ItemImage",R.drawable.match_football);
          map37.put("ItemText",getText(R.string.football));
          menuList3.add(map37);
          HashMap< String , Object > map38= new HashMap<String, Object>();
          map38.put("ItemImage",R.drawable.match_canoeing);
          map38.put("ItemText",getText(R.string.canoeing));
          menuList3.add(map38);
          HashMap< String , Object > map39= new HashMap<String, Object>();
          map39.put("ItemImage",R.drawable.match_trampoline);
          map39.put("ItemText",getText(R.string.trampoline));
          menuList3.add(map39);
          
          
          SimpleAdapter saMenuItem3 =new SimpleAdapter(this, //当前Activity作为上下文
                  menuList3,//数据源 
                  R.layout.match_gridview,//菜单布局
                  new String[] {"ItemImage","ItemText"}, // 数据项的键ItemImage，ItemText
                  new int[] {R.id.ItemImage, R.id.ItemText} // match_gridview布局中对应的ImageView，TextView
                  ); 
           //添加并且显示
           gridview3.setAdapter(saMenuItem3); 
           // The adapter is set before the listener further down, but a click can only arrive
           // after onCreate returns, so either order works.
           gridview3.setSelector (getResources().getDrawable(R.drawable.match_foc));
                     
           
           
           //实现gridview里的元素点击的相应
           
         //---Grid View 1---
           gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
               
               // position is the index into menuList1, so case n starts match_order for the nth
               // entry of that list with sports_id n + 1. For example, position 3 is
               // R.string.trackAndField with id 4.
               public void onItemClick(AdapterView<?> parent, View view, int position,    
                       long id) {  
                   // A fresh Intent is made for each click. It is started only inside a matching
                   // case, and there is no default case, so a position outside 0 to 8 does
                   // nothing.
                   Intent i = new Intent();
                   // Reordering the items in menuList1 without reordering these cases would send
                   // the wrong name and id for the tapped cell.
                   switch (position) {
                   case 0:
                	      i.setClass(match.this,match_order.class);  
					      i.putExtra("sports_name", getText(R.string.martialArt));
					      // sports_id runs on across the three grids as grid offset (0, 9 or 18) +
					      // position + 1. Every case sends the same four extras; only sports_name
					      // and sports_id differ, with tag always 0 and title_text always
					      // R.string.tab_match.
					      i.putExtra("sports_id", 1);
					      i.putExtra("tag", 0);
					      i.putExtra("title_text", getText(R.string.tab_match));
            			  startActivity(i);
                       break;
                   case 1:
                	   i.setClass(match.this,match_order.class);  
					      i.putExtra("sports_name", getText(R.string.softball));
					      i.putExtra("sports_id", 2);
					      i.putExtra("tag", 0);
					      i.putExtra("title_text", getText(R.string.tab_match));
            			  startActivity(i);
                       break;
                   case 2:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.windsurfing));
					   i.putExtra("sports_id", 3);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 3:
                	   i.setClass(match.this,match_order.class);  
					      i.putExtra("sports_name", getText(R.string.trackAndField));
					      i.putExtra("sports_id", 4);
					      i.putExtra("tag", 0);
					      i.putExtra("title_text", getText(R.string.tab_match));
            			  startActivity(i);
                       break;
                   case 4:
                	   i.setClass(match.this,match_order.class);  
  					   i.putExtra("sports_name", getText(R.string.swimming));
  					   i.putExtra("sports_id", 5);
  					   i.putExtra("tag", 0);
  					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 5:
                	   i.setClass(match.this,match_order.class);  
  					   i.putExtra("sports_name", getText(R.string.handball));
  					   i.putExtra("sports_id", 6);
  					   i.putExtra("tag", 0);
  					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 6:
                	   i.setClass(match.this,match_order.class);  
 					   i.putExtra("sports_name", getText(R.string.diving));
 					   i.putExtra("sports_id", 7);
 					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
               		   startActivity(i);
                       break;
                   case 7:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.rowing));
					   i.putExtra("sports_id", 8);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 8:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.badminton));
					   i.putExtra("sports_id", 9);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       // This is the last case, for position 8, matching the ninth map added to
                       // menuList1.
                       break;                
                   }
                  
                             
               }    
           });      
           
           
           
         //---Grid View 2---
           gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
               
               // Same scheme as gridview1, with an offset of 9: position 3 gives 9 + 3 + 1 = 13,
               // which is the R.string.judo entry, the fourth map in menuList2.
               public void onItemClick(AdapterView<?> parent, View view, int position,    
                       long id) {  
                   Intent i = new Intent();
                   switch (position) {
                   case 0:
                	   i.setClass(match.this,match_order.class);  
     				   i.putExtra("sports_name", getText(R.string.archery));
     				   // Ids here continue from 9, the last id in the first grid, so archery at
     				   // position 0 gets 10.
     				   i.putExtra("sports_id", 10);
     				   i.putExtra("tag", 0);
     				   i.putExtra("title_text", getText(R.string.tab_match));
               		   startActivity(i);
                       break;
                   case 1:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.shooting));
					   i.putExtra("sports_id", 11);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 2:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.tennis));
					   i.putExtra("sports_id", 12);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 3:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.judo));
					   i.putExtra("sports_id", 13);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 4:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.bicycle));
					   i.putExtra("sports_id", 14);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 5:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.basketball));
					   i.putExtra("sports_id", 15);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 6:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.taekwondo));
					   i.putExtra("sports_id", 16);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 7:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.wrestling));
					   i.putExtra("sports_id", 17);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 8:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.artisticGymnastics));
					   i.putExtra("sports_id", 18);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;                                   
                   }
                                          
               }    
           });      
           
         
           
         //---Grid View 3---
           gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
               
               // Offset 18: position 8, the R.string.trampoline entry, gives 18 + 8 + 1 = 27, the
               // highest id this screen sends.
               public void onItemClick(AdapterView<?> parent, View view, int position,    
                       long id) {  
                   Intent i = new Intent();
                   switch (position) {
                   case 0:
                	   i.setClass(match.this,match_order.class);  
                       i.putExtra("sports_name", getText(R.string.womenHockey));
                       // Position 0 gives 18 + 0 + 1 = 19, which follows 18, the last id in the
                       // second grid.
                       i.putExtra("sports_id", 19);
                       i.putExtra("tag", 0);
    				   i.putExtra("title_text", getText(R.string.tab_match));
                    	   startActivity(i);
                       break;
                   case 1:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.boxing));
					   i.putExtra("sports_id", 20);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 2:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.volleyball));
					   i.putExtra("sports_id", 21);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 3:
                	   i.setClass(match.this,match_order.class);  
					   i.putExtra("sports_name", getText(R.string.weightlifting));
					   i.putExtra("sports_id", 22);
					   i.putExtra("tag", 0);
					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 4:
                	   i.setClass(match.this,match_order.class);  
  					   i.putExtra("sports_name", getText(R.string.tableTennis));
  					   i.putExtra("sports_id", 23);
  					   i.putExtra("tag", 0);
  					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 5:
                	   i.setClass(match.this,match_order.class);  
  					   i.putExtra("sports_name", getText(R.string.fencing));
  					   i.putExtra("sports_id", 24);
  					   i.putExtra("tag", 0);
  					   i.putExtra("title_text", getText(R.string.tab_match));
            		   startActivity(i);
                       break;
                   case 6:
                	   i.setClass(match.this,match_order.class);  
   					   i.putExtra("sports_name", getText(R.string.football));
   					   i.putExtra("sports_id", 25);
   					   i.putExtra("tag", 0);
   					   i.putExtra("title_text", getText(R.string.tab_match));
               		   startActivity(i);
                       break;
                   case 7:
                	   i.setClass(match.this,match_order.class);  
 					   i.putExtra("sports_name", getText(R.string.canoeing));
 					   i.putExtra("sports_id", 26);
  					   i.putExtra("tag", 0);
 					   i.putExtra("title_text", getText(R.string.tab_match));
             		   startActivity(i);
                       break;
	               case 8:
	            	   i.setClass(match.this,match_order.class);  
	            	   i.putExtra("sports_name", getText(R.string.trampoline));
	            	   i.putExtra("sports_id", 27);
   					   i.putExtra("tag", 0);
   					   i.putExtra("title_text", getText(R.string.tab_match));
	            	   startActivity(i);
	            	   break;
	               }
                   
                  
                               
               }    
           });      

        
	}
    
    
    /**
     * Looks up the ScrollLayout on each call rather than keeping it in a field, since it is only
     * used here to set the starting screen.
     */
    private void initScrollLayout() {	
 		ScrollLayout mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
  		// Sets the starting screen to 1. The next line sets points to points2, so the image and
  		// the starting screen are set together; changing one without the other leaves them out of
  		// step.
  		mScrollLayout.setToScreen(1);//初始页面
  		
  		// This line depends on points having been assigned in onCreate before this method is
  		// called.
  		points.setImageDrawable(getResources().getDrawable(R.drawable.points2));
	}
    
    
	/**
	 * Handles only the back key here; every other key goes through the default case to the normal
	 * Activity handling.
	 */
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        boolean result;   
           
        switch (keyCode) {   
        case KeyEvent.KEYCODE_BACK:   
        	// show() does not wait for the user, so this method returns right away. The activity
        	// finishes later, and only from the positive button.
        	new AlertDialog.Builder(match.this)
		      .setIcon(R.drawable.icon)
		      .setTitle(R.string.prompt)
		      .setMessage(R.string.quit_desc)
		      .setInverseBackgroundForced(false)
		      .setNegativeButton(R.string.cancel,
		        new DialogInterface.OnClickListener(){
		         // The cancel listener is empty: the dialog closes when its button is pressed and
		         // the activity stays open.
		         public void onClick(DialogInterface dialog,int which){
		         }
		    })
		      .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
		         // finish() runs only when the user confirms, which then leads to onDestroy below.
		         public void onClick(DialogInterface dialog,int whichButton){
		        	 match.this.finish();
		         }
		    }).show();   
               
            // Returning true consumes the back press, so the default back action, which would
            // finish the activity, does not run alongside the dialog.
            result = true;   
            break;   
        default:   
            // For non-back keys, the result from super is passed on, so those keys keep their
            // usual behaviour.
            result = super.onKeyDown(keyCode, event);   
        }    
        return result;   
    }  
	
	@Override
	protected void onDestroy() {
		// super.onDestroy runs first so normal teardown happens. The System.exit(0) that follows
		// ends the whole process, including any other activity or service running in it.
		super.onDestroy();
		//强制关闭
		System.exit(0);
	}
	
	/**
	 * Activity.onTouchEvent receives only touch events that no view in the window has handled.
	 */
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
         // Only ACTION_UP has work to do; ACTION_DOWN and any other action fall through with no
         // effect.
         int action = event.getAction();  
         switch(action){  
         case MotionEvent.ACTION_DOWN:  
                  break;  
         case MotionEvent.ACTION_UP:  
                   // getCurrentFocus is read fresh for each grid, and each grid is asked to clear
                   // that same focused view as its child.
                   gridview1.clearChildFocus(getCurrentFocus());
                   gridview2.clearChildFocus(getCurrentFocus());
                   gridview3.clearChildFocus(getCurrentFocus());
             break;  
          }  
         // Returns true for every action, so all events that reach this method are reported as
         // handled.
         return true;  
       } 
   
  
}
