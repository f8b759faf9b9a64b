/*
 * Shows a fixed introduction page for tourism, food or hotels. The int extra named tag picks a
 * title string, an image and a body text from resources, and initView puts them into the title
 * bar, image view and text view of tour_detail_layout. onCreate must call initData before
 * initView, because initView only reads the three fields.
 */
package com.nc.happytour.main.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nc.happytour.R;

public class tour_nc_introduction extends Activity {
	private String partnerName;
	private String abstractText;
	private int parterImageId;
	private static final int TAG_TOUR = 1;
	private static final int TAG_FOOD = 2;
	private static final int TAG_HOTEL = 3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tour_detail_layout);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// tag.
		int tag = intent.getExtras().getInt("tag");
		// A tag other than 1, 2 or 3 matches no case and leaves the name and text null and the
		// image id 0.
		switch (tag) {
		case TAG_TOUR:
			partnerName = getResources().getString(
					R.string.tourism_intoduction);
			parterImageId = R.drawable.tourism_intoduction_image;
			abstractText = getResources().getString(
					R.string.tourism_intoduction_info);
			break;
		case TAG_FOOD:
			partnerName = getResources().getString(R.string.food_intoduction);
			parterImageId = R.drawable.food_intoduction_image;
			abstractText = getResources().getString(
					R.string.food_intoduction_info);
			break;

		case TAG_HOTEL:
			partnerName = getResources()
					.getString(R.string.hotel_intoduction_1);
			parterImageId = R.drawable.hotel_intoduction_image;
			abstractText = getResources().getString(
					R.string.hotel_intoduction_info);
			break;
		}
	}

	private void initView() {
		TextView title_TextView = (TextView) findViewById(R.id.titlebar_text);
		title_TextView.setText(partnerName);

		ImageView showImage_ImageView = (ImageView) findViewById(R.id.showImage_iv);
		showImage_ImageView.setImageResource(parterImageId);

		TextView showAbstruct_TextView = (TextView) findViewById(R.id.showAbstruct_tv);
		showAbstruct_TextView.setText(abstractText);
	}

}
