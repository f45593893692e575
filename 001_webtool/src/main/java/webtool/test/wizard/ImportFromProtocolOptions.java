/*
 * Base for traffic-import options whose transport messages are held in a collection rather than
 * read from a file. The constructor turns traffic import on with a null file and no regression
 * controls, and subclasses supply the traffic provider.
 */
package webtool.test.wizard;

import com.ellelia.net.TransportMessage;
import com.ellelia.net.traffic.TrafficProvider;

import java.util.Collection;
import java.util.Vector;

abstract public class ImportFromProtocolOptions extends ImportTrafficOptions
{
  private Collection<TransportMessage> messages = new Vector<TransportMessage>();

  public ImportFromProtocolOptions()
  {
    super(true, null, false);
  }

  @Override
  public abstract TrafficProvider getTrafficProvider();

  public boolean hasMessages()
  {
    if (messages == null || messages.isEmpty()) {
      return false;
    }
    return true;
  }

  public Collection<TransportMessage> getMessages()
  {
    return messages;
  }

  public void setMessages(Collection<TransportMessage> messages)
  {
    this.messages = messages;
  }
  
}
