/*
 * Represents HTML page content held as an in-memory string rather than fetched from a URL. Every
 * name and display method returns the fixed "<Write>" label. Both open and getReader serve the
 * current text, the item reports no URL, and it is not static. Calls that would set an argument or
 * post data are reported through AppLogger.firewall and not stored.
 */
package webtool.monkey;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import webtool.mime.MIMEType;
import webtool.site.StaticItem;

public class MonkeyWriteItem extends MonkeyItem {
  public MonkeyWriteItem(StaticItem item, String text) {
    super(item);
    this.text = text;
    // The content type is always HTML, whatever the text holds.
    setMIMEType(MIMEType.TEXT_HTML);
  }

  public String displayString() {
    return NL_WRITE;
  }

  public String toString() {
    return NL_WRITE;
  }

  public String shortName() {
    return NL_WRITE;
  }

  public String getName() {
    return NL_WRITE;
  }

  public InputStreamConnection open(BatchContext bc) throws IOException, InterruptedException {
    // getBytes uses the platform default charset, so non-ASCII text may not encode the same way as
    // the characters getReader returns.
    return new InputStreamConnection(new ByteArrayInputStream(text.getBytes()));
  }

  public Reader getReader(BatchContext bc) throws IOException {
    return new StringReader(text);
  }

  public String getURL() {
    return null;
  }

  public boolean isStatic() {
    return false;
  }

  public String getText() {
    return text;
  }

  /**
   * Later calls to open or getReader serve the new text.
   */
  public void setText(String text) {
    this.text = text;
  }

  public void setArg(String s) {
    AppLogger.firewall(NL_SET_ARG_ON_MONKEY_WRITE_ITEM);
  }

  public void setPostData(String s) {
    AppLogger.firewall(NL_SET_POST_DATA_ON_MONKEY_WRITE_ITEM);
  }

  private String text;

  private static final String NL_WRITE = "<Write>"; // MSG: Name of fake MonkeyWriteItem
  private static final String NL_SET_ARG_ON_MONKEY_WRITE_ITEM = "setArg on MonkeyWriteItem"; // MSG: Firewall
  private static final String NL_SET_POST_DATA_ON_MONKEY_WRITE_ITEM = "setPostData on MonkeyWriteItem"; // MSG: Firewall
}
