/*
 * Data holder for one certification entry inside UserInfo.
 */
package com.mivezo.lib.base_bean;

public class Cert { 
	public String type;
	public int lastrank;
	public int nextrank;
	public String title;
	public String ico;
	public Object level;
	public Object rank;
}
