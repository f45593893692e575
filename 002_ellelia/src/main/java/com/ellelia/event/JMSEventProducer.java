/*
 * Turns JMS messages into events. start copies the source's connection settings and resolves
 * variables in each text field. It then builds a queue-browsing or ordinary monitor, attaches a
 * messaging session chosen by whether the source has a provider, and begins listening with this
 * object as the listener. Each message delivered to onMessage is turned into an event by the
 * source and passed to reportEvent, using the resolver and branch saved by start. stop only tells
 * the monitor to stop listening.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.net.jms.AbstractJMSMonitor;
import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.net.jms.JMSMonitor;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.JMSProviderMessagingSession;
import com.ellelia.net.jms.JMSQueueMonitor;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.text.ParseException;

import javax.jms.Message;
import javax.jms.MessageListener;

public class JMSEventProducer
extends EventProducer
implements MessageListener
{
  private AbstractJMSMonitor _jmsMon;
  private JMSProvider _prov;
  /**
   * Used only when the source has no provider, to build a JMSMessagingSession.
   */
  private ClassLoader cl;

  private VariableResolver _resolver;
  private Branch _resolverBranch;
  
  public JMSEventProducer(JMSEventSource src, ClassLoader classLoader)
  {
    _src = src;
    _prov = src.getProvider();
    this.cl = classLoader;
  }

  @Override
  public boolean start(final VariableResolver resolver, final Branch branch) throws DetailedMessageException 
  {
    // A repeated start while the monitor is still monitoring returns true without rebuilding the
    // monitor or session.
    if (isStarted()) {
      return true;
    } else {
      _resolver = resolver;
      _resolverBranch = branch;
      
      JMSEventSource src = (JMSEventSource)_src;
      JMSConnectionSettings con;
      try {
        // The setters below act on the object returned by CopyUtil.copy rather than on the one the
        // source returns, so the source's stored settings are left as they were.
        con = CopyUtil.copy(src.getJMSConnectionSettings());
      } catch (CopyFailedException e) {
        throw new DetailedMessageException(e, e.getMessage(), null);
      }
      
      try {
        con.setUsername(VariableResolverUtil.resolve(con.getUsername(), resolver, branch));
        con.setPassword(VariableResolverUtil.resolve(con.getPassword(), resolver, branch));
        con.setUrl(VariableResolverUtil.resolve(con.getUrl(), resolver, branch));
        con.setInitialContext(VariableResolverUtil.resolve(con.getInitialContext(), resolver, branch));
        con.setDestination(VariableResolverUtil.resolve(con.getDestination(), resolver, branch));
        con.setConnectionFactory(VariableResolverUtil.resolve(con.getConnectionFactory(), resolver, branch));
        con.setMessageSelector(VariableResolverUtil.resolve(con.getMessageSelector(), resolver, branch));
      } catch (ParseException e) {
        throw new DetailedMessageException(e, e.getMessage(), null);
      }
      
      // create message monitor
      if(src.isQueueBrowser()) {
        _jmsMon = new JMSQueueMonitor(con, null, false);
      }
      else {
        _jmsMon = new JMSMonitor(con, null, false);
      }
       
      _jmsMon.setMessageListener(this);

      final IJMSMessagingSession messagingSession = _prov != null
        ? new JMSProviderMessagingSession(con, _prov) : new JMSMessagingSession(con, cl);
      _jmsMon.setConnection(messagingSession);
      
      // On any failure the monitor is stopped and the session closed before rethrowing; other
      // throwables are wrapped in DetailedMessageException.
      try {
        return _jmsMon.startListening();
      }
      catch (Throwable e) {
        _jmsMon.stopListening();
        messagingSession.close();
        
        if (e instanceof DetailedMessageException)
          throw (DetailedMessageException)e;
        else
          throw new DetailedMessageException(e, e.getMessage(), null);
      }
    }
  }
  
  @Override
  public boolean stop() throws DetailedMessageException 
  {
    // Returns false when start never created a monitor; otherwise returns true after asking it to
    // stop.
    if (_jmsMon == null) {
      return false;
    } else {
      _jmsMon.stopListening();
      return true;
    }
  }

  @Override
  public void onMessage(Message msg) {
    IEvent event = ((JMSEventSource) _src).createEvent(msg, _resolver, _resolverBranch);
    reportEvent(event);
  }
  
  public boolean isStarted() {
    if (_jmsMon != null) {
      if (_jmsMon.isMonitoring()) {
        return true;
      }
    }
    return false;
  }
}
