/*
 * Parses a synchronize reply whose first element is a response tag and whose later elements may
 * name files. process runs the parent parsing, then, only when the first element is named response
 * with code sync, records the allow flag and collects each file element's name attribute into
 * filesToSync. Any other first element or code leaves both fields as they were.
 */
package com.ellelia.starter.message;

import com.ellelia.starter.PseudoXMLParser;
import com.ellelia.starter.PseudoXMLParserException;

import java.util.Vector;

/**
 * Parses and stores a synchronize response message.
 */
public class ResponseSynchronize extends Response {      
   private final static String NL_RESPONSE      = "response";
   private final static String NL_CODE          = "code";
   private final static String NL_SYNC          = "sync";
   private final static String NL_ALLOW         = "allow";
   private final static String NL_TRUE          = "true";
   private final static String NL_FILE          = "file";
   private final static String NL_NAME          = "name";
   
   protected Vector filesToSync = new Vector();
   protected boolean allowsSynchronization = false;
   
   
   public void process() throws InvalidResponseException {
      super.process();
      
      Vector elements = getElements();
      
      // At least one element is required, and extra elements are expected here as file entries.
      if (elements.size() < 1) {
         throw new InvalidResponseException("No response element : " + message);         
      }
      
      PseudoXMLParser parser = new PseudoXMLParser();      
      String respElem = elements.elementAt(0).toString();
      
      try {
         if (parser.isElementName(respElem, NL_RESPONSE)) {
            String type = parser.getAttributeValue(respElem, NL_CODE);
            if (type.equals(NL_SYNC)) {
                 
               try {
                  String allow = parser.getAttributeValue(respElem, NL_ALLOW);
                  if (allow.equals(NL_TRUE)) {
                     allowsSynchronization = true;
                  }
               } catch (PseudoXMLParserException e) {
                  // A missing allow attribute means synchronization is not allowed, not that the
                  // parse failed.
                  allowsSynchronization = false;
               } 
                  
               // Drops names from an earlier process call so the list holds only this reply's
               // files.
               filesToSync.removeAllElements();
               String fileElem;
               // Starts at 1 because element 0 is the response element; for example, elements
               // [response, file a, other, file b] yield [a, b].
               for (int i=1; i<elements.size(); i++) {
                  fileElem = elements.elementAt(i).toString();
                  
                  if (parser.isElementName(fileElem, NL_FILE)) {
                     // A file element without a name attribute aborts the whole parse as an
                     // InvalidResponseException.
                     filesToSync.addElement( parser.getAttributeValue(fileElem, NL_NAME));
                  }
               }
            }
         }         
      } catch (PseudoXMLParserException pe) {
         throw new InvalidResponseException("Failed to parse response : " + message);         
      }
   }
    

      
   public Vector getFilesToSynchronize() {
      return filesToSync;
   }
   
   public boolean getAllowsSynchronization() {
      return allowsSynchronization;
   } 
}
