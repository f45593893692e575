/*
 * Chains entity resolvers held in one list behind both the SAX and the Xerces XNI resolver
 * interfaces. Each call walks the list in order, asks only the entries that implement the matching
 * interface, and returns the first non-null source. A resolver that throws is logged through
 * AppLogger, and the walk moves on to the next one.
 */
package com.ellelia.xml;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.List;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MultiEntityResolver implements EntityResolver, XMLEntityResolver {
	
	/**
	 * Entries of any type may be mixed; those that implement neither interface are skipped, and a
	 * null list makes both methods return null.
	 */
	private List<?> entityResolvers = null;
	
	public MultiEntityResolver(List<?> resolvers) {
		entityResolvers = resolvers;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		InputSource ret = null;
		if (entityResolvers != null) {
			for (Object obj : entityResolvers) {
				if (obj instanceof EntityResolver) {
					EntityResolver resolver = (EntityResolver) obj;
					try {
						ret = resolver.resolveEntity(publicId, systemId);
						if (ret != null) {
							break;
						}
					} catch (SAXException se) {
						AppLogger.showMessage(se.getMessage());
					} catch (IOException ioe) {
						AppLogger.showMessage(ioe.getMessage());
					}
				}
			}
		}
		// Null when every applicable resolver returned null or failed, which under SAX leaves the
		// parser to open the system identifier itself.
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.xerces.xni.parser.XMLEntityResolver#resolveEntity(org.apache.xerces.xni.XMLResourceIdentifier)
	 */
	public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier) throws XNIException, IOException {
		XMLInputSource ret = null;
		if (entityResolvers != null) {
			for (Object obj : entityResolvers) {
				if (obj instanceof XMLEntityResolver) {
					XMLEntityResolver resolver = (XMLEntityResolver) obj;
					try {
						ret = resolver.resolveEntity(resourceIdentifier);
						if (ret != null) {
							break;
						}
					} catch (XNIException xe) {
						AppLogger.showMessage(xe.getMessage());
					} catch (IOException ioe) {
						AppLogger.showMessage(ioe.getMessage());
					}
				}
			}
		}
		return ret;
	}
	
}
