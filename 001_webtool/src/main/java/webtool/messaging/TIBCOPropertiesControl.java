package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * Edits the TIBCO Rendezvous transport settings: service, network, daemon, subjects, field names and time limit.
 */
public class TIBCOPropertiesControl extends NameValuePairsPanel
{
  /**
   * @param oneWay whether no reply is expected, in which case the reply settings are left out
   */
  public TIBCOPropertiesControl(TIBCOProperties properties, Branch parentBranch, boolean oneWay)
  {
    super(parentBranch, properties.getService(), properties.getNetwork(), properties.getDaemon(),
          properties.getSendSubject(), properties.getSendFieldName(), properties.getTimeLimit());
    if (!oneWay) {
      addPair(properties.getReplySubject());
      addPair(properties.getReplyFieldName());
    }
  }
}
