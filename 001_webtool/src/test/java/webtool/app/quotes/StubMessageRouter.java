package webtool.app.quotes;

import com.ellelia.stub.IMessageCorrelationPayload;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.StubException;
import com.ellelia.stub.message.AbstractJavaMessageRouter;
import com.ellelia.stub.message.Responder;
import com.ellelia.stub.message.XMLResponder;

/**
 * A Java stub of a two-operation service, as the stub servlet's default deployment manager loads
 * it for requests with stub=webtool.app.quotes: each operation's request is answered with its
 * recorded response, a file beside this class.
 */
public class StubMessageRouter extends AbstractJavaMessageRouter {

  public StubMessageRouter() throws StubException {
    super("quotes");
  }

  protected Responder[] getXMLResponders() throws StubException {
    return new Responder[] {new Quote(), new Time()};
  }

  public String[] getXMLPaths() {
    return new String[] {"count(//*[local-name()='getQuote']) > 0", "count(//*[local-name()='getTime']) > 0"};
  }

  abstract static class Recorded extends XMLResponder {
    Recorded() throws StubException {
    }

    public String getName() {
      return getClass().getSimpleName();
    }

    public void doDelay(long startTime, MessageSession session, IMessageCorrelationPayload payload) {
    }

    public void doResponseHeaderOutput(MessageSession session, String headers) {
    }
  }

  static class Quote extends Recorded {
    Quote() throws StubException {
    }

    protected String[] getResponseFiles() {
      return new String[] {"quote.xml"};
    }
  }

  static class Time extends Recorded {
    Time() throws StubException {
    }

    protected String[] getResponseFiles() {
      return new String[] {"time.xml"};
    }
  }
}
