/*
 * Home screen with a rotating picture and four rotating text rows. With network, MyThread parses
 * the homepage document through HomepageParseHandler, which fills the public static arrays and
 * ids. The thread then posts arg1 = 1, and the Handler runs ShowInfo to set up the switchers and
 * schedules SWITCH every DELAY ms. Each SWITCH advances the indices through ShowNext and schedules
 * the next one, until onDestroy removes the pending message. Taps open the detail screen for the
 * current picture, or the sports, food and sight lists.
 */
package com.nc.happytour.main.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nc.happytour.R;
import com.nc.happytour.main.util.UtilService;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

//首页：轮换的图片和新闻、赛事、美食、旅游四行
public class news extends Activity {
	// HomepageParseHandler 解析完首页后填写这些字段
	public static String image[] = { "", "", "", "" };
	/**
	 * Caption per picture. An empty entry 1 sends picture taps to TodayGameover instead of the
	 * sport details.
	 */
	public static String image_tip[] = { "", "", "", "" };
	public static String newsitem[] = { "", "", "" };
	public static String sportitem[] = { "", "", "" };
	public static String touritem[] = { "", "", "" };
	public static String fooditem[] = { "", "", "" };
	/**
	 * Ids of the featured sport, food and sight, passed to the detail screens when the picture is
	 * tapped.
	 */
	public static String Newsid, Sportsid, Foodid, Sightid;
	private static final int SWITCH = 2;// 轮换消息
	/**
	 * Milliseconds between two rotations.
	 */
	private static final int DELAY = 3000;
	private ImageSwitcher mImgSwitcher;
	private TextView mImageTips, titlebar_text;
	private TextSwitcher mNewsSwitcher, mSportsSwitcher, mFoodSwitcher, mTourSwitcher;
	private Button mMedalBtn;
	private int mImgIndex = 0;// 当前图片 0新闻 1赛事 2美食 3旅游
	/**
	 * One index shared by all four text rows, so they always move together.
	 */
	private int mItemIndex = 0;// 各行当前条目
	private ProgressDialog mPd;
	private Handler handler;
	private MyThread mThread;
	private boolean net;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.tab_news);
		// 标题栏的按钮在首页用作奖牌榜入口
		mMedalBtn = (Button) findViewById(R.id.back_Btn);
		mMedalBtn.setText(R.string.medal);
		mMedalBtn.setVisibility(View.VISIBLE);
		mMedalBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(news.this, Medal_list.class));
			}
		});

		net = UtilService.NetWorkStatus(this);
		Log.v("net", String.valueOf(net));
		if (!net) {
			// Only the blank page shows. handler stays null, which is why onDestroy checks it.
			setContentView(R.layout.blank);// 如果网络不可用，则打开空白页面以防出错
		} else {
			mPd = UtilService.getWaitingDialog(this);
			mThread = new MyThread();
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// The load message sets only arg1 and leaves what at 0, so it is never taken
					// for SWITCH. Rotation starts only after this first load.
					if (msg.arg1 == 1) {
						ShowInfo();
						mPd.dismiss();
						handler.sendEmptyMessageDelayed(SWITCH, DELAY);
					} else if (msg.what == SWITCH) {
						ShowNext();
						// Each SWITCH schedules the next one, so a single chain of messages keeps
						// running.
						handler.sendEmptyMessageDelayed(SWITCH, DELAY);
					}
				}
			};
			mThread.start();
		}
	}

	private void ShowInfo() {
		mImgSwitcher = (ImageSwitcher) findViewById(R.id.imgswitcher);
		mImgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView iv = new ImageView(news.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				return iv;
			}
		});
		mImgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mImgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		mImageTips = (TextView) findViewById(R.id.image_tips);
		mNewsSwitcher = initTextSwitcher(R.id.newstextswitcher);
		mSportsSwitcher = initTextSwitcher(R.id.sportstextswitcher);
		mFoodSwitcher = initTextSwitcher(R.id.foodtextswitcher);
		mTourSwitcher = initTextSwitcher(R.id.tourtextswitcher);
		ShowCurrent();

		// 点图片按当前序号打开详情，新闻没有详情页
		mImgSwitcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (mImgIndex) {
				case 1:
					// 今天没有比赛时首页不写第1格，提示仍为空
					if (image_tip[1].equals("")) {
						intent.setClass(news.this, TodayGameover.class);
					} else {
						intent.setClass(news.this, Sports_details.class);
						intent.putExtra("sportid", Sportsid);
					}
					startActivity(intent);
					break;
				case 2:
					intent.setClass(news.this, Food_details.class);
					intent.putExtra("foodid", Foodid);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(news.this, Sight_details.class);
					intent.putExtra("sightid", Sightid);
					startActivity(intent);
					break;
				}
			}
		});
		findViewById(R.id.sportslist).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(news.this, Sports_list.class));
			}
		});
		findViewById(R.id.foodlist).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(news.this, Tour_list.class);
				intent.putExtra("tag", 2);
				startActivity(intent);
			}
		});
		findViewById(R.id.tourlist).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(news.this, Tour_list.class);
				intent.putExtra("tag", 1);
				startActivity(intent);
			}
		});
	}

	private TextSwitcher initTextSwitcher(int id) {
		TextSwitcher ts = (TextSwitcher) findViewById(id);
		ts.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView tv = new TextView(news.this);
				tv.setSingleLine(true);
				return tv;
			}
		});
		ts.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.textswitch_in));
		ts.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.textswitch_out));
		return ts;
	}

	// 显示当前图片和各行当前条目
	private void ShowCurrent() {
		// decodeFile returns null for an empty or unreadable path, such as image[1] on a day
		// without games, and the picture then shows blank.
		mImgSwitcher.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(image[mImgIndex])));
		mImageTips.setText(image_tip[mImgIndex]);
		mNewsSwitcher.setText(newsitem[mItemIndex]);
		mSportsSwitcher.setText(sportitem[mItemIndex]);
		mFoodSwitcher.setText(fooditem[mItemIndex]);
		mTourSwitcher.setText(touritem[mItemIndex]);
	}

	// 轮换到下一张图片和下一条
	private void ShowNext() {
		// The picture index cycles 0 to 3 and the item index 0 to 2. After three ticks the picture
		// is on 3 while the rows are back on 0.
		mImgIndex = (mImgIndex + 1) % image.length;
		mItemIndex = (mItemIndex + 1) % newsitem.length;
		ShowCurrent();
	}

	class MyThread extends Thread {
		public void run() {
			Message msg = new Message();
			try {
				String usrName = "http://happytour.example:1234/HappyTour_NC/homepage.jsp";
				// 今天没有比赛时首页不写第1格，先清掉上次的
				image[1] = "";
				image_tip[1] = "";
				// 同时下载四张图片
				UtilService.parse(usrName, new HomepageParseHandler(news.this), news.this);
			} catch (SAXException | ParserConfigurationException | IOException e) {
				e.printStackTrace();
				// A Toast has to be shown from the UI thread.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "抱歉，无法获取数据，请稍后再试", 3).show(); } });
			}
			// Posted even after a failed parse, so the dialog closes and the screen shows whatever
			// the arrays hold.
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the confirm button finishes; returning true stops the default Back handling.
			new AlertDialog.Builder(news.this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.prompt)
				.setMessage(R.string.quit_desc)
				.setInverseBackgroundForced(false)
				.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						news.this.finish();
					}
				}).show();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// 停止轮换
		if (handler != null) {
			// Removing SWITCH ends the self-rescheduling chain, so ShowNext is not called after
			// the screen is destroyed.
			handler.removeMessages(SWITCH);
		}
		super.onDestroy();
	}
}
