/*
 * Collects the text of six food elements from a SAX stream. When the start element closes, it
 * copies them into the static Food_details.mFood slots for the detail screen. startElement clears
 * the buffer and raises the flag for the element, characters stores the accumulated text in the
 * matching field, and endElement drops every flag. The picture path is built from
 * HomepageFilepath, which falls back to the app cache directory when external storage is not
 * mounted.
 */
package com.nc.happytour.main.news;

import android.content.Context;
import android.os.Environment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FoodDetailParseHandler extends DefaultHandler {
	// DefaultHandler实际上就是实现了接口ContentHandler
	private String foodname;
	private String foodpic;
	private String foodcomment;
	private String foodaddr;
	private String foodtel;
	private String foodintro;
	private boolean foodname_tag = false;
	private boolean foodpic_tag = false;
	private boolean foodcomment_tag = false;
	private boolean foodaddr_tag = false;
	private boolean foodtel_tag = false;
	private boolean foodintro_tag = false;
	public  Context context;
	/**
	 * Holds the text of the current element, because a parser may deliver it over several
	 * characters calls.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * It is static and the constructor may overwrite it, so a fallback stays in effect for later
	 * instances too.
	 */
	public static String HomepageFilepath =  Environment.getExternalStorageDirectory() + "/HappyTour_NC/homepage/";

	public FoodDetailParseHandler(Context context) {
		this.context = context;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			HomepageFilepath =  context.getCacheDir().getAbsolutePath()+"/homepage/";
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
		// Each element's text starts from an empty buffer.
		sb.setLength(0);
		// 当localName等于元素名时，xxx_tag设为true，以便characters()能获取该节点内容
		if (localName.equals("foodname")) {
			foodname_tag = true;
		} else if (localName.equals("foodpic")) {
			foodpic_tag = true;
		} else if (localName.equals("foodcomment")) {
			foodcomment_tag = true;
		} else if (localName.equals("foodaddr")) {
			foodaddr_tag = true;
		} else if (localName.equals("foodtel")) {
			foodtel_tag = true;
		} else if (localName.equals("foodintro")) {
			foodintro_tag = true;
		}

	}// 它将监听XML文件中的元素节点（包括标签对以及空标签），localName参数表示元素的名称。
   
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// All flags drop at any end tag, so whitespace between elements is never stored in a
		// field.
		foodname_tag = foodpic_tag = foodcomment_tag = foodaddr_tag = foodtel_tag = foodintro_tag = false;
		if (localName.equals("start")) {
			System.out.println("Environment.getExternalStorageDirectory() = "
					+ Environment.getExternalStorageDirectory());
			// The slot order must match Food_details.ShowInfo. For example, a foodpic of 12
			// becomes HomepageFilepath + "food/12.jpg" in slot 1.
			Food_details.mFood[0] = foodname;
			Food_details.mFood[1] = HomepageFilepath + "food/" + foodpic
					+ ".jpg";
			Food_details.mFood[2] = foodcomment;
			Food_details.mFood[3] = "地址：" + foodaddr;
			Food_details.mFood[4] = "电话：" + foodtel;
			Food_details.mFood[5] = "简介：" + foodintro;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The whole buffer so far is reassigned on every call, so split text such as "4." then "5"
		// leaves "4.5".
		String str = sb.append(ch, start, length).toString();
		if (foodcomment_tag) {
			foodcomment = str;
		} else if (foodpic_tag) {
			foodpic = str;
		} else if (foodname_tag) {
			foodname = str;
		} else if (foodaddr_tag) {
			foodaddr = str;
		} else if (foodtel_tag) {
			foodtel = str;
		} else if (foodintro_tag) {
			foodintro = str;
		}
	}
}
