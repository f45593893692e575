package webtool.soap;

import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.NamingException;

import webtool.messaging.JMSConnectionProperties;
import webtool.messaging.JNDIProperties;
import webtool.messaging.TransportSender;
import webtool.tool.ErrorOutputBatchContext;

/**
 * The messaging client's JMS transport: sends the request as a text message to the destination
 * of the JNDI settings and, unless the exchange is one-way, reads the reply from the reply-to
 * queue, matched by the correlation settings and the message selector.
 */
public class JMSTransportSender implements TransportSender
{
  private final JNDIProperties jndi;
  private final boolean oneWay;
  private final long timeout;

  public JMSTransportSender(JNDIProperties jndi, boolean oneWay, long timeout)
  {
    this.jndi = jndi;
    this.oneWay = oneWay;
    this.timeout = timeout;
  }

  public ByteStringWrapper invoke(ByteStringWrapper request, ErrorOutputBatchContext bc) throws DetailedMessageException
  {
    JMSConnectionProperties connection = jndi.getJMSConnectionProperties();
    JMSConnectionSettings settings = new JMSConnectionSettings();
    settings.setUrl(connection.getProviderURL().getValue(bc));
    settings.setInitialContext(connection.getJNDIFactory().getValue(bc));
    settings.setConnectionFactory(connection.getJMSFactory().getValue(bc));
    JMSMessagingSession messaging = new JMSMessagingSession(settings, getClass().getClassLoader());
    messaging.init();
    try {
      messaging.start();
      Session session = messaging.createSession(false, Session.AUTO_ACKNOWLEDGE);
      Message message = session.createTextMessage(request.getString());
      Destination replyTo = oneWay ? null : messaging.getDestination(jndi.getJMSReplyTo().getValue(bc), jndi.getUseP2P(), session);
      message.setJMSReplyTo(replyTo);
      session.createProducer(messaging.getDestination(jndi.getJMSDestination().getValue(bc), jndi.getUseP2P(), session)).send(message);
      if (oneWay) {
        return null;
      }
      String selector = jndi.getMessageSelector();
      if (jndi.getAddMsgToCorrelTerm()) {
        String term = "JMSCorrelationID = '" + message.getJMSMessageID() + "'";
        selector = StringUtil.hasContent(selector) ? "(" + selector + ") AND " + term : term;
      }
      Message reply = session.createConsumer(replyTo, StringUtil.hasContent(selector) ? selector : null).receive(timeout);
      if (reply == null) {
        throw new DetailedMessageException(null, SOAPConstants.get("no.response"), null);
      }
      return JMSMessageUtil.getContent(reply, request.getCharacterEncoding());
    } catch (JMSException e) {
      throw new DetailedMessageException(e, e.getMessage(), null);
    } catch (NamingException e) {
      throw new DetailedMessageException(e, e.getMessage(), null);
    } finally {
      messaging.close();
    }
  }
}
