/*
 * Turns downloaded XML about sights and food places into rows of the local SQLite database, as a
 * SAX handler whose mode number is fixed at construction. In modes 1 and 2 each closing sight or
 * food element inserts a new row with update tag 1. In modes 3 and 4 the closing element updates
 * the detail columns of the row whose id was passed in and sets update tag 2. startElement raises
 * a per-field flag and empties text buffers, characters fills whichever field is flagged, and
 * endElement clears the text flags and does the write. Field values live in instance fields across
 * records, so a record that lacks a child element reuses the previous record's value for it.
 */
package com.nc.happytour.main.tour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nc.happytour.main.DatabaseHelper;
import com.nc.happytour.main.ParsedDataSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each database write in endElement opens a fresh DatabaseHelper and database and closes it before
 * returning, so no connection stays open between records.
 */
public class MyTourContentHandler extends DefaultHandler {
	/*
	 * tag == 1 ---> sight_list
	 * tag == 2 ---> food_list
	 * tag == 3 ---> sight_detail
	 * tag == 4 ---> food_detial
	 */
	private int tag;
	/**
	 * Each flag is set in startElement when its element opens. The number fields (id, price of
	 * food, comment) keep the first text chunk and characters() clears their flag; a text field is
	 * emptied at its start tag and takes every chunk (SAX may split text, e.g. at an escaped
	 * character) until endElement clears its flag.
	 */
	private boolean sight_id_tag = false;
	private boolean sight_name_tag = false;
	private boolean sight_address_tag = false;
	private boolean sight_price_tag = false;
	private boolean sight_tel_tag = false;
	private boolean sight_intro_tag = false;
	private boolean sight_comment_tag = false;
	private boolean sight_region_tag = false;

	private boolean food_id_tag = false;
	private boolean food_name_tag = false;
	private boolean food_address_tag = false;
	private boolean food_type_tag = false;
	private boolean food_price_tag = false;
	private boolean food_tel_tag = false;
	private boolean food_intro_tag = false;
	private boolean food_comment_tag = false;
	private boolean food_region_tag = false;
	
	private ParsedDataSet myParsedDataSet = new ParsedDataSet();
	Context context;
	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor c;
	
	/**
	 * Values of the record being read; they are written to the database when the record's closing
	 * element arrives.
	 */
	String sight_name,sight_address,sight_price,sight_tel,sight_intro,sight_region;
	float sight_comment;
	int food_id;
	int sight_id;
	String food_name,food_address,food_type,food_tel,food_intro,food_region;
	float food_comment;
	int food_price;
	
	
	/**
	 * List modes: the id of each row comes from its own id element, so none is given here.
	 */
	public MyTourContentHandler(Context context,int tag){
		 this.context = context;
		 this.tag = tag;
		 Log.v("tag", String.valueOf(tag));
	 }
	
	/**
	 * Detail modes: startElement has no id branch for tags 3 and 4, so the id given here picks the
	 * row that endElement updates. For example, tag 4 with id 7 updates the Food row whose _id is
	 * 7; for tags 1 and 2 the id is dropped.
	 */
	public MyTourContentHandler(Context context,int tag,int id){
		 this.context = context;
		 this.tag = tag;
		 if(tag == 3)this.sight_id = id;
		 else if(tag == 4) this.food_id = id;
		 Log.v("tag", String.valueOf(tag));
	 }

	public ParsedDataSet getParsedData() {
		return this.myParsedDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		this.myParsedDataSet = new ParsedDataSet();
		Log.v("ParsingXML", "startDocument()");
	}

	@Override
	public void endDocument() throws SAXException {
		Log.v("ParsingXML", "endDocument()");
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		/**
		 * sight_list param
		 */
		if(tag == 1){
			// Names are matched alone, whatever their parent, so an id, name, region, price or
			// comment element nested anywhere in the document sets its flag.
			if(localName.equals("id")){
				sight_id_tag = true;
			}
			else if(localName.equals("name")){
				sight_name_tag = true;
				// Emptied here so the += in characters starts from nothing for this record, not
				// from the previous record's text.
				sight_name = "";
			}
			else if(localName.equals("region")){
				sight_region_tag = true;
				sight_region = "";
			}
			else if(localName.equals("price")){
				sight_price_tag = true;
				sight_price = "";
			}
			else if(localName.equals("comment")){
				sight_comment_tag = true;
			}
		}
		/**
		 * food_list param
		 */
		else if(tag == 2){
			if(localName.equals("id")){
				food_id_tag = true;
			}
			else if(localName.equals("name")){
				food_name_tag = true;
				food_name = "";
			}
			else if(localName.equals("region")){
				food_region_tag = true;
				food_region = "";
			}
			else if(localName.equals("price")){
				// Unlike the sight list, the food price is kept as a number, parsed in characters.
				food_price_tag = true;
			}
			else if(localName.equals("comment")){
				food_comment_tag = true;
			}
		}
		/**
		 * sight_detail param
		 */
		else if(tag == 3){
			// Detail modes read only these text fields; id, name, region, price and comment
			// elements are ignored.
			if(localName.equals("address")){
				sight_address_tag = true;
				sight_address = "";
			}
			else if(localName.equals("tel")){
				sight_tel_tag = true;
				sight_tel = "";
			}
			else if(localName.equals("intro")){
				sight_intro_tag = true;
				sight_intro = "";
			}
			Log.v("ParsingXML", "StartElement():" + localName);
		}
		/**
		 * food_detial param
		 */
		else if( tag == 4){
			if(localName.equals("address")){
				food_address_tag = true;
				food_address = "";
			}
			else if(localName.equals("tel")){
				food_tel_tag = true;
				food_tel = "";
			}
			else if(localName.equals("intro")){
				food_intro_tag = true;
				food_intro = "";
			}
			else if(localName.equals("type")){
				food_type_tag = true;
				food_type = "";
			}
			Log.v("ParsingXML", "StartElement():" + localName);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// A text field's element ends here; until then characters() appends each chunk to it.
		sight_name_tag = sight_region_tag = sight_price_tag = sight_address_tag = sight_tel_tag = sight_intro_tag = false;
		food_name_tag = food_region_tag = food_address_tag = food_tel_tag = food_intro_tag = food_type_tag = false;
		/**
		 * sight_list param
		 */
		if(tag == 1){
			// Each closing sight element inserts one row from the fields gathered since the
			// previous one.
			if(localName.equals("sight")){
				helper = new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_id", sight_id);
				values.put("Sight_Name", sight_name);
				values.put("Sight_Region", sight_region);
				values.put("Sight_Price", sight_price);
				values.put("Sight_Comment", sight_comment);
				// 1 marks a row holding list data only; the detail modes overwrite it with 2 once
				// details are stored.
				values.put("Sight_UpdateTag", 1);
				// insert reports failure by returning -1 rather than throwing, and the result is
				// not checked here.
				db.insert("Sight", null, values);
				db.close();	
			}
			
		}
		/**
		 * food_list param
		 */
		else if(tag == 2){
			if(localName.equals("food")){
				helper = new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_id", food_id);
				values.put("Food_Name", food_name);
				values.put("Food_Region", food_region);
				values.put("Food_Price", food_price);
				values.put("Food_Comment", food_comment);
				// tour_showFood starts a detail download when it finds this value 1 for the row it
				// shows.
				values.put("Food_UpdateTag", 1);
				db.insert("Food", null, values);
				db.close();	
			}
			Log.v("ParsingXML", "endElement():" + localName);
		}
		/**
		 * sight_detail param
		 */
		else if( tag == 3){
			if(localName.equals("sight")){
				helper = new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_id", sight_id);
				values.put("Sight_Address", sight_address);
				values.put("Sight_Intro", sight_intro);
				values.put("Sight_Tel", sight_tel);
				values.put("Sight_UpdateTag", 2);
				// Only these columns and the update tag change, so name, region, price and comment
				// from the list stay. If no row has this _id, update changes nothing and returns
				// 0.
				db.update("Sight", values, "_id=?", new String[]{String.valueOf(sight_id)});
				db.close();	
				Log.v("ParsingXML", "EndElement():" + localName);
			}
		}
		/**
		 * food_detial param
		 */
		else if( tag == 4){
			if(localName.equals("food")){
				helper = new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_id", food_id);
				values.put("Food_Address", food_address);
				values.put("Food_Intro", food_intro);
				values.put("Food_Tel", food_tel);
				values.put("Food_type", food_type);
				values.put("Food_UpdateTag", 2);
				db.update("Food", values, "_id=?", new String[]{String.valueOf(food_id)});
				db.close();
			}
			Log.v("ParsingXML", "StartElement():" + localName);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		/**
		 * sight_list param
		 */
		if(tag == 1){
			if(sight_id_tag){
				// Integer.parseInt rejects surrounding whitespace and any non-digit, so the id
				// text must be bare digits such as 12. A NumberFormatException here propagates out
				// of the parse and ends it.
				sight_id = Integer.parseInt(new String(ch, start, length));
				sight_id_tag = false;
			}else if(sight_name_tag){
				sight_name += new String(ch, start, length);
			}else if(sight_region_tag){
				sight_region += new String(ch,start,length);
			}else if(sight_price_tag){
				sight_price += new String(ch,start,length);
			}else if(sight_comment_tag){
				// Float.parseFloat accepts surrounding whitespace; for example, the text 4.5 gives
				// 4.5f, which is stored in the Comment column.
				sight_comment = Float.parseFloat(new String(ch,start,length));
				sight_comment_tag = false;
			}
		}
		/**
		 * food_list param
		 */
		else if(tag == 2){
			if(food_id_tag){
				food_id = Integer.parseInt(new String(ch, start, length));
				food_id_tag = false;
			}else if(food_name_tag){
				food_name += new String(ch, start, length);
			}else if(food_region_tag){
				food_region += new String(ch,start,length);
			}else if(food_price_tag){
				// Food price must be a whole number written in digits; text such as 35.5 throws
				// NumberFormatException.
				food_price = Integer.parseInt(new String(ch,start,length));
				food_price_tag = false;
			}else if(food_comment_tag){
				food_comment = Float.parseFloat(new String(ch,start,length));
				food_comment_tag = false;
			}
			
		}
		/**
		 * sight_detail param
		 */
		if(tag == 3){
			if(sight_address_tag){
				sight_address += new String(ch,start,length);
			}else if(sight_tel_tag){
				sight_tel += new String(ch,start,length);
			}else if(sight_intro_tag){
				sight_intro += new String(ch,start,length);
			}
		}
		/**
		 * food_detial param
		 */
		if(tag == 4){
			if(food_address_tag){
				food_address += new String(ch,start,length);
			}else if(food_tel_tag){
				food_tel += new String(ch,start,length);
			}else if(food_intro_tag){
				food_intro += new String(ch,start,length);
			}else if(food_type_tag){
				food_type += new String(ch,start,length);
			}
		}
		Log.v("11111111111","1111111111");
	}
}
