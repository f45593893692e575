/*
 * Collects the six MQRFH2 header sub-configurations (header fields, the mcd, psc, usr and jms
 * folders, and miscellaneous options) under one labelled node that holds no settings of its own.
 * getApplyableConfigurations hands the children to whatever builds the configuration tree, and
 * getExternalizables hands the same children to whatever saves them. Both methods skip null
 * children and keep one fixed order, so the two lists line up entry for entry.
 */
package webtool.messaging.mq;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableLabelConfigurationControl;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import webtool.messaging.MessagingConstants;

public class ApplyableMQRFH2Configuration implements ApplyableConfiguration
{
    private static final String STR_MQRFH_2 = MessagingConstants.get("mqrfh2.header"); //$NON-NLS-1$
    private static final String STR_MQRFH_2_SECTION = MessagingConstants.get("mqrfh2.section"); //$NON-NLS-1$

    private ApplyableMQRFH2FieldsConfiguration _mqrfh2fields;
    private ApplyableMcdFolderConfiguration _mcd;
    private ApplyablePscFolderConfiguration _psc;
    private ApplyableUsrFolderConfiguration _usr;
    private ApplyableJmsFolderConfiguration _jms;
    private ApplyableMQRFH2MiscOptionsConfiguration _mqrfh2opts;

    /**
     * Any argument may be null; a null child is simply left out of both child lists and causes no
     * error.
     */
    public ApplyableMQRFH2Configuration(ApplyableMQRFH2FieldsConfiguration mqrfh2fields, ApplyableMcdFolderConfiguration mcd, ApplyablePscFolderConfiguration psc, ApplyableUsrFolderConfiguration usr, ApplyableJmsFolderConfiguration jms, ApplyableMQRFH2MiscOptionsConfiguration mqrfh2opts)
    {
        _mqrfh2fields = mqrfh2fields;
        _mcd = mcd;
        _psc = psc;
        _usr = usr;
        _jms = jms;
        _mqrfh2opts = mqrfh2opts;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Vector<ApplyableConfiguration> getApplyableConfigurations()
    {
        // A new Vector is built on each call, so a caller changing the result does not change this
        // node's children.
        Vector<ApplyableConfiguration> vec = new Vector<ApplyableConfiguration>();
        if(_mqrfh2fields != null) vec.add(_mqrfh2fields);
        if(_mcd != null) vec.add(_mcd);
        if(_psc != null) vec.add(_psc);
        if(_usr != null) vec.add(_usr);
        if(_jms != null) vec.add(_jms);
        if(_mqrfh2opts != null) vec.add(_mqrfh2opts);
        return vec;
    }

    public String getName()
    {
       return STR_MQRFH_2;
    }

    @Override
    public Object getKey()
    {
       // The key equals the localized header name.
       return getName();
    }

	public Component createControl(Branch parent)
    {
        // The control is only a label built from the header name and section text, and it edits
        // nothing.
        return new ApplyableLabelConfigurationControl(STR_MQRFH_2, STR_MQRFH_2_SECTION);
    }

    public List<ParasoftExternalizable> getExternalizables()
    {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        if(_mqrfh2fields != null) list.add(_mqrfh2fields);
        if(_mcd != null) list.add(_mcd);
        if(_psc != null) list.add(_psc);
        if(_usr != null) list.add(_usr);
        if(_jms != null) list.add(_jms);
        if(_mqrfh2opts != null) list.add(_mqrfh2opts);
        return list;
    }
}
