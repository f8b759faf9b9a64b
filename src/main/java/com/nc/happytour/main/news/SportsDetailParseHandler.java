/*
 * SAX handler for one sport's detail reply. startElement raises the flag for a known tag, and
 * characters stores that element's text. When the "start" element closes, the collected values are
 * formatted into the static Sports_details.mSport array that Sports_details.ShowInfo reads. The
 * image path is resolved against HomepageFilepath, which points at the external-storage homepage
 * folder or, when storage is not mounted, at the app cache.
 */
package com.nc.happytour.main.news;

import android.content.Context;
import android.os.Environment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SportsDetailParseHandler extends DefaultHandler
{
	private String sportname;
	private String sportpic;
	private String sporttime;
	private String sportgym;
	private String sportplayer;
	private String sportcontent;
	  
	private boolean sportname_tag=false;
	private boolean sportpic_tag=false;
	private boolean sporttime_tag=false;
	private boolean sportgym_tag=false;
	private boolean sportplayer_tag=false;
	private boolean sportcontent_tag=false;
	
	public Context context;
	/**
	 * Emptied at every start tag and appended on each characters call, so text the parser splits
	 * across several callbacks still yields the whole value.
	 */
	private StringBuilder sb = new StringBuilder();
	  
	public static String HomepageFilepath = Environment.getExternalStorageDirectory()+"/HappyTour_NC/homepage/";
	  
    public SportsDetailParseHandler(Context context)
	{
		this.context = context;
		if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
		{
			// Static and only ever reassigned here. Once any instance sees storage unmounted,
			// later instances keep the cache path even if storage is mounted again.
			HomepageFilepath = context.getCacheDir().getAbsolutePath()+"/homepage/";
		}
	}
	  
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	public void startDocument() throws SAXException
    {
		super.startDocument();
	}
	
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException 
	{
		sb.setLength(0);
		if(localName.equals("sporttime"))
		{
			sporttime_tag=true;
		}else if(localName.equals("sportname"))
		{
			sportname_tag=true;
		}else if(localName.equals("sportpic"))
		{
			sportpic_tag=true;
		}else if(localName.equals("sportgym"))
		{
			sportgym_tag=true;
		}else if(localName.equals("sportplayer"))
		{
			sportplayer_tag=true;
		}else if(localName.equals("sportcontent"))
		{
			sportcontent_tag=true;
		}
	}

	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		// Every flag drops at each closing tag, so text between elements, such as whitespace, is
		// never stored in a field.
		sportname_tag = sportpic_tag = sporttime_tag = sportgym_tag = sportplayer_tag = sportcontent_tag = false;
		if(localName.equals("start"))
		{
			Sports_details.mSport[0] = sportname;
			// Backslashes become slashes; for example, "pic\a.jpg" gives HomepageFilepath +
			// "pic/a.jpg".
			Sports_details.mSport[1] = HomepageFilepath+sportpic.replace("\\", "/");
			Sports_details.mSport[2] = "比赛时间："+sporttime;
			Sports_details.mSport[3] = "比赛场馆："+sportgym;
			Sports_details.mSport[4] = "参赛："+sportplayer;
			Sports_details.mSport[5] = "    "+sportcontent;
		}
	}

	public void characters(char[] ch,int start,int length) throws SAXException 
	{
		// Each callback overwrites the field with all text accumulated so far, so the last
		// callback before the closing tag leaves the full value.
		String str = sb.append(ch,start,length).toString();
		if(sporttime_tag)
		{
			sporttime = str;
		}else if(sportgym_tag)
		{
			sportgym = str;
		}else if(sportpic_tag)
		{
			sportpic = str;
		}else if(sportname_tag)
		{
			sportname = str;
		}else if(sportplayer_tag)
		{
			sportplayer = str;
		}else if(sportcontent_tag)
		{
			sportcontent = str;
		}
	}
}
