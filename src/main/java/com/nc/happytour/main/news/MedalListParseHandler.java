/*
 * Parses the medal-table XML through SAX and appends one map per medalitem element to the static
 * Medal_list.MedalList, and stores the update time in Medal_list.UpdateTime. Element starts raise
 * a flag, characters stores the next text chunk into the matching field, and endElement assembles
 * the row. The national flag picture is downloaded into the homepage directory if it is absent,
 * then decoded into a Bitmap for the row.
 */
package com.nc.happytour.main.news;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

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

public class MedalListParseHandler extends DefaultHandler {
	private String rank, gold, nationalflag, country, silver, bronze, total, updatetime;
	private boolean rank_tag = false, gold_tag = false,silver_tag = false, nationalflag_tag = false,
	bronze_tag = false, country_tag = false, total_tag = false, updatetime_tag = false;
	/**
	 * Static and shared by every instance; the constructor switches it to the cache directory when
	 * external storage is not mounted. It is a separate field from the one with the same name in
	 * HomepageParseHandler.
	 */
	public static String HomepageFilepath = Environment.getExternalStorageDirectory()
				+ "/HappyTour_NC/" + "homepage/";
	public Context context;
	public MedalListParseHandler(Context context){
		this.context = context;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			HomepageFilepath = context.getCacheDir().getAbsolutePath() +"/homepage/";
		}
	}
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(localName.equals("rank")){
			rank_tag = true;
		}else if(localName.equals("gold")){
			gold_tag = true;
		}else if(localName.equals("nationalflag")){
			nationalflag_tag = true;
		}else if(localName.equals("country")){
			country_tag = true;
		}else if(localName.equals("silver")){
			silver_tag = true;
		}else if(localName.equals("bronze")){
			bronze_tag = true;
		}else if(localName.equals("total")){
			total_tag = true;
		}else if(localName.equals("updatetime")){
			updatetime_tag = true;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Field values persist between rows, so a medalitem lacking one of the elements carries
		// over the previous row's value. The map keys match the from array used by the adapter in
		// Medal_list.
		if (localName.equals("medalitem")) {
			savePic(nationalflag);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("rank", rank);
			// The flag is saved first so that decodeFile can read it; if it could not be saved,
			// decodeFile returns null and the row holds no Bitmap.
			map.put("nationalflag", BitmapFactory.decodeFile(HomepageFilepath
					+ nationalflag.replace("\\", "/")));
			map.put("country", country);
			map.put("gold", gold);
			map.put("silver", silver);
			map.put("bronze", bronze);
			map.put("total", total);
			Medal_list.MedalList.add(map);
		}
		// updatetime is handled on its own closing tag, independently of any medalitem.
		if(localName.equals("updatetime")){
			Medal_list.UpdateTime = updatetime;
		}
	}


	/**
	 * Compares canonical paths, so names resolving outside the homepage directory give false; the
	 * added separator keeps sibling directories from matching, and an IOException also gives
	 * false.
	 */
	private static boolean isInsideHomepageDir(File file) {
		try {
			String base = new File(HomepageFilepath).getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Skips names that resolve outside the homepage directory and files already cached. Otherwise
	 * it creates the parent directories and streams the picture from the server path with the same
	 * relative name, only printing any failure.
	 */
	public void savePic(String pic){
		File file = new File(HomepageFilepath + pic.replace("\\", "/"));
		if (!isInsideHomepageDir(file)) {
			return;
		}
		File filedir;
		String usrName = "http://happytour.example:1234/HappyTour_NC/"+pic.replace("\\", "/");
		if (!file.exists()){
			filedir = new File(file.getParent());
			if (!filedir.exists()) {
					filedir.mkdirs();
				}
			try {
				DataInputStream is = new DataInputStream(
						UrlConnection_Cmwap.getInInputSource(usrName, context));
				saveFile(is, file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	}
	
	/**
	 * Overwrites file with the whole stream. Failures are only printed; a partial file is deleted.
	 */
	public static void saveFile(DataInputStream in, File file) {
		byte[] buf = new byte[4096];
		int count = 0;
		try (in; DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
	
	/**
	 * Only the first text chunk after a flagged tag is stored, since the flag is cleared right
	 * away.
	 */
	public void characters(char ch[],int start,int length) throws SAXException{
		String tmp = new String(ch,start,length);
		if (rank_tag) {
			rank = tmp;
			rank_tag = false;
		}else if(gold_tag){
			gold = tmp;
			gold_tag = false;
		}else if(silver_tag){
			silver = tmp;
			silver_tag = false;
		}else if(country_tag){
			country = tmp;
			country_tag = false;
		}else if(nationalflag_tag){
			nationalflag = tmp;
			nationalflag_tag = false;
		}else if(bronze_tag){
			bronze = tmp;
			bronze_tag = false;
		}else if(total_tag){
			total = tmp;
			total_tag = false;
		}else if(updatetime_tag){
			updatetime = tmp;
			updatetime_tag = false;
		}
		
	}
}
