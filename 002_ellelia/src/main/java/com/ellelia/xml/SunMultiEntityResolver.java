/*
 * Merges an ordered vector of resolvers into one resolver that serves both SAX and Xerces XNI
 * entity lookup. Each resolveEntity method walks the same vector but only consults entries that
 * implement its own interface. It returns the first non-null result, and a null vector yields
 * null.
 */
package com.ellelia.xml;

import com.ellelia.util.AppLogger;
import com.sun.org.apache.xerces.internal.xni.XMLResourceIdentifier;
import com.sun.org.apache.xerces.internal.xni.XNIException;
import com.sun.org.apache.xerces.internal.xni.parser.XMLEntityResolver;
import com.sun.org.apache.xerces.internal.xni.parser.XMLInputSource;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Allow for searching a list of EntityResolver using a vector.
 * This searches the list sequentially and stop when first 
 * application of EntityResolver.resolveEntity does not return 
 * null.
 * 
 * This the Sun-specific version of the interface.
 */
public class SunMultiEntityResolver implements EntityResolver,
  XMLEntityResolver {

  /**
   * Entries may be any objects. Entries implementing neither interface are skipped, and an object
   * implementing both serves both lookups.
   */
  private Vector<?> entityResolvers;
   
  /**
   * Main constructor.
   * @param v the resolvers to search
   */
  public SunMultiEntityResolver(Vector<?> v) {
    // Only the reference is stored, so later changes to the caller's vector change the search.
    this.entityResolvers = v;
  }
  
  /** 
   * {@inheritDoc}
   */
  public InputSource resolveEntity(String publicId, String systemId) 
    throws SAXException, IOException
  {
    InputSource ret = null;

    if (entityResolvers != null) {
      Iterator<?> it = entityResolvers.iterator();

      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof EntityResolver) {
          EntityResolver resolver = (EntityResolver) obj;

          try { 
            ret = resolver.resolveEntity(publicId, systemId);
            if (ret != null) {
              // The first non-null answer wins, so vector order sets priority.
              return ret;
            }
          } catch (SAXException se) {
            // A failing resolver does not end the search; its message is logged and the next entry
            // is tried.
            AppLogger.showMessage(se.getMessage());
          } catch (IOException ioe) {
            AppLogger.showMessage(ioe.getMessage());
          }
        } 
      }
    }

    // This is always null here, because any non-null result has already returned.
    return ret;    
  }
  
  /**
   * {@inheritDoc}
   */
  public XMLInputSource resolveEntity(XMLResourceIdentifier
    resourceIdentifier) throws XNIException, IOException
  {
    XMLInputSource ret = null;

    if (entityResolvers != null) {
      Iterator<?> it = entityResolvers.iterator();

      while (it.hasNext()) {
        Object obj = it.next();
        // This mirrors the SAX search, except that it checks for the XNI interface.
        if (obj instanceof XMLEntityResolver) {
          XMLEntityResolver resolver = (XMLEntityResolver) obj;

          try { 
            ret = resolver.resolveEntity(resourceIdentifier);
            if (ret != null) {
              return ret;
            }
          } catch (XNIException xe) {
            AppLogger.showMessage(xe.getMessage());
          } catch (IOException ioe) {
            AppLogger.showMessage(ioe.getMessage());
          }
        } 
      }
    }

    // As in the SAX method, this is reached only with null.
    return ret;    
  }
}
