/*
 * Parses gym, restaurant, hotel and match feeds, chosen by the mode number passed to the
 * constructor. Mode 1 inserts gym id, name and region into Gym. Mode 2 updates an existing Gym row
 * with address, intro and phone. Mode 3 inserts restaurants and mode 4 inserts hotels, both tagged
 * with a gym id. Mode 5 collects gym_match texts into a ParsedDataSet. In each mode, startElement
 * raises a flag for a known child, characters converts that text and lowers the flag, and
 * endElement writes a row when the record's closing tag arrives. Field values are never reset
 * between records, so a child missing from one record keeps the previous record's value.
 */
package com.nc.happytour.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyContentHandler extends DefaultHandler {
	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor c;
	//体育场名
	String gym_name;
	//体育场地区
	String gym_region;
	//体育场地址
	String gym_address;
	//体育场介绍
	String gym_intro;
	//体育场电话
	String gym_tel;
	//体育场id
	int gym_id;
	
	String res_name;
	String res_address;
	String res_tel;
	
	private boolean gym_id_tag = false;
	private boolean gym_name_tag = false;
	private boolean gym_region_tag = false;
	private boolean gym_address_tag = false;
	private boolean gym_intro_tag = false;
	private boolean gym_tel_tag = false;
	
	private boolean Res_id_tag =false;
	private boolean Res_name_tag = false;
	private boolean Res_address_tag = false;
	private boolean Res_tel_tag = false;
	
	int res_id;
	String hotel_name;
	String hotel_address;
	String hotel_tel;
	int hotel_id;
	private boolean Hotel_id_tag =false;
	private boolean Hotel_name_tag = false;
	private boolean Hotel_address_tag = false;
	private boolean Hotel_tel_tag = false;
	
	
	//比赛场馆统计
	private boolean gym_sports_tag = false;
	/**
	 * Replaced in startDocument, so after a parse it holds only that document's gym_match values.
	 */
	private ParsedDataSet myParsedDataSet = new ParsedDataSet();
	
	Context context;
	
	//1、2为体育场详情，3为餐馆，4为酒店，5为比赛场馆统计
	private int tag;
	
	/**
	 * Used when the feed itself supplies every id that is stored.
	 */
	public MyContentHandler(Context context ,int tag) {
		this.context = context;
		this.tag=tag;
		Log.v("MyContentHandler", "MyContentHandler ... tag=>"+String.valueOf(tag));
	}
	/**
	 * Presets gym_id. Mode 3 never reads a gym id from the feed, so every restaurant row gets this
	 * value. In mode 4 a Gym_id element overwrites it.
	 */
	public MyContentHandler(Context context,int tag,int gym_id) {
		this.context = context;
		this.tag=tag;
		this.gym_id=gym_id;
		Log.v("tag", String.valueOf(tag));
	}
	
	/**
	 * Filled only in mode 5; in other modes it stays an empty set.
	 */
	public ParsedDataSet getParsedData() {
		return myParsedDataSet;
	}
	
	/**
	 * Each flag is lowered after the first chunk of text, so if SAX splits an element's text
	 * across calls only the first piece is kept. Integer.parseInt throws NumberFormatException on
	 * text such as " 12" or an empty piece, and that ends the parse.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		
		//体育场详情
		if(this.tag==1){
			
			if(gym_id_tag){ 
					// For example, <id>12</id> sets gym_id to 12, and that becomes the _id of the
					// inserted Gym row.
					this.gym_id= Integer.parseInt(new String(ch,start,length));
					gym_id_tag=false;
				}
				else if(gym_name_tag){
					this.gym_name=new String(ch,start,length);
					gym_name_tag=false;
				}
				else if(gym_region_tag){
					this.gym_region=new String(ch,start,length);
					gym_region_tag=false;
				}
		}else if(this.tag==2){
			if(gym_id_tag){ 
				this.gym_id= Integer.parseInt(new String(ch,start,length));
				gym_id_tag=false;
			}
			else if(gym_address_tag){
				this.gym_address=new String(ch,start,length);
				gym_address_tag = false;
				}
			else if(gym_intro_tag){
				this.gym_intro=new String(ch,start,length);
				gym_intro_tag = false;
			}
			else if(gym_tel_tag){
				this.gym_tel=new String(ch,start,length);
				gym_tel_tag = false;
			}
		}else if(this.tag==3){
			
			if(Res_id_tag){ 
				this.res_id= Integer.parseInt(new String(ch,start,length));
				Res_id_tag=false;
			}	
			else if(Res_name_tag){
				this.res_name=new String(ch,start,length);
				Res_name_tag=false;
			}
		else if(Res_address_tag){
				this.res_address=new String(ch,start,length);
				Res_address_tag = false;
				}
			else if(Res_tel_tag){
				this.res_tel=new String(ch,start,length);
				Res_tel_tag = false;
			}
		}else if(this.tag==4){
			if(Hotel_id_tag){ 
				this.hotel_id= Integer.parseInt(new String(ch,start,length));
				Hotel_id_tag=false;
			}	
			else if(Hotel_name_tag){
				this.hotel_name=new String(ch,start,length);
				Hotel_name_tag=false;
			}
			else if(Hotel_address_tag){
				this.hotel_address=new String(ch,start,length);
				Hotel_address_tag = false;
				}
			else if(Hotel_tel_tag){
				this.hotel_tel=new String(ch,start,length);
				Hotel_tel_tag = false;
			}else if(gym_id_tag){
			this.gym_id=Integer.parseInt(new String(ch,start,length));
			gym_id_tag = false;
			Log.v("MyContentHandler", "MyContentHandler ... characters()"
					+ " gym_id=>"+gym_id);
			}
			
		}else if(this.tag==5){
			
			// Each gym_match text fills the next of the six slots in ParsedDataSet.
			if(gym_sports_tag){
				 myParsedDataSet.setSports(new String(ch,start,length));
				 gym_sports_tag=false;
			}
			
		}
		Log.v("11111111111", "1111111111");
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A fresh set per document, so values from an earlier parse with the same handler do not
		// carry over.
		myParsedDataSet=new ParsedDataSet();
		
		
		
		 Log.v("ParsingXML", "startDocument()");
	}
	@Override
	public void endDocument() throws SAXException {
		 Log.v("ParsingXML", "endDocument()");
	}
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		//体育场详情
		if(this.tag==1){
			
			
			
			 // Element names are matched exactly and are case sensitive, so "ID" would not be
			 // picked up.
			 if(localName.equals("id")){
				 gym_id_tag = true; 
			}
			else if( localName.equals("name")){
				gym_name_tag= true; 
			}
			else if( localName.equals("region") ){
				gym_region_tag = true;
			}
		}
		//体育场详情
		else if(this.tag==2){
			 if(localName.equals("id")){
				 gym_id_tag = true; 
			}
			else if( localName.equals("adress")){
				gym_address_tag= true; 
			}
			else if( localName.equals("intro") ){
				gym_intro_tag = true;
			}
			else if(localName.equals("tel")){
				gym_tel_tag=true;
			}

			 Log.v("ParsingXML", "StartElement():"+localName);
		}else if(this.tag==3){ 
			
			 if(localName.equals("res_id")){
				 Res_id_tag = true; 
			}
			else if( localName.equals("res_name")){
				Res_name_tag= true; 
			}
			else if( localName.equals("res_address") ){
				Res_address_tag = true;
			}
			else if(localName.equals("res_tel")){
				Res_tel_tag=true;
			}

			 Log.v("ParsingXML", "StartElement():"+localName);
			
		}else if(this.tag==4){
			
			 if(localName.equals("hotel_id")){
				 Hotel_id_tag = true; 
			}
			else if( localName.equals("hotel_name")){
				Hotel_name_tag= true; 
			}
			else if( localName.equals("hotel_address") ){
				Hotel_address_tag = true;
			}
			else if(localName.equals("hotel_tel")){
				Hotel_tel_tag=true;
			} else if(localName.equals("Gym_id")){
				gym_id_tag=true;
			}

			 Log.v("ParsingXML", "StartElement():"+localName);
			
		}else if(this.tag==5){
			// Mode 5 writes nothing to the database; results are read through getParsedData.
			if(localName.equals("gym_match")){
				gym_sports_tag=true;
			}
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		
		// Each mode writes when its record's closing element ends: gym, restaurant or hotel. Mode
		// 5 has no branch here.
		if(this.tag==1){
			
			if(localName.equals("gym")){
			
				 // Each record opens its own helper and database and closes the database after
				 // writing.
				 helper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				 db = helper.getWritableDatabase();
				 ContentValues cv = new ContentValues();			
					cv.put(DatabaseHelper.ID, gym_id);
					cv.put(DatabaseHelper.GYMNAME, gym_name);
					cv.put(DatabaseHelper.GYMREGION, gym_region);
					// Mode 1 stores 1 and mode 2 overwrites it with 2, so the column shows which
					// pass last wrote the row.
					cv.put("Gym_UpdateTag", 1);
					db.insert("Gym", null, cv);
					db.close();					
 
			}
		}else if(this.tag==2){
			if(localName.equals("gym")){
				
				 helper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				 db = helper.getWritableDatabase();
				 ContentValues cv = new ContentValues();			
					cv.put(DatabaseHelper.ID, gym_id);
					cv.put(DatabaseHelper.GYMADD, gym_address);
					cv.put(DatabaseHelper.GYMINTRO, gym_intro);
					cv.put(DatabaseHelper.GYMTEL, gym_tel);
					cv.put("Gym_UpdateTag", 2);
					Log.v(DatabaseHelper.ID, String.valueOf(gym_id));
					
					// Only updates a row that mode 1 already inserted with this _id. If there is
					// no such row, no rows change and nothing is inserted.
					db.update("Gym", cv, DatabaseHelper.ID+"=?", new String[]{String.valueOf(this.gym_id)});
					db.close();
			}
			 Log.v("ParsingXML", "endElement():"+localName);
		}else if(this.tag==3){
			
			if(localName.equals("restaurant")){
				
				 helper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				 db = helper.getWritableDatabase();
				 ContentValues cv = new ContentValues();			
					cv.put(DatabaseHelper.ID, res_id);
					cv.put(DatabaseHelper.RESNAME, res_name);
					cv.put(DatabaseHelper.RESADD, res_address);
					cv.put(DatabaseHelper.RESTEL, res_tel);
					// The gym_id passed to the constructor, because mode 3 never parses one.
					cv.put(DatabaseHelper.GYM_ID, gym_id);
					Log.v(DatabaseHelper.ID, String.valueOf(gym_id));

					db.insert("Restaurant", null, cv);
					db.close();
			}
			 Log.v("ParsingXML", "EndElement():"+localName);
			 
		}else if(this.tag==4){
			
			if(localName.equals("hotel")){
				
				 helper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				 db = helper.getWritableDatabase();
				 ContentValues cv = new ContentValues();			
					// A hotel_id missing from a record keeps its previous value, or 0 for the
					// first record.
					cv.put(DatabaseHelper.ID, hotel_id);
					cv.put(DatabaseHelper.HOTELNAME, hotel_name);
					cv.put(DatabaseHelper.HOTELADD, hotel_address);
					cv.put(DatabaseHelper.HOTELTEL, hotel_tel);
					cv.put(DatabaseHelper.GYM_ID, gym_id);

					db.insert("Hotel", null, cv);
					db.close();
					// Dropping the reference after close; the next hotel opens a new one.
					db=null;
			}
			 Log.v("ParsingXML", "StartElement():"+localName);
			 
		} 
	 }
 }
