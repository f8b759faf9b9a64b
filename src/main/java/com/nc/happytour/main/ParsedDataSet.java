/*
 * Collects up to six sport names in arrival order, one per setSports call, and returns the backing
 * array.
 */
package com.nc.happytour.main;

public class ParsedDataSet {
	
	private String extractedString = null;
	private String[] sportName = new String[6];
	private int sportNum;
	
	public void ParsedDataSet(){
		for(int i=0;i < 6;i++)
			sportName[i]=null;
		sportNum=0;
	}
	/**
	 * A seventh call throws ArrayIndexOutOfBoundsException.
	 */
	public void setSports(String str){
		sportName[sportNum]=str;
		sportNum++;
	}
	public String[] toStringSet() {
		return sportName;
	}
	
}
