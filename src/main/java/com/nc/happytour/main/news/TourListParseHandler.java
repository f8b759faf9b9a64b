/*
 * SAX content handler that turns a food and sight XML feed into row maps for Tour_list.FoodList
 * and Tour_list.SightList. startElement raises a flag for a known child tag, characters stores the
 * text in the matching field and lowers the flag, and endElement on fooditem or sightitem builds a
 * map from the stored fields. Before building a map, savePic downloads the item's picture into a
 * local cache directory unless the file is already there, and the map holds the decoded Bitmap.
 * setComment turns the numeric rating into five star drawable ids.
 */
package com.nc.happytour.main.news;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nc.happytour.R;
import com.nc.happytour.main.UrlConnection_Cmwap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析的方法
 */

public class TourListParseHandler extends DefaultHandler {
	/**
	 * Each flag is raised by startElement and lowered by characters after one text callback, so
	 * text is stored only right after a matching start tag.
	 */
	private boolean foodid_tag = false;
	private boolean foodpic_tag = false;
	private boolean foodname_tag = false;
	private boolean foodaddr_tag = false;
	private boolean foodcomment_tag = false;
	
	/**
	 * These values stay set until overwritten; endElement reads them as they stand when an item's
	 * end tag arrives.
	 */
	private String foodid;
	private String foodpic;
	private String foodname;
	private String foodaddr;
	private String foodcomment;
	
	private boolean sightid_tag = false;
	private boolean sightpic_tag = false;
	private boolean sightaddr_tag = false;
	private boolean sightname_tag = false;
	private boolean sightprice_tag = false;
	private boolean sightcomment_tag = false;
	
	private String sightid;
	private String sightpic;
	private String sightname;
	private String sightaddr;
	private String sightprice;
	private String sightcomment;
	
	/**
	 * Static cache root; the constructor rewrites it to the app cache dir when external storage is
	 * not mounted, and because the field is static that choice holds for every later reader too.
	 */
	public static String HomepageFilepath = Environment.getExternalStorageDirectory()+"/HappyTour_NC/homepage/";
	public Context context;
	
	public TourListParseHandler(Context context) {
		this.context = context;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			HomepageFilepath = context.getCacheDir().getAbsolutePath()
					+ "/homepage/";
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String qName,	Attributes attributes) throws SAXException {
		// Tags not listed here leave every flag unchanged, so their text is ignored.
		if (localName.equals("foodid")) {
			foodid_tag = true;
		} else if (localName.equals("foodaddr")) {
			foodaddr_tag = true;
		}else if (localName.equals("foodpic")) {
			foodpic_tag = true;
		}else if (localName.equals("foodname")) {
			foodname_tag = true;
		}else if (localName.equals("foodcomment")) {
			foodcomment_tag = true;
		}else if (localName.equals("sightid")) {
			sightid_tag = true;
		}else if (localName.equals("sightpic")) {
			sightpic_tag = true;
		}else if (localName.equals("sightname")) {
			sightname_tag = true;
		}else if (localName.equals("sightaddr")) {
			sightaddr_tag = true;
		}else if (localName.equals("sightprice")) {
			sightprice_tag = true;
		}else if (localName.equals("sightcomment")) {
			sightcomment_tag = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("fooditem")){
			// The picture is fetched first so decodeFile below can read it from the cache;
			// decodeFile yields null when the file is missing or cannot be decoded, and that null
			// goes into the map.
			savePic(foodpic,"food/");
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("foodid", foodid);
			map.put("foodpic",BitmapFactory.decodeFile(HomepageFilepath + "food/"+foodpic+".jpg"));
			map.put("foodname", foodname);
			// Address and price get a fixed label prefix for display; setComment then adds the
			// star1 to star5 entries.
			map.put("foodaddr", "地区："+foodaddr);
			setComment(map,foodcomment);
			
			Tour_list.FoodList.add(map);
		}else if(localName.equals("sightitem")){
			savePic(sightpic,"sight/");
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sightid", sightid);
			map.put("sightpic",BitmapFactory.decodeFile(HomepageFilepath + "sight/"+sightpic+".jpg"));
			map.put("sightname", sightname);
			map.put("sightaddr", "地区："+sightaddr);
			map.put("sightprice", "票价："+sightprice);
			setComment(map,sightcomment);
			Tour_list.SightList.add(map);
		}
	}
	
	public void savePic(String pic,String type){
		// Example: type "food/" and pic "12" give HomepageFilepath + "food/12.jpg", and the
		// download URL below ends in "food/12.jpg" the same way.
		File file = new File(HomepageFilepath + type+pic+".jpg");
		try {
			// A name that resolves outside the type directory, such as a pic of "../x", is skipped
			// with no download.
			if (!isInsideDir(new File(HomepageFilepath + type), file)) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		String usrName;
		
		usrName = "http://happytour.example:1234/HappyTour_NC/"+type+pic+".jpg";
		
		// An existing file counts as cached and is not fetched again.
		if (!file.exists()) {
			File filedir = new File(file.getParent());
			if(!filedir.exists()){
				filedir.mkdirs();
			}
			try {
				DataInputStream is = new DataInputStream(UrlConnection_Cmwap.getInInputSource(usrName,context));
				saveFile(is, file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/a/food2/x.jpg" from passing as inside
		// "/a/food", which a bare prefix check would allow.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	public static void saveFile(DataInputStream in, File file) {
		byte[] buf = new byte[4096];
		// try-with-resources closes both streams, including the caller's in.
		try (in; DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			int count = 0;
			// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Deleting the partial file keeps savePic from treating it as a cached picture later,
			// so the next call downloads again.
			file.delete();
		}
	}
	
	public void characters(char[] ch, int start, int length)throws SAXException {
		// The text goes to the first raised flag in this order; startElement raises only one flag
		// per call.
		String str = new String(ch, start, length);

		if (foodid_tag) {
			foodid = str;
			foodid_tag = false;
		}else if(foodaddr_tag) {
			foodaddr = str;
			foodaddr_tag = false;
		}else if(foodname_tag) {
			foodname = str;
			foodname_tag = false;
		}else if(foodpic_tag) {
			foodpic = str;
			foodpic_tag = false;
		}else if(foodcomment_tag) {
			foodcomment = str;
			foodcomment_tag = false;
		}else if (sightid_tag) {
			sightid = str;
			sightid_tag = false;
		}else if(sightpic_tag) {
			sightpic = str;
			sightpic_tag = false;
		}else if(sightname_tag) {
			sightname = str;
			sightname_tag = false;
		}else if(sightaddr_tag) {
			sightaddr = str;
			sightaddr_tag = false;
		}else if(sightprice_tag) {
			sightprice = str;
			sightprice_tag = false;
		}else if(sightcomment_tag) {
			sightcomment = str;
			sightcomment_tag = false;
		}
	}
	
	private void setComment(HashMap<String, Object> map,String strcomment){
		// A null or non-numeric rating throws here, which ends endElement before the map is added
		// to the list.
		double comment = Double.parseDouble(strcomment);
		
		// Buckets are half a star wide starting at 0.6: e.g. 2.3 falls in [2.1, 2.6) and gives two
		// full stars and a half. Anything below 0.6, negatives included, shows one half star, and
		// 5.1 or more matches no branch, so no star keys are put.
		if(comment < 0.6){
			map.put("star1", R.drawable.half_star);
			map.put("star2", R.drawable.no_star);
			map.put("star3", R.drawable.no_star);
			map.put("star4", R.drawable.no_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=0.6 && comment < 1.1){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.no_star);
			map.put("star3", R.drawable.no_star);
			map.put("star4", R.drawable.no_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=1.1 && comment < 1.6){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.half_star);
			map.put("star3", R.drawable.no_star);
			map.put("star4", R.drawable.no_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=1.6 && comment < 2.1){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.no_star);
			map.put("star4", R.drawable.no_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=2.1 && comment < 2.6){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.half_star);
			map.put("star4", R.drawable.no_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=2.6 && comment < 3.1){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.star);
			map.put("star4", R.drawable.no_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=3.1 && comment < 3.6){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.star);
			map.put("star4", R.drawable.half_star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=3.6 && comment < 4.1){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.star);
			map.put("star4", R.drawable.star);
			map.put("star5", R.drawable.no_star);
		}else if(comment >=4.1 && comment < 4.6){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.star);
			map.put("star4", R.drawable.star);
			map.put("star5", R.drawable.half_star);
		}else if(comment >=4.6 && comment < 5.1){
			map.put("star1", R.drawable.star);
			map.put("star2", R.drawable.star);
			map.put("star3", R.drawable.star);
			map.put("star4", R.drawable.star);
			map.put("star5", R.drawable.star);
		}
	}
}
