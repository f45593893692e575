package webtool.soap;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.KeyValuePair;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.errview.MiscError;
import webtool.messaging.HTTPMethod;
import webtool.messaging.HTTPProperties;
import webtool.messaging.MessageRunner;
import webtool.messaging.MessagingClient;
import webtool.messaging.MessagingClientConfig;
import webtool.messaging.MessagingOutputProvider;
import webtool.messaging.MessagingToolContext;
import webtool.messaging.Protocol;
import webtool.messaging.RequestWrapper;
import webtool.messaging.SoapLogConfiguration;
import webtool.messaging.TransportProperties;
import webtool.messaging.TransportSender;
import webtool.mime.MIMEType;
import webtool.test.StubCreationData;
import webtool.test.StubCreationDataInstance;
import webtool.test.StubCreationDataProvider;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.ToolVariableResolverUtil;
import webtool.tool.WebTool;
import webtool.traffic.TrafficViewer;
import webtool.traffic.TrafficViewerStubCreationData;
import webtool.traffic.TrafficViewerStubCreationUtil;

/**
 * The messaging client: posts the test's input (a SOAP envelope or any other message) to an
 * endpoint over the configured transport, reports a failed exchange or a response code outside
 * 2xx, and hands the response to its outputs and the exchange to the Traffic Viewer. A stub
 * made from it answers its request with the response of its last run.
 */
public class SOAPRPCTool extends WebTool
    implements MessagingClient, NamedOutputProvider, OutputProviderProvider, StubCreationDataProvider {

  private static final int VERSION = 1;

  private static final String NL_ICON = "SOAPClient";
  private static final String NL_SOAP_ACTION = "SOAPAction";
  private static final String NL_CHARSET = "UTF-8";
  private static final String NL_ROUTER = "router";
  private static final String NL_TIMEOUT = "timeout";

  private String router;
  private long timeout;
  private TransportProperties transportProperties;
  private MessagingOutputProvider messagingOutputs;
  private NamedToolOutputProvider responseOutputs;
  private NameValueProperties cookies = new NameValueProperties();

  public SOAPRPCTool() {
    super(SOAPConstants.get("messaging.client"), NL_ICON);
    transportProperties = new TransportProperties(this, false, Protocol.HTTP11);
    transportProperties.getSelectedHTTPProperties().setHTTPMethod(HTTPMethod.NL_POST);
    messagingOutputs = new MessagingOutputProvider(this, SOAPConstants.get("request"),
        SOAPConstants.get("response"));
    responseOutputs = new NamedToolOutputProvider(SOAPConstants.get("response"), this);
  }

  /**
   * @param router     the endpoint the messages go to
   * @param soapAction the SOAPAction header to send; null for none
   */
  public SOAPRPCTool(String router, String soapAction) {
    this();
    this.router = router;
    if (soapAction != null) {
      getHTTPHeaders().addProperty(new NameValuePair(NL_SOAP_ACTION, "\"" + soapAction + "\""));
    }
  }

  protected boolean acceptsNull() {
    return true;
  }

  protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags,
      Context context, Test test, BatchContext parent) throws InterruptedException {
    return new MessagingToolContext(isRecursive, context, test, parent, null, this);
  }

  /**
   * Sends the input and runs the outputs on the exchange; false when the exchange failed or
   * an output or error marks it failed.
   */
  protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
      throws InterruptedException {
    MessagingToolContext bc = (MessagingToolContext) batchContext;
    bc.prepareForMessaging(null, bc);
    ByteStringWrapper request;
    try {
      Reader reader = getReader(input, bc);
      request = new ByteStringWrapper(reader == null ? "" : FileUtil.getContents(reader), NL_CHARSET);
    } catch (IOException e) {
      bc.report(new MiscError(null, SOAPConstants.get("could.not.read.request", e.getMessage()), null, null), true);
      return false;
    }
    request = messagingOutputs.applyRequestToTools(request, bc, context);
    MessagingClientConfig config = new MessagingClientConfig(this, bc.getLogConfig());
    MessageRunner runner = new MessageRunner(new RequestWrapper(request), config, bc, context);
    runner.startAndJoin(getTimeout());
    Throwable failure = runner.getThrowable();
    if (failure instanceof DetailedMessageException) {
      bc.report((DetailedMessageException) failure, true);
    } else if (failure != null || !runner.isFinished()) {
      String message = failure != null ? failure.getMessage() : SOAPConstants.get("no.response");
      bc.report(new MiscError(null, message, null, null), true);
    }
    boolean success = messagingOutputs.invokeOutputs(request, bc, context, config, failure,
        bc.getRequestStream(), bc.getResponseStream());
    messagingOutputs.runTrafficViewer(config, bc, context);
    return success && failure == null;
  }

  public boolean endBatch(BatchContext batchContext, Context context, boolean success)
      throws InterruptedException {
    ErrorOutputBatchContext bc = (ErrorOutputBatchContext) batchContext;
    boolean ret = bc.finish() && success;
    return bc.endBatches(context, ret) && ret;
  }

  /**
   * The result of doApply (the exchange and its outputs' verdict) decides the test.
   */
  public boolean isSuccessIndicator() {
    return true;
  }

  public String getRouter() {
    return router;
  }

  public void setRouter(String router) {
    this.router = router;
  }

  public MessagingOutputProvider getMessagingOutputProvider() {
    return messagingOutputs;
  }

  // MessagingClient

  /**
   * The JMS transport has a sender of its own; the others go over HTTP through
   * MessagingClientConfig.
   */
  public TransportSender getTransportSender(SoapLogConfiguration logConfig, ErrorOutputBatchContext bc) {
    return transportProperties.isJMSTransport()
        ? new JMSTransportSender(transportProperties.getJNDIProperties(), transportProperties.getOneWay(), timeout) : null;
  }

  public String getRouter(ErrorOutputBatchContext bc) {
    return ToolVariableResolverUtil.resolve(router, bc);
  }

  public MIMEType getRequestMIMEType() {
    return MIMEType.TEXT_XML;
  }

  public String getCharacterEncoding() {
    return NL_CHARSET;
  }

  public NameValueProperties getHTTPHeaders() {
    return transportProperties.getSelectedHTTPProperties().getHTTPHeaders();
  }

  public TransportProperties getTransportProperties() {
    return transportProperties;
  }

  public boolean supportsURLParams() {
    return false;
  }

  public List<KeyValuePair<String, String>> getURLParams(ErrorOutputBatchContext bc) {
    return new ArrayList<KeyValuePair<String, String>>();
  }

  public String getValidResponseRange() {
    return null;
  }

  public long getTimeout() {
    return timeout;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  /**
   * A response code outside 2xx fails the exchange, except a 500 that carries a SOAP fault (the
   * fault is the service's answer) and a 401 or 407 that the transport answers itself.
   */
  public void checkHTTPResponseCode(byte[] response, int responseCode, String contentType,
      boolean ignore401, boolean ignore407, String statusMessage, MessagingToolContext bc) {
    boolean ok = responseCode >= 200 && responseCode < 300
        || responseCode == 500 && response != null && new String(response).contains("Fault>")
        || responseCode == 401 && ignore401 || responseCode == 407 && ignore407;
    if (!ok) {
      bc.report(new MiscError(null, SOAPConstants.get("http.error.compound",
          Integer.valueOf(responseCode), statusMessage), null, null), true);
    }
  }

  public String getAdditionalContentTypeValues(BatchContext bc) {
    return null;
  }

  public boolean shouldSendSoapAction() {
    return true;
  }

  public NameValueProperties getCookieParams() {
    return cookies;
  }

  /**
   * The HTTP transport keeps the connection and its cookies itself; there is nothing more to
   * keep between two messages.
   */
  public void saveConnectionData(byte[] response, MessagingToolContext bc, String router) {
  }

  public boolean headerWasPreloaded() {
    return false;
  }

  public boolean useTransportCookies() {
    return true;
  }

  public HTTPProperties createHTTPProperties(Branch envBranch, Protocol protocol) {
    return new HTTPProperties(envBranch, protocol);
  }

  public boolean canUseOAuth() {
    return false;
  }

  public boolean canUseKeepAlive() {
    return true;
  }

  public boolean removeMIMECRLF() {
    return false;
  }

  // StubCreationDataProvider

  /**
   * The data of a stub named after the operation of the last run: its request and response as
   * the Traffic Viewer recorded them.
   */
  public StubCreationData getStubCreationData() {
    TrafficViewerStubCreationData traffic = getRecordedTraffic();
    String operation = traffic.getOperationName();
    StubCreationDataInstance data = new SOAPStubCreationData(operation != null ? operation : getName());
    data.setTrafficData(traffic);
    return data;
  }

  /** The exchanges of the last run as the Traffic Viewer recorded them; empty without a viewer. */
  TrafficViewerStubCreationData getRecordedTraffic() {
    TrafficViewer viewer = messagingOutputs.findTrafficViewer();
    return viewer == null ? new TrafficViewerStubCreationData()
        : TrafficViewerStubCreationUtil.getStubCreationData(viewer);
  }

  public boolean hasTraffic() {
    TrafficViewer viewer = messagingOutputs.findTrafficViewer();
    return viewer != null && TrafficViewerStubCreationUtil.hasTraffic(viewer);
  }

  // Outputs: the tool's own outputs get the response.

  public String getOutputProviderName() {
    return getName();
  }

  public void addOutput(RelocatableBranch output) {
    responseOutputs.addOutput(output);
  }

  public void addOutput(RelocatableBranch output, int index) {
    responseOutputs.addOutput(output, index);
  }

  public boolean isValidOutput(Object output) {
    return responseOutputs.isValidOutput(output);
  }

  public RelocatableBranch createOutput(Object outputType) {
    return responseOutputs.createOutput(outputType);
  }

  public Iterator<?> getOutputs() {
    return responseOutputs.getOutputs();
  }

  public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
    return responseOutputs.getPossibleOutputs(currentOutputs);
  }

  public void removeOutput(RelocatableBranch output) {
    responseOutputs.removeOutput(output);
  }

  public void removeOutputs() {
    responseOutputs.removeOutputs();
  }

  public Iterator<OutputProvider> getOutputProviders() {
    return messagingOutputs.getOutputProviders(this);
  }

  public int hasErrorOutput() {
    return 1;
  }

  public boolean hasNonErrorOutput() {
    return true;
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeString(router, NL_ROUTER);
    out.writeLong(timeout, NL_TIMEOUT, 0);
    transportProperties.writeOn(out);
    messagingOutputs.writeOn(out);
    responseOutputs.writeOn(out);
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    router = in.readString(NL_ROUTER);
    timeout = in.readLong(NL_TIMEOUT, 0);
    transportProperties = TransportProperties.readFrom(in, this);
    messagingOutputs = MessagingOutputProvider.readFrom(in, this);
    responseOutputs = (NamedToolOutputProvider) ToolOutputProvider.readFrom(in, this);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof SOAPRPCTool)) {
      return false;
    }
    SOAPRPCTool other = (SOAPRPCTool) obj;
    return toolEquals(obj) && String.valueOf(router).equals(String.valueOf(other.router))
        && messagingOutputs.equals(other.messagingOutputs);
  }

  public int hashCode() {
    return getName().hashCode();
  }
}
