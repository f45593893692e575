package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the RMI transport settings: host, port, binding name, remote interface and method.
 */
public class RMIPropertiesControl extends NameValuePairsPanel
{
  public RMIPropertiesControl(RMIProperties properties, Branch parentBranch)
  {
    super(parentBranch, properties.getHostName(), properties.getPortNumber(), properties.getBindingName(),
          properties.getRemoteInterface(), properties.getMethodName());
  }
}
