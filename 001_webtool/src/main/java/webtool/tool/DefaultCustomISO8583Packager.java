/*
 * Holds the packager choice for ISO 8583 messages: a packager name, NL_XML at first, and an
 * optional RelativeLocation file. When the inherited useDefault flag is set, both getters return
 * the values of a DefaultCustomISO8583Packager obtained from getParentDefaultCustomObject(), or
 * null when there is none. It also acts as a configuration entry named by a localized string,
 * supplying no control and no child configurations and listing only itself for externalization.
 * Data-source checks and resource visits look only at the local file, not an inherited one.
 */
package webtool.tool;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class DefaultCustomISO8583Packager extends DefaultCustomObject 
	implements ApplyableConfiguration, ParasoftExternalizable {
	// members	*****************************************************************
	private static final String STR_ISO_8583_PACKAGER = WebtoolConstants.get("iso.8583.packager");
	public static final String NL_XML = "jPOS XML";
  	
	public static final int VERSION = 1;
	
	private String packagerName = NL_XML;
  private RelativeLocation packagerFile;

	// Creation ********************************************************************
  public DefaultCustomISO8583Packager() {}

  public DefaultCustomISO8583Packager( boolean useDefault, Branch branch) {
    super(useDefault, branch);
  }

	// Properties *******************************************************************
	public String getPackagerName() {
	  String ret = null;
    if (useDefault) {
      DefaultCustomObject obj = getParentDefaultCustomObject();
      if (obj instanceof DefaultCustomISO8583Packager) {
        ret = ((DefaultCustomISO8583Packager)obj).getPackagerName();
      }
    } else {
      ret = packagerName;
    }
    return ret;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setPackagerName(String name) {
		packagerName = name;
	}

  public RelativeLocation getPackagerFile() {
    RelativeLocation ret = null;
    if (useDefault) {
      DefaultCustomObject obj = getParentDefaultCustomObject();
      if (obj instanceof DefaultCustomISO8583Packager) {
        ret = ((DefaultCustomISO8583Packager)obj).getPackagerFile();
      }
    } else {
      ret = packagerFile;
    }
    return ret;
  }

  /**
   * @param pf The packagerFile to set.
   */
  public void setPackagerFile( RelativeLocation pf) {
    // Attaches the location to this object through setParentBranch; a null argument just clears
    // the field.
    packagerFile = pf;
    if (packagerFile != null) {
      packagerFile.setParentBranch(this);
    }
  }

  public String getName() {
    return STR_ISO_8583_PACKAGER;
  }

  /**
   * The key is the localized display name, so every instance shares the same key.
   */
  public Object getKey() {
    return getName();
  }

  public Vector<ApplyableConfiguration> getApplyableConfigurations() { return null; }

//   Component ********************************************************************************************************************************************
  public Component createControl( Branch parent) {
    return null;
  }
 
  /**
   * Builds a new single-element list on each call, holding only this object.
   */
  public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		
		list.add(this);
		
		return list;
  }


  // IO *******************************************************************************
  public void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
    int version = si.readByteVersion();
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }

	  super.readExternal(si);
	  
		switch( version) {
			case 1:
				packagerName = si.readUTF("packager", NL_XML);
				// A boolean tells whether a file record follows; when it is false, packagerFile
				// keeps whatever value it held before the read.
				boolean usesFile = si.readBoolean("packagerFile");
				if (usesFile) {
				  // Passes this object as the owner, as setPackagerFile does through
				  // setParentBranch.
				  packagerFile = RelativeLocation.readFrom( si, this);
				}
			  break;
    	default:
    	  throw new UnsupportedVersion( version);
		}
  }

  public void writeExternal(SerializationOutput so) throws IOException {
    so.writeByteVersion(VERSION);

  	super.writeExternal(so);

  	so.writeUTF(packagerName, "packager", NL_XML);
    // The presence flag precedes the file record so readExternal knows whether to call
    // RelativeLocation.readFrom.
    so.writeBoolean(packagerFile != null, "packagerFile");
    if (packagerFile != null) {
      packagerFile.writeOn( so);
    }
  }

  public boolean isUsingDataSource( Set<String> paramNames) {
    // A null or empty name set returns false without consulting the file.
    if (paramNames == null || paramNames.size() <= 0) {
      return false;
    }
    if (packagerFile != null && packagerFile.isUsingDataSource( paramNames)) {
      return true;
    }
    return false;
  }

  /**
   * Visits only the local file, and nothing when none is set.
   */
  public void accept( ResourceVisitor rv) {
    if (packagerFile != null) {
      rv.visit(packagerFile);
    }
  }

}
