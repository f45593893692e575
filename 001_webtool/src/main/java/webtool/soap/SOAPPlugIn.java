package webtool.soap;

import com.ellelia.app.App;
import com.ellelia.data.ControlKey;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.plugin.PlugIn;
import com.ellelia.tool.Tool;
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
import com.ellelia.xml.SchemaManager;
import com.ellelia.xml.SchemaManagerImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import webtool.app.CommandLineProcessor;
import webtool.diff.AbstractDiffer;
import webtool.diff.DiffTool;
import webtool.diff.MultiXMLDiffer;
import webtool.diff.SoapDiffInterface;
import webtool.diff.XMLDiffer;
import webtool.messaging.wadl.WADLUtil;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.test.StubCreationDataInstance;
import webtool.test.StubCreationDataInstanceFactory;
import webtool.test.Test;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.UnsupportedTrafficException;
import webtool.test.wizard.CreateFromBpelOptions;
import webtool.test.wizard.CreateFromSchemaOptions;
import webtool.test.wizard.CreateFromUDDIOptions;
import webtool.test.wizard.CreateFromWadlOptions;
import webtool.test.wizard.CreateFromWsdlOptions;
import webtool.test.wizard.ImportTrafficOptions;
import webtool.soap.diff.SoapDiffer;
import webtool.tool.InputUsable;
import webtool.tomcat.StubSuiteDeploymentManager;
import webtool.tool.WebtoolInputAdaptor;
import webtool.traffic.TrafficViewerStubCreationData;
import webtool.xml.XMLValidator;

/**
 * The API-testing plug-in. Registered as an application feature when it starts, it is the
 * TestSoapInterface that the test wizards and the command line use, and the factory of the data
 * of stubs made from recorded traffic: suites from a WSDL (one
 * messaging client test per operation, and the static tests of the WSDL), from a WADL (one per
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
   * test per operation, posting the operation's envelope to the port's address.
   */
  public TestSuite createSuite(CreateFromWsdlOptions options, ProgressMonitor monitor)
      throws InterruptedException, IOException {
    String url = options.getWsdlURL();
    TestableWsdl wsdl = readWsdl(url);
    TestSuite suite = new TestSuite(SOAPConstants.get("tests.compound", url), null);
    if (options.getAddWsdlTests()) {
      suite.addTest(createStaticTests(url, CommandLineProcessor.NL_WSDL_TEST, null));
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
   * the recorded destination.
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
        addClientTest(suite, name, new SOAPRPCTool(request.getDestination(), request.getSoapAction()),
            request.getXmlMessage().toString());
      }
    }
    return suite;
  }

  public TestSuite createSuite(CreateFromUDDIOptions options) throws IOException {
    throw new IOException(SOAPConstants.get("unsupported.source"));
  }

  public TestSuite createSuite(CreateFromBpelOptions options) throws IOException {
    throw new IOException(SOAPConstants.get("unsupported.source"));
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
