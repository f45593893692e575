/*
 * Validates XML inputs with a SAX parser and turns parse problems into errors recorded in a batch
 * context, which feeds an error view and any chained output tools. For each input, doApply records
 * what is being validated, and isValid then runs up to three parses: a DTD probe, a namespace scan
 * that builds schema-location hints, and the real validating parse, whose handler routes problems
 * into the report methods. The fields source, sourceFile, hasDTD and xmlCatalogResolver hold state
 * for the current run, shared across these calls. At batch end, outputs are flushed once per
 * context. The configuration is stored in a versioned serialized form.
 */
package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.html.IncludeFileInfo;
import com.ellelia.html.InsertInfo;
import com.ellelia.net.BaseURL;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SchemaPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.ExceptionWrapper;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.MultiEntityResolver;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.MenuElement;
import javax.wsdl.WSDLException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.util.EntityResolverWrapper;
import org.apache.xerces.util.XMLCatalogResolver;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.errview.MiscError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.InsertReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

/**
 * Base class used to perform XML validation and display the results of the validation.
 * It creates and uses an <code>ErrorView</code> -style UI to display results.
 */

public abstract class ValidatorBase extends WebTool
  implements ErrorViewUser, ErrorProducer, NamedOutputProvider, DefaultMIMETypeProvider
{

  /**
   * Xerces driver class that createSAXParser installs as the SAX driver while it builds a reader.
   */
  private final static String XERCES_PARSER_CLASS =
    "org.apache.xerces.parsers.SAXParser";
  private final static String SAX_DRIVER_PROPERTY = "org.xml.sax.driver";
  private static final String MESSAGES = WebtoolConstants.get("messages");
  private static final String FILE_PREFIX = "file:";
  protected static final String VALIDATION_FEATURE = 
    "http://xml.org/sax/features/validation";
  private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE =
    "http://xml.org/sax/features/external-general-entities";
  private static final String DTD = "dtd";
  private static final String DTD_EXTENSION = ".dtd";

  private static final String EXTERNAL_SCHEMA_LOCATION_PROPERTY =
    "http://apache.org/xml/properties/schema/external-schemaLocation";

  private static final String SCHEMA_VALIDATION_FEATURE =
    "http://apache.org/xml/features/validation/schema";

  private static final String ENTITY_RESOLVER_PROPERTY = 
    "http://apache.org/xml/properties/internal/entity-resolver";
  private static final String REPORT_NULL_MESSAGE =
    "ValidatorBase.report: null";
  private static final String REPORT_MESSAGE_PREFIX =
    "ValidatorBase.report: ";
  private static final String ELEMENT_TYPE_PREFIX = "The element type";
  private static final String MUST_BE_TERMINATED =
    "must be terminated by the matching end-tag";
  private static final String PROPERLY_TERMINATED =
    "must be properly terminated.";
  /**
   * Appended to the tool name to form a batch-local key that flushOutputs sets after writing, so
   * each batch context writes its outputs at most once.
   */
  private static final String OUTPUTS_FLUSHED_SUFFIX = "_OUTPUTS_FLUSHED";

  /**
   * Format version written by writeExternal; readExternal accepts versions 1 through this value.
   */
  private static final int VERSION = 9;
  /**
   * Item under validation: the input's web item reference, or the input's specific object when
   * there is no reference. getReference converts it into the reference that reports are attached
   * to.
   */
  protected transient Object source;
  protected boolean isValidate;
  protected boolean showMessages = false;
  /**
   * Set only when the input had a reference and its specific object is a File; report with a File
   * compares against it to treat errors in that file as errors in the current item.
   */
  private transient File sourceFile = null;
  private List <Tool> outputTools;
  /**
   * Namespace URIs for which getNamespaceArguments adds no schema-location hint. After
   * deserialization the entries are Strings.
   */
  protected Vector<Object> namespacesToSkipValidation;
  /**
   * Entries are read as NamespaceSchemaPair by attemptGetSchemaLocation and writeExternal, which
   * cast each element, so only such pairs may be stored here.
   */
  protected Vector<Object> namespacesToSchemaLocations;
  /**
   * When true, a namespace with no known schema location is passed to the parser with the
   * namespace URI itself as the location.
   */
  private boolean useNamespaceForURI;
  /**
   * When true, schema validation is enabled even if the probe parse found a DTD.
   */
  private boolean useSchemaWithDTD;
  /**
   * When false, the validation handler replaces any entity whose system ID ends in .dtd with an
   * empty document.
   */
  private boolean resolveExternalDTD = true;
  private transient ToolManager toolManager;
  /**
   * Set by the probe parse in isValid when a DTD reference or a DTD-only declaration is seen; it
   * decides whether schema validation is enabled.
   */
  private transient boolean hasDTD;
  protected transient boolean useHook = true;
  /**
   * Built from the catalog preferences when at least one catalog location is configured; it joins
   * the entity resolver chain and suppresses the schema-location prompt in checkOkayToAdd.
   */
  private transient XMLCatalogResolver xmlCatalogResolver;

  /**
   * Defaults for a new validator: validation on, namespace used as the fallback schema URI,
   * external DTDs resolved, and no outputs or namespace settings.
   */
  public ValidatorBase(String name, String icon) {
    super(name, icon);
    source = null;
    isValidate = true;
    outputTools = new ArrayList<>();
    namespacesToSkipValidation = new Vector<>();
    namespacesToSchemaLocations = new Vector<>();
    useNamespaceForURI = true;
  }

  protected BatchContext createBatchContext(BatchUsable batch
                                            , boolean isRecursive
                                            , int setupFlags
                                            , Context context
                                            , Test test
                                            , BatchContext parent)
    throws InterruptedException
  {
    // Every batch gets a ValidatorBaseContext; the other methods here cast the BatchContext back
    // to it to reach error counts, page counts and outputs.
    return new ValidatorBaseContext(isRecursive, context, test, parent, this);
  }

  /**
   * Runs in a fixed order: the context's finish result is ANDed into the tool result, then outputs
   * are flushed with that result, then nested batches are ended. A false from any of these steps
   * makes the batch fail.
   */
  public boolean endBatch(BatchContext b, Context context, boolean toolResult)
    throws InterruptedException
  {
    ValidatorBaseContext vbc = (ValidatorBaseContext) b;
    toolResult &= vbc.finish();
    boolean success = flushOutputs(b, context, toolResult);

    if (!vbc.endBatches(context, success)) {
      success = false;
    }
    return success;
  }

  public boolean flushOutputs(BatchContext batchContext,
                              Context context, boolean success)
    throws InterruptedException
  {
    ValidatorBaseContext dc = (ValidatorBaseContext) batchContext;

    // The stored flag is converted to a string before parsing, so a missing entry ("null") counts
    // as not yet flushed. A second call on the same context returns the given success unchanged.
    if (!Boolean.parseBoolean(String.valueOf(
      dc.getLocal(getName() + OUTPUTS_FLUSHED_SUFFIX)))) {
      dc.putLocal(getName() + OUTPUTS_FLUSHED_SUFFIX, true);
      success = dc.writeToOutputs(outputTools, context, success);
    }

    return success;
  }

  /**
   * Equality depends on the output tools, showMessages and the inherited tool comparison only. The
   * namespace lists and the DTD or schema flags are not compared, and hashCode uses only the name.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof ValidatorBase)) {
      return false;
    }
    ValidatorBase other = (ValidatorBase)obj;

    if (ToolUtil.matches(outputTools, other.outputTools)
        && showMessages == other.showMessages
        && toolEquals(obj)) {
      return true;
    }

    return false;
  }

  public int hashCode() {
    return getName().hashCode();
  }

  /**
   * Asks the MIME manager for the action keys of every type this tool accepts, delegating to
   * accepts so that a subclass override of accepts also changes the keys.
   */
  public ActionKey[] getManagerKeys() {
    MIMEManager manager = (MIMEManager) App.getApp().getFeature(MIMEManager.class);
    return manager.getManagerKeys(new MIMEMatcher() {
      public boolean accept(MIMEType type) {
        return ValidatorBase.this.accepts(type);
      }
    });
  }

  public ResultWindow createResultWindow(Console console) {
    return createErrorView(console);
  }

  public ErrorView createErrorView(Console console) {
    ErrorOutputFactory factory =
      (ErrorOutputFactory) AppFeatureProvider.getAppFeature(
        ErrorOutputFactory.class);
    return factory.createErrorView(name);
  }

  /**
   * A null type is not accepted; otherwise only XML types are.
   */
  public boolean accepts(MIMEType type) {
    boolean ret = false;

    if (type != null) {
      ret = type.isXML();
    }

    return ret;
  }

  public static boolean canAccept(ToolUsable usable) {
    return getType(usable).isXML();
  }

  /**
   * The SAX driver system property is JVM-wide, so reading, overriding and restoring it happens
   * while holding the class lock; otherwise two threads could interleave and restore each other's
   * values. When there was no previous value the property is cleared, because System.setProperty
   * rejects a null value.
   */
  protected synchronized XMLReader createSAXParser(boolean isValidate,
                                                   ErrorOutputBatchContext context)
    throws SAXException, ParserConfigurationException,
    WSDLException, IOException {
    // Preserve the currently specified parser, set Xerces
    // as the default, get the parser and then restore
    // the previous setting.
    XMLReader reader;
    synchronized (ValidatorBase.class) {
    String parser = System.getProperty(SAX_DRIVER_PROPERTY);

    System.setProperty(SAX_DRIVER_PROPERTY, XERCES_PARSER_CLASS);
    reader = XMLReaderFactory.createXMLReader();

    if (parser == null) {
      System.clearProperty(SAX_DRIVER_PROPERTY);
    }
    else {
      System.setProperty(SAX_DRIVER_PROPERTY, parser);
    }
    }

    // Validation follows the argument, while external general entities are always switched off for
    // every reader this method creates.
    reader.setFeature(VALIDATION_FEATURE, isValidate);
    reader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);

    return reader;
  }

  /**
   * Empty by default; doApply calls it before each validation while useHook is true, so a subclass
   * can prepare per-input state here.
   */
  public void doApplyHook() {
  }

  /**
   * Synchronized because source and sourceFile are instance fields that the report methods read
   * during the parse. If any output tool carries a success indicator, the input counts as passing
   * whatever the validation found, and a null result from isValid is also treated as success.
   */
  public synchronized boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
    throws InterruptedException
  {
    ValidatorBaseContext bc = (ValidatorBaseContext) batchContext;
    bc.numPages++;

    if (useHook) {
      doApplyHook();
    }

    // Cleared for every input so that a file from a previous input can never match the current one
    // in report.
    sourceFile = null;
    source = WebTool.getWebItemReference(input);
    bc.setSourceName(source);

    Object specific = input.getSpecific();

    if (source == null) {
      source = specific;
    }
    else if (specific instanceof File) {
      sourceFile = (File) specific;
    }

    Boolean boo = isValid(input, bc);

    if (ToolUtil.hasSuccessIndicators(outputTools.iterator())) {
      return true;
    }

    return (boo != null ? boo.booleanValue() : true);
  }

  /**
   * SAX handler that reports parse problems to the batch context.
   */
  protected class ValidatorHandlerBase extends DefaultHandler{
    ValidatorBaseContext bc;

    protected ValidatorHandlerBase(ValidatorBaseContext bc) {
      this.bc = bc;
    }

    /**
     * Thread.interrupted also clears the interrupt flag, so the interrupt travels on as an
     * ExceptionWrapper, which isValid turns back into an InterruptedException.
     */
    protected final void checkInterrupts() {
      if (Thread.interrupted()) {
        // Abort the parse when the current thread has been interrupted.
        throw new ExceptionWrapper(new InterruptedException());
      }
    }

    /**
     * Errors, fatal errors and warnings are reported the same way, so a warning also raises the
     * context's error count and makes isValid return false.
     */
    public void error(SAXParseException e) {
      checkInterrupts();
      report(bc, e);
    }

    public void fatalError(SAXParseException e) {
      checkInterrupts();
      report(bc, e);
    }

    public void warning(SAXParseException e) {
      checkInterrupts();
      report(bc, e);
    }

    public InputSource resolveEntity(String publicId, String systemId)
      throws SAXException
    {
      // The match ignores case, so "types.DTD" is also replaced. The replacement contains only an
      // XML declaration, which means the DTD's declarations are simply absent from the parse.
      if ((!resolveExternalDTD) && (systemId != null)
        && StringUtil.endsWithIgnoreCase(systemId, DTD_EXTENSION)) {
        return new InputSource(new StringReader(
          "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"));
      }

      return EntityResolverUtil.resolveEntity(publicId, systemId);
    }
  }

  /**
   * Factory for the handler used by both the namespace scan and the validating parse; subclasses
   * can override it to handle additional events.
   */
  protected DefaultHandler createHandlerBase(ValidatorBaseContext bc) {
    return new ValidatorHandlerBase(bc);
  }

  /**
   * The result is false when any new error reaches the context during this call, compared against
   * the count taken on entry. For example, three errors before and five after gives false. A
   * ParserConfigurationException also gives false.
   */
  Boolean isValid(ToolUsable toolUsable, ValidatorBaseContext context) throws InterruptedException {
    int errorCount = context.getErrors();
    boolean ret = true;

    try {
      prepareXMLCatalogResolver();

      // Reset for each input, because the probe handler only ever sets it to true.
      hasDTD = false;
      // Probe handler: at the first sign of a DTD it sets hasDTD and aborts the parse with a
      // SAXException that wraps an InterruptedException, which the catch below recognizes as a
      // deliberate stop.
      DefaultHandler h = new DefaultHandler() {
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
          if (systemId != null) {
            // The test is for any identifier ending in "dtd" in any case, without requiring the
            // dot, so "grammar.dtd" and "local-DTD" both count.
            if (StringUtil.endsWithIgnoreCase(systemId, DTD)) {
              hasDTD = true;
              throw new SAXException(new InterruptedException());
            }
          }
          if (publicId != null) {
            if (StringUtil.endsWithIgnoreCase(publicId, DTD)) {
              hasDTD = true;
              throw new SAXException(new InterruptedException());
            }
          }
          // Entities with no DTD suffix fall through to DefaultHandler's resolution; non-SAX
          // failures are wrapped so that only SAXException leaves this method.
          InputSource ret = null;

          try {
            ret = super.resolveEntity(publicId, systemId);
          }
          catch (Exception e) {
            if (e instanceof SAXException) {
              throw (SAXException) e;
            }
            throw new SAXException(e);
          }
          return ret;
        }

        // Notation and unparsed-entity declarations can only come from a DTD, so either of them
        // also ends the probe.
        public void notationDecl(String name, String publicId, String systemId) throws SAXException {
          hasDTD = true;
          throw new SAXException(new InterruptedException());
        }

        public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
          hasDTD = true;
          throw new SAXException(new InterruptedException());
        }
      };
      // The probe parse does not validate. DefaultHandler rethrows fatal errors, so a document
      // that is not well formed fails here and is reported once, and the validating parse never
      // runs.
      XMLReader findDTD = createSAXParser(false, context);

      findDTD.setEntityResolver(h);
      findDTD.setDTDHandler(h);
      findDTD.setContentHandler(h);
      findDTD.setErrorHandler(h);

      try {
        findDTD.parse(getInputSource(toolUsable, context));
      } catch (SAXException e) {
        Exception exception = e.getException();
        // Only the probe's own stop signal is swallowed; every other SAX failure goes to the outer
        // catches.
        if (!(exception instanceof InterruptedException)) {
          throw e;
        }
      }

      XMLReader parser = createSAXParser(isValidate, context);

      if (isValidate) {
        // The schema-location hints come from a separate namespace scan. Each of the three parses
        // gets its own input source from getInputSource.
        parser.setProperty(EXTERNAL_SCHEMA_LOCATION_PROPERTY,
          getNamespaceArguments(context, getInputSource(toolUsable, context)));

        // With useSchemaWithDTD set, schema validation is always on; otherwise it is on only when
        // the probe found no DTD.
        if (useSchemaWithDTD) {
          parser.setFeature(SCHEMA_VALIDATION_FEATURE, true);
        }
        else {
          parser.setFeature(SCHEMA_VALIDATION_FEATURE, !hasDTD);
        }
      }

      Vector<XMLEntityResolver> entityResolvers = new Vector<>();
      DefaultHandler handler = createHandlerBase(context);

      // The handler's resolver is placed first in the chain, followed by the catalog resolver when
      // catalogs are configured.
      entityResolvers.add(new EntityResolverWrapper(handler));
      if (xmlCatalogResolver != null) {
        entityResolvers.add(xmlCatalogResolver);
      }
      Object multiResolver = getMultiEntityResolver(entityResolvers, parser);

      // Installed through the parser's internal entity-resolver property, which takes an XNI
      // resolver rather than a SAX EntityResolver.
      parser.setProperty(ENTITY_RESOLVER_PROPERTY, multiResolver);
      parser.setDTDHandler(handler);
      parser.setContentHandler(handler);
      parser.setErrorHandler(handler);
      parser.parse(getInputSource(toolUsable, context));
    }
    catch (WSDLException e) {
      report(context, e);
    }
    catch (SAXParseException e) {
      // A wrapped interrupt from checkInterrupts is rethrown as an InterruptedException; any other
      // parse exception is reported with its location.
      Exception embeddedException = e.getException();
      if (embeddedException instanceof ExceptionWrapper) {
        ExceptionUtil.throwInterruptedException(
          (ExceptionWrapper)embeddedException, false);
      }
      report(context, e);
    }
    catch (SAXException e) {
      Exception embeddedException = e.getException();
      if (embeddedException instanceof ExceptionWrapper) {
        ExceptionUtil.throwInterruptedException(
          (ExceptionWrapper)embeddedException, false);
      }
      report(context, 0, Util.getMessage(e));
    }
    catch (IOException e) {
      int line = 0;
      report(context, line, com.ellelia.util.ExceptionUtil.getRootMessage(e));
      AppLogger.logException(e);
    }
    catch (ParserConfigurationException e) {
      AppLogger.logException(e);
      ret = false;
    }
    catch (ExceptionWrapper e) {
      com.ellelia.util.ExceptionUtil.throwInterruptedException(e, false);
    }
    if (context.getErrors() > errorCount) {
      ret = false;
    }

    return new Boolean(ret);
  }

  /**
   * WSDL problems carry no reference and use line -1, after the same end-tag message rewording as
   * the other reports.
   */
  public void report(ErrorOutputBatchContext bc, WSDLException e) {
    String msg = fixMsg(e.getMessage());
    bc.report(new MiscError(null, -1, msg, null, msg, null));
  }

  /**
   * Each configured catalog location is converted with toString into the catalog list. Public-ID
   * matches are preferred when a catalog entry does not say otherwise.
   */
  private void prepareXMLCatalogResolver() {
    SchemaPreferenceProvider schemaPreferenceProvider =
      AppPreferenceProvider.getSchemaPreferenceProvider();
    if (schemaPreferenceProvider != null) {
      Vector<Object> catalogLocations =
        schemaPreferenceProvider.getCatalogLocations();
      int size = catalogLocations.size();

      if (size > 0) {
        String[] catalogs = new String[size];
        for (int i = 0; i < size; ++i) {
          catalogs[i] = catalogLocations.elementAt(i).toString();
        }
        xmlCatalogResolver = new XMLCatalogResolver();
        xmlCatalogResolver.setPreferPublic(true);
        xmlCatalogResolver.setCatalogList(catalogs);
      }
    }
  }

  /**
   * Produces the value of Xerces' external-schemaLocation property: space-separated "namespace
   * location" pairs, each with a leading space. For example, namespace "urn:a" configured with a
   * schema that resolves to "file:/s/a.xsd" yields " urn:a file:/s/a.xsd".
   */
  private String getNamespaceArguments(ValidatorBaseContext bc, InputSource input)
    throws IOException, SAXException, ParserConfigurationException, WSDLException
  {
    XMLReader parser = createSAXParser(false, bc);
    DefaultHandler handler = createHandlerBase(bc);

    parser.setEntityResolver(handler);
    parser.setDTDHandler(handler);

    final Vector<String> vec = new Vector<>();
    // Collects distinct namespace URIs of elements and attributes in order of first appearance;
    // element URIs are added only when non-empty.
    parser.setContentHandler(new DefaultHandler() {
        public void startElement(String uri, String localname, String qname,
                                 Attributes attr)
        {
          if (uri != null && uri.length() > 0 && !vec.contains(uri)) {
            vec.add(uri);
          }
          for (int i = 0; i < attr.getLength(); ++i) {
            if (!vec.contains(attr.getURI(i))) {
              vec.add(attr.getURI(i));
            }
          }
        }
      });

    parser.parse(input);
    StringBuilder buf = new StringBuilder();

    // Lookup order for each namespace: a configured pair, then XMLUtil's known location, then the
    // two skip checks, then the namespace itself as location, and finally a user prompt, which is
    // used only when the app has a UI and checkOkayToAdd allows it.
    for (String name : vec) {
      String location = attemptGetSchemaLocation(name, bc);

      if (location == null) {
        location = XMLUtil.getLocation(name);
      }
      if (location != null) {
        buf.append(" " + name + " " + location);
      }
      else if (XMLUtil.skipXMLValidation(name)) {
      }
      else if (namespacesToSkipValidation.contains(name)) {
      }
      else if (useNamespaceForURI) {
        buf.append(" " + name + " " + name);
      }
      else if (App.getApp().hasUI() && checkOkayToAdd(name)) {
        // Ask the user for a schema location for this namespace.
        String requestedArg =
          XMLValidationOptionsProviderUtil.askAndAdd(name, this);
        if (requestedArg != null) {
          buf.append(" " + requestedArg);
        }
      }
    }

    return buf.toString();
  }

  /**
   * A namespace that the catalog resolver already maps to a non-empty URI is never prompted for;
   * an IOException during the lookup is treated as no mapping.
   */
  protected final boolean checkOkayToAdd(String name) {
    if (xmlCatalogResolver != null) {
      try {
        String mapping = xmlCatalogResolver.resolveURI(name);
        if (mapping != null && mapping.length() > 0) {
          // We have already resolved this entity with catalogs.
          // Don't ask for any mappings.
          return false;
        }
      }
      catch (IOException e) {
        // Unable to resolve the URI. Do nothing.
      }
    }
    return getOkayToAdd(name);
  }

  /**
   * Hook for subclasses to veto prompting for a namespace; by default prompting is allowed.
   */
  protected boolean getOkayToAdd(String name) {
    return true;
  }

  /**
   * Chooses where a parse problem is attached. A file: system ID is URL-decoded and its path is
   * compared by suffix with the last name in source. For example, source "/site/page.xml" and
   * "file:/site/page.xml" both yield "page.xml", so the error is reported on the current item,
   * whereas "file:/site/grammar.dtd" is reported against that file. A null system ID always goes
   * to the current item.
   */
  public void report(ValidatorBaseContext bc, SAXParseException e) {
    String systemId = e.getSystemId();

    if (systemId != null) {
      if (systemId.startsWith(FILE_PREFIX)) {
        systemId = URLDecoder.decode(systemId);
        File file = new File(systemId.substring(FILE_PREFIX.length()));
        if (source != null) {
          String temp = source.toString();
          temp = URLDecoder.decode(temp);
          // Match on the last name itself.
          int j = temp.lastIndexOf(File.separator);
          String s;
          if (j != -1) {
            s = temp.substring(j + 1);
          }
          else {
            s = temp;
          }

          if (systemId.substring(FILE_PREFIX.length()).endsWith(s)) {
            report(bc, e.getLineNumber(), e.getMessage());
            return;
          }
        }

        report(bc, file, e.getLineNumber(), e.getMessage());
      }
      else { // !FILE_PREFIX
        // For non-file IDs, the error belongs to the current item when the item's URL starts with
        // the system ID. Otherwise it is recorded as a problem inside an include at the error's
        // line, and it is dropped when there is no current reference.
        if (source instanceof WebItem) {
          WebItem item = (WebItem)source;
          String sourceURL = item.getURL();

          if (sourceURL != null && sourceURL.startsWith(systemId)) {
            report(bc, e.getLineNumber(), e.getMessage());
            return;
          }
        }

        WebItemReference sourceRef = getReference();

        if (sourceRef != null) {
          InsertInfo info = new IncludeFileInfo(systemId, 0, false);
          InsertReference ref =
            new InsertReference(sourceRef, info, e.getLineNumber());
          bc.report(new ValidationError(ref, 0, fixMsg(e.getMessage())));
        }
      }
    }
    else {
      report(bc, e.getLineNumber(), e.getMessage());
    }
  }

  /**
   * A file equal to sourceFile is treated as the current item, so the error is attached to the
   * item's own reference rather than to a separate file reference.
   */
  public void report(ValidatorBaseContext bc, File file, int line, String msg) {
    if (sourceFile != null && sourceFile.equals(file)) {
      report(bc, line, msg);
    }
    else {
      msg = fixMsg(msg);
      bc.report(new ValidationError(new FileReference(file), line, msg));
    }
  }

  /**
   * Report an error within a file or URL.
   */
  public void report(ValidatorBaseContext bc, int line, String msg) {
    msg = fixMsg(msg);

    WebItemReference ref = getReference();

    if (ref != null) {
      ErrorContext error = new ValidationError(ref, line, msg);

      if (error == null) {
        if (source == null) {
          AppLogger.firewall(REPORT_NULL_MESSAGE);
        }
        else {
          AppLogger.firewall(REPORT_MESSAGE_PREFIX +
                             source.getClass().getName());
        }
      }
      else {
        bc.report(error);
      }
    }
  }

  /**
   * Get a <code>WebItemReference</code> to the item currently being validated.
   */
  public WebItemReference getReference() {
    if (source instanceof File) {
      return new FileReference((File)source);
    }
    if (source instanceof WebItem) {
      return WebItemHandle.create((WebItem)source);
    }
    if (source instanceof WebItemReference) {
      return (WebItemReference)source;
    }
    if (source instanceof URL) {
      return new URLReference((URL)source);
    }
    AppLogger.firewall("Unexpected: " + Util.debug(source));

    return null;
  }

  /**
   * Fix error message.
   */
  public static String fixMsg(String msg) {
    if (msg != null && msg.startsWith(ELEMENT_TYPE_PREFIX)) {
      int idx = msg.indexOf(MUST_BE_TERMINATED);

      if (idx != -1) {
        return msg.substring(0, idx) + PROPERLY_TERMINATED;
      }
    }

    return msg;
  }

  // interface NamedOutput
  public void addOutput(RelocatableBranch output) {
    if ((output instanceof Tool) && !outputTools.contains(output)) {
      outputTools.add((Tool)output);
    }
  }

  /**
   * Same rules as the single-argument form; the index goes straight to List.add, so it must lie
   * between 0 and the current number of outputs.
   */
  public void addOutput(RelocatableBranch output, int index) {
    if ((output instanceof Tool) && !outputTools.contains(output)) {
      outputTools.add(index, (Tool)output);
    }
  }

  public boolean isValidOutput(Object output) {
    return getToolManager().canCreateToolFrom(output);
  }

  // interface NamedOutput inherited from OutputProvider
  public RelocatableBranch createOutput(Object outputType) {
    return getToolManager().createTool(outputType);
  }

  // interface NamedOutput
  public Iterator<Tool> getOutputs() {
    return outputTools.iterator();
  }

  /**
   * Offers every tool descriptor that accepts plain text, tested with an empty plain-text usable,
   * because validation results are sent to outputs as text.
   */
  public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
    Vector<ToolDescriptor> ret = new Vector<>();
    Iterator<ToolDescriptor> it = getToolManager().getToolDescriptors();
    ToolUsable usable = new TextUsable("", MIMEType.TEXT_PLAIN);

    while (it.hasNext()) {
      ToolDescriptor td = it.next();

      if (td.canAccept(usable)) {
        ret.add(td);
      }
    }

    return ret.iterator();
  }

  public void removeOutput(RelocatableBranch output) {
    outputTools.remove(output);
  }

  // interface NamedOutput
  public void removeOutputs() {
    outputTools.clear();
  }

  public boolean useNamespaceForURI() {
    return useNamespaceForURI;
  }
  public void setNamespaceForURI(boolean arg) {
    useNamespaceForURI = arg;
  }

  public void setUseSchemaWithDTD(boolean arg) {
    useSchemaWithDTD = arg;
  }

  public boolean getUseSchemaWithDTD() {
    return useSchemaWithDTD;
  }

  public boolean getResolveExternalDTD() {
    return resolveExternalDTD;
  }

  public void setResolveExternalDTD(boolean arg) {
    resolveExternalDTD = arg;
  }

  /**
   * Fetched lazily and held in a transient field, so it is looked up again after deserialization.
   */
  private ToolManager getToolManager() {
    if (toolManager == null) {
      toolManager =
        (ToolManager) AppFeatureProvider.getAppFeature(ToolManager.class);
    }
    return toolManager;
  }

  /**
   * Fields are read newest-first by falling through the switch: an older stream enters at its own
   * version and reads only the fields that existed then. For example, version 7 reads the schema
   * pairs, the old-style skip list, then the flags and outputs. The read order must mirror
   * writeExternal exactly.
   */
  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();

    if ((version < 1) || (version > VERSION)) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
    default:
      throw new UnsupportedVersion(version);
    case VERSION: {
      // In the version-9 list format, a null namespace is stored as an empty string, whereas the
      // older format at case 6 drops null entries.
      namespacesToSkipValidation = new Vector<>();
      int size = in.startList("skipNamespace");

      for (int i = 0; i < size; ++i) {
        in.prepareForListItem();
        String ns = FileUtil.readUTF(in, "skipNamespace");
        if (ns != null) {
          namespacesToSkipValidation.add(ns);
        }
        else {
          namespacesToSkipValidation.add("");
        }
      }
      in.endList();
    }
      // fall thru
    case 8:
      // Defaults to true when the stream has no entry under this name.
      resolveExternalDTD = in.readBoolean("resolveExternalDTD", true);
      // fall thru
    case 7:
      int schemaSize = in.readInt("namespacesToSchemaLocationsSize");
      namespacesToSchemaLocations = new Vector<>();
      for (int i = 0; i < schemaSize; ++i) {
        NamespaceSchemaPair nsp = NamespaceSchemaPair.readFrom(in, this);
        namespacesToSchemaLocations.add(nsp);
      }
      // fall thru
    case 6:
      // Version 9 has already read the skip list in its list format, so the older count-prefixed
      // format is read only for versions 6 to 8.
      if (version < VERSION) {
        int size = in.readInt("namespacesToSkipValidationSize");
        namespacesToSkipValidation = new Vector<>();
        for (int i = 0; i < size; ++i) {
          String ns = FileUtil.readUTF(in, "namespace");
          if (ns != null) {
            namespacesToSkipValidation.add(ns);
          }
        }
      }
      // FALL THROUGH
    case 5:
      showMessages = in.readBoolean("showMessages");
      // fall thru
    case 4:
      isValidate = in.readBoolean("isValidate");
      // FALL THROUGH
    case 3:
      useSchemaWithDTD = in.readBoolean("useSchemaWithDTD");
      // FALL THROUGH
    case 2:
      useNamespaceForURI = in.readBoolean("useNamespaceForURI");
      // fall thru
    case 1:
      int numOutputs = in.readInt("outputToolsSize");
      for (int i = 0; i < numOutputs; ++i) {
        // Deserialized output tools are appended to whatever outputTools already holds.
        outputTools.add((Tool)Tool.readFrom(in, this));
      }
    }
  }

  /**
   * Always writes the newest format, in the same order that readExternal consumes for version 9.
   * Adding a field means bumping VERSION and adding a matching case at the top of readExternal.
   */
  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);

    out.startList("skipNamespace", namespacesToSkipValidation.size());

    for (Object ns : namespacesToSkipValidation) {
      out.prepareForListItem();
      FileUtil.writeUTF(out, ns.toString(), "skipNamespace");
    }
    out.endList();

    out.writeBoolean(resolveExternalDTD, "resolveExternalDTD", true);

    out.writeInt(namespacesToSchemaLocations.size(),
                 "namespacesToSchemaLocationsSize");
    for (Iterator<?> schemas = namespacesToSchemaLocations.iterator();
         schemas.hasNext(); ) {
      NamespaceSchemaPair nsp = (NamespaceSchemaPair)schemas.next();
      nsp.writeOn(out);
    }

    out.writeBoolean(showMessages, "showMessages");
    out.writeBoolean(isValidate, "isValidate");
    out.writeBoolean(useSchemaWithDTD, "useSchemaWithDTD");
    out.writeBoolean(useNamespaceForURI, "useNamespaceForURI");
    out.writeInt(outputTools.size(), "outputToolsSize");
    for (Tool tool : outputTools) {
      tool.writeOn(out);
    }
  }

  public MIMEType getDefaultMIMEType() {
    return MIMEType.TEXT_XML;
  }

  public void useHook(boolean b) {
      useHook = b;
  }

  // implementation of a method to support the OutputProvider interface
  public OutputProvider getMessageOutputs() {
      return this;
  }

  // implementation of a method to support the OutputProvider interface
  public boolean getShowMessages() {
      return this.showMessages;
  }

  // implementation of a method to support the OutputProvider interface
  public void setShowMessages(boolean b) {
      this.showMessages = b;
  }

  // implementation of a method to support the OutputProvider interface
  public String getOutputProviderName() {
      return MESSAGES;
  }

  public void addSpecificPopupMenuItems(final MenuElement menu) {
    addSpecificPopupMenuItems(this, menu);
  }

  /**
   * Both namespace getters tolerate a null list by returning an empty iterator.
   */
  public Iterator<Object> getNamespacesToSkipValidation() {
    if (namespacesToSkipValidation != null) {
      return namespacesToSkipValidation.iterator();
    }

    return new EmptyIterator();
  }

  /**
   * Replaces the whole list and keeps any duplicates in the array, unlike
   * addNamespaceToSkipValidation, which skips entries already present.
   */
  public void setNamespacesToSkipValidation(Object [] namespaces) {
    namespacesToSkipValidation.clear();
    for (Object namespace : namespaces) {
      namespacesToSkipValidation.add(namespace);
    }
  }

  public Iterator<Object> getNamespacesToSchemaLocations() {
    if (namespacesToSchemaLocations != null) {
      return namespacesToSchemaLocations.iterator();
    }

    return new EmptyIterator();
  }

  /**
   * Replaces the whole list; every element must be a NamespaceSchemaPair for the casts in
   * attemptGetSchemaLocation and writeExternal.
   */
  public void setNamespacesToSchemaLocation(Object [] schemas) {
    namespacesToSchemaLocations.clear();
    for (Object schema : schemas) {
      namespacesToSchemaLocations.add(schema);
    }
  }

  /**
   * Only the first pair whose namespace equals the name is considered; if that pair has no schema,
   * the result is null even when a later pair has one. The schema's relative location becomes an
   * absolute URL, with variables resolved against the current batch.
   */
  private String attemptGetSchemaLocation(String name, ValidatorBaseContext bc) {
    String ret = null;

    for (int i = 0; i < namespacesToSchemaLocations.size(); ++i) {
      NamespaceSchemaPair pair =
        (NamespaceSchemaPair)namespacesToSchemaLocations.get(i);

      if (pair.getNamespace() != null && pair.getNamespace().equals(name)) {
        RelativeLocation loc = pair.getSchema();
        if (loc != null) {

          // create a resolver used to resolve variables within
          // the context of this particular batch.
          ret = BaseURL.getAbsolutePathURL(loc, new BatchVariableResolver(bc));
        }
        break;
      }
    }

    return ret;
  }

  public void addNamespaceToSkipValidation(String namespace) {
    if (!namespacesToSkipValidation.contains(namespace)) {
      namespacesToSkipValidation.add(namespace);
    }
  }

  /**
   * Readers whose class name starts with "com.sun" get a resolver loaded reflectively through a
   * constructor that takes a Vector. If loading fails for any reason, the failure is logged and
   * the generic MultiEntityResolver is used, which all other readers get directly.
   */
  private Object getMultiEntityResolver(Vector<?> entityResolvers, XMLReader reader) {
    final String SUN_JRE_PACKAGE_NAME = "com.sun";
    Object multiResolver;

    if (reader.getClass().getName().startsWith(SUN_JRE_PACKAGE_NAME)) {
      final String SUN_RESOLVER_CLASS_NAME =
        "com.ellelia.xml.SunMultiEntityResolver";
      Class<?> clazz;
      try {
        clazz = Class.forName(SUN_RESOLVER_CLASS_NAME);
        Constructor<?> c = clazz.getConstructor(new Class[]{ Vector.class });
        multiResolver = c.newInstance(new Object[]{ entityResolvers });
      }
      catch (Throwable e) {
        Logger.getLogger().error(e);
        multiResolver = new MultiEntityResolver((List) entityResolvers);
      }
    }
    else {
      multiResolver = new MultiEntityResolver((List) entityResolvers);
    }
    return multiResolver;
  }

} // ValidatorBase
