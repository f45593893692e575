package webtool.app;

import com.ellelia.preferences.WsdlPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * The WSDL settings: the recently used WSDL addresses, whether every schemaLocation of a WSDL is
 * honoured, and whether the WSDLs used in projects are saved with them. Applied, they serve as
 * the application's list of WSDL addresses.
 */
public class WsdlPreferences implements WsdlPreferenceProvider, WsdlVectorProvider, Branch
{
    private static final int VERSION = 1;
    /** number of addresses kept */
    private static final int MAX_WSDLS = 20;

    private SortableVector wsdlVector = new SortableVector();
    private boolean honourAllSchemaLocations = false;
    private boolean saveWsdlsUsedInProjects = false;
    private transient Branch parent;

    public WsdlPreferences(Branch parent)
    {
        this.parent = parent;
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public boolean getHonourAllSchemaLocations() { return honourAllSchemaLocations; }
    public void setHonourAllSchemaLocations(boolean v) { honourAllSchemaLocations = v; }
    public boolean getSaveWsdlsUsedInProjects() { return saveWsdlsUsedInProjects; }
    public void setSaveWsdlsUsedInProjects(boolean f) { saveWsdlsUsedInProjects = f; }

    public SortableVector getWsdlVector()
    {
        return wsdlVector;
    }

    public void setWsdlVector(Vector v)
    {
        wsdlVector = new SortableVector();
        if (v != null)
            wsdlVector.addAll(v);
    }

    /**
     * Puts the address first in the list, keeping each address once and the list short.
     */
    public void insertUniqueWsdl(String uri)
    {
        if (uri == null || uri.trim().length() == 0)
            return;
        wsdlVector.remove(uri);
        wsdlVector.insertElementAt(uri, 0);
        while (wsdlVector.size() > MAX_WSDLS)
            wsdlVector.removeElementAt(wsdlVector.size() - 1);
    }

    /**
     * Addresses entered are added to the list at once.
     */
    public boolean directUpdate()
    {
        return true;
    }

    /**
     * Makes these settings the application's list of WSDL addresses.
     */
    public void apply()
    {
        if (AppFeatureProvider.getAppFeature(WsdlVectorProvider.class) == null)
            AppFeatureProvider.addAppFeature(this);
    }

    public static WsdlPreferences readFrom(SerializationInput in, Branch parent) throws IOException
    {
        WsdlPreferences prefs = new WsdlPreferences(parent);
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        prefs.honourAllSchemaLocations = in.readBoolean("honourAllSchemaLocations"); //$NON-NLS-1$
        prefs.saveWsdlsUsedInProjects = in.readBoolean("saveWsdlsUsedInProjects"); //$NON-NLS-1$
        for (int n = in.readInt("wsdls"); n > 0; n--) //$NON-NLS-1$
            prefs.wsdlVector.add(in.readUTF("wsdl")); //$NON-NLS-1$
        return prefs;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeBoolean(honourAllSchemaLocations, "honourAllSchemaLocations"); //$NON-NLS-1$
        out.writeBoolean(saveWsdlsUsedInProjects, "saveWsdlsUsedInProjects"); //$NON-NLS-1$
        out.writeInt(wsdlVector.size(), "wsdls"); //$NON-NLS-1$
        for (Object o : wsdlVector)
            out.writeUTF(String.valueOf(o), "wsdl"); //$NON-NLS-1$
    }
}
