/*
 * Turns each sports element of a match feed into one row of the Sports table. startElement clears
 * every flag and the text buffer, then raises the flag for a recognised child tag. characters adds
 * text to the buffer and copies it into the field for the raised flag. endElement clears the flags
 * and, when a sports element closes, opens the database and inserts the collected fields. These
 * fields and the buffer are shared across callbacks, so one handler instance should parse one
 * document at a time.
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

public class Match_Parse_Handler extends DefaultHandler {

	/**
	 * Replaced and reopened for every sports entry, then closed after its insert.
	 */
	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor c;
	private boolean event_name_tag = false;
	private boolean event_time_tag = false;
	private boolean gym_name_tag = false;
	private boolean price_a_tag = false;
	private boolean price_b_tag = false;
	private boolean gym_id_tag = false;
	private boolean event_date_tag = false;
	private boolean event_id_tag = false;
	private boolean sports_name_tag = false;

	String event_id;
	String event_name;
	String sports_name;
	
	String event_time;
	String gym_name;
	String event_date;
	String price_a;
	String price_b;
	String gym_id;
	Context context;
	
	/**
	 * Text gathered so far for the element whose flag is raised.
	 */
	StringBuffer sb = new StringBuffer();

	 /**
	  * The context is kept only to open the database when a sports element closes.
	  */
	 public Match_Parse_Handler  (Context context) {
		
		 this.context = context;
		  }
	
	
	/**
	 * For example, event_time text "19:30" delivered as "19:" and "30" leaves sb and event_time at
	 * "19:30" after the second call.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		 // Each field appends to sb because SAX may split one element's text over several
		 // characters() calls.
		 if( event_id_tag ){ 
				sb.append(ch,start,length);
				event_id=sb.toString();
			}
			else if( event_name_tag ){
				
				sb.append(ch,start,length);
				event_name = sb.toString(); 
			}
			else if(sports_name_tag){
				
				sb.append(ch,start,length);
				sports_name = sb.toString();
			}
			else if(event_time_tag){
				sb.append(ch,start,length);
				event_time=sb.toString();
			}
			else if(gym_name_tag){
				sb.append(ch,start,length);
				gym_name=sb.toString();
			}
			else if(event_date_tag){
				sb.append(ch,start,length);
				event_date=sb.toString();
				}
			else if(price_a_tag){
				sb.append(ch,start,length);
				price_a=sb.toString();
				}
			else if(price_b_tag){
				sb.append(ch,start,length);
				price_b=sb.toString();
			}
			else if(gym_id_tag){
				sb.append(ch,start,length);
				gym_id=sb.toString();
			}
		
	}
	
	@Override
	public void startDocument() throws SAXException {
		 Log.v("ParsingXML", "startDocument()");
	}
	@Override
	public void endDocument() throws SAXException {
		 Log.v("ParsingXML", "endDocument()");
	}
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		
		 // Every start tag clears all flags and starts a fresh buffer, so a field's text begins at
		 // its own start tag. A sports start tag also clears the previous entry's values.
		 event_id_tag = false;
		 event_name_tag = false;
		 sports_name_tag= false;
		 event_time_tag=false;
		 gym_name_tag=false;
		 event_date_tag = false;
		 price_a_tag= false;
		 price_b_tag= false;
		 gym_id_tag= false;
		 // A new buffer is enough on its own; the delete that follows removes nothing from it.
		 sb = new StringBuffer();
		 sb.delete(0, sb.length());
		 
		 
		 if( localName.equals("event_id")){
			 event_id_tag= true; 
		}
		else if( localName.equals("event_name")){
			event_name_tag= true; 
		}
		else if( localName.equals("sports_name") ){
			sports_name_tag = true;
		}
		else if(localName.equals("event_time")){
			event_time_tag=true;
		}
		else if(localName.equals("gym_name")){
			gym_name_tag=true;
		}
		else if(localName.equals("event_date")){
			event_date_tag=true;
		}
		else if(localName.equals("price_a")){
			price_a_tag=true;
		}
		else if(localName.equals("price_b")){
			price_b_tag=true;
		}
		else if(localName.equals("gym_id")){
			gym_id_tag=true;
		}
		else if(localName.equals("sports")){
			// Clearing here keeps an entry from taking over an earlier entry's values; a child
			// left out of an entry stays null and is stored as SQL NULL.
			event_id = event_name = sports_name = event_time = gym_name = event_date = price_a = price_b = gym_id = null;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// Every end tag clears all flags, so whitespace after it reaches no field.
		event_id_tag = event_name_tag = sports_name_tag = event_time_tag = gym_name_tag = event_date_tag = price_a_tag = price_b_tag = gym_id_tag = false;
		// The row is written only at the closing sports tag, once all its children have been read.
		if(localName.equals("sports")){
			helper = new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.VERSION);
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();			
			cv.put(DatabaseHelper.ID, event_id);
			cv.put(DatabaseHelper.SPORTSNAME, sports_name);
			cv.put(DatabaseHelper.EVENT_NAME, event_name);
			cv.put(DatabaseHelper.EVENT_TIME, event_time);
			cv.put(DatabaseHelper.GYM_NAME, gym_name);
			// This column name is written literally and has no constant in DatabaseHelper.
			cv.put("Event_Date", event_date);
			cv.put(DatabaseHelper.PRICE_A, price_a);
			cv.put(DatabaseHelper.PRICE_B, price_b);
			cv.put(DatabaseHelper.GYM_ID, gym_id);
			// SQLiteDatabase.insert returns -1 instead of throwing when SQLite rejects the row;
			// the result is not read here, so such an entry is dropped without notice.
			db.insert(DatabaseHelper.SPORTS, null, cv);
			 db.close();		
			}
	}
	
	

}
