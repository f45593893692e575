/*
 * Adapts the MQRFH2 configurations to the IMQRFH2SettingsProvider interface, so code that builds
 * the header can ask for each field without knowing how it is stored. String values held as
 * name-value pairs are resolved against the batch context given at construction each time a getter
 * runs. Enabled flags, command, join mode, topics and the psc booleans are returned straight from
 * the configurations. No misc options configuration is taken, so the transform-message option
 * cannot be reached through this class.
 */
package webtool.messaging.mq;

import com.ellelia.net.mq.IMQRFH2SettingsProvider;
import com.ellelia.tool.IBatchContext;

import java.util.Iterator;
import java.util.Vector;

import webtool.data.NameValuePair;

public class ApplyableMQRFH2SettingsProviderImpl implements IMQRFH2SettingsProvider
{
    private ApplyableMQRFH2FieldsConfiguration _mqrfh2fields;
    private ApplyableMcdFolderConfiguration _mcd;
    private ApplyablePscFolderConfiguration _psc;
    private ApplyableUsrFolderConfiguration _usr;
    private ApplyableJmsFolderConfiguration _jms;
    /**
     * Context used for every value resolution; it stays fixed for the life of this provider.
     */
    private IBatchContext _batchContext;

    /**
     * Unlike the composite configuration, this constructor checks no argument for null, so each
     * folder configuration must be non-null before its getters are called.
     */
    public ApplyableMQRFH2SettingsProviderImpl(ApplyableMQRFH2FieldsConfiguration mqrfh2fields, ApplyableMcdFolderConfiguration mcd, ApplyablePscFolderConfiguration psc,
                                               ApplyableUsrFolderConfiguration usr, ApplyableJmsFolderConfiguration jms, IBatchContext batchContext)
    {
        _mqrfh2fields = mqrfh2fields;
        _mcd = mcd;
        _psc = psc;
        _usr = usr;
        _jms = jms;
        _batchContext = batchContext;
    }

    public String getVersion()
    {
        // Each header field getter resolves its pair at call time, so two calls made while the
        // context changes can return different strings.
        return _mqrfh2fields.getVersion().getValue(_batchContext);
    }

    public String getEncoding()
    {
        return _mqrfh2fields.getEncoding().getValue(_batchContext);
    }

    public String getCodedCharSetId()
    {
        return _mqrfh2fields.getCodedCharSetId().getValue(_batchContext);
    }

    public String getFormat()
    {
        return _mqrfh2fields.getFormat().getValue(_batchContext);
    }

    public String getFlags()
    {
        return _mqrfh2fields.getFlags().getValue(_batchContext);
    }

    public String getNameValueCodedCharSetId()
    {
        return _mqrfh2fields.getNameValueCodedCharSetId().getValue(_batchContext);
    }

    /**
     * mcdEnabled reads the folder's stored enabled flag and takes no context, while mcdUsed asks
     * the folder to judge its use against the batch context; the usr and jms methods below follow
     * the same split.
     */
    public boolean mcdEnabled()
    {
        return _mcd.getIsEnabled();
    }

    public boolean mcdUsed()
    {
        return _mcd.isUsed(_batchContext);
    }

    public String getMsd()
    {
        return _mcd.getMsd().getValue(_batchContext);
    }

    public String getSet()
    {
        return _mcd.getSet().getValue(_batchContext);
    }

    public String getType()
    {
        return _mcd.getType().getValue(_batchContext);
    }

    public String getFmt()
    {
        return _mcd.getFmt().getValue(_batchContext);
    }

    public boolean pscEnabled()
    {
        return _psc.getIsEnabled();
    }

    /**
     * Returns the folder's topic Vector as the folder gives it, with nothing resolved against the
     * batch context.
     */
    public Vector<String> getTopics()
    {
        return _psc.getTopics();
    }

    public int getCommand()
    {
        return _psc.getCommand();
    }

    public int getJoinMode()
    {
        return _psc.getJoinMode();
    }

    public String getSubIdentity()
    {
        return _psc.getSubIdentity().getValue(_batchContext);
    }

    public String getQName()
    {
        return _psc.getQName().getValue(_batchContext);
    }

    public String getQMgrName()
    {
        return _psc.getQMgrName().getValue(_batchContext);
    }

    public String getSubPoint()
    {
        return _psc.getSubPoint().getValue(_batchContext);
    }

    public String getFilter()
    {
        return _psc.getFilter().getValue(_batchContext);
    }

    public String getSubName()
    {
        return _psc.getSubName().getValue(_batchContext);
    }

    public String getSubUserData()
    {
        return _psc.getSubUserData().getValue(_batchContext);
    }

    public boolean getAddName()
    {
        return _psc.getAddName();
    }

    public boolean getCorrelAsId()
    {
        return _psc.getCorrelAsId();
    }

    public boolean getFullResponse()
    {
        return _psc.getFullResponse();
    }

    public boolean getLocal()
    {
        return _psc.getLocal();
    }

    public boolean getInformIfRetained()
    {
        return _psc.getInformIfRetained();
    }

    public boolean getNewPubsOnly()
    {
        return _psc.getNewPubsOnly();
    }

    public boolean getNoAlteration()
    {
        return _psc.getNoAlteration();
    }

    public boolean getPubOnReqOnly()
    {
        return _psc.getPubOnReqOnly();
    }

    public boolean getVariableUserId()
    {
        return _psc.getVariableUserId();
    }

    public boolean usrEnabled()
    {
        return _usr.getIsEnabled();
    }

    public boolean usrUsed()
    {
        return _usr.isUsed(_batchContext);
    }

    /**
     * Builds one row of name, resolved value and type for each property, pairing properties and
     * types by position. The walk stops at the shorter list, so with three properties and two
     * types only two rows come back and the third property is dropped.
     */
    public Iterator<String[]> getUsrProperties()
    {
        Iterator<NameValuePair> propertyIt = _usr.getUsrProperties().iterator();
        Iterator<String> typeIt = _usr.getTypes().iterator();
        Vector<String[]> rows = new Vector<String[]>();
        while(propertyIt.hasNext() && typeIt.hasNext())
        {
            NameValuePair pair = propertyIt.next();
            String name = pair.getName();
            // The name is taken as stored, while the value is resolved against the batch context.
            String value = pair.getValue(_batchContext);
            String type = typeIt.next();
            rows.add(new String[]{name, value, type});
        }
        return rows.iterator();
    }

    public boolean jmsEnabled()
    {
        return _jms.getIsEnabled();
    }

    public boolean jmsUsed()
    {
        return _jms.isUsed(_batchContext);
    }

    public String getDestination()
    {
        return _jms.getDestination().getValue(_batchContext);
    }

    public String getReplyTo()
    {
        return _jms.getReplyTo().getValue(_batchContext);
    }

    public String getTimestamp()
    {
        return _jms.getTimestamp().getValue(_batchContext);
    }

    public String getExpiration()
    {
        return _jms.getExpiration().getValue(_batchContext);
    }

    public String getCorrelationId()
    {
        return _jms.getCorrelationId().getValue(_batchContext);
    }

    public String getPriority()
    {
        return _jms.getPriority().getValue(_batchContext);
    }

    public String getDeliveryMode()
    {
        return _jms.getDeliveryMode().getValue(_batchContext);
    }
}
