package webtool.messaging;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.net.InputStreamUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.site.WebItemReference;
import webtool.tool.DataInputWrapper;
import webtool.tool.DataProvider;

/**
 * MimeBodyPartToolUsable is a wrapper for a MIME body part as a <code>com.ellelia.tool.ToolUsable</code>.
 * 
 * @see webtool.tool.DataProvider
 */
public class MimeBodyPartToolUsable implements ToolUsable, DataProvider {

  /**
   * Field body stores the content of the MIME body part.
   */
  private ByteArrayOutputStream body;

  /**
   * Field contentType stores the Content-type of this attachment.
   */
  private String contentType;

  /**
   * Field headers stores additional headers associated with this body part.
   */
  private Vector<String> headers;

  /**
   * Creates a new MIME body part.
   * 
   * @param in This is an object that implements the <code>java.io.InputStream</code> interface used to read in this MIME body part.
   * @param headers An <code>Enumeration</code> over the values of header lines.
   * @param contentType The content type.
   */
  public MimeBodyPartToolUsable(InputStream in, Enumeration<?> headers, String contentType) {
    this.contentType = contentType;
    this.headers = new Vector<String>();
    if (headers != null) {
      while (headers.hasMoreElements()) {
        // Non-String header values are stored in their toString form, and null elements are
        // skipped.
        Object obj = headers.nextElement();
        if (obj instanceof String) {
          this.headers.add((String) obj);
        }
        else {
          if (obj != null) {
            this.headers.add(obj.toString());
          }
        }
      }
    }
    try {
      body = InputStreamUtil.readInputStream(in, false);
    }
    catch (IOException ioe) {
      // A failed read leaves an empty body, so the part still exists with no content.
      AppLogger.logException(ioe);
      body = new ByteArrayOutputStream();
    }
  }

  /**
   * Field body stores the content of the MIME body part.
   * 
   * @return The <code>ByteArrayOutputStream</code> containing the body.
   */
  public ByteArrayOutputStream getBody() {
    return this.body;
  }

  /**
   * Gets the content type associated with the body part.
   * 
   * @return The content type string.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * This returns an <code>Iterator</code> over the header lines that were contained with this MIME body part
   * 
   * @return An <code>Iterator</code> of <code>String</code> types.
   */
  public Iterator<String> getHeaders() {
    return headers.iterator();
  }

  @Override
  public String getKeyValue(char key) {
    return null;
  }

  @Override
  public Object getSpecific() {
    // Returns the live body buffer, so writes to it change what later streams return.
    return body;
  }

  @Override
  public boolean setFileAliasing(boolean setDoFileAliasing) {
    return false;
  }

  @Override
  public Reader getReader(IBatchContext batchContext) throws IOException {
    // No charset is given, so the platform default decodes the body.
    return new InputStreamReader(getInputStream(batchContext));
  }

  @Override
  public InputStream getInputStream(IBatchContext batchContext) throws IOException {
    // Each call gives an independent stream over a copy of the body, so callers may read it more
    // than once.
    return new ByteArrayInputStream(body.toByteArray());
  }

  @Override
  public MIMEType getType() {
    MIMEType ret = null;

    MIMEManager mimeManager = (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
    if (mimeManager != null) {
      ret = mimeManager.getType(contentType);
    }
    else {
      AppLogger.firewall("Whoa nellie!  Should not be null!");
      // Without a registered MIMEManager the type falls back to unknown instead of failing.
      ret = MIMEType.CONTENT_UNKNOWN;
    }

    return ret;
  }

  @Override
  public String getIdentifier() {
    // The content type doubles as the identifier, so parts with the same type have equal
    // identifiers.
    return contentType;
  }

  @Override
  public Object getSpecific(Class<?> theClass) {
    return null;
  }

  @Override
  public WebItemReference getReference() {
    return null;
  }

  public IToolInput getToolInput() {
    return new DataInputWrapper(this);
  }
}
