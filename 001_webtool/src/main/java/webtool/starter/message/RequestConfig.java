/*
 * Supplies the fixed request message that asks for the configuration; construct() only assigns the
 * constant text, so it never actually throws.
 */
package webtool.starter.message;

import com.ellelia.starter.message.Request;
import com.ellelia.starter.message.RequestConstructionException;

/**
 * Requests the configuration file.
 *
 */
public class RequestConfig extends Request {
  private static final String NL_REQUEST_CODE_CONFIG = "<request code='config'/>"; //$NON-NLS-1$
  
  /* (non-Javadoc)
   * @see com.ellelia.starter.message.Request#construct()
   */
  public void construct() throws RequestConstructionException {
    message = NL_REQUEST_CODE_CONFIG;
  }
}
