package webtool.path;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.EvaluationSource;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.ecmascript.interpret.ECMADocument;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.ecmascript.interpret.ECMAUtil;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.path.gui.WScript;
import webtool.site.AuxData;

/**
 * One recorded script step of a browser item (kept in its "PATHSCRIPT" list): the code, the
 * window it runs in (by signature) and, for event handlers, the object the handler runs on.
 * Type 0 is a plain script evaluated in the window, type 1 an event handler evaluated with its
 * context object, type 2 an event fired on a tag.
 */
public class AuxScript implements AuxData
{
  private static final int VERSION = 1;

  public static final int TYPE_SCRIPT = 0;
  public static final int TYPE_EVENT = 1;
  public static final int TYPE_BEHAVIOR = 2;

  /** Shown before scripts that the user wrote. */
  public static final String userScript = WebtoolConstants.get("user.script");

  private static final String NL_WINDOW = "window";
  private static final String NL_DOCUMENT = "document";
  private static final String NL_ALL = "all";
  private static final String NL_ALL_PREFIX = "all:";
  private static final String NL_OF = " of ";

  /** The signature of the window the script runs in. */
  private String window;
  private String script;
  /** What made the page run the script (an event and a tag), null for a user script. */
  private String cause;
  private int type = TYPE_SCRIPT;
  /** Where the context object is found in the window: window, document or all:index. */
  private String locator;
  /** The event fired for a type 2 step. */
  private String event;
  /** Describes where the script came from, for error messages. */
  private String file;
  private int line;

  /**
   * Required for de-serialization.
   */
  public AuxScript()
  {
  }

  /**
   * A user script run in a window.
   */
  public AuxScript(BrowserContainer window, String script)
  {
    setWindow(window);
    this.script = script;
  }

  /**
   * The script of a window chosen in the JavaScript test dialog; the context object of an event
   * handler is located in the window's document so that it can be found again on replay.
   */
  public AuxScript(ECMAInterpreter interpreter, WScript ws)
  {
    setWindow(ws.getWindow());
    this.script = ws.getScript();
    this.cause = ws.getCause();
    this.type = ws.getType();
    this.file = ws.getFile();
    this.line = ws.getLine();
    if (type == TYPE_BEHAVIOR && cause != null) {
      int of = cause.indexOf(NL_OF);
      event = (of < 0) ? cause : cause.substring(0, of);
    }
    ESObject context = ws.getContext();
    if (context != null && interpreter != null) {
      try {
        locator = locate(interpreter.lookup(ws.getWindow()), context);
      } catch (EcmaScriptException e) {
        ECMAUtil.logException(e);
      }
    }
  }

  private static String locate(ECMAWindow eWin, ESObject context) throws EcmaScriptException
  {
    if (eWin == null) {
      return null;
    }
    if (context == eWin) {
      return NL_WINDOW;
    }
    ECMADocument eDoc = eWin.getDocument();
    if (eDoc == null) {
      return null;
    }
    if (context == eDoc) {
      return NL_DOCUMENT;
    }
    ESValue all = eDoc.getProperty(NL_ALL);
    if (all instanceof ESObject) {
      ESObject array = (ESObject) all;
      int len = ECMAUtil.getArrayLength(array);
      for (int i = 0; i < len; i++) {
        if (array.getProperty(i) == context) {
          return NL_ALL_PREFIX + i;
        }
      }
    }
    return null;
  }

  /**
   * @return the object the script runs on in the window, null if it has none or it is gone
   */
  public ESObject getContext(ECMAWindow eWin)
  {
    if (locator == null || eWin == null) {
      return null;
    }
    if (locator.equals(NL_WINDOW)) {
      return eWin;
    }
    ECMADocument eDoc = eWin.getDocument();
    if (eDoc == null || locator.equals(NL_DOCUMENT)) {
      return eDoc;
    }
    try {
      int index = Integer.parseInt(locator.substring(NL_ALL_PREFIX.length()));
      ESValue all = eDoc.getProperty(NL_ALL);
      if (all instanceof ESObject) {
        ESValue value = ((ESObject) all).getProperty(index);
        if (value instanceof ESObject) {
          return (ESObject) value;
        }
      }
    } catch (NumberFormatException e) {
      AppLogger.logException(e);
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
    }
    return null;
  }

  /** @return the window the script runs in, made if it does not exist yet */
  public BrowserContainer getWindow(BrowserContext context)
  {
    return getWindow(context, true);
  }

  /**
   * @param create whether a missing window is made
   * @return the window the script runs in, null when it is missing and not made
   */
  public BrowserContainer getWindow(BrowserContext context, boolean create)
  {
    if (context == null || window == null) {
      return null;
    }
    return context.decodeSignature(window, create);
  }

  public void setWindow(BrowserContainer win)
  {
    this.window = (win == null) ? null : win.signature();
  }

  public String getScript()
  {
    return script;
  }

  public void setScript(String script)
  {
    this.script = script;
  }

  public String getCause()
  {
    return cause;
  }

  public int getType()
  {
    return type;
  }

  public String getEvent()
  {
    return event;
  }

  /** @return where the script came from, for the interpreter's messages */
  public EvaluationSource getSource()
  {
    return new AuxScriptSource(file, line);
  }

  /** @return true for a script the user wrote (no page event caused it) */
  public boolean isCustom()
  {
    return cause == null && type == TYPE_SCRIPT;
  }

  public String toString()
  {
    if (cause == null) {
      return userScript + " " + script;
    }
    return cause;
  }

  public void writeExternal(SerializationOutput out, boolean cache) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeUTF(window, "window");
    out.writeUTF(script, "script");
    out.writeUTF(cause, "cause");
    out.writeInt(type, "type");
    out.writeUTF(locator, "locator");
    out.writeUTF(event, "event");
    out.writeUTF(file, "file");
    out.writeInt(line, "line");
  }

  public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    window = in.readUTF("window");
    script = in.readUTF("script");
    cause = in.readUTF("cause");
    type = in.readInt("type");
    locator = in.readUTF("locator");
    event = in.readUTF("event");
    file = in.readUTF("file");
    line = in.readInt("line");
    return version;
  }

  public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    return null;
  }

  public boolean isTransient()
  {
    return false;
  }

  /**
   * Names the file and line a recorded script came from in the interpreter's messages.
   */
  static class AuxScriptSource extends EvaluationSource
  {
    private final String file;
    private final int line;

    AuxScriptSource(String file, int line)
    {
      super(null);
      this.file = file;
      this.line = line;
    }

    public int getLineNumber()
    {
      return line;
    }

    public String toString()
    {
      return (file == null) ? userScript : file;
    }
  }
}
