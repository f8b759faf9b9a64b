/*
 * Holds compile-time constants for the app: web addresses for city service pages, a booking phone
 * number string, a connection time limit, the tour server host with two base URLs and their
 * directory names, two integer button codes and three key strings.
 */
package com.nc.happytour.main.constant;

public class MyConstants {

	public static final String NEWS_URL = "http://city.jx139.com/YOUR_APP_ID/0/0/2/0791/index.php?module=Page&func=News";
	public static final String LEAD_URL = "http://city.jx139.com/YOUR_APP_ID/0/0/2/0791/index.php?module=Page&func=GovernmentAffairs&categoryid=7916&op=Zwchild";
	public static final String POSTCODE_URL = "http://city.jx139.com/YOUR_APP_ID/0/0/3/0791/index.php?module=Page&func=Postal";
	public static final String BUS_URL ="http://city.jx139.com/YOUR_APP_ID/0/0/2/0791/index.php?module=Page&func=Traffic&op=CoachSearch";
	public static final String WEATHER_URL ="http://city.jx139.com/YOUR_APP_ID/0/0/2/0791/index.php?module=Page&func=WeatherForecast";
	public static final String BOOKING_URL ="http://city.jx139.com/YOUR_APP_ID/0/0/2/0791/index.php?module=Page&func=CityGame";
	/**
	 * These query strings are already percent-encoded, so they are kept exactly as written.
	 */
	public static final String PLANE_URL ="http://t.12580.com/m/flight/chooseHot.do?hotCity=%E5%8D%97%E6%98%8C&type=cfromCity&pageName=wf&orderSource=00009&&u=YOUR_APP_ID&c=0791&p=13800000000&w=240&t=2";
	public static final String TRANSPORATION_URL ="http://mybus.jx139.com/?url=2&&u=YOUR_APP_ID&c=0791&p=13800000000&w=240&t=2";
	public static final String HOTEL_URL ="http://t.12580.com/m/newhotel/redirectIndexJSP.do?cityname=nanchang&orderSource=00009&&u=YOUR_APP_ID&c=0791&p=13800000000&w=240&t=2";
	public static final String BOOKING_NUMBER="4000000000";
	
	/**
	 * The value is 5000, but no unit is fixed here; the code that reads it decides what that
	 * number means.
	 */
	public static final int CONNECT_MAXTIME = 5000;
	public static final String HOST = "http://tour-server.example:1234";
	/**
	 * Both base URLs repeat HOST and DIRECTORY_1 or DIRECTORY_2 as literal text, so a change to
	 * the host or a directory has to be made in both places.
	 */
	public static final String  BASIC_URL_1= "http://tour-server.example:1234/HappyTour_NC/";
	public static final String  BASIC_URL_2= "http://tour-server.example:1234/Nanchang/";
	public static final String DIRECTORY_1 = "HappyTour_NC";
	public static final String DIRECTORY_2 = "Nanchang";
	
	/**
	 * BUTTON_NULL is negative, so it can never equal the positive BUTTON_BOOKING code.
	 */
	public static final int BUTTON_BOOKING = 1;
	public static final int BUTTON_NULL = -1;
	
	/**
	 * Whatever writes and reads a value under one of these keys must use the same constant on both
	 * sides, or the lookup finds nothing.
	 */
	public static final String KEY_CLICKBTN = "key_clickBtn";
	public static final String KEY_SHOWTOPBTN = "key_showTopBtn";
	public static final String KEY_WEBURL = "key_webUrl";
}
