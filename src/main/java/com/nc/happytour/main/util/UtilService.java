/*
 * Static helpers that share no state. One shows a waiting dialog that the caller must dismiss. One
 * checks connectivity and offers the wireless settings when offline. One SAX-parses a document
 * fetched through UrlConnection_Cmwap.getInInputSource into the given handler.
 */
package com.nc.happytour.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nc.happytour.R;
import com.nc.happytour.main.UrlConnection_Cmwap;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UtilService {

	/** 显示一个不可取消的等待对话框,由调用者关闭 */
	public static ProgressDialog getWaitingDialog(Context context) {
		// The last two arguments make the dialog indeterminate and not cancelable, so back cannot
		// close it; whoever shows it must call dismiss when the work ends.
		return ProgressDialog.show(context, null, context.getString(R.string.waiting_info), true, false);
	}

	/** 判断是否有网络，没有时提示打开网络设置 */
	public static boolean NetWorkStatus(final Activity activity) {
		boolean netSataus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// A missing active network and an unavailable one both count as offline; false is returned
		// at once, while the dialog below waits for the user.
		if (info == null || !info.isAvailable()) {
			netSataus = false;
		}
		if (!netSataus) {
			Log.v("netSataus", String.valueOf(netSataus));
			AlertDialog.Builder b = new AlertDialog.Builder(activity)
					.setTitle("没有可用的网络")
					.setMessage("请开启GPRS或WIFI网络连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int whichButton) {
					// 设置按钮
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					// After opening the wireless settings screen, System.exit ends the app's
					// process.
					activity.startActivityForResult(mIntent, 0);
					System.exit(0);
				}
			}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
		}
		return netSataus;
	}

	/** 解析服务器上的XML文档，不加载外部实体（解析器不支持时忽略） */
	public static void parse(String url, ContentHandler handler, Context context)
			throws IOException, SAXException, ParserConfigurationException {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		try {
			// Turns off external general and parameter entities; a parser that rejects either
			// feature throws SAXException, which is ignored so parsing still goes ahead.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		reader.setContentHandler(handler);
		// Parsing runs synchronously on the caller's thread; network and XML errors reach the
		// caller as the declared exceptions.
		reader.parse(new InputSource(UrlConnection_Cmwap.getInInputSource(url, context)));
	}
}
