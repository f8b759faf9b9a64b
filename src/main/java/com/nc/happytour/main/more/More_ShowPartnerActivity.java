/*
 * Detail screen for one partner. initData copies the five values from the starting Intent's extras
 * into fields, and initView then writes them into the title bar, image, phone, web and description
 * views. initData must run first, because initView reads those fields. Both the title bar button
 * and the Back key just finish the screen.
 */
package com.nc.happytour.main.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nc.happytour.R;

import java.util.regex.Pattern;

/**
 * 合作伙伴的基本信息界面
 * 由more_partner启动，数据通过Bundle传入
 *
 */
public class More_ShowPartnerActivity extends Activity {

	private String partnerName;// 合作伙伴名称
	private int parterImageId;// 合作伙伴图像标识
	private String parterTel;// 联系电话
	private String parterWeb;// 网页
	private int parterAbstructId;// 简介标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partner_detail_layout);

		/** 初始化数据* */
		initData();

		/** 初始化视图组件* */
		initView();
	}// of onCreate

	/** 取出more_partner传来的数据 */
	private void initData() {
		// getExtras is null when the caller passed no extras. The keys must match the caller's,
		// and a missing int key reads as 0.
		Bundle bundle = getIntent().getExtras();
		partnerName = bundle.getString("partnerName");
		parterImageId = bundle.getInt("parterImageId");
		parterTel = bundle.getString("parterTel");
		parterWeb = bundle.getString("parterWeb");
		parterAbstructId = bundle.getInt("parterAbstructId");
	}// of initData

	/** 初始化视图组件* */
	private void initView() {
		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(partnerName);

		Button titlebar_back = (Button) findViewById(R.id.back_Btn);
		titlebar_back.setText("返回");
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView showImage_iv = (ImageView) findViewById(R.id.showImage_iv);
		showImage_iv.setImageResource(parterImageId);

		// 整个号码设为tel:链接，点击即拨号（10086这类短号autoLink识别不了）
		TextView showTelInfo_tv = (TextView) findViewById(R.id.showTelInfo_tv);
		showTelInfo_tv.setText(parterTel);
		// Each run of digits and hyphens becomes one tel: link, so a number written with an area
		// code and a hyphen dials as a single number.
		Linkify.addLinks(showTelInfo_tv, Pattern.compile("[0-9-]+"), "tel:");

		// 布局中设置了autoLink="web"，点击网址打开网页
		TextView showWebInfo_tv = (TextView) findViewById(R.id.showWebInfo_tv);
		showWebInfo_tv.setText(parterWeb);

		TextView showAbstruct_tv = (TextView) findViewById(R.id.showAbstruct_tv);
		// parterAbstructId is a string resource id, so setText loads the text from resources
		// rather than showing the number.
		showAbstruct_tv.setText(parterAbstructId);
	}// of initView

	/** Back键关闭当前界面 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true so the default Back handling does not run after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}// onKeyDown

}// of More_ShowPartnerActivity
