package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.site.WebItemReference;

/**
 * One difference found by a regression control, with its own message and, optionally, details
 * (for example the expected and the actual value), which activating the error shows.
 */
public class RegressionDetail extends RegressionError
{
  private static final byte VERSION = 1;

  protected String msg;
  protected String detail;

  /**
   * Required for de-serialization.
   */
  public RegressionDetail()
  {
  }

  public RegressionDetail(WebItemReference ref, int line, String msg)
  {
    this(ref, line, msg, null);
  }

  public RegressionDetail(WebItemReference ref, int line, String msg, String detail)
  {
    super(ref, new ErrorContextSourceRange(line), 0L, null);
    this.msg = msg;
    this.detail = detail;
  }

  public String getMessage()
  {
    return msg;
  }

  protected String getDetails()
  {
    return detail;
  }

  /**
   * Shows the details of the difference to the user.
   */
  protected void showRegressionDetails()
  {
    AppLogger.showMessage(getGRSErrorDetails(), -1);
  }

  /**
   * Shows the details, when there are any; otherwise does what a regression error does.
   */
  public void doActivate()
  {
    if (App.isAppLocked())
    {
      return;
    }
    if (getDetails() != null)
    {
      showRegressionDetails();
    }
    else if (getReferringPage() != null)
    {
      super.doActivate();
    }
  }

  protected void copyFrom(ErrorContext error)
  {
    super.copyFrom(error);
    if (error instanceof RegressionDetail)
    {
      RegressionDetail other = (RegressionDetail) error;
      msg = other.msg;
      detail = other.detail;
    }
  }

  protected void readExternal(ErrorContextLoader loader, SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    if (version != VERSION)
    {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(loader, in);
    msg = loader.readUTF(in);
    detail = loader.readUTF(in);
  }

  protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    scw.write(out, msg);
    scw.write(out, detail);
  }
}
