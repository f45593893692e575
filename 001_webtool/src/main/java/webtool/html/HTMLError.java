package webtool.html;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.site.WebItemReference;

/**
 * A problem found in the HTML of a page (e.g. a rule violation found by the code wizard): a
 * message at a place of the page. Errors of this kind are ordered by message or by line,
 * depending on {@link #SORTMODE}.
 */
public class HTMLError extends ErrorContext
{
  private static final String STR_HTML_ERRORS = WebtoolConstants.get("html.errors");

  private static final byte VERSION = 1;

  /** Sort HTML errors by message, then line. */
  public static final int SORT_BY_MESSAGE = 0;

  /** Sort HTML errors by line, then message. */
  public static final int SORT_BY_LINE = 1;

  /** How HTML errors are ordered; one of the SORT_BY_* values. */
  public static int SORTMODE = SORT_BY_MESSAGE;

  protected String msg;

  /** Constructor for Serializable design pattern, do not use */
  public HTMLError()
  {
  }

  public HTMLError(WebItemReference location, ErrorContextSourceRange range, String msg)
  {
    super(location, range, 0L);
    this.msg = msg;
  }

  public String getMessage()
  {
    return msg;
  }

  public int getID()
  {
    return HTMLERROR_ID;
  }

  public int compareTo(ErrorContext e)
  {
    if (!(e instanceof HTMLError)) {
      return getID() - e.getID();
    }
    HTMLError other = (HTMLError)e;
    int byMessage = String.valueOf(msg).compareTo(String.valueOf(other.msg));
    int byLine = getLine() - other.getLine();
    if (SORTMODE == SORT_BY_LINE) {
      return byLine != 0 ? byLine : byMessage;
    }
    return byMessage != 0 ? byMessage : byLine;
  }

  public String getHelp()
  {
    return null;
  }

  public String getLabel()
  {
    return STR_HTML_ERRORS;
  }

  protected void readExternal(ErrorContextLoader loader, SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    switch (version) {
    case VERSION:
      super.readExternal(loader, in);
      msg = loader.readUTF(in);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    scw.write(out, msg);
  }

  public void copyFrom(ErrorContext error)
  {
    msg = ((HTMLError)error).msg;
  }
}
