/*
 * Holds one region's name and the ordered list of its Gym entries, which callers read back by
 * index and count for display.
 */
package com.nc.happytour.main.stadium;

import java.util.ArrayList;

public class City {
	ArrayList<Gym> gyms;//体育馆名字
	String region;//城市名称
	public City (String region){
		if(gyms==null){
			gyms=new ArrayList<Gym>();
		}
		this.region=region;
	}
	public Gym get(int i){
		return gyms.get(i);
	}
	public void add(Gym gym){
		gyms.add(gym);
	}
	public int getSize() {
		return gyms.size();
	}
}
