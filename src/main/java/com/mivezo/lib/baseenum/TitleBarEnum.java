package com.mivezo.lib.baseenum;

/**
 * TitleBar的文字的ID
 * 
 */
public enum TitleBarEnum {
	/** 左边text的id */
	TitleLeftID,
	/** 中间text的id */
	TitleCenterID,
	/** 右边text的id */
	TitleRightID
}
