/*
 * Parses the reply to a configuration request. After the base class's processing, it expects
 * exactly one response element, reads that element's filename attribute, and then decrypts the
 * configuration text from the binary attachment. A parse failure raises InvalidResponseException
 * with the raw message. An IOException during decryption is only logged, so configuration keeps
 * its earlier value, which is null if it was never set.
 */
package webtool.starter.message;

import com.ellelia.starter.PseudoXMLParser;
import com.ellelia.starter.PseudoXMLParserException;
import com.ellelia.starter.StarterLog;
import com.ellelia.starter.message.InvalidResponseException;
import com.ellelia.starter.message.Response;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/**
 * Response for the <code>RequestConfig</code>.
 *
 */
public class ResponseConfig extends Response {
  private static final String NL_FILENAME = "filename"; //$NON-NLS-1$
  
  protected String configuration;
  protected String configFilename;
  
  /* (non-Javadoc)
   * @see com.ellelia.starter.message.Response#process()
   */
  @Override
  public void process() throws InvalidResponseException {
    super.process();
    Vector elements = getElements();
    // Zero elements and several elements are both rejected.
    if (elements.size() != 1) throw new InvalidResponseException(
      WebtoolConstants.get("no.response.element.compound", message)); //$NON-NLS-1$
    PseudoXMLParser parser = new PseudoXMLParser();
    String respElem = elements.elementAt(0).toString();
    try {
      configFilename = parser.getAttributeValue(respElem, NL_FILENAME);
    }
    catch (PseudoXMLParserException pe) {
      throw new InvalidResponseException(
        WebtoolConstants.get("failed.to.parse.compound", message)); //$NON-NLS-1$
    }
    DataInputStream input = new DataInputStream(new ByteArrayInputStream(attachment));
    try {
      try {
        configuration = SerializationUtil.readEncryptedString(input);
      }
      catch (IOException ioe) {
        StarterLog.log(ioe);
      }
    }
    finally {
      try {
        input.close();
      }
      catch (IOException e) {
        AppLogger.logException(e);
      }
    }
  }
  
  /**
   * Obtains the webtool configuration.
   * @return the webtool configuration as a String
   */
  public String getConfiguration() {
    // Stays null until process() has read the encrypted attachment successfully.
    return configuration;
  }
}
