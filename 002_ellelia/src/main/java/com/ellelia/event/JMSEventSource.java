/*
 * Abstract base for event sources backed by JMS. It holds serialized connection settings and a
 * transient provider that subclasses set up in initProvider and that is handed to each JMSEvent.
 * JMSEventProducer reads the settings, provider and queue-browser flag from here and calls
 * createEvent for each received message. Serialization writes format version 2, a presence flag,
 * and then the settings if present.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.net.ConnectionSettings;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;

import javax.jms.Message;

public abstract class JMSEventSource 
extends EventSource
{
  /**
   * Version written by writeExternal; readExternal accepts 1 and 2 and rejects anything else with
   * UnsupportedVersion.
   */
  private static final int VERSION = 2;
  
  protected JMSConnectionSettings _con;
  /**
   * Not written by writeExternal, so after reading it stays null until initProvider sets it.
   */
  protected transient JMSProvider _provider;
  
  public JMSEventSource() {
    this(null);
  }

  public JMSEventSource(JMSConnectionSettings con) {
    _con = con;
    setPattern(2);
  }
  
  public ConnectionSettings getConnectionSettings() {
    return _con;
  }
  
  public JMSConnectionSettings getJMSConnectionSettings() {
    return _con;
  }
  
  public JMSProvider getProvider() {
    return _provider;
  }

  public boolean isQueueBrowser() {
    return _con.isQueueBrowser();
  }
  
  /**
   * Initializes the JMS provider.
   * @param classLoader ClassLoader used to initialize the provider
   * @throws DetailedMessageException
   */
  public abstract void initProvider(ClassLoader classLoader) throws DetailedMessageException;
  
  @Override
  public boolean isReady() {
    // Null settings make the source not ready and log a warning instead of throwing.
    if (_con != null) {
      return _con.isReady();
    }
    else {
      Logger.getLogger().warn("JMSConnectionSettings is unexpectedly null"); 
      return false;
    }
  }
  
  /**
   * Creates an event wrapping the given JMS message.
   */
  public IEvent createEvent(Message msg, VariableResolver resolver, Branch branch) 
  {
    // The resolver and branch are not used here; only the message and the current provider go into
    // the event.
    return new JMSEvent(msg, _provider);
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException 
  {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    // Version 1 streams carry no presence flag, so the settings are always read; version 2 reads
    // the flag, which writeExternal sets to false when _con was null.
    boolean readCon = true;
    switch (version) {
      case 1:
        // always read _con
        break;
      
      case 2:
        readCon = in.readBoolean("jmsConnectionSettings");
        break;
        
      default:
        throw new UnsupportedVersion(version);
    }
    if (readCon) {
      _con = (JMSConnectionSettings)ConnectionSettings.readFrom(in);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException 
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(_con != null, "jmsConnectionSettings");
    if (_con != null) {
      _con.writeOn(out);
    }
  }
}
