/*
 * Wizard step that records live JMS traffic for the plain JMS import. startListening replaces any
 * earlier monitor with a queue browser or a general monitor, as the connection settings choose,
 * and gives it the stored listener, the session and the provider. Going back, cancelling or
 * executing stops it. On execute the captured messages are stored in the shared import options,
 * and finishing is possible only once the monitor holds messages. No step follows this one.
 */
package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.jms.AbstractJMSMonitor;
import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSMonitor;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.JMSQueueMonitor;
import com.ellelia.util.DetailedMessageException;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.NamingException;

import webtool.test.wizard.MonitoringState;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * "Press any key..." for JMS protocol.
 */
public class JMSMonitoringState extends WizardModelState implements MonitoringState
{
  private String _name;
  private String _description;

  private TestSuiteWizardModel model;
  private AbstractJMSMonitor monitor;
  private ImportFromJmsOptions options;
  private JMSProvider provider;
  /**
   * Kept so that a listener set before startListening reaches the monitor created there.
   */
  private MessageListener messageListener;

  public JMSMonitoringState(TestSuiteWizardModel model,
      WizardModelState previousState, ImportFromJmsOptions options,
      JMSProvider provider)
  {
    super(previousState);
    this.model = model;
    this.options = options;
    this.provider = provider;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#getName()
   */
  @Override
  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    this._name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#canFinish()
   */
  @Override
  public boolean canFinish()
  {
    // False until startListening has created a monitor.
    if (monitor != null && monitor.hasMessages()) {
      return true;
    }
    return false;
  }

  public void setMessageListener(MessageListener listener)
  {
    messageListener = listener;
    // Also applied at once when a monitor exists, so a listener change takes effect without a
    // restart.
    if (monitor != null) {
      monitor.setMessageListener(listener);
    }
  }

  public boolean isMonitoring()
  {
    if (monitor != null && monitor.isMonitoring()) {
      return true;
    }
    return false;
  }

  public boolean isQueueMonitor()
  {
    return monitor instanceof JMSQueueMonitor;
  }

  public boolean startListening(IJMSMessagingSession messagingSession)
      throws JMSException, DetailedMessageException, NamingException
  {
    // The old monitor is stopped first, so repeated calls don't leave two monitors listening.
    if (monitor != null) {
      monitor.stopListening();
    }
    // The queue browser setting selects JMSQueueMonitor, which isQueueMonitor reports; otherwise a
    // JMSMonitor is used.
    if (options.getJMSConnectionSettings().isQueueBrowser()) {
      monitor = new JMSQueueMonitor(options.getJMSConnectionSettings(), null,
          true);
    } else {
      monitor = new JMSMonitor(options.getJMSConnectionSettings(), null, true);
    }
    monitor.setMessageListener(messageListener);
    monitor.setConnection(messagingSession);
    monitor.setProvider(provider);
    // This flag becomes the result of JMSSourceState.preNext, which decides whether the wizard
    // moves on.
    return monitor.startListening();
  }

  /**
   * @see com.ellelia.gui.WizardModelState#execute()
   */
  @Override
  public void execute()
  {
    if (monitor != null) {
      // Stopping first fixes the recorded set before it goes into the options, where
      // ImportFromJmsOptions.getDestType reads it.
      monitor.stopListening();
      options.setMessages(monitor.getMessages());
    }
    super.execute();
  }

  /**
   * @see com.ellelia.gui.WizardModelState#cancel()
   */
  @Override
  public void cancel()
  {
    if (monitor != null) {
      monitor.stopListening();
    }
    super.cancel();
  }

  public String getHelpContextId()
  {
    return null;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#getNext()
   */
  @Override
  public WizardModelState getNext()
  {
    // Last step of the flow: no next state, and hasNext is false.
    return null;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#hasNext()
   */
  @Override
  public boolean hasNext()
  {
    return false;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#getBack()
   */
  @Override
  public WizardModelState getBack()
  {
    // Going back stops listening but keeps the monitor, so canFinish can still see earlier
    // messages.
    if (monitor != null) {
      monitor.stopListening();
    }
    return super.getBack();
  }

  @Override
  public void finish()
  {
    // Hands off to the model only when messages were captured.
    if (canFinish()) {
      model.finish();
    }
  }
}
