/*
 * Delegates SAX parser creation and feature get/set to the JDK's built-in factory, with namespace
 * awareness switched on in the constructor so every parser it makes reports element local names.
 */
package com.nc.happytour.shadows;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** Test host setting: the JDK's SAX parser, namespace-aware like a phone's default parser, so handlers get localName. */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance skips the provider lookup that newInstance does, so the delegate is
	 * always the JDK implementation, even when this class is itself the configured factory.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
