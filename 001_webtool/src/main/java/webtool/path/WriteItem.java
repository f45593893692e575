package webtool.path;

import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import webtool.app.WebtoolApp;
import webtool.mime.MIMEType;
import webtool.site.ScriptItem;
import webtool.site.TransientInteger;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;

/**
 * This is a kind of <code>PathItem</code> that is used to represent document.writes.
 */
public class WriteItem extends PathItem {

  /** Write display name tag */
  private static final String WRITE_TAG = "<Write>";

  /** Write display name tag start */
  private static final String WRITE_TAG_PREFIX = WRITE_TAG.substring(0, WRITE_TAG.length() - 1);

  private static final String SET_POST_DATA_MESSAGE = "setPostData on WriteItem";

  /**
   * Version 4 stores text as a long string, and versions 1-3 are still read. When the stream
   * layout changes, bump this and add a case to readExternal.
   */
  private static final int VERSION = 4;

  private String text;

  private String encoding;

  // null means origin is item
  private WebItemReference origin;

  /** For deserialization */
  public WriteItem() {
  }

  /**
   * Constructor
   * 
   * @param bi
   *          the parent <code>BrowserItem</code>
   * @param origin
   * @param text
   *          the text of the document.write
   */
  public WriteItem(BrowserItem bi, WebItem origin, String text) {
    // origin must not be null here; a null origin only comes from deserialization.
    super(bi, origin.getItem());
    this.text = text;
    this.origin = origin;
    setMIMEType(MIMEType.TEXT_HTML);
    encoding = origin.getEncoding();
    setCache(text, encoding);
  }

  /**
   * Sets the cache to this text
   * 
   * @param text
   *          the text
   * @param encoding
   *          the encoding
   */
  private void setCache(String text, String encoding) {
    // Without an encoding, or with one the JVM lacks, the platform default charset is used, yet
    // the cache is still tagged with the given encoding.
    byte[] b = null;
    if (encoding == null) {
      b = text.getBytes();
    }
    else {
      try {
        b = text.getBytes(encoding);
      } catch (UnsupportedEncodingException e) {
        AppLogger.logException(e);
        b = text.getBytes();
      }
    }
    super.setCache(b, encoding);
  }

  /**
   * @param s
   *          is ignored by the <code>WriteItem</code>
   */
  public void setArg(String s) {
    // Args do not apply here; a call is only logged.
    AppLogger.firewall("");
  }

  /** @return the short string representation of this item */
  public String shortString() {
    return WRITE_TAG;
  }

  /**
   * Gets the display string for this item
   * 
   * @param fullURL
   *          whether to include the full URL
   * @return the display string
   */
  public String displayString(boolean fullURL) {
    // A null origin falls back to item. With neither, only the bare tag is shown.
    WebItemReference ref = origin;
    if (ref == null) {
      ref = item;
    }
    String str = null;
    if (ref != null) {
      str = getWriteString(ref.displayString(fullURL));
    }
    else {
      str = WRITE_TAG;
    }
    return str;
  }

  /**
   * @return the URL for this item
   */
  public String getDisplayURL() {
    return getWriteString(getURL());
  }

  /**
   * Gets the write string for this URL
   * 
   * @param str
   *          the URL
   * @return the string to represent the document.write
   */
  private String getWriteString(String str) {
    String ret = null;
    if (str != null) {
      // The tag loses its ">" and wraps the URL, so "page.html" gives "<Write - page.html>".
      ret = WRITE_TAG_PREFIX + " - " + str + ">";
    }
    else {
      ret = WRITE_TAG;
    }
    return ret;
  }

  /** @return the name of this item */
  public String toString() {
    return WRITE_TAG;
  }

  /** Short name is meaningless for <code>WriteItems</code> */
  public String shortName() {
    return WRITE_TAG;
  }

  /** Name is meaningless for <code>WriteItems</code> */
  public String getName() {
    return WRITE_TAG;
  }

  /** Script ID is meaningless for <code>WriteItems</code> */
  public String getScriptID() {
    return WRITE_TAG;
  }

  /**
   * Opens the document.write text as a stream
   * 
   * @param bc
   *          the current batch context
   * @return the stream
   */
  public InputStreamConnection open(BatchContext bc) throws IOException, InterruptedException {
    byte[] b = text.getBytes();
    if (encoding != null) {
      try {
        b = text.getBytes(encoding);
      } catch (UnsupportedEncodingException e) {
        AppLogger.logException(e);
      }
    }
    return new InputStreamConnection(new ByteArrayInputStream(b));
  }

  /**
   * Opens the document.write text as a reader
   * 
   * @param bc
   *          the current batch context
   * @return the reader
   */
  public Reader getReader(BatchContext bc) throws IOException {
    return new StringReader(text);
  }

  /**
   * @return <code>null</code>; <code>WriteItems</code> have no associated <code>ScriptItem</code>
   */
  public ScriptItem getScriptItem() {
    return null;
  }

  /**
   * Gets the "nearest" <code>WebItem</code>.
   * 
   * @return the <code>WebItem</code> that this is a document.write of, if any.
   */
  public WebItem getClosestItem() {
    return item;
  }

  /**
   * Gets the URL from which this textual entity was originally written.
   * 
   * @return the URL for this item.
   */
  public String getURL() {
    WebItemReference ref = origin;
    if (ref == null) {
      ref = item;
    }
    if (ref != null) {
      WebItem oItem = ref.getWebItem();
      if (oItem != null) {
        return oItem.getURL();
      }
    }
    return null;
  }

  public void writeExternal(SerializationOutput out, boolean cache) throws IOException {
    // The version byte is written only outside the cache. readExternal must get the same cache
    // flag, since with it set it assumes the current version. The field order is text, encoding,
    // origin flag, then origin handle.
    if (!cache) {
      out.writeByteVersion(VERSION);
    }
    super.writeExternal(out, cache);

    out.writeLongString(text, "text");

    FileUtil.writeUTF(out, encoding, "encoding");
    boolean write = (origin != null);
    out.writeBoolean(write, "origin");
    if (write) {
      origin.writeHandle(out, null);
    }
  }

  public int readExternal(SerializationInput in, boolean cache) throws IOException,
                                                               ClassNotFoundException {
    int version;
    if (cache) {
      version = VERSION;
    }
    else {
      version = in.readByteVersion();
      if (version < 1 || version > VERSION) {
        throw new UnsupportedVersion(version);
      }
    }

    super.readExternal(in, cache);
    // Cases fall through. Version 4 reads text, encoding and origin in write order. Version 3
    // reads encoding and origin, then text below as UTF. Version 2 reads only origin, and version
    // 1 reads nothing here.
    switch (version) {
      default:
        throw new UnsupportedVersion(version);
      case 4:
        text = in.readLongString("text");
      case 3:
        encoding = FileUtil.readUTF(in, "encoding");
      case 2:
        boolean write = in.readBoolean("origin");
        if (write) {
          origin = WebItemHandle.readFrom(in, null);
        }
      case 1:
    }

    // Streams before version 2 have no origin flag, so origin becomes the item. Before version 4,
    // text follows the other fields as UTF.
    if (version < 2) {
      origin = item;
    }
    if (version < 4) {
      text = FileUtil.readUTF(in, "text");
    }

    // The cache bytes are rebuilt from the restored text and encoding.
    setCache(text, encoding);

    return version;
  }

  /**
   * @return <code>false</code>; document.write items not considered "static"
   * @see webtool.site.WebItem#isStatic()
   */
  public boolean isStatic() {
    return false;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Posts data (sets the data to add to the request). Does not apply for <code>WriteItems</code>.
   * 
   * @param s
   *          is ignored by the WriteItem
   */
  public void setPostData(String s) {
    AppLogger.firewall(SET_POST_DATA_MESSAGE);
  }

  /**
   * Records or opens a temp file that contains the document.write data.
   */
  public void browse() {

    // This is null when the temp file could not be written, and nothing is shown then.
    String file = _getGhost();
    if (file != null) {
      WebtoolApp.getBrowser().show(FileUtil.toURLString(new File(file)));
    }
  }

  private String _getGhost() {

    InputStream in = null;
    FileOutputStream out = null;
    try {
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      TempFileManager tfm = app.getTempFileManager();
      // A ghost key whose temp file is gone or invalid is cleared, and the file is written again.
      TransientInteger obj = (TransientInteger) getData("ghost");
      if (obj != null) {
        TempFile tf = tfm.lookup(obj.getValue());
        if (tf != null && tf.isValid()) {
          return tf.getFile().getCanonicalPath();
        }
        else {
          clearData("ghost");
        }
      }

      // open() ignores its batch context, so null is passed.
      InputStreamConnection isc = open(null);
      in = new BufferedInputStream(isc.getStream());
      TempFile temp = app.getTempFilename(getRelativePath());
      File tmp = temp.getFile();
      out = new FileOutputStream(tmp);
      int c;
      while ((c = in.read()) != -1) {
        // c is 0-255, so the cast keeps the byte as it is.
        out.write((char) c);
      }
      isc.close();
      temp.setItem(this);
      temp.updateStatus();
      // The temp file key is stored so that later calls reuse the file.
      putData("ghost", new TransientInteger(temp.getKey()));
      iconStateChanged();
      return tmp.getCanonicalPath();
    } catch (IOException e) {
      AppLogger.logException(e);
    } catch (InterruptedException e) {
      AppLogger.logException(e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
    }
    return null;
  }

  /** @return <code>false</code>; document.write items are not mail tos */
  public boolean isMailTo() {
    return false;
  }

  /**
   * Gets the HTML data associated with this item. If the HTML data hasn't been stored for this
   * object yet, the text is parsed and the result returned (but not stored!).
   * 
   * @return the HTML data, or <code>null</code> on error
   */
  public HTMLData getHTMLData() {
    HTMLData ret = super.getHTMLData();
    if (ret == null) {
      HTMLDataReader parser = HTMLDataReader.getReader(null);
      try {
        // The reader reads text directly, so no encoding applies.
        ret = parser.parse(getReader(null), displayString());
      } catch (IOException e) {
        // no data
      } catch (InterruptedException e) {
        // no data
      }
    }
    return ret;
  }
}
