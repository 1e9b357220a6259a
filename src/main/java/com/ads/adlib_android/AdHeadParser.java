/*
 * Parses an ad description XML string into an AdData through AdHeadHandler.
 */
package com.ads.adlib_android;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class AdHeadParser {
	private static String TAG = "xparse";

	public static AdData parseAdHead(String xml) {
		AdUtils.logInfo(TAG, "ParserXmlAdHead(String xml) ");
		AdData ad =  null;
		AdHeadHandler handler = new AdHeadHandler();
		try {
			Xml.parse(xml, handler);
			ad = handler.getHead();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null comes back both when no adContent element exists and when parsing throws, since
		// every exception is caught and only printed.
		return ad;
	}
}
