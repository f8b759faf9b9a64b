/*
 * SAX handler for the sports list. It collects the fields of each sportitem element and appends
 * them as a map to the static Sports_list.SportsList when the item closes. It then downloads the
 * item's gym picture to local storage if the file is not already there. Downloads run
 * synchronously inside endElement, so parsing waits for each one. Files live under
 * HomepageFilepath, the external-storage homepage folder, or the cache folder when storage is not
 * mounted.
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
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SportsListParseHandler extends DefaultHandler
{
	/**
	 * These fields are never cleared between items, so an item missing a tag keeps the previous
	 * item's value.
	 */
	private String sportid;
	private String sportname;
	private String sportplayer;
	private String sporttime;
	private String gympic;

	private boolean sportid_tag=false;
	private boolean sporttime_tag=false;
	private boolean sportname_tag=false;
	private boolean sportplayer_tag=false;
	private boolean gympic_tag=false;
	  
	public Context context;
	  
	public static String HomepageFilepath = Environment.getExternalStorageDirectory()+"/HappyTour_NC/homepage/";
	  
    public SportsListParseHandler(Context context)
	{
		this.context = context;
		if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
		{
			// Static and only ever reassigned here. Once storage is seen unmounted, every later
			// instance also uses the cache path.
			HomepageFilepath = context.getCacheDir().getAbsolutePath()+"/homepage/";
		}
	}
  
    public void startDocument() throws SAXException
    {
    	super.startDocument();
	}

    public void endDocument() throws SAXException 
    {
    	super.endDocument();
    }

    public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException 
    {
    	if(localName.equals("sportname"))
    	{
    		sportname_tag=true;
    	}else if(localName.equals("sportid"))
    	{
    		sportid_tag=true;
    	}else if(localName.equals("sporttime"))
    	{
    		sporttime_tag=true;
    	}else if(localName.equals("sportplayer"))
    	{
    		sportplayer_tag=true;
    	}else if(localName.equals("gympic"))
    	{
    		gympic_tag=true;
    	}
    }

    public void endElement(String uri,String localName,String qName) throws SAXException
    {
    	if(localName.equals("sportitem"))
    	{
    		// gympic is not put in the map; it is used only to fetch the picture file.
    		HashMap<String,Object> map = new HashMap<String,Object>();
    		map.put("sportid", sportid);
    		map.put("sporttime", sporttime);
    		map.put("sportname", sportname);
    		map.put("sportplayer", sportplayer);
    		Sports_list.SportsList.add(map);
    		savePic(gympic);
    	}
    }

    public void savePic(String pic)
    {
    	// The server-relative path, with backslashes turned into slashes, serves both as the local
    	// file path under HomepageFilepath and as the download path.
    	File file = new File (HomepageFilepath+pic.replace("\\", "/"));
    	try
    	{
    		// Paths that resolve outside the homepage folder, for example "..\..\x.png", return
    		// without downloading. A failure to resolve the path also returns.
    		if(!isInHomepageDir(file))
    			return;
    	} catch (IOException e)
    	{
    		e.printStackTrace();
    		return;
    	}
    	String usrName="http://server.example:1234/HappyTour_NC/"+pic.replace("\\", "/");
    	// An existing file counts as cached and is never fetched again. saveFile deletes the file
    	// when copying fails, so a failed download is retried on a later parse.
    	if(!(file.exists()))
        {
    		File filedir = new File(file.getParent());
    		if(!(filedir.exists()))
    			filedir.mkdirs();
    		try 
    		{
				DataInputStream is = new DataInputStream(UrlConnection_Cmwap.getInInputSource(usrName, context));
				saveFile(is,file);
    		} catch (MalformedURLException e)
    		{
    			e.printStackTrace();
    		} catch (IOException e) 
    		{
				e.printStackTrace();
			}
       }
    }

    private static boolean isInHomepageDir(File file) throws IOException
    {
    	// Canonical paths remove ".." steps and symlinks. Appending the separator keeps a sibling
    	// folder such as "homepage2" from passing as inside "homepage".
    	String base = new File(HomepageFilepath).getCanonicalPath();
    	String path = file.getCanonicalPath();
    	return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static void saveFile(DataInputStream in,File file)
    {  
       byte[] buf = new byte[4096]; 
       int count = 0;  
       // try-with-resources closes both the network stream and the file whether or not copying
       // fails.
       try (in; DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {  
           // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer it
           // never returns 0 mid-stream.
           while((count = in.read(buf)) > 0)
           {  
              out.write(buf,0,count);  
           }  
       } catch (IOException e) 
       {  
        	e.printStackTrace();
        	file.delete();
       }  
    }
    
    public void characters(char[] ch,int start,int length) throws SAXException
    {
    	// Each flag is cleared after its first characters callback, so if the parser splits an
    	// element's text, only that first chunk is kept.
    	String str = new String(ch,start,length);
    	if(sportname_tag)
    	{
    		sportname = str;
    		sportname_tag=false;
    	}else if(sportplayer_tag)
    	{
    		sportplayer = str;
    		sportplayer_tag=false;
    	}else if(sporttime_tag) 
        {
    		sporttime = str;
    		sporttime_tag=false;
    	}else if(sportid_tag)
    	{
    		sportid = str;
    		sportid_tag=false;
    	}else if(gympic_tag)
    	{
    		gympic = str;
    		gympic_tag=false;
    	}
    }
}
