/*
 * Holds one venue's id, name and region, set by the constructor and read as package-private
 * fields.
 */
package com.nc.happytour.main.stadium;

/**
 * One gym row: its _id, name and region.
 */
public class Gym {
	int id;//体育馆id
	String name;//体育馆名字
	String region;//所在地区
	public Gym(int id, String name, String region) {
		this.id = id;
		this.name = name;
		this.region = region;
	}
}
