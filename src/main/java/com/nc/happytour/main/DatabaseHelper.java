/*
 * Holds the names shared by the XML parsers: the database name and schema version, table and
 * column names, and two server address strings. As an SQLiteOpenHelper it only opens the named
 * database, because onCreate and onUpgrade are empty and create or change no tables.
 */
package com.nc.happytour.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String IP= "http://happytour.example:1234";
	public static final String WEB_IP= "http://happytour.example:1234";
	public static final String DATABASE_NAME = "happytournc";
	/**
	 * Same text as GYMNAME below, so either constant names the same column.
	 */
	public static final String GYM_NAME="Gym_Name";
	public static final String SPORTS ="Sports";
	public static final String NEWS="news";
	public static final String SIGHTINSZ_D="sightinsz_d";
	public static final String DETAILS ="details";
	public static final String DETAILS_MORE ="details_more";
	
	/**
	 * The row key column; the detail pass in MyContentHandler matches rows on it when updating
	 * Gym.
	 */
	public static final String  ID = "_id";
	public static final String  GYMNAME = "Gym_Name";
	public static final String  GYMREGION = "Gym_Region";
	public static final String  GYMADD= "Gym_Address";  
	public static final String  GYMINTRO = "Gym_Intro";
	public static final String  GYMTEL = "Gym_Tel";
	public static final String  GYMPIC = "Gym_Pic";
	
	public static final String  SPORTSNAME = "Sports_Name";
	public static final String  GYM_ID = "Gym_id";
	public static final String  TIME = "time";
	public static final String  EVENT_NAME= "Event_Name";
	public static final String  EVENT_TIME = "Event_Time";
	public static final String  PRICE_A = "Price_A";
	public static final String  PRICE_B = "Price_B";
	
	
	public static final String  RESNAME ="Res_Name";
	public static final String  RESADD = "Res_Address";
	public static final String RESTEL = "Res_Tel";
	
	public static final String  HOTELNAME ="Hotel_Name";
	public static final String  HOTELADD = "Hotel_Address";
	public static final String HOTELTEL = "Hotel_Tel";
	
	
	public static final String NEWS_DATE = "news_date";
	public static final String NEWS_TITLE = "news_title";
	public static final String  TIME1 = "time1";
	
	/**
	 * Both parsers pass this with DATABASE_NAME; SQLiteOpenHelper calls onUpgrade only when it is
	 * higher than the version stored in the database file.
	 */
	public static final int VERSION = 1;
	
	/**
	 * The name passed in picks the database file; callers here always pass DATABASE_NAME.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		
	}
	
}
