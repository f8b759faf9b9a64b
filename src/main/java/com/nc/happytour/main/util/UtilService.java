package com.nc.happytour.main.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.nc.happytour.R;

public class UtilService {

	/** 显示一个不可取消的等待对话框,由调用者关闭 */
	public static ProgressDialog getWaitingDialog(Context context) {
		return ProgressDialog.show(context, null, context.getString(R.string.waiting_info), true, false);
	}
}
