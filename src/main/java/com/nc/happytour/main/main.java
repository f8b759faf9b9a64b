/*
 * Hosts the five content screens as tabs and switches between them from a custom grid of image
 * buttons along the top rather than the TabHost's own indicators. Clicking a grid cell calls
 * SwitchActivity, which moves the adapter's focus and selects the tab with the matching tag, so
 * imgIds, strIds and the tab order must stay in step. On creation the app's database file is
 * restored, from a copy on external storage if one exists and otherwise from a bundled raw
 * resource. On destruction it is copied back to external storage and removed from app storage.
 */
package com.nc.happytour.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;

import com.nc.happytour.R;
import com.nc.happytour.main.match.match;
import com.nc.happytour.main.more.more;
import com.nc.happytour.main.news.news;
import com.nc.happytour.main.stadium.stadium;
import com.nc.happytour.main.tour.tour;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class main extends TabActivity { 
        /**
         * Grid icons in tab order; the array length sets both the column count and each cell's
         * width.
         */
        int[] imgIds = new int[] {
                R.drawable.tab_news,
                R.drawable.tab_match,
                R.drawable.tab_gym,
                R.drawable.tab_tour,
                R.drawable.tab_more
        };
        
        /**
         * Labels passed to the grid adapter, one per icon and in the same order.
         */
        int[] strIds = new int[] {
                R.string.tab_news,
                R.string.tab_match,
                R.string.tab_gym,
                R.string.tab_tour,
                R.string.tab_wirelessCity,
        };
        
        private TabHost thost;  
        private GridView gvTopBar;
        private TabBtnAdapter topImgAdapter;
        
        @Override  
        public void onCreate(Bundle savedInstanceState) { 
                super.onCreate(savedInstanceState);  
                requestWindowFeature(Window.FEATURE_NO_TITLE); 
                setContentView(R.layout.main); 
                // fillViews must run before SwitchActivity, which calls into topImgAdapter, and
                // setupIntent must add the tabs before any tag can be selected.
                fillViews();
                setupIntent();  
                // Starts on the news tab.
                SwitchActivity(0);
                try {  
                	// 设置软件启动的时候执行的内容,获得数据库路径
                		String DATABASE_DIR_PATH = getDir("databases", MODE_WORLD_WRITEABLE).getParentFile().getAbsolutePath() + "/databases";
                		String databasefilename = DATABASE_DIR_PATH + "/" + DatabaseHelper.DATABASE_NAME;
                		File databases = new File(DATABASE_DIR_PATH);// 获得以此作为路径名的抽象名称
                		if(!databases.exists()) {
                			databases.mkdir(); // 在抽象路径名中创建一个目录
                		}
                		// 复制数据库文件，实现将内容读取到文件,先创建数据库文件,接着复制
                		Log.v("before executing", "before copying");
                		// Copies only when the database file is missing, so an existing file is
                		// never overwritten; since onDestroy deletes it, this normally runs on
                		// each launch.
                		if(!(new File(databasefilename)).exists()){
                			File tempFile1 = new File("/sdcard/HappyTour/happytournc"); // SD卡上保存的数据库副本
                			InputStream is;
                			// A copy on external storage, written by onDestroy, takes precedence
                			// over the bundled original, so data carries over between runs.
                			if(tempFile1.exists()){// 如果自己创建了该文件
                				is = new FileInputStream(tempFile1);
                				Log.v("sd", "sd");
                			}else {
                				is = getResources().openRawResource(R.raw.universiadedatabase);// 从实际的项目目录中拿到raw文件
                				Log.v("raw", "raw");
                			}
                			FileOutputStream fos = new FileOutputStream(databasefilename); // 打开文件 
                			byte[] buffer = new byte[8192];
                			int count = 0;
                			// Copies in 8 KB blocks until read reports no more data.
                			while((count = is.read(buffer)) > 0){   
                				fos.write(buffer,0,count);
                			}
                			Log.v("good news", "can copy this file");
                			fos.close();
                			is.close();
                		}
                }
                catch (Exception e) {  

                } 
        }
        
        private void fillViews() {
                gvTopBar = (GridView)findViewById(R.tab.gridview);
                gvTopBar.setNumColumns(imgIds.length);
                gvTopBar.setGravity(Gravity.CENTER);
                gvTopBar.setHorizontalSpacing(0);
                gvTopBar.setSelector(getResources().getDrawable(R.drawable.tab_foc));
                
                // Splits the screen width evenly, e.g. 480 pixels over 5 icons gives 96 per cell.
                int width = getWindowManager()
                        .getDefaultDisplay().getWidth() / imgIds.length;
                
                DisplayMetrics dm = new DisplayMetrics();      
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Scales the bar height with screen density relative to 1.5: density 1.5 gives 90,
                // 2.0 gives 120 and 1.0 gives 60, while a density of 0.2 or less uses a fixed 90.
                if (dm.density > 0.2)
                topImgAdapter = new TabBtnAdapter(this, imgIds, width, (int)(90 * dm.density/1.5),
                        R.drawable.tab_back, strIds);
                else topImgAdapter = new TabBtnAdapter(this, imgIds, width, 90,
                        R.drawable.tab_back, strIds);
                gvTopBar.setAdapter(topImgAdapter);
                gvTopBar.setOnItemClickListener(new ItemClickEvent());                
        }
        
        /**
         * The tags given here are the ones SwitchActivity selects by, and their order matches grid
         * positions 0 to 4.
         */
        private void setupIntent() {
        	  this.thost = this.getTabHost(); 
              this.thost.addTab(buildTabSpec("tab_news", R.string.tab_news, new Intent(this, news.class)));
              this.thost.addTab(buildTabSpec("tab_match", R.string.tab_match, new Intent(this, match.class)));
              this.thost.addTab(buildTabSpec("tab_gym", R.string.tab_gym, new Intent(this, stadium.class)));
              this.thost.addTab(buildTabSpec("tab_tour", R.string.tab_tour, new Intent(this, tour.class)));
              this.thost.addTab(buildTabSpec("tab_more", R.string.tab_more, new Intent(this, more.class)));
        }
        
        
        private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content)  
        {  
                return this.thost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);  
        }  
        class ItemClickEvent implements AdapterView.OnItemClickListener {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                        final long arg3) {
                        // The grid position is used directly as the tab index.
                        SwitchActivity(position);
                        Log.v("ARG", Integer.toString(position));
                }            
        }
        
        void SwitchActivity(int curr) {
                // Focus moves even for a position outside 0 to 4, which changes no tab.
                topImgAdapter.SetFocus(curr);
                switch (curr) {
                case 0:
                        this.thost.setCurrentTabByTag("tab_news");
                        break;
                case 1:
                        this.thost.setCurrentTabByTag("tab_match");
                        break;
                case 2:
                        this.thost.setCurrentTabByTag("tab_gym");
                        break;
                case 3:
                        this.thost.setCurrentTabByTag("tab_tour");
                        break;
                case 4:
                        this.thost.setCurrentTabByTag("tab_more");
                        break;
                }
        }
        
        @Override
    	public void onDestroy() {
    		// Rebuilds the same database path that onCreate used.
    		String DATABASE_DIR_PATH = getDir("databases", MODE_WORLD_WRITEABLE).getParentFile().getAbsolutePath()
    				+ "/databases";
    		String databasefilename = DATABASE_DIR_PATH + "/" + DatabaseHelper.DATABASE_NAME;
    		// 将应用的数据库文件复制到SD卡上HappyTour目录下
    		try {
    			File databases = new File("/sdcard/HappyTour");// 获得以此作为路径名的抽象名称
    			if (!databases.exists()) {
    				databases.mkdir(); // 在抽象路径名中创建一个目录
    			}
    			Log.v("before executing", "before copying");
    			File tempFile1 = new File("/sdcard/HappyTour/happytournc"); // SD卡上保存的数据库副本
    			// Deleting first means the following copy always runs and replaces the old backup.
    			if (tempFile1.exists()) {// 如果以及创建了该文件,先删掉
    				tempFile1.delete();
    			}
    			if (!(tempFile1.exists())) { // 没有就复制
    				InputStream is = new FileInputStream(databasefilename);
    				FileOutputStream fos = new FileOutputStream(tempFile1); // 打开文件
    				byte[] buffer = new byte[8192];
    				int count = 0;
    				while ((count = is.read(buffer)) != -1) {
    					fos.write(buffer, 0, count);
    				}
    				fos.close();
    				is.close();
    			}
    		} catch (Exception e) {

    		}
    		// 最后删除自己创建的数据库文件
    		try {
    			// The app copy is deleted only after the backup attempt, so the next onCreate
    			// restores from whatever external copy exists.
    			File databases = new File(databasefilename);// 获得以此作为路径名的抽象名称
    			if (databases.exists())
    				databases.delete(); // 删除数据库文件
    		} catch (Exception e) {

    		}
    		super.onDestroy();
    	}
}
