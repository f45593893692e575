package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the queue of a JMS endpoint that answers: the destination it listens on (replies go to the reply-to of each request).
 */
public class QueuePropertiesResponseControl extends NameValuePairsPanel
{
  public QueuePropertiesResponseControl(QueueProperties properties, Branch parentBranch)
  {
    super(parentBranch, properties.getJMSDestination());
  }
}
