package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the queues of a JMS client: the destination the request goes to and the reply-to queue.
 */
public class QueuePropertiesControl extends NameValuePairsPanel
{
  public QueuePropertiesControl(QueueProperties properties, Branch parentBranch)
  {
    super(parentBranch, properties.getJMSDestination(), properties.getJMSReplyTo());
  }
}
