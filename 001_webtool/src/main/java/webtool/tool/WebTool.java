package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.FileOpener;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ToolSetPanel;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.HttpUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ByteStringUsable;
import com.ellelia.tool.DOMUsable;
import com.ellelia.tool.DefaultWindowsViewer;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.awt.MenuContainer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import webtool.app.Communicator;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.environment.IEnvironmentResolver;
import webtool.errview.ErrorProducer;
import webtool.file.FileAdaptor;
import webtool.gui.WebtoolConsole;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEProvider;
import webtool.mime.MIMEType;
import webtool.net.URLConnectionUtil;
import webtool.packet.ITextUsable;
import webtool.site.FileReference;
import webtool.site.SiteUtil;
import webtool.site.SourceProvider;
import webtool.site.StaticItem;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.stream.ResetNeeder;
import webtool.util.WebtoolCommonUtil;

/**
 * All web content testing tools should extend this class. See subclasses of
 * this tool for class sample.
 * 
 */
public abstract class WebTool extends Tool {

  /**
   * Subclasses may add variables (field to field(object) relations) to test
   * context with this case to indicate that some test environment variables
   * should be ignored when test is created. Used e.g. Validator to drop XML DOM
   * object to test context.
   */
  public static final String TRANSFORMED_XML = "TransformedXML";

  /**
   * Subclasses may add variables (field to field(object) relations) to test
   * context with this case to indicate that tool has thrown an exception during
   * running.
   */
  public static final String THROWN_EXCEPTION = "ThrownException";

  /**
   * Subclasses may add variables (field to field(object) relations) to test
   * context with this var to indicate that current response has this header.
   */
  public static final String RESPONSE_HEADER = "ResponseHeader";

  /**
   * Is available in variables resolvers. If exists indicates that this transport handler was
   * used to retrieve response.
   */
  public static final String TRANSPORT_HANDLER = "TransportHandler";

  private static final String STR_SHOW_MESSAGES = WebtoolConstants.get("show.messages");
  private static final String STR_EDIT = WebtoolConstants.get("edit");
  private static final String STR_OPEN = WebtoolConstants.get("open");

  private static final String NL_UNEXPECTED = "Unexpected: ";
  private static final String NL_MELRIRIX_EXE = "melririx.exe";
  private static final String NL_RPT = "rpt";
  private static final String NL_DO_APPLY = "doApply";

  /**
   * Default construction.
   */
  public WebTool(String name, String icon) {
    super(name, icon);
  }

  /**
   * If this method returns false, tool may not be applied to <code>null</code>
   * value. This behavior may be overrided in subclasses.
   * 
   * @return true if tool may not be applied to <code>null</code> value
   */
  protected boolean acceptsNull() {
    return false;
  }

  public boolean accepts(BatchUsable input) {
    // A null input is accepted only when acceptsNull allows it. A WebItem can opt out of this tool
    // through ignoreTool.
    if (input == null) {
      if (!acceptsNull()) return false;
    }
    else {
      if (input instanceof WebItem && ((WebItem)input).ignoreTool(this)) {
        return false;
      }
    }
    return true;
  }

  public boolean accepts(ToolUsable input) {
    if (input == null) {
      if (!acceptsNull()) return false;
    }
    else {
      // For tool usables, the opt-out check applies to the wrapped specific object rather than to
      // the usable.
      Object obj = input.getSpecific();
      if (obj instanceof WebItem && ((WebItem)obj).ignoreTool(this)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Initializes batch processing. Overrides this method if tool needs some
   * initialization using input object
   * 
   * @param batch
   *          input object (may be null
   * @param withDescendants
   *          <code>true</code> if is to be applied to input object and
   *          all its descendants; <code>false</code> if it is to be applied
   *          to the input object only
   * @param testType
   *          test type constant by which it is possible to determine batch
   *          source. See constant in {@link Test}
   * @param context
   *          test context on which tool assertions can be created. May be
   *          <code>null</code> indicating that tool may not create any
   *          assertion from its scope
   * @param parent
   * @return reference to tool specific batch context or <code>null</code> if
   *         tool do not need any context
   * @throws InterruptedException
   * @see Test
   */
  public BatchContext beginBatch(
    BatchUsable batch,
    boolean withDescendants,
    int testType,
    Context context,
    Test test,
    BatchContext parent)
    throws InterruptedException {
    BatchContext result =
      super.beginBatch(batch, withDescendants, testType, context, test, parent);
    // Output initialization runs only for an OutputProviderBatchContext. Any other context is
    // returned as the superclass created it.
    if (result instanceof OutputProviderBatchContext) {
      WebtoolUtil.initBatch(this, (OutputProviderBatchContext)result, batch, testType, parent, context);
    }
    return result;
  }

  /**
   * Not final implementation of {@link #apply}. Never use it directly. Instead
   * subclasses should implementing that methods returns boolean indicating
   * whether apply was successful.
   * 
   * @param input
   * @param context
   * @param parent
   * @return <code>true</code> if appling was successful; <code>false</code>
   *         otherwise
   * @throws InterruptedException
   */
  protected abstract boolean doApply(ToolUsable input, BatchContext context, Context parent) throws InterruptedException;
   
  /**
   * Applies the tool by calling {@link #doApply} and measures the time it takes.
   * 
   * @param input
   * @param context
   * @param parent
   * @return <code>true</code> if appling was successful; <code>false</code>
   *         otherwise
   * @throws InterruptedException 
   */
  protected final Object applyTool(
    ToolUsable input,
    BatchContext context,
    Context parent) throws InterruptedException {
    // This runs before timing starts, so storing a password is not counted in the doApply time.
    SiteUtil.storePasswordIfNecessary(input);
    Boolean ret = null;
    try {
      // The same key begins and ends the measurement. Ending it in finally keeps the pair balanced
      // when doApply throws or is interrupted.
      context.beginTimeMeasurement(NL_DO_APPLY);
      // The result is boxed to fit the Object return type. If doApply throws, the exception
      // propagates, so the method never returns the initial null.
      ret = new Boolean(doApply(input, context, parent));
    } finally {
      context.endTimeMeasurement(NL_DO_APPLY);
    }
    return ret;
  }

  /**
   * Gets popup menu for this tool.
   * <p>
   * This implementation creates default menu. Subclasses should override it in
   * order to modify the popup menu.
   * </p>
   * <p>
   * The menu may be used on demand, it
   * should not contain references to disposable objects.
   * </p>
   *
   * @return popup menu for this tool
   */
  public JPopupMenu getPopupMenu() {
    return getPopupMenu(new JPopupMenu());

  }

  /**
   * @param menu
   * @return menu
   */
  protected JPopupMenu getPopupMenu(JPopupMenu menu) {
    return getPopupMenu(this, menu);
  }

  /**
   * Returns popup menu for given tool.
   *
   * @param tool given tool
   * @param menu menu to add the items to
   * @return popup menu for given tool
   */
  public static JPopupMenu getPopupMenu(Tool tool, JPopupMenu menu) {
    addPopupMenuItems(tool, menu);
    return menu;
  }

  public static void getPopupMenu(Tool tool, JMenu menu) {
    addPopupMenuItems(tool, menu);
  }

  /**
   * @param tool
   * @param menu
   */
  private static void addPopupMenuItems(Tool tool, MenuContainer menu) {
    // The labels include the tool name and also serve as action commands, so the listener tells
    // the two items apart by comparing their text.
    String STR_REMOVE = WebtoolConstants.get("remove.compound", tool.getName());
    String STR_CONFIGURE = WebtoolConstants.get("configure.compound", tool.getName());

    ActionListener actionListener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (s.equals(STR_REMOVE)) {
          String name = tool.getName();
          // Removal happens only after the user confirms, and the toolbar is then rebuilt so it
          // reflects the removal.
          if (ToolSetPanel.getDeletionConfirmed(name)) {
            app.removeTool(tool);
            WebtoolConsole console = app.getWebtoolConsole();
            console.getToolBar().rebuild(true);
          }
        }
        else if (s.equals(STR_CONFIGURE)) {
          tool.configure();
        }
      }
    };

    JMenuItem config = new JMenuItem(STR_CONFIGURE);
    config.addActionListener(actionListener);
    JMenuItem remove = new JMenuItem(STR_REMOVE);
    remove.addActionListener(actionListener);
    // Only JPopupMenu and JMenu receive items. Any other container is logged and left unchanged.
    if (menu instanceof JPopupMenu) {
      ((JPopupMenu)menu).add(config);
      ((JPopupMenu)menu).add(remove);
    }
    else if (menu instanceof JMenu) {
      ((JMenu)menu).add(config);
      ((JMenu)menu).add(remove);
    }
    else {
      Logger.getLogger().warn(NL_UNEXPECTED + " " + Util.debugString(menu));
    }
  }

  /**
   * Gets reader for opened url connection or file. Opened input stream is
   * mostly suggested when creating a reader. This ensures that the same input
   * stream may be reused afterwards.
   * 
   * @param usable
   *          usable object
   * @return reader for usable object or <code>null</code> if reader cannot be
   *         created
   * @throws InterruptedException
   * @throws IOException
   */
  public static Reader getReader(ToolUsable usable, BatchContext bc)
    throws InterruptedException, IOException {
    Reader reader = null;
    if (usable instanceof DataProvider) {
      reader = ((DataProvider)usable).getReader(bc);
    }
    else if (usable != null) {
      // A file resolved by getFile wins over the specific object, so DynamicFileProvider,
      // FileProvider and SourceProvider inputs are read from their file. An unsupported specific
      // throws IOException, and a null usable yields null.
      File file = getFile(usable, bc);
      if (file != null) {
        reader = WebtoolCommonUtil.createSmartReader(file);
      }
      else {
        Object specific = usable.getSpecific();
        if (specific instanceof File) {
          reader = WebtoolCommonUtil.createSmartReader((File)specific);
        }
        else if (specific instanceof URL) {
          reader =
            URLUtil.createReader(
              URLConnectionUtil.createURLConnectionHandle((URL)specific));
        }
        else if (specific instanceof WebItem) {
          reader = ((WebItem) specific).getReader(bc);
        }
        else {
          throw new IOException(Util.debugString(usable));
        }
      }
    }
    return reader;
  }

  /**
   * Retrieves <code>org.w3c.dom.Document</code> DOM instance from the tool
   * input.
   * 
   * @param input
   *          Tool input
   * @param ignoreDTD
   *          whether to ignore DTD
   * @return DOM extracted from the tool input
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws InterruptedException
   */
  public static Document getDOM(
    ToolUsable input,
    BatchContext bc,
    boolean ignoreDTD)
    throws
      IOException,
      ParserConfigurationException,
      SAXException,
      InterruptedException {
    Document doc = null;
    // A DOMUsable already holds a parsed document, so nothing is parsed here and ignoreDTD has no
    // effect.
    if (input instanceof DOMUsable) {
      doc = ((DOMUsable)input).getDOM();
    }
    else {
      InputSource inputSource = getInputSource(input, bc);
      doc =
        ignoreDTD ?
          XMLUtil.buildDocumentIgnoreDTD(inputSource) : XMLUtil.buildDocument(inputSource);
    }
    return doc;
  }
  
  /**
   * If you need both String and DOM then use this to parse only once.
   * @param input 
   * @param bc 
   * @param ignoreDTD 
   * @return result both string and DOM object
   * @throws InterruptedException 
   * @throws IOException 
   * @throws ParserConfigurationException 
   * @throws SAXException 
   */
  public static XmlResult getXml(
      ToolUsable input,
      BatchContext bc, 
      boolean ignoreDTD) throws InterruptedException, IOException, ParserConfigurationException, SAXException {
    Document doc = null;
    String xmlStr = null;
    if (input instanceof DOMUsable) {
      doc = ((DOMUsable)input).getDOM();
    }
    else {
      // The source is read once into a string and parsed from that string, so the text and the DOM
      // come from a single read. For DOMUsable input the string stays null until getXmlStr
      // serializes the document.
      xmlStr = readString(input, bc);
      InputSource inputSource =
          getInputSource(input, new StringReader(xmlStr));
      doc = ignoreDTD ? XMLUtil.buildDocumentIgnoreDTD(inputSource) : XMLUtil
          .buildDocument(inputSource);
    }
    return new XmlResult(doc, xmlStr);
  }
  
  public static class XmlResult {
    
    private Document _doc;
    private String _xmlStr;

    XmlResult(Document doc, String xmlStr) {
      _doc = doc;
      _xmlStr = xmlStr;
    }

    /**
     * @return parsed DOM object
     */
    public Document getDoc() {
      return _doc;
    }

    /**
     * @return XML string. If not serailized it is done automatically. This may be time consuming.
     *         Use only if you need XML String.
     */
    public String getXmlStr() {
      // Serialization is deferred until the text is first requested, and the serialized text is
      // then kept in _xmlStr.
      if (_xmlStr == null) {
        _xmlStr = XMLUtil.serializeRawDom(_doc);
      }
      return _xmlStr;
    }
  }

  /**
   * Gets input stream for opened url connection or file.
   * 
   * @param usable
   *          usable object
   * @return input stream for usable object or <code>null</code> if it cannot be
   *         retrieved
   * @throws IOException
   * @throws InterruptedException
   */
  public static InputStream getInputStream(ToolUsable usable, BatchContext bc)
    throws IOException, InterruptedException {
    InputStream connection = null;
    if (usable instanceof DataProvider) {
      connection = ((DataProvider)usable).getInputStream(bc);
    }
    else if (usable != null) {
      // Same precedence as getReader: data provider first, then the resolved file, then the
      // specific object. An unsupported specific throws IOException, and a null usable yields
      // null.
      File file = getFile(usable, bc);
      if (file != null) {
        connection = new FileInputStream(file);
      }
      else {
        Object specific = usable.getSpecific();
        if (specific instanceof File) {
          connection = new FileInputStream((File)specific);
        }
        else if (specific instanceof URL) {
          connection = URLUtil.openStream((URL)specific);
        }
        else if (specific instanceof WebItem) {
          connection = ((WebItem) specific).open().getStream();
        }
        else {
          throw new IOException(Util.debugString(usable));
        }
      }
    }
    return connection;
  }

  /**
   * Gets file from usable object. If usable object is {@link FileProvider}
   * method {@link FileProvider#getFile} will be called.
   * 
   * @param input
   *          usable object
   * @return file for usable object or <code>null</code> if it does not exist
   */
  public static File getFile(ToolUsable input, BatchContext context) {
    File file = null;
    if (input instanceof DynamicFileProvider) {
      // The batch context is passed on only when it is an ErrorOutputBatchContext. Any other
      // context reaches the provider as null.
      file = ((DynamicFileProvider) input).getFile((context instanceof ErrorOutputBatchContext) ? ((ErrorOutputBatchContext) context) : null);
    } else if (input instanceof FileProvider) {
      file = ((FileProvider) input).getFile();
    } else if (input instanceof SourceProvider) {
      WebItemReference ref = ((SourceProvider) input).getSourceReference();
      if (ref instanceof FileProvider) {
        file = ((FileProvider) ref).getFile();
      }
    }

    return file;
  }

  /**
   * Gets <code>WebItemReference</code> for a given tool usable object.
   * 
   * @param input
   *          Tool Usable object
   * @return <code>WebItemReference</code> for a given tool usable object or
   * <code>null</code> if such reference cannot be created 
   */
  public static WebItemReference getWebItemReference(ToolUsable input) {
    // Wrapper inputs are unwrapped first and resolved recursively. A wrapper with no inner usable
    // falls through to the checks below, applied to the wrapper itself.
    if (input instanceof InputUsable) {
      ToolUsable inner = ((InputUsable)input).getToolUsable();
      if (inner != null) {
        return getWebItemReference(inner);
      }
    }
    if (input instanceof FileAdaptor) {
      return new FileReference((FileAdaptor)input);
    }
    if (input instanceof WebtoolInputAdaptor) {
      WebItemReference tmpRef =
        ((WebtoolInputAdaptor)input).getWebItemReference();
      if (tmpRef != null) {
        return tmpRef;
      }
    }
    // A WebItem is wrapped in a WebItemHandle rather than returned directly, even though it is
    // itself a reference.
    if (input instanceof WebItemReference) {
      if (input instanceof WebItem) {
        return WebItemHandle.create((WebItem)input);
      }
      else {
        return (WebItemReference)input;
      }
    }
    if (input instanceof SourceProvider) {
      WebItemReference ref = ((SourceProvider)input).getSourceReference();
      if (ref != null) {
        return ref;
      }
    }
    // The data provider's reference is returned even if it is null, so the URL and File fallbacks
    // below are never tried for data providers.
    if (input instanceof DataProvider) {
      return ((DataProvider)input).getReference();
    }
    // The last resort builds a reference from the raw specific object. Anything other than a URL
    // or File yields null.
    Object specific = input.getSpecific();
    if (specific instanceof URL) {
      return new URLReference((URL)specific);
    }
    if (specific instanceof File) {
      return new FileReference((File)specific);
    }
    return null;
  }

  public ResultWindow getResultWindow() {
    App app = App.getApp();
    Console console = app.getConsole();
    if (console != null) {
      return console.getResultWindow(this, false);
    }
    else {
      // When there is no console, the window comes from the ResultWindowManager feature.
      ResultWindowManager rwm = (ResultWindowManager)app.getFeature(ResultWindowManager.class);
      return rwm.getWindow(this, false);
    }
  }

  /**
   * Gets MIME type for given type of Internet content represented by a string
   * <code>type</code>.
   * 
   * @param type
   *          string representing content subtype
   * @param strictCheck
   *          if <code>false</code>, returns constant for <code>type</code>
   *          with specified <code>subtype</code> for any <code>type</code>
   * @return MIME type for given type of Internet content
   */
  public MIMEType getType(String type, boolean strictCheck) {
    // This uses the application's MIME manager, while the File and URL overloads use
    // MIMEManager.getDefault().
    MIMEManager mime = WebtoolApp.getWebtoolApp().getMIME();
    return mime.getType(type, strictCheck);
  }

  /**
   * Gets MIME type for given data provider.
   * 
   * @param item
   *          data provider
   * @return MIME type for given data provider
   */
  public static MIMEType getType(ToolUsable item) {
    if (item == null) {
      return MIMEType.CONTENT_UNKNOWN;
    }
    // The type stays CONTENT_UNKNOWN when nothing matches. Without a MIMEManager feature, File and
    // URL specifics cannot be typed.
    MIMEType type = MIMEType.CONTENT_UNKNOWN;
    if (item instanceof DataProvider) {
      type = ((DataProvider)item).getType();
    }
    else if (item instanceof MIMEProvider) {
      type = ((MIMEProvider)item).getMIMEType();
    }
    else {
      MIMEManager mime =
        (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
      Object specific = item.getSpecific();
      if (specific instanceof File && mime != null) {
        type = mime.getType((File)specific);
      }
      else if (specific instanceof WebItem) {
        type = ((WebItem)specific).getMIMEType();
      }
      else if (specific instanceof URL && mime != null) {
        type = mime.getTypeFromURL((URL)specific);
      }
      else if (specific instanceof WebItemReference) {
        // The type of a resolved WebItem wins over the reference's own type.
        WebItemReference ref = ((WebItemReference)specific);
        WebItem webItem = ref.getWebItem();
        if (webItem != null) {
          type = webItem.getMIMEType();
        }
        else if (ref instanceof URLReference) {
          type = ((URLReference)ref).getMIMEType();
        }
        else if (ref instanceof FileReference) {
          type = ((FileReference)ref).getMIMEType();
        }
      }
      else if (specific instanceof MIMEProvider) {
        type = ((MIMEProvider)specific).getMIMEType();
      }
    }
    return type;
  }

  /**
   * Gets MIME type for given file.
   * 
   * @param file
   *          file instance
   * @return MIME type for given data provider
   */
  public static MIMEType getType(File file) {
    return MIMEManager.getDefault().getType(file);
  }

  /**
   * Gets MIME type for given URL.
   * 
   * @param url
   *          URL instance
   * @return MIME type for given URL
   */
  public MIMEType getType(URL url) {
    return MIMEManager.getDefault().getType(url);
  }

  /**
   * Reads usable object to string. Throws I/O exception when error
   * occurred while reading of this object.
   * 
   * @param usable
   *          usable object
   * @return contents of usable object
   * @throws InterruptedException
   * @throws IOException
   */
  public static String readString(ToolUsable usable) throws InterruptedException, IOException {
    return readString(usable, null);
  }

  /**
   * Reads usable object to string. Throws I/O exception when error
   * occurred while reading of this object.
   * 
   * @param usable
   *          usable object
   * @return contents of usable object
   * @throws InterruptedException
   * @throws IOException
   */
  public static String readString(ToolUsable usable, BatchContext bc) throws InterruptedException, IOException {
    String ret = null;
    // Text and byte-string forms are taken directly, first from the usable and then from its
    // specific object. A reader is opened only when neither applies.
    if (usable instanceof ITextUsable) {
      ret = ((ITextUsable)usable).getText();
    }
    else if (usable instanceof ByteStringUsable) {
      ret = ((ByteStringUsable)usable).getByteStringWrapper().getString();
    }
    else if (usable != null) {
      Object specific = usable.getSpecific();
      if (specific instanceof ITextUsable) {
        ret = ((ITextUsable)specific).getText();
      }
      else if (specific instanceof ByteStringUsable) {
        ret = ((ByteStringUsable)specific).getByteStringWrapper().getString();
      } else {
        Reader reader = getReader(usable, bc);
        if (reader != null) {
          ret = FileUtil.getContents(reader);
        }
      }
    }
    return StringUtil.getNotNullString(ret);
  }

  /**
   * @param usable
   * @return content bytes of usable object
   * @throws IOException
   * @throws InterruptedException
   */
  public static byte[] readBytes(ToolUsable usable, BatchContext bc) throws IOException, InterruptedException {
    byte[] ret = null;
    if (usable instanceof ByteStringUsable) {
      ret = ((ByteStringUsable)usable).getByteStringWrapper().getBytes();
    }
    else if (usable != null) {
      Object specific = usable.getSpecific();
      if (specific instanceof ByteStringUsable) {
        ret = ((ByteStringUsable)specific).getByteStringWrapper().getBytes();
      } else {
        InputStream stream = getInputStream(usable, bc);
        if (stream != null) {
          ret = FileUtil.getBytes(stream);
        }
      }
    }
    // Never returns null: missing content gives an empty array.
    return (ret != null) ? ret : new byte[0];
  }

  /**
   * Reads usable object to string. Throws I/O exception when error
   * occurred while reading of this usable.
   * 
   * @param usable
   *          usable object
   * @return contents of usable object
   * @throws IOException
   * @throws InterruptedException 
   */
  public static ByteStringWrapper readToByteStringWrapper(
    ToolUsable usable,
    String characterEncoding,
    BatchContext bc)
    throws InterruptedException, IOException {
    ByteStringWrapper bsWrapper = null;
    File file = getFile(usable, bc);
    if (file != null) {
      // first check using of environment variables
      if (usable instanceof IEnvironmentResolver && ((IEnvironmentResolver)usable).getResolveVariables()) {
        String str = FileUtil.getContents(file, characterEncoding);
        String resolvedStr = ToolVariableResolverUtil.resolve(str, bc);
        bsWrapper = new ByteStringWrapper(resolvedStr, characterEncoding);
        // The flag is set only when resolution actually changed the text. A text without variables
        // resolves to an equal string, so the flag stays unset.
        if (!StringUtil.equals(str, resolvedStr)) {
          bsWrapper.setContainsResolvedVariables(true);
        }
      }
      else {
        byte[] fileBytes = FileUtil.getContentBytes(file);
        bsWrapper = new ByteStringWrapper(fileBytes, characterEncoding);
      }
      // if no file 
    }else if (usable instanceof ByteStringUsable) {
      bsWrapper = ((ByteStringUsable)usable).getByteStringWrapper();
      // swtich to byte binder if it was a plain string and character encoding is globally changed
      if (bsWrapper.getCurrentObject() instanceof String && bsWrapper.getCharacterEncoding() == null) {
        bsWrapper = new ByteStringWrapper(bsWrapper.getString(), characterEncoding);
      }
    }
    else {
      // Input with neither a file nor a byte-string wrapper is always read as text and run through
      // variable resolution.
      String str = readString(usable, bc);
      String resolvedStr = ToolVariableResolverUtil.resolve(str, bc);
      bsWrapper = new ByteStringWrapper(resolvedStr, characterEncoding);
      if (!StringUtil.equals(str, resolvedStr)) {
        bsWrapper.setContainsResolvedVariables(true);
      }
    }
    return bsWrapper;
  }
  
  public static JPopupMenu addOpenMenu(JPopupMenu menu, final ToolUsable usable) {
    // A null menu is replaced by a new one, so callers must use the returned menu.
    if(menu == null) {
      menu = new JPopupMenu();
    }
    Object specific = usable.getSpecific();

    //full support for web items

    if (!isInternalResource(usable) && isEditable(specific)) {
      final JMenuItem item = new JMenuItem(STR_EDIT);
      item.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          editLater(usable);
          Communicator.edit(usable);
        }
      });
      if (App.isAppLocked()) {
        item.setEnabled(false);
      }
      menu.add(item);
    }

    // some support only for raw files
    else if (specific instanceof File) {
      File file = (File)specific;
      JMenuItem item = new JMenuItem(STR_OPEN);
      item.addActionListener(new OpenFileActionListener(file));
      if (App.isAppLocked()) {
        item.setEnabled(false);
      }
      menu.add(item);
    }
    return menu;
  }

  /**
   * @param obj
   * @return true if object is editable
   */
  private static boolean isEditable(Object obj) {
    // Only directories and redirects are refused. Every object that is not a WebItem counts as
    // editable.
    if (obj instanceof WebItem) {
      WebItem wi = (WebItem)obj;
      if (wi.isDirectory() || wi.isRedirect()) {
        return false;
      }
    }
    return true;
  }

  public static void editLater(final ToolUsable usable) {
    // Editor lookup and application run on a separate thread, not the calling one. When there is
    // no MIMEManager feature, the thread ends without doing anything.
    new Thread() {

      public void run() {
        MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
        if (manager == null)
          return;
        Tool editor = manager.getBestEditor(getType(usable));
        try {
          ToolUtil.apply(
            editor,
            usable,
            App.getAppContext(),
            null,
            1,
            TopBatchContext.create(editor, usable));
        }
        catch (DataSourceException e) {
          // A data source failure is both shown to the user and logged.
          AppLogger.showMessage(
            WebtoolConstants.get("unable.to.edit") + ": " + Util.getMessage(e),
            0);
          Logger.getLogger().warn(e);
        }
        catch (InterruptedException e) {}
      }
    }
    .start();
  }

  /**
   * Return system ID of {@link ToolUsable} or <code>null</code>.
   * @param toolUsable
   * @return system ID of {@link ToolUsable} or <code>null</code>.
   */
  public static String getSystemId(ToolUsable toolUsable) {
    Object specific = toolUsable.getSpecific();
    String result = null;
    // The specific object takes precedence over the usable's own interfaces. A DataProvider tries
    // its URL, then its File, then its identifier. The result is null when nothing applies.
    if (specific instanceof WebItem) {
      result = ((WebItem)specific).getBaseURL();
    }
    else if (specific instanceof File) {
      result = FileUtil.toURLString((File)specific);
    }
    else if (specific instanceof URL) {
      result = specific.toString();
    }
    else if (toolUsable instanceof DataProvider) {
      DataProvider provider = (DataProvider)toolUsable;
      URL url = (URL)provider.getSpecific(URL.class);
      if (url != null) {
        result = url.toString();
      }
      else {
        File file = (File)provider.getSpecific(File.class);
        if (file != null) {
          result = FileUtil.toURLString(file);
        }
        else {
          result = provider.getIdentifier();
        }
      }
    }
    else if (toolUsable instanceof FileProvider) {
      File file = ((FileProvider)toolUsable).getFile();
      if (file != null) {
        result = FileUtil.toURLString(file);
      }
    }
    return result;
  }

  public static InputSource getInputSource(ToolUsable toolUsable)
    throws InterruptedException, IOException {
    return getInputSource(toolUsable, (BatchContext) null);
  }

  public static InputSource getInputSource(ToolUsable toolUsable, BatchContext bc)
    throws InterruptedException, IOException {
    return getInputSource(toolUsable, WebTool.getReader(toolUsable, bc));
  }

  /**
   * @param toolUsable
   * @param reader
   * @return input source
   * @throws InterruptedException
   * @throws IOException
   */
  private static InputSource getInputSource(
    ToolUsable toolUsable,
    Reader reader)
    throws InterruptedException, IOException {
    // The system ID is set only when one can be derived. It gives the parser a base for resolving
    // relative references such as external entities.
    InputSource result = new InputSource(reader);
    String systemId = getSystemId(toolUsable);
    if (systemId != null) {
      result.setSystemId(systemId);
    }
    return result;
  }

  /**
   * Checks whether application registered for files viewing on given
   * <code>viewer</code> is MelriRix.
   * 
   * @param viewer
   *          Registered viewer
   * @return <code>true</code> if registered file viewer is MelriRix;
   *         <code>false</code> otherwise.
   */
  public static boolean isMelriRix(DefaultWindowsViewer viewer) {
    if (viewer == null) {
      return false;
    }
    String cmd = viewer.getCommand();
    // yes, there is strong assumption on specific executable installed
    if (cmd == null) {
      return false;
    }
    // This is a case-insensitive substring match, so any command containing the executable name
    // returns true, wherever its path points.
    if (StringUtil.indexOfIgnoreCase(cmd, NL_MELRIRIX_EXE) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Checks whether usable object has {@link #getSpecific()} specific returns a value of type {@link java.net.URL URL}, {@link java.io.File File} or {@link webtool.site.WebItem WebItem} and is file type supported by Webtool.
   * @param usable Usable object
   * @return <code>true<code/> if usable object has Webtool supported file type;
   * <code>false</code> otherwise.
   */
  public static boolean isInternalResource(ToolUsable usable) {
    Object o = usable.getSpecific();
    String ext = null;
    if (o instanceof File) {
      ext = FileUtil.getExtension((File)o);
    }
    else if (o instanceof URL) {
      URL url = (URL)o;
      ext = FileUtil.getExtension(url.getFile());
    }
    else if (o instanceof WebItem) {
      WebItem item = (WebItem)o;
      // Only static items yield an extension, taken from their display string. Other web items
      // never count as internal.
      if (item instanceof StaticItem) {
        ext = FileUtil.getExtension(item.displayString());
      }
    }
    // Empty or blank extensions never count as internal. The fixed extensions are checked first.
    // Any other extension counts only if some FileOpener feature lists it in one of its filters,
    // compared case-insensitively.
    if (ext != null) {

      ext = ext.trim();
      if (ext.length() > 0) {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (StringUtil.equalsIgnoreCase(ext, "wkj") ||
            StringUtil.equalsIgnoreCase(ext, "site") ||
            StringUtil.equalsIgnoreCase(ext, NL_RPT)) {
          return true;
        }
        else {
          Iterator<?> featureIt = app.getFeatures();
          while (featureIt.hasNext()) {
            Object obj = featureIt.next();
            if (obj instanceof FileOpener) {
              Vector<ExtensionFileFilter> filters = ((FileOpener)obj).getFileFilters();
              if (filters != null) {
                Iterator<ExtensionFileFilter> filterIt = filters.iterator();
                while (filterIt.hasNext()) {
                  ExtensionFileFilter filter = filterIt.next();
                  Iterator<String> extIt = filter.getExtensions();
                  while (extIt.hasNext()) {
                    String filterExt = extIt.next();
                    if (StringUtil.equalsIgnoreCase(ext, filterExt)) {
                      return true;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return false;
  }
  
    /**
     * Add specific output menu items.
     * @param tool tool to applied
     * @param menu
     */
    public static void addSpecificPopupMenuItems(final ErrorProducer tool, final MenuElement menu) {
      // The toggle appears only when the tool has at least one message output. Its initial state
      // mirrors getShowMessages at build time.
      if (tool.getMessageOutputs().getOutputs().hasNext()) {
        final JCheckBoxMenuItem item =
          new JCheckBoxMenuItem(
            STR_SHOW_MESSAGES,
            tool.getShowMessages());
        item.addActionListener(new ActionListener() {
  
          public void actionPerformed(ActionEvent e) {
            tool.setShowMessages(item.isSelected());
          }
        });
        SwingUtil.add(menu, item);
      }
    }

    /**
     * @param type MIME type for given data provider
     * @return HTML data reader
     */
    public static HTMLDataReader getReader(MIMEType type) {
      return getReader(null, type);
    }

    /**
     * @param ms Message output defined errors
     * @param type MIME type for given data provider
     * @return HTML data reader
     */
    public static HTMLDataReader getReader(MessageStrategy ms, MIMEType type) {
      HTMLDataReader reader = HTMLDataReader.getReader(ms);
      // The MIME type is converted to the int code that the reader's setType takes.
      reader.setType(getType(type));
      return reader;
    }

    /**
     * @param type MIME type for given data provider
     * @return type code for internal formatters
     */
    public static int getType(MIMEType type) {
      // Maps to the formatter codes HTML 0, ASP 1, JSP 2 and PHP 3. A null type is logged with a
      // stack trace and, like any other type, falls back to 0.
      if (type == null) {
        Logger.getLogger().warnTrace("");
      }
      else {
        if (type.equals(MIMEType.TEXT_HTML)) {
          return 0;
        }
        else if (type.equals(MIMEType.TEXT_ASP)) {
          return 1;
        }
        else if (type.equals(MIMEType.TEXT_JSP)) {
          return 2;
        }
        else if (type.equals(MIMEType.TEXT_PHP)) {
          return 3;
        }
      }
      return 0;
    }

    public static void reportConnectionProblem(URLConnectionHandle handle) throws IOException {      
      if(handle != null) {
        int respCode = handle.getResponseCode();
        // Any status from 300 up counts as a failure, so redirects fail as well as 4xx and 5xx.
        // For example, 404 throws a ConnectException whose message carries the URL, the looked-up
        // reason and "404". Codes below 300 return without effect.
        if(respCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
          throw new ConnectException(
            WebtoolConstants.get(
              "unable.to.access.compound2", 
              handle.getURL().toString(),
              HttpUtil.lookupCode(respCode),
              Integer.toString(respCode)));          
        }
      } else {
        // A null handle is only logged and no exception is thrown.
        Logger.getLogger().warn("Null handle!");
      }
    }

    protected void doStreamClose(Iterator<? extends OutputStream> logsIterator) {
      if (logsIterator != null) {
        while(logsIterator.hasNext()) {
          OutputStream logStream = logsIterator.next();
          // Only ResetNeeder streams are closed here; other streams are left open.
          if (logStream instanceof ResetNeeder) {
            FileUtil.close(logStream);
          }
        }
      }
    }
}
