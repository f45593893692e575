package webtool.soap;

import com.ellelia.app.App;
import com.ellelia.data.ControlKey;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.net.URLUtil;
import com.ellelia.plugin.PlugIn;
import com.ellelia.policy.RegistryAsset;
import com.ellelia.policy.TestDescriptor;
import com.ellelia.policy.TestDescriptorParser;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ProgressMonitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.StringUtil;
import com.ellelia.ws.wadl.WADLMethod;
import com.ellelia.ws.wadl.WADLParam;
import com.ellelia.ws.wadl.WADLRepresentation;
import com.ellelia.ws.wadl.WADLResource;
import com.ellelia.ws.wadl.WADLStyle;
import com.ellelia.ws.wadl.WADLWrapper;
import com.ellelia.ws.wsdl.DefaultWsdlErrorHandler;
import com.ellelia.ws.wsdl.OperationWrapper;
import com.ellelia.ws.wsdl.TestableWsdl;
import com.ellelia.ws.wsdl.TestableWsdlFactory;
import com.ellelia.ws.wsil.WSILUrlHandler;
import com.ellelia.xml.SchemaManager;
import com.ellelia.xml.SchemaManagerImpl;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.app.CommandLineProcessor;
import webtool.bea.repository.AssertionDescription;
import webtool.diff.AbstractDiffer;
import webtool.diff.DiffTool;
import webtool.diff.MultiXMLDiffer;
import webtool.diff.SoapDiffInterface;
import webtool.diff.XMLDiffer;
import webtool.messaging.wadl.WADLUtil;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.softwareag.registry.CSConnection;
import webtool.softwareag.registry.ServiceDescription;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.softwareag.registry.SoftwareAgRegistry;
import webtool.test.StubCreationDataInstance;
import webtool.test.StubCreationDataInstanceFactory;
import webtool.test.StubCreationUtil;
import webtool.test.Test;
import webtool.test.TestConstants;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.UnsupportedTrafficException;
import webtool.test.wizard.ActiveBpelWizardInputs;
import webtool.test.wizard.BpelVendor;
import webtool.test.wizard.CreateFromBpelOptions;
import webtool.test.wizard.CreateFromRegistryOptions;
import webtool.test.wizard.CreateFromSchemaOptions;
import webtool.test.wizard.CreateFromUDDIOptions;
import webtool.test.wizard.CreateFromWadlOptions;
import webtool.test.wizard.CreateFromWsdlOptions;
import webtool.test.wizard.CreateFromWsilOptions;
import webtool.test.wizard.GenericBpelWizardInputs;
import webtool.test.wizard.ImportTrafficOptions;
import webtool.soap.diff.SoapDiffer;
import webtool.tool.InputUsable;
import webtool.tomcat.StubSuiteDeploymentManager;
import webtool.tool.WebtoolInputAdaptor;
import webtool.traffic.TestRun;
import webtool.traffic.TrafficViewer;
import webtool.traffic.TrafficViewerStubCreationData;
import webtool.xml.XMLValidator;

/**
 * The API-testing plug-in. Registered as an application feature when it starts, it is the
 * TestSoapInterface that the test wizards and the command line use, and the factory of the data
 * of stubs made from recorded traffic: suites from a WSDL (one
 * messaging client test per operation, and the static tests of the WSDL), from the WSDLs that a
 * WSIL lists, that a UDDI inquiry finds, that a BPEL process and its partners use, or of a
 * registry's service, from a WADL (one per
 * method of a resource), from global elements of a schema, from captured HTTP traffic, and
 * static tests of WSDL and BPEL documents. It also gives the diff tool its SOAP response mode,
 * and registers the schema manager that the schema wizard reads schemas with. Its presence
 * marks the API-testing personality (WebtoolApp.isSOAtest()).
 */
public class SOAPPlugIn extends PlugIn implements TestSoapInterface, StubCreationDataInstanceFactory,
    SoapDiffInterface {

  private static final int VERSION = 1;

  private static final String NL_VERBOSE = "javax.wsdl.verbose";
  private static final String NL_RPC = "rpc";
  private static final String NL_SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String NL_SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";
  private static final String NL_UTF8 = "UTF-8";
  private static final String NL_MY_ROLE = "myRole";
  private static final String NL_SERVICE = "service";
  private static final String NL_SERVICES = "/services/";
  private static final String NL_WSDL = "?wsdl";
  private static final String NL_IMPORT = "import";
  private static final String NL_IMPORT_TYPE = "importType";
  private static final String NL_LOCATION = "location";
  private static final String NL_WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  /** The UDDI find calls of the query types (UDDIConstants.TYPE_*). */
  private static final String[] NL_UDDI_FINDS = {"find_business", "find_service", "find_binding", "find_tModel"};
  private static final String NL_UDDI_SORT = "uddi:uddi.org:findqualifier:";
  /** The UDDI sort find qualifiers of the sort types (UDDIConstants.SORT_*). */
  private static final String[] NL_UDDI_SORTS = {"sortbynameasc", "sortbynamedesc", "sortbydateasc", "sortbydatedesc"};

  private final SchemaManager schemas = new SchemaManagerImpl();

  public void startUp(App anApp, boolean firstTime) {
    super.startUp(anApp, firstTime);
    anApp.addFeature(this);
    anApp.addFeature(schemas);
    // the traffic wizards write their files through the stub deployment manager
    StubSuiteDeploymentManager.installIfNone();
  }

  public void shutDown(boolean lastTime) {
    if (app != null) {
      app.removeFeature(this);
      app.removeFeature(schemas);
    }
    super.shutDown(lastTime);
  }

  public String getPrettyName() {
    return SOAPConstants.get("api.testing");
  }

  public int getVersion() {
    return VERSION;
  }

  // Suites from a WSDL

  public TestSuite createSuite(CreateFromWsdlOptions options) throws InterruptedException, IOException {
    return createSuite(options, null);
  }

  /**
   * A suite named after the WSDL: its static tests when asked for, then one messaging client
   * test per operation, posting the operation's envelope to the port's address. For a WSIL the
   * suite holds such a suite for each WSDL that the WSIL's services describe, made with the same
   * options.
   */
  public TestSuite createSuite(CreateFromWsdlOptions options, ProgressMonitor monitor)
      throws InterruptedException, IOException {
    String url = options.getWsdlURL();
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", url), null);
    if (options instanceof CreateFromWsilOptions) {
      for (String location : readWsil(url)) {
        suite.addTest(createSuite(new CreateFromWsdlOptions(location, options.getCreateFromWsdl(),
            options.getAddWsdlTests(), options.getCreateServerStubs()), monitor));
      }
      return suite;
    }
    TestableWsdl wsdl = readWsdl(url);
    if (options.getAddWsdlTests() && options.createXMLValidator()) {
      suite.addTest(createStaticTests(url, CommandLineProcessor.NL_WSDL_TEST, null));
    }
    if (options.getAddWsdlTests() && options.createRegression()) {
      DiffTool diff = new DiffTool();
      diff.setMode(DiffTool.XML);
      diff.getDiffers()[DiffTool.XML].updateControl(ControlKey.CURRENT_CONTROL_KEY, URLUtil.getURLContent(url));
      ToolTest test = new ToolTest(diff, suite);
      test.setName(SOAPConstants.get("regression.compound", url));
      ((InputUsable) test.getInput()).setWebtoolInputAdaptor(new WebtoolInputAdaptor(new URL(url)));
      suite.addTest(test);
    }
    if (options.getCreateFromWsdl()) {
      for (OperationWrapper op : wsdl.getTestableOperationWrappers()) {
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
        String router = op.getServiceAddress() != null ? op.getServiceAddress().getAddress() : null;
        SOAPRPCTool tool = new SOAPRPCTool(router, op.getSoapAction());
        addClientTest(suite, op.getName(), tool, createEnvelope(op, op.getSoapVersion() == 1));
      }
    }
    return suite;
  }

  private static TestableWsdl readWsdl(String url) throws IOException {
    try {
      WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
      reader.setFeature(NL_VERBOSE, false);
      TestableWsdlFactory factory = new TestableWsdlFactory(false, false);
      return (TestableWsdl) factory.createWsdlWrapper(reader.readWSDL(url), null, null,
          new DefaultWsdlErrorHandler());
    } catch (WSDLException e) {
      throw new IOException(SOAPConstants.get("could.not.read.wsdl.compound", url, e.getMessage()), e);
    }
  }

  /**
   * The WSDL locations of the services that the WSIL at <code>url</code> describes, resolved
   * against it.
   */
  private static List<String> readWsil(String url) throws IOException {
    WSILUrlHandler handler = new WSILUrlHandler();
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(toURL(null, url), handler);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new IOException(SOAPConstants.get("could.not.read.wsil.compound", url, e.getMessage()), e);
    }
    List<String> locations = new ArrayList<String>();
    for (String[] service : handler.getUrlNamePairList()) {
      if (service[1] != null) {
        locations.add(toURL(url, service[1]));
      }
    }
    return locations;
  }

  /**
   * The request envelope of an operation: for RPC style the operation element in the input
   * namespace with one element per part, for document style the parts' elements; empty values
   * for the user to fill in.
   */
  private static String createEnvelope(OperationWrapper op, boolean soap12) {
    StringBuilder body = new StringBuilder();
    boolean rpc = NL_RPC.equals(op.getStyle());
    for (Part part : op.getResolvedBodyInputParts()) {
      QName element = part.getElementName();
      if (rpc || element == null) {
        body.append('<').append(part.getName()).append("/>");
      } else {
        body.append(createElement(element));
      }
    }
    if (rpc) {
      String ns = StringUtil.hasContent(op.getInputNamespaceURI()) ? op.getInputNamespaceURI() : "";
      body.insert(0, "<ns:" + op.getName() + " xmlns:ns=\"" + ns + "\">").append("</ns:" + op.getName() + ">");
    }
    return createEnvelope(body.toString(), soap12);
  }

  private static String createEnvelope(String body, boolean soap12) {
    return "<soap:Envelope xmlns:soap=\"" + (soap12 ? NL_SOAP12_ENV : NL_SOAP11_ENV) + "\"><soap:Body>"
        + body + "</soap:Body></soap:Envelope>";
  }

  /**
   * An empty instance of a global element, for the user to fill in.
   */
  private static String createElement(QName element) {
    if (!StringUtil.hasContent(element.getNamespaceURI())) {
      return "<" + element.getLocalPart() + "/>";
    }
    return "<ns:" + element.getLocalPart() + " xmlns:ns=\"" + element.getNamespaceURI() + "\"/>";
  }

  private static void addClientTest(TestSuite suite, String name, Tool tool, String request) {
    ToolTest test = new ToolTest(tool, suite);
    test.setName(name);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(request, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(test);
  }

  /**
   * The data of a stub made from recorded SOAP traffic.
   */
  public StubCreationDataInstance createSOAPStubCreationData(String name) {
    return new SOAPStubCreationData(name);
  }

  // Static tests

  public TestSuite createStaticTests(String url, int testType) {
    return createStaticTests(url, testType, null);
  }

  /**
   * A suite that validates the document at <code>url</code> and each of <code>imports</code>:
   * that they are well-formed and valid against the grammars they name.
   *
   * @param testType CommandLineProcessor.NL_WSDL_TEST or NL_BPEL_TEST
   */
  public TestSuite createStaticTests(String url, int testType, List<String> imports) {
    String kind = testType == CommandLineProcessor.NL_BPEL_TEST ? "bpel.tests.compound" : "wsdl.tests.compound";
    TestSuite suite = new TestSuite(SOAPConstants.get(kind, url), null);
    List<String> documents = new ArrayList<String>();
    documents.add(url);
    if (imports != null) {
      documents.addAll(imports);
    }
    for (String document : documents) {
      ToolTest test = new ToolTest(new XMLValidator(), suite);
      test.setName(SOAPConstants.get("validate.compound", document));
      try {
        ((InputUsable) test.getInput()).setWebtoolInputAdaptor(new WebtoolInputAdaptor(new URL(document)));
      } catch (IOException e) {
        ((InputUsable) test.getInput()).setWebtoolInputAdaptor(new WebtoolInputAdaptor(new File(document)));
      }
      suite.addTest(test);
    }
    return suite;
  }

  // Suites from traffic

  /**
   * One messaging client test per request in the traffic: it posts the recorded request to
   * the recorded destination. Its Traffic Viewer keeps the recorded request and response as a run
   * would, so a stub made from the suite answers with the recorded responses.
   */
  public TestSuite createSuite(ImportTrafficOptions options)
      throws InterruptedException, DetailedMessageException, UnsupportedTrafficException {
    String file = options.getTrafficFile();
    List<IInvocation> invocations;
    try {
      invocations = options.getTrafficProvider().getInvocations(new File(file), options.getCharEncoding());
    } catch (IOException e) {
      throw new DetailedMessageException(e, SOAPConstants.get("could.not.read.traffic.compound", file), e.getMessage());
    }
    if (invocations == null || invocations.isEmpty()) {
      throw new UnsupportedTrafficException(SOAPConstants.get("no.traffic.compound", file));
    }
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", file), null);
    for (IInvocation invocation : invocations) {
      ITracedMessage request = invocation.getRequestMessage();
      if (request != null && request.hasMessage()) {
        String name = StringUtil.hasContent(request.getOperationName()) ? request.getOperationName()
            : request.getDestination();
        SOAPRPCTool tool = new SOAPRPCTool(request.getDestination(), request.getSoapAction());
        addClientTest(suite, name, tool, request.getXmlMessage().toString());
        TrafficViewer viewer = tool.getMessagingOutputProvider().findTrafficViewer();
        TestRun run = new TestRun(name, viewer);
        try {
          run.addInvocation(ControlKey.SINGLE_CONTROL_KEY, StubCreationUtil.createInvocationFromIInvocation(invocation));
          viewer.getTestRuns().add(run);
        } catch (Exception e) {
          AppLogger.logException(e);
        }
      }
    }
    return suite;
  }

  /**
   * Asks the UDDI registry at the inquiry endpoint for the services that the query names (by the
   * name of the service, of its business or of a tModel it refers to, as the query type says), at
   * most the maximum results, in the chosen order, and holds a suite of client tests for the WSDL
   * of each service that has one.
   */
  public TestSuite createSuite(CreateFromUDDIOptions options) throws InterruptedException, IOException {
    String endpoint = options.getEndpoint();
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", endpoint), null);
    try {
      SoftwareAgRegistry registry = new SoftwareAgRegistry(new CSConnection(endpoint, null, null));
      for (Object found : registry.searchServices(NL_UDDI_FINDS[options.getQueryType()], options.getQuery(),
          options.getMaxResults(), NL_UDDI_SORT + NL_UDDI_SORTS[options.getSortType()])) {
        ServiceDescription service = (ServiceDescription) found;
        service.initWsdlUrlCache();
        if (service.getWsdlUrl() != null) {
          suite.addTest(createSuite(new CreateFromWsdlOptions(service.getWsdlUrl(), false), null));
        }
      }
    } catch (SoftwareAGClientException e) {
      throw new IOException(SOAPConstants.get("could.not.query.uddi.compound", endpoint, e.getMessage()), e);
    }
    return suite;
  }

  /**
   * A suite of what the options ask for, from the chosen engine's inputs: the static BPEL test
   * (semantics), then for the process's WSDLs and for its partners' WSDLs a suite each of their
   * client tests (process and partner tests) and of their static WSDL tests. The process's WSDLs
   * are the WSDL given, or for ActiveBPEL those that the engine serves for the services of the
   * deployment descriptor's roles; the partners' WSDLs are the extra WSDLs given and those that
   * the BPEL imports.
   */
  public TestSuite createSuite(CreateFromBpelOptions options) throws InterruptedException, IOException {
    String bpel;
    List<String> processWsdls = new ArrayList<String>();
    List<String> partnerWsdls = new ArrayList<String>();
    if (options.getBpelVendor() == BpelVendor.ACTIVE_BPEL) {
      ActiveBpelWizardInputs inputs = options.getActiveBpelWizardInputs();
      bpel = inputs.getBpelUrls().getCurrentValue();
      for (Element role : readElements(inputs.getPddUrls().getCurrentValue(), NL_MY_ROLE)) {
        processWsdls.add(inputs.getEngUrls().getCurrentValue() + NL_SERVICES + role.getAttribute(NL_SERVICE) + NL_WSDL);
      }
    } else if (options.getBpelVendor() == BpelVendor.GENERIC_BPEL) {
      GenericBpelWizardInputs inputs = options.getGenericBpelWizardInputs();
      bpel = inputs.getBpelUrls().getCurrentValue();
      processWsdls.add(inputs.getWsdlUrls().getCurrentValue());
      partnerWsdls.addAll(inputs.getExtraWsdlURLs());
    } else {
      bpel = options.getBpelMaestroWizardInputs().getBpelUrls().getCurrentValue();
      processWsdls.add(options.getBpelMaestroWizardInputs().getWsdlUrls().getCurrentValue());
    }
    for (Element in : readElements(bpel, NL_IMPORT)) {
      String location = toURL(bpel, in.getAttribute(NL_LOCATION));
      if (NL_WSDL_NS.equals(in.getAttribute(NL_IMPORT_TYPE)) && !processWsdls.contains(location)
          && !partnerWsdls.contains(location)) {
        partnerWsdls.add(location);
      }
    }
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", bpel), null);
    if (options.getCreateSemanticsTests()) {
      suite.addTest(createStaticTests(bpel, CommandLineProcessor.NL_BPEL_TEST, null));
    }
    for (String wsdl : processWsdls) {
      if (options.getCreateProcessTests() || options.getCreateWsdlTests()) {
        suite.addTest(createSuite(new CreateFromWsdlOptions(wsdl, options.getCreateProcessTests(),
            options.getCreateWsdlTests(), false), null));
      }
    }
    for (String wsdl : partnerWsdls) {
      if (options.getCreatePartnerTests() || options.getCreateWsdlTests()) {
        suite.addTest(createSuite(new CreateFromWsdlOptions(wsdl, options.getCreatePartnerTests(),
            options.getCreateWsdlTests(), false), null));
      }
    }
    return suite;
  }

  /**
   * The elements of the given local name in the XML document at a URL or a file path.
   */
  private static List<Element> readElements(String location, String localName) throws IOException {
    NodeList nodes;
    try {
      nodes = XMLUtil.buildDocument(toURL(null, location)).getElementsByTagNameNS("*", localName);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new IOException(SOAPConstants.get("could.not.read.compound", location, e.getMessage()), e);
    }
    List<Element> elements = new ArrayList<Element>();
    for (int i = 0; i < nodes.getLength(); i++) {
      elements.add((Element) nodes.item(i));
    }
    return elements;
  }

  /**
   * <code>location</code> as a URL, resolved against <code>base</code> (a URL or a file path, or
   * null); a file path is taken as a file URL.
   */
  private static String toURL(String base, String location) throws IOException {
    if (base == null) {
      return URLUtil.isURL(location) ? location : new File(location).toURI().toString();
    }
    return new URL(new URL(toURL(null, base)), location).toString();
  }

  /**
   * The WSDL tests that the policy assertions of a registry name (see
   * CreateFromWsdlOptions.createXMLValidator and the others), for the WSDL of the service asset.
   * Each assertion keeps the policy configuration descriptor of its test as its content. The
   * chosen CentraSite services name no policy: the WSDL of the service gets its client tests and
   * all its WSDL tests.
   */
  public TestSuite createSuite(CreateFromRegistryOptions options) throws InterruptedException, IOException {
    String id = options.getServiceAssetId();
    String wsdl = null;
    Vector<TestDescriptor> descriptors = new Vector<TestDescriptor>();
    for (RegistryAsset asset : options.getPolicyAssertions()) {
      if (options.getRegistryType() == CreateFromRegistryOptions.REGISTRY_TYPE_CENTRASITE) {
        ServiceDescription service = (ServiceDescription) asset;
        wsdl = service.getUddiKey().equals(id) ? service.getWsdlUrl() : wsdl;
      } else {
        AssertionDescription assertion = (AssertionDescription) asset;
        wsdl = Long.toString(assertion.getId()).equals(id) ? assertion.getAsset().getWsdlUrl() : wsdl;
        try {
          if (assertion.getContent() != null) {
            descriptors.addAll(new TestDescriptorParser(assertion.getContent()).getTestDescriptors());
          }
        } catch (ParserConfigurationException | SAXException e) {
          throw new IOException(SOAPConstants.get("could.not.read.compound", assertion.getName(), e.getMessage()), e);
        }
      }
    }
    if (wsdl == null) {
      throw new IOException(TestConstants.get("failed.wsdl.service"));
    }
    CreateFromWsdlOptions wsdlOptions = new CreateFromWsdlOptions(wsdl, descriptors.isEmpty(), true, false);
    if (!descriptors.isEmpty()) {
      wsdlOptions.setTestDescriptors(descriptors);
      wsdlOptions.setCreateAllWsdlTests(false);
    }
    return createSuite(wsdlOptions, null);
  }

  /**
   * One client test per chosen global element of the schema, posting an instance of the element
   * to the endpoint, in a SOAP envelope for SOAP clients. Stubs are not made from a schema.
   */
  public TestSuite createSuite(CreateFromSchemaOptions options) throws IOException {
    if (options.getGenerateClientTesters()) {
      throw new IOException(SOAPConstants.get("unsupported.source"));
    }
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", options.getSchemaPath()), null);
    for (Iterator<QName> it = options.getQNames(); it.hasNext();) {
      QName element = it.next();
      String request = createElement(element);
      addClientTest(suite, element.getLocalPart(), new SOAPRPCTool(options.getEndpoint(), null),
          options.getGenerateSOAPClients() ? createEnvelope(request, false) : request);
    }
    return suite;
  }

  /**
   * One messaging client test per method of each resource of the WADL: it sends the method to
   * the resource's address, with its query parameters and the template parameters that have a
   * value in the WADL, and, where the method takes an XML representation, an instance of its
   * root element to fill in.
   */
  public TestSuite createSuite(CreateFromWadlOptions options) throws IOException {
    String url = options.getWadlURL();
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(url);
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", url), null);
    List<WADLResource> resources = new ArrayList<WADLResource>(wadl.getApplication().getResources().getAllResources());
    for (int i = 0; options.getCreateFromWadl() && i < resources.size(); i++) {
      WADLResource resource = resources.get(i);
      resources.addAll(resource.getChildResources());
      for (WADLMethod method : resource.getMethods()) {
        String router = wadl.getEndpoint(resource.getPathIdentifier());
        String query = "";
        String body = "";
        List<WADLParam> params = new ArrayList<WADLParam>(resource.getParams());
        if (method.getRequest() != null) {
          params.addAll(method.getRequest().getParams());
          for (WADLRepresentation representation : method.getRequest().getRepresentations()) {
            if (body.length() == 0 && StringUtil.hasContent(representation.getRootElement())) {
              body = createElement(new QName(StringUtil.getNotNullString(representation.getRootElementNS()),
                  representation.getRootElementName()));
            }
          }
        }
        for (WADLParam param : params) {
          String value = StringUtil.getNotNullString(StringUtil.hasContent(param.getFixed()) ? param.getFixed() : param.getDefault());
          if (param.getStyle() == WADLStyle.QUERY) {
            query += (query.length() == 0 ? "?" : "&") + URLEncoder.encode(param.getName(), NL_UTF8) + "="
                + URLEncoder.encode(value, NL_UTF8);
          } else if (param.getStyle() == WADLStyle.TEMPLATE && value.length() > 0) {
            router = router.replace("{" + param.getName() + "}", URLEncoder.encode(value, NL_UTF8));
          }
        }
        SOAPRPCTool tool = new SOAPRPCTool(router + query, null);
        tool.getTransportProperties().getSelectedHTTPProperties().setHTTPMethod(method.getName());
        addClientTest(suite, method.getName() + " " + resource.getPathIdentifier(), tool, body);
      }
    }
    return suite;
  }

  // Diffing SOAP responses

  public XMLDiffer createSoapDiffer(Branch topCategory) {
    return new SoapDiffer(topCategory);
  }

  /**
   * The SOAP response mode applies when the diff tool checks the response of a messaging client.
   */
  public boolean checkRPCResponse(DiffTool diffTool) {
    return BranchUtil.getBranch(diffTool, SOAPRPCTool.class) != null;
  }

  /**
   * The response that the messaging client above the diff tool last received, as its Traffic
   * Viewer recorded it; empty when there is none.
   */
  public String getExpectedSoapResponse(DiffTool diffTool) {
    SOAPRPCTool tool = (SOAPRPCTool) BranchUtil.getBranch(diffTool, SOAPRPCTool.class);
    TrafficViewerStubCreationData traffic = tool == null ? new TrafficViewerStubCreationData()
        : tool.getRecordedTraffic();
    String response = traffic.isEmpty() ? null : traffic.getResponse(traffic.getSize() - 1);
    return response == null ? "" : response;
  }

  /**
   * Older diff tools stored their SOAP response differ here: its control becomes that of the
   * SOAP response mode of the tool's XML differ.
   */
  public void readSoapParameter(SerializationInput in, DiffTool diffTool, AbstractDiffer[] expected)
      throws IOException, ClassNotFoundException {
    AbstractDiffer stored = AbstractDiffer.readFrom(in, diffTool);
    ((MultiXMLDiffer) expected[DiffTool.XML]).getXMLDiffer(MultiXMLDiffer.SOAP).updateControl(
        ControlKey.CURRENT_CONTROL_KEY, stored.getTextControlContent(ControlKey.CURRENT_CONTROL_KEY));
  }

  public List<String> getSoapDifferSearchFieldNames() {
    return SoapDiffer.getSoapDifferSearchFieldNames();
  }

  // Editing suites

  /**
   * Replaces <code>from</code> with <code>to</code> in the endpoints and requests of the
   * messaging client tests under <code>suite</code>, ignoring case; with <code>matchWhole</code>
   * (the command line's -router -matchWhole) only where the whole value is <code>from</code>.
   */
  public void replaceAll(TestSuite suite, String from, String to, boolean matchWhole) {
    for (Test test : suite.getTests()) {
      if (test instanceof TestSuite) {
        replaceAll((TestSuite) test, from, to, matchWhole);
      } else if (test instanceof ToolTest && ((ToolTest) test).getTool() instanceof SOAPRPCTool) {
        ToolTest toolTest = (ToolTest) test;
        SOAPRPCTool tool = (SOAPRPCTool) toolTest.getTool();
        tool.setRouter(replace(tool.getRouter(), from, to, matchWhole));
        TextUsable text = ((InputUsable) toolTest.getInput()).getTextUsable();
        text.setText(replace(text.getText(), from, to, matchWhole));
      }
    }
  }

  private static String replace(String text, String from, String to, boolean matchWhole) {
    if (text == null || matchWhole) {
      return text != null && text.equalsIgnoreCase(from) ? to : text;
    }
    return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(from),
        java.util.regex.Matcher.quoteReplacement(to));
  }

  /**
   * The messaging clients keep their cookies on each run's session context, which ends with the
   * run, so no cookies outlive a run.
   */
  public void emptyGlobalCookies() {
  }

  /**
   * The plug-in adds no project actions of its own; the console updates its own.
   */
  public void updateTestProjectActions() {
  }

  public void stateChanged(ChangeEvent e) {
  }

  /**
   * The messaging clients have no option that is set suite-wide.
   */
  public void applyOptionsToAll(TestSuite suite, Object options) {
  }
}
