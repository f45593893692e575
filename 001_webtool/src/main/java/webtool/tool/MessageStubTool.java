package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.StubMessageContext;
import com.ellelia.stub.CorrelationConditionSet;
import com.ellelia.stub.CorrelationMechanism;
import com.ellelia.stub.CorrelationMechanismProvider;
import com.ellelia.stub.IMessageCorrelationPayload;
import com.ellelia.stub.IStubHeaderProvider;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.MessageSessionCorrelationPayload;
import com.ellelia.stub.message.Responder;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;

/**
 * The message stub: one test of a stub suite. It holds the correlation that selects it for an
 * incoming request and the response it answers with; the stub server's deployment manager
 * routes each request to the first stub of the deployed suite whose correlation matches.
 */
public class MessageStubTool extends WebTool implements CorrelationMechanismProvider, Responder {

  private static final int VERSION = 1;

  private static final String STR_MESSAGE_STUB = WebtoolConstants.get("message.stub");
  private static final String NL_ICON = "StubTool";
  private static final String NL_RESPONSE = "response";
  private static final String NL_CONTENT_TYPE = "contentType";
  private static final String NL_CHARSET = "UTF-8";

  private CorrelationConditionSet correlation = new CorrelationConditionSet();
  private String response;
  private String contentType = MIMEType.TEXT_XML.getName();

  public MessageStubTool() {
    super(STR_MESSAGE_STUB, NL_ICON);
  }

  public void setCorrelationConditionSet(CorrelationConditionSet correlation) {
    this.correlation = correlation;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public String getResponse() {
    return response;
  }

  public CorrelationMechanism getCorrelationMechanism() {
    return correlation;
  }

  /**
   * Stubs whose correlation checks the message come before those that take any request.
   */
  public int compare(CorrelationMechanismProvider other) {
    return Boolean.compare(!checksMessage(this), !checksMessage(other));
  }

  private static boolean checksMessage(CorrelationMechanismProvider provider) {
    CorrelationMechanism mechanism = provider.getCorrelationMechanism();
    return mechanism instanceof CorrelationConditionSet
        && ((CorrelationConditionSet) mechanism).hasMessageCorrelationCondition();
  }

  // Responder

  public boolean getResponse(MessageSession messageSession, MessageSessionCorrelationPayload messageCorrelation,
      StubMessageContext<IStubHeaderProvider> messageContext) {
    messageContext.setResponse(new ByteStringWrapper(response == null ? "" : response, NL_CHARSET));
    messageContext.setContentType(contentType);
    return true;
  }

  /**
   * The stub answers at once.
   */
  public void doDelay(long startTime, MessageSession messageSession, IMessageCorrelationPayload messageCorrelation) {
  }

  /**
   * The response headers are the server's own; the stub adds none.
   */
  public void doResponseHeaderOutput(MessageSession messageSession, String responseString) {
  }

  public boolean countHit() {
    return true;
  }

  // Tool

  /**
   * A stub answers the stub server's requests; run in a suite it has nothing to send.
   */
  protected boolean doApply(ToolUsable input, BatchContext context, Context parent) {
    return true;
  }

  public boolean endBatch(BatchContext batchContext, Context context, boolean success) throws InterruptedException {
    return ToolUtil.defaultEndBatch(batchContext, context, success);
  }

  public int hasErrorOutput() {
    return 0;
  }

  public boolean hasNonErrorOutput() {
    return false;
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    correlation.writeOn(out);
    out.writeString(response, NL_RESPONSE);
    out.writeString(contentType, NL_CONTENT_TYPE);
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    correlation = CorrelationConditionSet.readFrom(in, null);
    response = in.readString(NL_RESPONSE);
    contentType = in.readString(NL_CONTENT_TYPE);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof MessageStubTool)) {
      return false;
    }
    return toolEquals(obj) && String.valueOf(response).equals(String.valueOf(((MessageStubTool) obj).response));
  }

  public int hashCode() {
    return getName().hashCode();
  }
}
