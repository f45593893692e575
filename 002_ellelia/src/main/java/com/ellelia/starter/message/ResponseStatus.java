/*
 * Turns a host status reply into a success flag and optional detail text. process runs the parent
 * parsing, requires exactly one element, and reads that element's status and details attributes.
 * The getters reflect a reply only after process has returned.
 */
package com.ellelia.starter.message;

import com.ellelia.starter.PseudoXMLParser;
import com.ellelia.starter.PseudoXMLParserException;

import java.util.Vector;

/**
 * Parses a host status response.
 * This response returns the success or failure of an operation.
 */
public class ResponseStatus extends Response {
   protected boolean isSuccess = false;

   public boolean isSuccess() {
      return isSuccess;
   }
   
   public String getDetails() {
      return details;
   }
   
   public void process() throws InvalidResponseException {
      super.process();

      Vector elements = getElements();

      // Zero elements and several elements are both rejected.
      if (elements.size() != 1) {
         throw new InvalidResponseException("No response element : " + message);
      }

      // process the response element.
      PseudoXMLParser parser = new PseudoXMLParser();
      String respElem = elements.elementAt(0).toString();
      String NL_STATUS        = "status";
      String NL_SUCCESS       = "success";
      String NL_DETAILS       = "details";

      try {
         String status = parser.getAttributeValue(respElem, NL_STATUS);

         // if the status is success.
         if (status.equals(NL_SUCCESS)) {
            // Only the exact, case-sensitive text "success" sets the flag; any other status leaves
            // it as it was.
            isSuccess = true;
         }
         
         // Details are optional: if the attribute is absent, the parse exception is swallowed and
         // details keeps its prior value.
         try {
            details = parser.getAttributeValue(respElem, NL_DETAILS);
         } catch (PseudoXMLParserException e) {
         }
         
      } catch (PseudoXMLParserException pe) {
         throw new InvalidResponseException("Failed to parse response : " + message);         
      }
   }

}
