package com.ellelia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.api.IEvent;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.stub.report.events.MessageReporter;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;

/**
 * Event monitoring over JMS: a saved JMS event source, loaded back, listens on a queue of
 * an in-process broker and reports each message its selector picks as an event.
 */
public class JMSEventProducerTest {

  private static final String BROKER = "vm://localhost?broker.persistent=false&broker.useJmx=false";

  @Test
  public void reportsTheSelectedMessagesOfTheMonitoredQueue() throws Exception {
    ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER);
    Connection sender = factory.createConnection();
    JMSEventProducer producer = null;
    try {
      JMSConnectionSettings settings = new JMSConnectionSettings();
      settings.setInitialContext("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
      settings.setUrl(BROKER);
      settings.setConnectionFactory("ConnectionFactory");
      settings.setDestination("test.events");
      settings.setDestType(JMSConnectionSettings.NL_QUEUE);
      settings.setUsername("");
      settings.setPassword("broker-secret");
      settings.setMessageSelector("kind = 'order'");

      // The source is saved and loaded the way the program keeps it, then run as loaded.
      ByteArrayOutputStream saved = new ByteArrayOutputStream();
      XMLSerializationOutput out = new XMLSerializationOutput(saved,
          new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "eventSources"));
      new GenericJMSEventSource(settings).writeOn(out);
      out.close();
      assertTrue(saved.toString("UTF-8"), !saved.toString("UTF-8").contains("broker-secret"));
      JMSEventSource loaded = (JMSEventSource) EventSource.readFrom(
          new XMLSerializationInput(new ByteArrayInputStream(saved.toByteArray()), null), null);
      assertEquals(settings, loaded.getJMSConnectionSettings());

      final BlockingQueue<IEvent> events = new LinkedBlockingQueue<IEvent>();
      producer = new JMSEventProducer(loaded, getClass().getClassLoader());
      producer.addEventConsumer(events::add);
      assertTrue(producer.start(null, null));

      Session session = sender.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageProducer queue = session.createProducer(session.createQueue("test.events"));
      queue.send(session.createTextMessage("not selected"));
      Message order = session.createTextMessage("order 42 shipped");
      order.setStringProperty("kind", "order");
      queue.send(order);

      IEvent event = events.poll(10, TimeUnit.SECONDS);
      assertTrue("no event reported", event != null);
      assertTrue(event.toXML(), event.toXML().contains("order 42 shipped"));
    } finally {
      if (producer != null) {
        producer.stop();
      }
      sender.close();
    }
  }

  @Test
  public void proxyResponseFlaggedOnlyByItsBooleanPropertyKeepsItsHeaders() throws Exception {
    ActiveMQTextMessage msg = new ActiveMQTextMessage();
    msg.setBooleanProperty(MessageReporter.NL_PROP_PROXY_RESPONSE, true);
    msg.setStringProperty("Headers", "Content-Type: text/xml");
    msg.setText("<reply/>");
    StubEvent event = new StubEvent(msg, null, null);
    assertEquals("proxy_response", event.getEventType());
    assertTrue(event.toXML(), event.toXML().contains("Content-Type: text/xml"));
  }

  @Test
  public void bytesMessageThatIsNotWrittenAsUTFKeepsItsWholeContent() throws Exception {
    ActiveMQBytesMessage msg = new ActiveMQBytesMessage();
    msg.writeBytes("hello world".getBytes(StandardCharsets.US_ASCII));
    msg.reset();
    assertEquals("hello world", JMSMessageUtil.getStringContent(msg));
  }

  @Test
  public void constraintWithADollarSignIsQuotedIntoTheEventQuery() {
    GenericDBEventSource src = new GenericDBEventSource();
    src.setEventQuery("select * from EVENTS where ID > $[CONSTRAINT]");
    assertEquals("select * from EVENTS where ID > 'a$1'", src.getEventsSQL("a$1"));
  }
}
