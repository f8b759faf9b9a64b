/*
 * SAX handler for one sight's detail document. startElement raises the flag of a known child
 * element, characters stores the buffered text into the matching field, and endElement clears all
 * flags. When the start element closes, the seven values are written with label prefixes into
 * Sight_details.mSight for that screen to show. The picture entry is a file path under
 * HomepageFilepath, which the constructor points at the app cache directory when external storage
 * is not mounted.
 */
package com.nc.happytour.main.news;

import android.content.Context;
import android.os.Environment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SightDetailParseHandler extends DefaultHandler {
	private String sightname;
	private String sightpic;
	private String sightaddr;
	private String sightprice;
	private String sightcomment;
	private String sighttel;
	private String sightintro;
	private boolean sightname_tag = false;
	private boolean sightpic_tag = false;
	private boolean sightaddr_tag = false;
	private boolean sightprice_tag = false;
	private boolean sightcomment_tag = false;
	private boolean sighttel_tag = false;
	private boolean sightintro_tag = false;
	public Context context;
	private StringBuilder sb = new StringBuilder();
	/**
	 * Public and static, so the constructor's switch to the cache directory applies to every later
	 * read of this path.
	 */
	public static String HomepageFilepath = Environment.getExternalStorageDirectory() + "/HappyTour_NC/homepage/";

	public SightDetailParseHandler(Context context) {
		this.context = context;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			HomepageFilepath = context.getCacheDir().getAbsolutePath() + "/homepage/";
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}// 结束解析某个文档的时候触发

	public void startDocument() throws SAXException {
		super.startDocument();
	}// 开始解析某个文档的时候触发

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is cleared at every element start, so text from one element does not run into
		// the next.
		sb.setLength(0);
		// 当localName等于元素名时，xxx_tag设为true，以便characters()能获取该节点内容
		if (localName.equals("sightname")) {
			sightname_tag = true;
		} else if (localName.equals("sightpic")) {
			sightpic_tag = true;
		} else if (localName.equals("sightaddr")) {
			sightaddr_tag = true;
		} else if (localName.equals("sightprice")) {
			sightprice_tag = true;
		} else if (localName.equals("sightcomment")) {
			sightcomment_tag = true;
		} else if (localName.equals("sighttel")) {
			sighttel_tag = true;
		} else if (localName.equals("sightintro")) {
			sightintro_tag = true;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing every flag, not only the ending element's, means text between elements is never
		// stored.
		sightname_tag = sightpic_tag = sightaddr_tag = sightprice_tag = sightcomment_tag = sighttel_tag = sightintro_tag = false;
		// 图片不在这里下载，用的是列表或首页已保存在 sight/ 下的文件
		if (localName.equals("start")) {
			// Filled only when start closes, so all seven children must come before its end tag. A
			// child the document lacks leaves its field as it was, for example null, which prints
			// as 地址：null.
			Sight_details.mSight[0] = sightname;
			// With sightpic abc, the path becomes HomepageFilepath + sight/abc.jpg.
			Sight_details.mSight[1] = HomepageFilepath + "sight/" + sightpic + ".jpg";
			Sight_details.mSight[2] = "地址：" + sightaddr;
			Sight_details.mSight[3] = "票价：" + sightprice;
			Sight_details.mSight[4] = sightcomment;
			Sight_details.mSight[5] = "电话：" + sighttel;
			Sight_details.mSight[6] = "简介：" + sightintro;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several chunks. Appending each chunk to sb and storing the whole
		// buffer leaves the field holding the full text by the end of the element.
		String str = sb.append(ch, start, length).toString();
		if (sightname_tag) {
			sightname = str;
		} else if (sightpic_tag) {
			sightpic = str;
		} else if (sightaddr_tag) {
			sightaddr = str;
		} else if (sightprice_tag) {
			sightprice = str;
		} else if (sightcomment_tag) {
			sightcomment = str;
		} else if (sighttel_tag) {
			sighttel = str;
		} else if (sightintro_tag) {
			sightintro = str;
		}
	}
}
