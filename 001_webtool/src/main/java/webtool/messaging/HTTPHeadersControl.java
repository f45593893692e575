package webtool.messaging;

import com.ellelia.util.Branch;

import webtool.data.NameValueProperties;
import webtool.data.NameValuePropertiesControl;

/**
 * Edits the HTTP headers sent with a request: the header name/value pairs.
 */
public class HTTPHeadersControl extends NameValuePropertiesControl
{
  public HTTPHeadersControl(NameValueProperties headers, Branch parentBranch)
  {
    super(headers, null, parentBranch);
  }
}
