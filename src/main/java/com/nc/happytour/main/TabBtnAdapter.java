/*
 * Supplies the cells of a tab bar. For each position it builds a fixed-size cell with an icon over
 * a label, taken from the parallel imgIds and strIds arrays. SetFocus moves the highlight
 * background to another cell and makes the whole bar redraw.
 */
package com.nc.happytour.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adapter of the bottom tab bar: one cell (icon over label) per tab, the focused cell on bgResId.
 */
public class TabBtnAdapter extends BaseAdapter {
	private Context mContext;
	private int[] imgIds;//标签图标
	/**
	 * Must be at least as long as imgIds, whose length sets the cell count.
	 */
	private int[] strIds;//标签文字
	private int width, height;//每格大小
	private int bgResId;//选中标签的背景
	private int focus = 0;//当前选中的标签

	public TabBtnAdapter(Context context, int[] imgIds, int width, int height, int bgResId, int[] strIds) {
		this.mContext = context;
		this.imgIds = imgIds;
		this.width = width;
		this.height = height;
		this.bgResId = bgResId;
		this.strIds = strIds;
	}

	public int getCount() {
		return imgIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call and convertView is not reused, so every cell gets its
		// background set from scratch.
		LinearLayout cell = new LinearLayout(mContext);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new AbsListView.LayoutParams(width, height));

		ImageView img = new ImageView(mContext);
		img.setImageResource(imgIds[position]);
		// Height 0 with weight 1 gives the icon all the height the label does not need.
		cell.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));

		TextView text = new TextView(mContext);
		text.setText(strIds[position]);
		text.setTextColor(Color.parseColor("#333333"));
		text.setGravity(Gravity.CENTER);
		cell.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Resource 0 clears the background, so a cell that lost focus is not left highlighted.
		if (position == focus)
			cell.setBackgroundResource(bgResId);
		else
			cell.setBackgroundResource(0);
		return cell;
	}

	/** 设置选中的标签并刷新 */
	public void SetFocus(int index) {
		focus = index;
		// Makes the owning view call getView again for every cell, which moves the highlight.
		notifyDataSetChanged();
	}
}
