/*
 * Names of the database and the account table, read through str.
 */
package com.mivezo.lib.baseenum;

/**
 * 数据库相关常量枚举
 * 
 *
 */
public enum DBEnum {
	
	DB_NAME("xs_db" ),
	TABLE_ACCOUNT("account_tab");
	
	public String str;
	
	private DBEnum( String str ) {
		this.str = str;
	}
	
}
