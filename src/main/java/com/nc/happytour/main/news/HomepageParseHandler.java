/*
 * Parses the homepage XML through SAX and, when the closing start element arrives, downloads the
 * four teaser pictures and publishes pictures, captions, item titles and ids into the static
 * fields of news. startElement raises one boolean flag per known element, and characters stores
 * the next text chunk into the matching string and lowers that flag. endElement acts only on
 * start, so every field must have been read before that closing tag. Pictures go through savePic,
 * which keeps the target under HomepageFilepath, skips files already on disk and streams the rest
 * through saveFile.
 */
package com.nc.happytour.main.news;

import android.content.Context;
import android.os.Environment;

import com.nc.happytour.main.UrlConnection_Cmwap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HomepageParseHandler extends DefaultHandler {
	private String newspic, sportpic, foodpic, sightpic;
	private String sportitem1, sportitem2, sportitem3;
	private String newsitem1, newsitem2, newsitem3;
	private String fooditem1, fooditem2, fooditem3;
	private String sightitem1, sightitem2, sightitem3;
	private String newsid, sportid, foodid, sightid;
	/**
	 * One flag per element; characters checks them in a fixed order and takes the first one
	 * raised, so at most one is expected to be up at a time.
	 */
	private boolean 
	newspic_tag = false, sportpic_tag = false, foodpic_tag = false, sightpic_tag = false,
	sportitem1_tag = false, sportitem2_tag = false, sportitem3_tag = false,
	newsitem1_tag = false, newsitem2_tag = false, newsitem3_tag = false,
	fooditem1_tag = false, fooditem2_tag = false, fooditem3_tag = false,
	sightitem1_tag = false, sightitem2_tag = false, sightitem3_tag = false,
	newsid_tag = false, sportid_tag = false, foodid_tag = false, sightid_tag = false;
	/**
	 * Shared by every instance; the constructor rewrites it to the app cache directory when
	 * external storage is not mounted, so its value depends on the most recent construction.
	 */
	public static String HomepageFilepath = Environment.getExternalStorageDirectory()
			+ "/HappyTour_NC/" + "homepage/";
	public Context context;
	public HomepageParseHandler(Context context){
		this.context = context;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			HomepageFilepath = context.getCacheDir().getAbsolutePath() +"/homepage/";
		}
		System.out.println(HomepageFilepath);
	}
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	/**
	 * Unknown elements, including start itself, leave every flag unchanged.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals("newspic")) {
			newspic_tag = true;
		} else if (localName.equals("sportpic")) {
			sportpic_tag = true;
		} else if (localName.equals("foodpic")) {
			foodpic_tag = true;
		} else if (localName.equals("sightpic")) {
			sightpic_tag = true;
		} else if (localName.equals("sportitem1")) {
			sportitem1_tag = true;
		} else if (localName.equals("sportitem2")) {
			sportitem2_tag = true;
		} else if (localName.equals("sportitem3")) {
			sportitem3_tag = true;
		} else if (localName.equals("fooditem3")) {
			fooditem3_tag = true;
		} else if (localName.equals("sightitem3")) {
			sightitem3_tag = true;
		} else if (localName.equals("newsitem1")) {
			newsitem1_tag = true;
		} else if (localName.equals("newsitem2")) {
			newsitem2_tag = true;
		} else if (localName.equals("newsitem3")) {
			newsitem3_tag = true;
		} else if (localName.equals("fooditem1")) {
			fooditem1_tag = true;
		} else if (localName.equals("fooditem2")) {
			fooditem2_tag = true;
		} else if (localName.equals("sightitem1")) {
			sightitem1_tag = true;
		} else if (localName.equals("sightitem2")) {
			sightitem2_tag = true;
		} else if (localName.equals("newsid")) {
			newsid_tag = true;
		} else if (localName.equals("sportid")) {
			sportid_tag = true;
		} else if (localName.equals("foodid")) {
			foodid_tag = true;
		} else if (localName.equals("sightid")) {
			sightid_tag = true;
		}
		
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The closing start tag triggers publishing; for example newspic "a\\b.jpg" is saved and
		// referenced as HomepageFilepath + "a/b.jpg" in news.image[0].
		if (localName.equals("start")) {
			savePic(newspic);
			news.image[0] = HomepageFilepath + newspic.replace("\\", "/");
			news.image_tip[0] = "今日热点新闻:" + newsitem1;
			// When the sport picture holds this marker text, slot 1 of news.image and
			// news.image_tip keeps its previous value and nothing is downloaded.
			if(sportpic.equals("暂无赛事")){
				
			}else{
			savePic(sportpic);
			news.image[1] = HomepageFilepath + sportpic.replace("\\","/");
			news.image_tip[1] = "今日精彩赛事:" + sportitem1;
			}
			// Food and sight pictures are named by id: foodpic "12" maps to food/12.jpg under
			// HomepageFilepath, the same name savePic(pic, type) writes.
			savePic(foodpic,"food/");
			news.image[2] = HomepageFilepath +"food/"+ foodpic +".jpg";
			news.image_tip[2] = "今日美食推荐:" + fooditem1;
			savePic(sightpic,"sight/");
			news.image[3] = HomepageFilepath +"sight/"+ sightpic +".jpg";
			news.image_tip[3] = "今日旅游推荐:" + sightitem1;
			// The three titles per category are copied in order; sight titles go to news.touritem.
			news.newsitem[0] = newsitem1;
			news.newsitem[1] = newsitem2;
			news.newsitem[2] = newsitem3;
			news.sportitem[0] = sportitem1;
			news.sportitem[1] = sportitem2;
			news.sportitem[2] = sportitem3;
			news.touritem[0] = sightitem1;
			news.touritem[1] = sightitem2;
			news.touritem[2] = sightitem3;
			news.fooditem[0] = fooditem1;
			news.fooditem[1] = fooditem2;
			news.fooditem[2] = fooditem3;
			news.Newsid = newsid;
			news.Sportsid = sportid;
			news.Foodid = foodid;
			news.Sightid = sightid;
		}
	}


	/**
	 * Canonical paths resolve ".." and links, so a name such as ../x.jpg that lands outside the
	 * homepage directory gives false. The appended separator stops a sibling such as homepage2
	 * from matching, and an IOException also counts as outside.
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
	 * Backslashes become slashes, and the same relative path serves for both the local file and
	 * the download URL. Existing files are never fetched again, and missing parent directories are
	 * created first.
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
				// Any exception while opening the stream is only printed and leaves no file, so
				// the next parse tries again.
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
	 * Same flow as savePic(String), but the name is type + pic + ".jpg": type "sight/" and pic "7"
	 * give sight/7.jpg locally and on the server.
	 */
	public void savePic(String pic, String type) {
		File file = new File(HomepageFilepath + type + pic +".jpg");
		if (!isInsideHomepageDir(file)) {
			return;
		}
		File filedir;
		String usrName = "http://happytour.example:1234/HappyTour_NC/"+ type + pic +".jpg";
		if (!file.exists()) {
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
	 * Copies the whole stream into file, overwriting any contents. Errors are only printed, and a
	 * partial file is deleted so that the next load fetches it again.
	 */
	public static void saveFile(DataInputStream in, File file) {
		// Data is copied in 4096-byte blocks; read returns -1 at end of stream, which ends the
		// loop.
		byte[] buf = new byte[4096];
		int count = 0;
		// The try-with-resources closes both the given stream and the file output, and this
		// happens before the catch block runs.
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
	 * Only the first text chunk after a flagged open tag is kept, because the flag is lowered
	 * right after the assignment. Text between elements is ignored while no flag is up.
	 */
	public void characters(char ch[],int start,int length) throws SAXException{
		String tmp = new String(ch,start,length);
		if(newspic_tag){
			newspic = tmp;
			newspic_tag = false;
		}else if(sportpic_tag){
			sportpic = tmp;
			sportpic_tag = false;
		}else if(foodpic_tag){
			foodpic = tmp;
			foodpic_tag = false;
		}else if(sightpic_tag){
			sightpic = tmp;
			sightpic_tag = false;
		}else if(sportitem1_tag){
			sportitem1 = tmp;
			sportitem1_tag = false;
		}else if(sportitem2_tag){
			sportitem2 = tmp;
			sportitem2_tag = false;
		}else if(sportitem3_tag){
			sportitem3 = tmp;
			sportitem3_tag = false;
		}else if(fooditem3_tag){
			fooditem3 = tmp;
			fooditem3_tag = false;
		}else if(sightitem3_tag){
			sightitem3 = tmp;
			sightitem3_tag = false;
		}else if(newsitem1_tag){
			newsitem1 = tmp;
			newsitem1_tag = false;
		}else if(newsitem2_tag){
			newsitem2 = tmp;
			newsitem2_tag = false;
		}else if(newsitem3_tag){
			newsitem3 = tmp;
			newsitem3_tag = false;
		}else if(fooditem1_tag){
			fooditem1 = tmp;
			fooditem1_tag = false;
		}else if(fooditem2_tag){
			fooditem2 = tmp;
			fooditem2_tag = false;
		}else if(sightitem1_tag){
			sightitem1 = tmp;
			sightitem1_tag = false;
		}else if(sightitem2_tag){
			sightitem2 = tmp;
			sightitem2_tag = false;
		}else if(newsid_tag){
			newsid = tmp;
			newsid_tag = false;
		}else if(sportid_tag){
			sportid = tmp;
			sportid_tag = false;
		}else if(foodid_tag){
			foodid = tmp;
			foodid_tag = false;
		}else if(sightid_tag){
			sightid = tmp;
			sightid_tag = false;
		}
		
	}
}
