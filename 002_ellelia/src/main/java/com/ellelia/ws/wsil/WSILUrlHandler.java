package com.ellelia.ws.wsil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one {abstract text, description location} pair per service element. Each pair is added
 * to the list only when its service element closes.
 */
public class WSILUrlHandler extends DefaultHandler {

	// XML tags and attributes
	private static final String NL_ABSTRACT = "abstract"; //$NON-NLS-1$
	private static final String NL_LOCATION = "location"; //$NON-NLS-1$
	private static final String NL_SERVICE = "service"; //$NON-NLS-1$
	private static final String NL_DESCRIPTION = "description"; //$NON-NLS-1$
	
	// first value: service name; second value: url name
	private final List<String[]> urlNamePairList = new ArrayList<String[]>();
	private String[] urlNamePair;
	private boolean parseCharacters = false;
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (localName.equals(NL_SERVICE))
			urlNamePair = new String[2];
		
		// The text of an abstract element inside a service is taken as the service name;
		// the inspection's own abstracts are skipped.
		if (localName.equals(NL_ABSTRACT)) {
			parseCharacters = urlNamePair != null;
			if (parseCharacters)
				urlNamePair[0] = null;
		}
		
		// Expects to be inside a service element, whose start tag allocates urlNamePair.
		if (localName.equals(NL_DESCRIPTION))
			urlNamePair[1] = attributes.getValue(NL_LOCATION);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equals(NL_ABSTRACT))
			parseCharacters = false;
		if (localName.equals(NL_SERVICE)) {
			urlNamePairList.add(urlNamePair);
			urlNamePair = null;
		}
	}
	
	public void characters(char ch[], int start, int length) {
		if (parseCharacters) {		
			String text = String.copyValueOf(ch, start, length);
			urlNamePair[0] = urlNamePair[0] == null ? text : urlNamePair[0] + text;
		}
	}
	
	public List<String[]> getUrlNamePairList() {
		return urlNamePairList;
	}
}
