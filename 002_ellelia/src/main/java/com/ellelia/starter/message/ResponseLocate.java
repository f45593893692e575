package com.ellelia.starter.message;

import com.ellelia.starter.PseudoXMLParser;
import com.ellelia.starter.PseudoXMLParserException;

import java.util.Vector;

/**
 * Locate response. This response returns host and port information.
 * To use this class, instantiate it, call process, then use any of
 * the get methods to return response values.
 */
public class ResponseLocate extends Response {
   protected String host;
   protected int port;
   
   /**
    * No argument constructor.
    */
   public ResponseLocate() {

   }
   
   /**
    * Constructor taking response as bytes.
    * @param body the response that will be processed.
    */
   public ResponseLocate(byte[] body) {
      super(body);
   }
   
   
   /**
    * Parse response and save results.
    */
   public void process() throws InvalidResponseException {
      super.process();

      Vector elements = getElements();

      // Exactly one element is accepted; zero and several both fail with the same message.
      if (elements.size() != 1) {
         throw new InvalidResponseException("No response element : " + message);
      }

      // process the response element.
      PseudoXMLParser parser = new PseudoXMLParser();
      String respElem = elements.elementAt(0).toString();
      String NL_HOST          = "host";
      String NL_PORT          = "port";

      try {
         host = parser.getAttributeValue(respElem, NL_HOST);
         // Host is stored before the port is parsed, so a bad port throws but leaves host set from
         // this response. Non-numeric port text is reported as "Invalid port".
         port = Integer.parseInt(parser.getAttributeValue(respElem, NL_PORT));

      } catch (PseudoXMLParserException pe) {
         throw new InvalidResponseException("Failed to parse response : " + message);         

      } catch (NumberFormatException ne) {
         throw new InvalidResponseException("Invalid port : " + message);            
      }
   }

   /*
    * Retrieve host value.
    */
   public String getHost() {
      return host;
   }

   /*
    * Retrieve port value.
    */
   public int getPort() {
      return port;
   }
   
}
