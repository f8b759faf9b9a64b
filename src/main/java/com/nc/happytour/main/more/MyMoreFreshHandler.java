/*
 * SAX handler that collects the text of the version and info elements into public fields, which
 * the caller reads after parsing. startElement raises a flag and resets the matching field to
 * empty, characters appends text while the flag is up, and endElement lowers it. A field stays
 * null if its element never appears.
 */
package com.nc.happytour.main.more;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the server's version document:
 * <fresh><version>V1.1.1</version><info>...</info></fresh>
 */
public class MyMoreFreshHandler extends DefaultHandler {
	public String version_num = null;// 服务器最新版本号
	public String info = null;// 更新说明
	private boolean version_tag = false;
	private boolean info_tag = false;
	Context context;

	public MyMoreFreshHandler(Context context) {
		this.context = context;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("version")) {
			version_tag = true;
			// Reset to empty so the += in characters does not start from null, and a repeated
			// element does not append to the text of the earlier one.
			version_num = "";
		} else if (localName.equals("info")) {
			info_tag = true;
			info = "";
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("version")) {
			version_tag = false;
		} else if (localName.equals("info")) {
			info_tag = false;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 文本可能分几次到达,逐段拼接
		String str = new String(ch, start, length);
		// version is checked first. Text outside both elements, such as whitespace between tags,
		// is dropped.
		if (version_tag) {
			version_num += str;
		} else if (info_tag) {
			info += str;
		}
	}
}
