package webtool.policy;

import com.ellelia.gui.IconUtil;
import com.ellelia.policy.TestDescriptor;
import com.ellelia.util.AppLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Base type for one entry of a PolicyConfiguration; entries are told apart by name, and each
 * carries an enabled flag and an artifact type that can be locked.
 */
public abstract class PolicyConfigurationAssertion {

  public static final String NL_CATEGORY_ADOPTED_WS      = "Adopted WS-*";
  public static final String NL_CATEGORY_MAINTAIN_REUSE  = "Maintainability & Reusability";
  public static final String NL_CATEGORY_NAMING_CONVENTION = "Naming Convention";
  public static final String NL_CATEGORY_SECURITY        = "Security";
  public static final String NL_CATEGORY_CUSTOM          = "Custom";
  /**
   * Zero marks an undefined artifact and is rejected by isValidArtifact, so it only arises from a
   * bad type passed to setArtifact or an unknown string.
   */
  public static final int    ARTIFACT_UNDEFINED          =  0;
  public static final int    ARTIFACT_SCHEMA             =  1;
  public static final int    ARTIFACT_WSDL               =  2;
  public static final int    ARTIFACT_SOAP               =  3;

  protected static final String NL_ARTIFACT_UNDEFINED    = "";
  protected static final String NL_ARTIFACT_SCHEMA       = "Schema";
  protected static final String NL_ARTIFACT_WSDL         = "WSDL";
  protected static final String NL_ARTIFACT_SOAP         = "SOAP";

  protected PolicyConfiguration policyConfig;
  protected boolean enabled;
  protected boolean artifactLocked; // true if artifact type is locked
  protected int     artifact;
  
  public PolicyConfigurationAssertion(PolicyConfiguration policyConfig, int assetType) {
    this.policyConfig = policyConfig;
    // Unlocking before setArtifact ensures the type given to the constructor is applied.
    setEnabled(true);
    lockArtifact(false);
    setArtifact(assetType);
  }

  /**
   * Return the PolicyConfiguration that contains this assertion.
   */
  public PolicyConfiguration getPolicyConfig() {
    return policyConfig;
  }

  /**
   * Remove this PolicyConfigurationAssertion from the PolicyConfiguration
   * that contains it.
   */
  public void removeFromPolicyConfiguration() {
    policyConfig.removeAssertion(this);
  }

  public int getArtifact() {
    return artifact;
  }

  /**
   * @return asset types available for use with PolicyConfiguration assertions
   */
  public static Vector getAvailableArtifacts() {
    Vector types;
    
    types = new Vector();
    // This order, schema then WSDL then SOAP, fixes the group order in groupAssertionsByArtifact.
    types.add(new Integer(ARTIFACT_SCHEMA));
    types.add(new Integer(ARTIFACT_WSDL));
    types.add(new Integer(ARTIFACT_SOAP));
    return types;
  }

  /**
   * @param assetType
   * @return true is assetType is valid; false otherwise
   */
  public static boolean isValidArtifact(int assetType) {
    switch (assetType) {
      case ARTIFACT_SCHEMA:
      case ARTIFACT_WSDL:
      case ARTIFACT_SOAP:
        return true;
      default:
        return false;
    }
  }

  /**
   * Sets the artifact type unless it is locked.  An invalid type
   * sets the artifact to undefined.
   */
  public void setArtifact(int assetType) {
    // A locked artifact is left unchanged without any message.
    if (artifactLocked()) {
      return;
    }
    
    if (isValidArtifact(assetType)) {
      artifact = assetType;
    } else {
      // Any value other than 1, 2 or 3, including 0, is logged and stored as undefined.
      artifact = ARTIFACT_UNDEFINED;
      AppLogger.firewall("bad asset type: " + assetType);
    }
  }

  public String getArtifactString() {
    return getArtifactString(artifact);
  }

  public static String getArtifactString(int assetType) {
    switch (assetType) {
      case ARTIFACT_SCHEMA: return NL_ARTIFACT_SCHEMA;
      case ARTIFACT_WSDL:   return NL_ARTIFACT_WSDL;
      case ARTIFACT_SOAP:   return NL_ARTIFACT_SOAP;
      default:              return NL_ARTIFACT_UNDEFINED;
    }
  }

  /**
   * @param lock true if the artifact may no longer be modified;
   * false otherwise
   */
  public void lockArtifact(boolean lock) {
    artifactLocked = lock;
  }

  public boolean artifactLocked() {
    return artifactLocked;
  }

  public static int getArtifactFromString(String assetType) {
    // Matching ignores case, so "wsdl" gives ARTIFACT_WSDL; any other string gives undefined, and
    // null throws NullPointerException.
    if (assetType.equalsIgnoreCase(NL_ARTIFACT_SCHEMA)) {
      return ARTIFACT_SCHEMA;
    } else if (assetType.equalsIgnoreCase(NL_ARTIFACT_WSDL)) {
      return ARTIFACT_WSDL;
    } else if (assetType.equalsIgnoreCase(NL_ARTIFACT_SOAP)) {
      return ARTIFACT_SOAP;
    } else {
      return ARTIFACT_UNDEFINED;
    }
  }

  public abstract boolean editable();

  /** 
   * Returns the name of the assertion, which may or may not be the same
   * as the corresponding TestDescriptor object's tool name.
   */
  public abstract String getName();

  public abstract String getBriefDescription();

  public abstract String getHelp();

  public abstract Vector getCategories();

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * @param enabled true if assertion is enabled; false otherwise
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public abstract TestDescriptor getTestDescriptor();

  /**
   * Overloads rather than overrides equals(Object); name matching applies only when the argument's
   * static type is PolicyConfigurationAssertion, as in assertionExists.
   */
  public boolean equals(PolicyConfigurationAssertion obj) {
    return getName().equals((obj).getName());
  }

  /**
   * The name is also the key the PolicyConfiguration sorter orders by.
   */
  public String toString() {
    return getName();
  }

  /**
   * Get the icon to be associated with and displayed with the assertion.
   */
  public Icon getIcon() {
    return IconUtil.emptySquare(16);
  }

  /**
   * Return true if this PolicyConfigurationAssertion can be removed
   * from its policy configuration.
   */
  public boolean removable() {
    return true;
  }

  /**
   * Re-load any configuration info from the assertion
   * that may have been changed outside the policy editor.
   */
  public void reload() {
  }

  /**
   * Edit the PolicyConfigurationAssertion.  What this edit does depends
   * on the subclass implementation.
   */
  public abstract void edit();

  /**
   * Master file referenced files need to be returned for TCM purposes.
   * The assertion packages them up in a vector.
   *
   * @see com.ellelia.tcm.MasterFile#getReferencedFiles()
   */
  public Vector getReferencedFilesForTCM() {
    return new Vector(0);
  }

  /**
   * Updates the referenced files of this assertion for TCM.
   *
   * @param referencedFilesPath path of the referenced files
   * @see com.ellelia.tcm.MasterFile#getReferencedFiles()
   */
  public void updateReferencedFilesForTCM(String referencedFilesPath) {
  }

  /**
   * Splits assertions into one vector per artifact in schema, WSDL, SOAP order, omitting empty
   * groups; e.g. two WSDL and one SOAP assertion give [[wsdl1, wsdl2], [soap1]].
   */
  public static Vector groupAssertionsByArtifact(Vector assertions) {
    Vector assertionGroups, anAssertionVector;
    Hashtable typesVectors;
    Vector assetTypes;
    Iterator typesIt, assertionIt;
    PolicyConfigurationAssertion anAssertion;

    assertionGroups = new Vector();
    typesVectors = new Hashtable();
    assetTypes = getAvailableArtifacts();
    
    typesIt = assetTypes.iterator();
    while (typesIt.hasNext()) {
      typesVectors.put(typesIt.next(), new Vector());
    }
    
    assertionIt = assertions.iterator();
    while (assertionIt.hasNext()) {
      anAssertion = (PolicyConfigurationAssertion)assertionIt.next();
      // The Integer key matches by value, so a fresh Integer finds the vector stored above.
      anAssertionVector = (Vector)typesVectors.get(new Integer(anAssertion.getArtifact()));
      if (anAssertionVector != null) {
        anAssertionVector.add(anAssertion);
      } else {
        // Undefined artifacts have no vector, so such assertions are logged and left out of every
        // group.
        AppLogger.firewall("could not find vector for assertion: " + anAssertion.getName());
      }
    }

    typesIt = assetTypes.iterator();
    while (typesIt.hasNext()) {      
      anAssertionVector = (Vector)typesVectors.get(typesIt.next());
      if (anAssertionVector.size() > 0) {
        assertionGroups.add(anAssertionVector);
      }
    }
    
    return assertionGroups;
  }
}
