/*
 * User account record read from and written to JSON by Gson. The three annotated fields take their
 * JSON keys from the annotations rather than the field names, and toString gives the object as
 * JSON.
 */
package com.mivezo.lib.base_bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserInfo {
	public String sid;
	public int uid;
	public String username;
	public String icon;
	public String ico;
	public int isvip;
	public int zdl;
	@SerializedName("gameroom")
	public String friendGameServer;
	@SerializedName("gamenick")
	public String friendGameNick;
	@SerializedName("cert")
	public ArrayList<Cert> friendCert; 
	@Override
	public String toString() {
		
		Gson gson = new Gson();
		
		return gson.toJson( this );
	}
	
}
