/*
 * Receives messages for monitoring by polling one consumer. createConsumer makes it on the
 * inherited session, receiveMessages polls it and hands each message to onMessage, and
 * closeConsumer releases it.
 */
package com.ellelia.net.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;

public class JMSMonitor extends AbstractJMSMonitor {
  private MessageConsumer msgConsumer;

  /**
   *
   * @param conConfig connection settings
   * @param provider provider info.
   * @param recordMessages whether received messages are recorded
   */
  public JMSMonitor(JMSConnectionSettings conConfig,  JMSProvider provider, boolean recordMessages ) {
    super(conConfig, provider, recordMessages);
  }

  protected boolean createConsumer(Destination dest) throws JMSException {
      if(session == null) {
          // Returning false tells the caller that no consumer was created, so later polls do
          // nothing.
          Logger.getLogger().warn("null session");
          return false;
      }
    // The third argument is noLocal = true, so messages published on this same connection are not
    // delivered; the selector comes from the settings.
    msgConsumer = session.createConsumer( dest, conSettings.getMessageSelector(), true );
    return true;
  }

  protected void closeConsumer() {
    if(msgConsumer != null) {
      try {
        msgConsumer.close();
      } catch(JMSException e) {
        Logger.getLogger().warnTrace( e );
      }
    }
  }

  protected void receiveMessages() throws JMSException {
    if(msgConsumer != null) {
      // Waits at most 1000 ms; a timeout yields null and nothing happens, so the caller must keep
      // calling.
      Message msg = msgConsumer.receive( 1000 );
      if(msg != null) {
        onMessage( msg );
      }
    }
  }

}
