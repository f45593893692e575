package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the WebSphere MQ connection settings: host, port, channel, queue manager and the queues.
 */
public class MQConnectionPropertiesControl extends NameValuePairsPanel
{
  public MQConnectionPropertiesControl(MQConnectionProperties properties, Branch parentBranch)
  {
    super(parentBranch, properties.getHost(), properties.getPort(), properties.getChannel(),
          properties.getQueueManager(), properties.getPutQueue(), properties.getGetQueue());
  }
}
