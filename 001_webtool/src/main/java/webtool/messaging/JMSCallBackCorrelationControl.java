package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the response correlation of a JMS endpoint that answers (the server side): the message
 * selector and correlation id that pick the messages it takes.
 */
public class JMSCallBackCorrelationControl extends AbstractJMSResponseCorrelationControl
{
  public JMSCallBackCorrelationControl(JMSResponseCorrelation rc, Branch parentBranch)
  {
    super(rc, parentBranch);
    addSelectorGUI();
  }
}
