/*
 * Collects the fields of one ad from SAX parse events into an AdData. An adContent start tag
 * creates a fresh AdData, and each element's text gathers in a buffer through characters. The
 * matching end tag copies that text into the field named by the tag, parsing numeric tags as int.
 * After parsing, getHead returns null if no adContent element was seen; a later adContent replaces
 * an earlier one.
 */
package com.ads.adlib_android;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AdHeadHandler extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	private String TAG = "AdHeadHandler";

	private AdData head;

	private StringBuilder textBuffer;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public AdData getHead() {
		return this.head;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public final void characters(final char[] ch, final int start,
			final int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several calls, so each piece is appended rather
		// than assigned.
		this.textBuffer.append(ch, start, length);
	}

	@Override
	public final void endElement(final String namespaceURI,  
			final String localName, final String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		AdUtils.logInfo(TAG, "endElement() the localName is:"+localName+" - values :  "+textBuffer.toString());
		
		// Tags that end before the first adContent start tag are ignored.
		if (this.head != null) {
			
			// Tag names match case-insensitively. For adid, showtime, turns, adtype, lastposition,
			// w and h the text must be a plain int: " 5" or "abc" makes parseInt throw, which ends
			// the parse.
			if (localName.equalsIgnoreCase("adid")) {
				this.head.setAdId(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("showtime")) {
				this.head.setShowTime(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("turns")) {
				this.head.setTurns(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("adtype")) {
				this.head.setAdType(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("uri")) {
				this.head.setUri(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("lastposition")) {
				this.head.setLastPosition(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("w")) {
				this.head.setWidth(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("h")) {
				this.head.setHeight(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("feeuri")) {
				this.head.setActionUrl(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("actdata")) {
				this.head.setClickUrl(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("pkgname")) {
				this.head.setHtmlUrl(textBuffer.toString());
			} 
			this.textBuffer = new StringBuilder();
		}
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();

		// The buffer exists before any characters callback can append to it.
		this.textBuffer = new StringBuilder();
	}

	@Override
	public final void startElement(final String namespaceURI,
			final String localName, final String qName,
			final Attributes attributes) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attributes);
		// Each element's text starts empty, so the whitespace between tags stays out of its field.
		this.textBuffer = new StringBuilder();

		if (localName.equalsIgnoreCase("adContent")) {
			this.head = new AdData();
		} 
	}
}
