/*
 * Holds an integer SOAP version code, 0 at first, as a configuration entry that can inherit from a
 * DefaultCustomSoapVersion returned by getParentDefaultCustomObject() when the inherited
 * useDefault flag is set. getValue and getDefaultValue recurse upward through such objects and
 * stop at the first one that does not inherit or has no matching parent. A static helper maps a
 * SOAP 1.1 choice to a code. As a configuration it is named by a localized string, supplies no
 * control or child configurations, and lists only itself for externalization.
 */
package webtool.tool;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.preferences.SoapVersionPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolConstants;

public class DefaultCustomSoapVersion extends DefaultCustomObject implements SOAPConstantsInterface, SoapVersionPreferenceProvider, ApplyableConfiguration, ParasoftExternalizable {
    // members    *****************************************************************
    private static final int VERSION = 1;

    /**
     * The code for the SOAP 1.1 choice, as getSoapVersion returns it when useSOAP11 is true.
     */
    private static final int DEFAULT_SOAP_VERSION = 0;

    private static final String STR_SOAP_VERSION = WebtoolConstants.get( "soap.version");
    
    /**
     * Protected, so subclasses can read or change it directly without going through setValue.
     */
    protected int soapVersion = DEFAULT_SOAP_VERSION;

    // Creation ********************************************************************
    public DefaultCustomSoapVersion() {}

    public DefaultCustomSoapVersion( boolean useDefault, Branch b) {
        super( useDefault, b);
    }

    // Properties *******************************************************************
    /** @return soap version*/
    public int getValue(){
    	if (useDefault) {
    		return getDefaultValue();
    	} else return soapVersion;
    }

    /** @return Default for soap version */
    public int getDefaultValue() {
        // With no DefaultCustomSoapVersion parent, this falls back to the local field, so getValue
        // with useDefault set then returns soapVersion.
        DefaultCustomObject obj = getParentDefaultCustomObject();
        if (obj instanceof DefaultCustomSoapVersion) 
          return ((DefaultCustomSoapVersion) obj).getValue();

        return soapVersion;
    }

    /** @param soapVersion SoapVersion constant*/
    public void setValue(int soapVersion) {
        // Any int is stored; nothing checks it against the codes getSoapVersion produces.
        this.soapVersion = soapVersion;
    }

    //   ApplyableConfiguration ******************************************************************************************************************
    public String getName() {
        return STR_SOAP_VERSION;
    }

    public Object getKey() {
        return getName();
    }

    /**
     * No nested configurations; callers receive null, not an empty vector.
     */
    public Vector<ApplyableConfiguration> getApplyableConfigurations() { return null; }

//   Component ********************************************************************************************************************************************
    public Component createControl( Branch parent) {
        // No editor component is supplied; callers get null.
        return null;
    }
    
    public List<ParasoftExternalizable> getExternalizables() {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();

        list.add( this);

        return list;
    }

    /** @param useSOAP11 if SOAP11 should be used
     * @return SoapVersion constant
     */
    public static int getSoapVersion( boolean useSOAP11) {
        // true yields 0 and false yields 1; this method returns no other codes.
        int  ret = DefaultCustomSoapVersion.DEFAULT_SOAP_VERSION;
        if (!useSOAP11) {
            ret = 1;
        }
        return ret;
    }

    // IO    *********************************************************************************************************************************************
    public void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
        int version = si.readByteVersion();
        if (version > VERSION || version < VERSION)
            throw new UnsupportedVersion(version);

        super.readExternal(si);

        switch ( version) {
        case 1:
        	// The default here matches the one passed in writeExternal, so the two must stay in
        	// step.
        	soapVersion = si.readInt("soapVersion", DefaultCustomSoapVersion.DEFAULT_SOAP_VERSION);
            break;
        default:
            throw new UnsupportedVersion(version);
        }		// switch()        
    }

    public void writeExternal(SerializationOutput so) throws IOException {
        so.writeByteVersion(VERSION);

        super.writeExternal(so);
        
        so.writeInt( soapVersion, "soapVersion", DEFAULT_SOAP_VERSION);
    }
}
