/*
 * Replaces Xml.parse under Robolectric with the JVM's SAX parser. The whole string goes through
 * one XMLReader to the caller's ContentHandler, and the handler gets its events synchronously
 * before parse returns.
 */
package com.ads.adlib_android;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/** Robolectric has no native Expat behind Xml.parse: the JVM's namespace-aware SAX parser stands in. */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    public static void parse(String xml, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, SAX may pass empty namespace URIs and local names, so a
        // handler that reads localName would see nothing.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        reader.parse(new InputSource(new StringReader(xml)));
    }
}
