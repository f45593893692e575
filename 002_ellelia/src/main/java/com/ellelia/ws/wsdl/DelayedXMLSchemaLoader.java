package com.ellelia.ws.wsdl;

import com.ellelia.xml.XMLUtil;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.util.XMLGrammarPoolImpl;

/**
 * Xerces XMLSchemaLoader that reports errors to a WsdlSchemaErrorHandler
 * and uses the given grammar pool.
 *
 * <p>This class also sets the schemaLocation properties for the SOAP encoding
 * and the XML Schema URLs.</p>
 *
 */
public class DelayedXMLSchemaLoader extends XMLSchemaLoader
{
   //
   // PRIVATE CONSTANTS
   //

   /** http://schemas.xmlsoap.org/soap/encoding/ */
   private static final String SOAP_ENCODING_URL =
      "http://schemas.xmlsoap.org/soap/encoding/"; // $NON-NLS$

   /** http://www.w3.org/2001/XMLSchema */
   private static final String XML_SCHEMA_URL =
      "http://www.w3.org/2001/XMLSchema"; // $NON-NLS$

   // Xerces external schema location property
   private static final String EXTERNAL_SCHEMA_LOCATION_PROPERTY =
      "http://apache.org/xml/properties/schema/external-schemaLocation"; // $NON-NLS$

   // Xerces grammar pool property
   private static final String GRAMMAR_POOL_PROPERTY =
      "http://apache.org/xml/properties/internal/grammar-pool"; // $NON-NLS$

   //
   // DATA
   //

   /** Instance of a WsdlSchemaErrorHandler. */
   private WsdlSchemaErrorHandler errorHandler;

   //
   // CONSTRUCTOR
   //

   /** Creates a loader reporting to the given wrapper and using the given grammar pool. */
   public DelayedXMLSchemaLoader(WsdlWrapper wrapper, XMLGrammarPoolImpl grammarPool) {
      // create error handler
      errorHandler = new WsdlSchemaErrorHandler(wrapper);
      // set schema locations
      setSchemaLocations();
      // initialize parser
      setErrorHandler(errorHandler);
      // share the grammar pool
      setProperty(GRAMMAR_POOL_PROPERTY, grammarPool);

   } // <init>(WsdlWrapper, XMLGrammarPoolImpl)

   //
   // PRIVATE METHODS
   //

   /**
    * Sets the schema locations.
    */
   private void setSchemaLocations() {
      // set external schema locations
      StringBuilder nsa = new StringBuilder();
      String location = XMLUtil.getLocation(SOAP_ENCODING_URL);
      if (location!=null && location.length()>0)
         nsa.append(SOAP_ENCODING_URL+" "+location); // $NON-NLS$
      location = XMLUtil.getLocation(XML_SCHEMA_URL);
      if (location!=null && location.length()>0) {
         // The separator goes only between pairs, so there is no leading space when the SOAP
         // encoding location is missing.
         if (nsa.length()>0) {
            nsa.append(" "); // $NON-NLS$
         }
         nsa.append(XML_SCHEMA_URL+" "+location); // $NON-NLS$
      }
      // The property is set only when at least one location was found, so otherwise the loader
      // keeps its default.
      if (nsa.length()>0)
         setProperty(EXTERNAL_SCHEMA_LOCATION_PROPERTY, nsa.toString());
   } // setSchemaLocations()

} // class DelayedXMLSchemaLoader
