/*
 * Opens a URL connection and hands its response stream to the caller, with both the connect and
 * the read timeout set to MyConstants.CONNECT_MAXTIME. The context argument is not used.
 */
package com.nc.happytour.main;

import android.content.Context;

import com.nc.happytour.main.constant.MyConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens a URL directly (no WAP gateway) and returns its response stream. Connection failures are
 * thrown to the caller.
 */
public class UrlConnection_Cmwap {

	/**
	 * A malformed URL, a timeout or a read failure all reach the caller as IOException.
	 */
	public static InputStream getInInputSource(String urlName, Context context) throws IOException {
		URL url = new URL(urlName);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(MyConstants.CONNECT_MAXTIME);// 连接超时
		conn.setReadTimeout(MyConstants.CONNECT_MAXTIME);// 读取超时
		return conn.getInputStream();
	}
}
