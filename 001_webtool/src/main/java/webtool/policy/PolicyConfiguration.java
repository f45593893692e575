package webtool.policy;

import com.ellelia.file.BaseFile;
import com.ellelia.policy.TestDescriptor;
import com.ellelia.policy.TestDescriptorParser;
import com.ellelia.tcm.MasterFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;

import wizard.rule.EnforcerRuleSet;
import wizard.rule.RuleInfo;

/**
 * Holds the assertions of one policy in insertion order, with at most one assertion per name, and
 * serves as a TCM master file whose content is the serialized policy XML.
 */
public class PolicyConfiguration implements MasterFile {

  private static final String NL_EXT_POLICY             = "policy";
  private static final String NL_RULES                  = "rules";
  private static final String NL_SOA_DOT_POLICY         = "soa.policy";
  private static final String NL_WSDL_RULESET_LOC       =
    ParaSystem.getInstallRoot() + NL_RULES + File.separator + "WSDL.Governance.rs";
  private static final String NL_SCHEMA_RULESET_LOC     =
    ParaSystem.getInstallRoot() + NL_RULES + File.separator + "Schema.Governance.rs";
  private static final String NL_SOAP_RULESET_LOC       =
    ParaSystem.getInstallRoot() + NL_RULES + File.separator + "SOAP.Governance.rs";
  private static final String STR_UNTITLED              = WebtoolConstants.get("untitled2");

  private Vector assertions;
  private Sorter sorter;
  private BaseLocation location;

  private Vector referencedFilesForTCM;  // instance variable used temporarily on save

  public PolicyConfiguration(BaseLocation location) {
    this.location = location;
    assertions = new Vector(0);
    // Orders by toString ignoring case; for assertions that is getName, so the sorted vectors
    // returned by getCategories and the getAssertionsFor methods list "abc" and "ABD"
    // alphabetically regardless of case.
    sorter = new Sorter() {
      public int compare(Object first, Object second) {
        return first.toString().compareToIgnoreCase(second.toString());
      }
    };
  }

  public String getName() {
    if (location != null) {
      return location.getName();
    } else {
      return STR_UNTITLED;
    }
  }

  /**
   * Returns the file of the location, or null if the location is not
   * backed by a {@link BaseFile}.
   */
  public File getFile() {
    if (location != null && location instanceof BaseFile) {
      return ((BaseFile)location).getFile();
    } else {
      return null;
    }
  }

  public BaseLocation getBaseLocation() {
    return location;
  }

  public void setLocation(BaseLocation location) {
    this.location = location;
  }

  public static PolicyConfiguration createDefault() {
    PolicyConfiguration policyConfig;

    try {
      policyConfig = open(getDefaultPolicyFile());
      // Detaching the location leaves the result untitled with no file, so save() throws
      // FileNotFoundException instead of overwriting the built-in soa.policy; a file must be
      // chosen through save(File).
      policyConfig.location = null;
    } catch (Exception e) {
      // Any failure to open or parse the default file, not only a missing file, leads to the
      // rule-set fallback below.
      AppLogger.firewall("could get default policy configuration: " +
                         getDefaultPolicyFile().getIdentifier() + "\n" +
                         e.getMessage());
      // fall back to a default built from the rule sets if the "soa.policy"
      // file could not be opened
      policyConfig = PolicyConfiguration.createDefaultFromRuleSets();
    }

    return policyConfig;
  }

  /**
   * Creates a default PolicyConfiguration object from the default
   * rule set.  This method is called if the
   * "soa.policy" file could not be opened.
   */
  public static PolicyConfiguration createDefaultFromRuleSets() {
    // Built with no location, so it is untitled just like a default opened from file.
    PolicyConfiguration policyConfig = new PolicyConfiguration(null);
    Iterator it;
    EnforcerRuleSet aRuleSet;

    // These four come first, so rule assertions can never displace them by a duplicate name.
    policyConfig.addAssertion(new SchemaValidatorAssertion(policyConfig));
    policyConfig.addAssertion(new WSDLSemanticsValidatorAssertion(policyConfig));
    policyConfig.addAssertion(new WSIAssertion(policyConfig));
    policyConfig.addAssertion(new WSDLRegressionAssertion(policyConfig));

    // Each rule set contributes one RuleWizardAssertion per rule, typed with the artifact its file
    // is named for.
    if ((aRuleSet = new EnforcerRuleSet(BaseLocationFactory.getLocation(NL_WSDL_RULESET_LOC), "")) != null) {
      policyConfig.addRuleSet(aRuleSet, PolicyConfigurationAssertion.ARTIFACT_WSDL);
    }
    if ((aRuleSet = new EnforcerRuleSet(BaseLocationFactory.getLocation(NL_SCHEMA_RULESET_LOC), "")) != null) {
      policyConfig.addRuleSet(aRuleSet, PolicyConfigurationAssertion.ARTIFACT_SCHEMA);
    }
    if ((aRuleSet = new EnforcerRuleSet(BaseLocationFactory.getLocation(NL_SOAP_RULESET_LOC), "")) != null) {
      policyConfig.addRuleSet(aRuleSet, PolicyConfigurationAssertion.ARTIFACT_SOAP);
    }

    // Lock assertion artifact types
    it = policyConfig.assertions.iterator();
    while(it.hasNext()) {
      ((PolicyConfigurationAssertion)it.next()).lockArtifact(true);
    }

    return policyConfig;
  }

  /**
   * Process the {@link PolicyConfigurationImportTask}, causing this
   * PolicyConfiguration object to be populated with objects
   * specified by the import task.
   */
  public void processImportTask(PolicyConfigurationImportTask task) {
    task.process(this);
  }

  /**
   * Adds the rules specifed in the rule set as {@link RuleWizardAssertion}
   * objects in this PolicyConfiguration object.
   */
  public void addRuleSet(EnforcerRuleSet ruleSet, int assetType) {
    addRuleSet(ruleSet, assetType, null);
  }

  /**
   * Adds the rules specifed in the rule set as {@link RuleWizardAssertion}
   * objects in this PolicyConfiguration object, and keeps track of
   * statistics in the {@link PolicyConfigurationImportResults} object.
   */
  public void addRuleSet(EnforcerRuleSet ruleSet, int assetType, PolicyConfigurationImportResults results) {
    // A null rule set adds nothing and leaves the results untouched.
    if (ruleSet != null) {
      boolean resultsNotNull = results != null;
      Iterator it = ruleSet.getRuleList();
      while (it.hasNext()) {
        // Rejected rules are those with a name already present, so found always equals added plus
        // skipped, e.g. 10 found, 8 added, 2 skipped.
        boolean ruleAddedSuccessfully = addAssertion(new RuleWizardAssertion(this, assetType, (RuleInfo)it.next()));
        if (resultsNotNull) {
          results.incrementRulesFound();
          if (ruleAddedSuccessfully) {
            results.incrementRulesAdded();
          } else {
            results.incrementRulesSkipped();
          }
        }
      }
    }
  }

  /**
   * Calls the approiate static <code>createFromTestDescriptor</code>
   * method based on the tool name of the assertion and adds the
   * created assertion(s) to this PolicyConfiguration object.
   *
   * @see RuleWizardAssertion
   * @see SchemaValidatorAssertion
   * @see WSDLSemanticsValidatorAssertion
   * @see WSIAssertion
   * @see WSDLRegressionAssertion
   */
  public void addAssertionsFromTestDescriptors(Vector tds) {
    Iterator it;
    TestDescriptor td;
    PolicyConfigurationAssertion anAssertion;
    Vector newAssertions;

    it = tds.iterator();
    while (it.hasNext()) {
      td = (TestDescriptor)it.next();
      newAssertions = null;

      // Rule enforcer descriptors are recognized before the tool name is checked, so they never
      // reach the name comparisons below.
      if (td.isRuleEnforcer()) {
        newAssertions = RuleWizardAssertion.createFromTestDescriptor(this, td);
      } else if (td.getToolName().equals("XML Validator")) {
        newAssertions = SchemaValidatorAssertion.createFromTestDescriptor(this, td);
      } else if (td.getToolName().equals("WSDL Semantics Validator")) {
        newAssertions = WSDLSemanticsValidatorAssertion.createFromTestDescriptor(this, td);
      } else if (td.getToolName().equals("WS-I")) {
        newAssertions = WSIAssertion.createFromTestDescriptor(this, td);
      } else if (td.getToolName().equals("WSDL Regression")) {
        newAssertions = WSDLRegressionAssertion.createFromTestDescriptor(this, td);
      } else {
        // An unknown tool name is reported and that descriptor is dropped; the rest still load.
        AppLogger.showMessage(WebtoolConstants.get("unrecognized.assertion.compound", td.getToolName()));
      }

      if (newAssertions != null) {
        Iterator assertIt = newAssertions.iterator();
        while (assertIt.hasNext()) {
          anAssertion = (PolicyConfigurationAssertion)assertIt.next();
          // The assertion already present is kept and the later one with the same name is reported
          // and discarded.
          if (!addAssertion(anAssertion)) {
            AppLogger.showMessage(WebtoolConstants.get("duplicate.assertion.compound", anAssertion.getName()));
          }
        }
      }
    }
  }

  /**
   * @see PolicyConfigurationAssertion
   */
  public boolean addAssertion(PolicyConfigurationAssertion assertion) {
    // Null and any assertion whose name is already present are rejected; the check is a linear
    // scan, so adding n assertions costs O(n^2) comparisons.
    if (assertion != null && !assertionExists(assertion)) {
      assertions.add(assertion);
      referencedFilesForTCM = null;
      return true;
    } else {
      return false;
    }
  }

  /**
   * @see PolicyConfigurationAssertion
   */
  public void removeAssertion(PolicyConfigurationAssertion assertion) {
    // Does nothing for null or when no assertion with the same name exists.
    if (assertion != null && assertionExists(assertion)) {
      assertions.remove(assertion);
      referencedFilesForTCM = null;
    }
  }

  public void removeAll() {
    assertions.clear();
    referencedFilesForTCM = null;
  }

  /**
   * @see PolicyConfigurationAssertion
   */
  public int numAssertions() {
    return assertions.size();
  }

  /**
   * Counts the number of enabled PolicyConfigurationAssertion objects.
   *
   * @see PolicyConfigurationAssertion
   */
  public int numEnabled() {
    int numEnabled;
    Iterator it;

    numEnabled = 0;
    it = assertions.iterator();
    while (it.hasNext()) {
      if (((PolicyConfigurationAssertion)it.next()).isEnabled()) {
        numEnabled++;
      }
    }
    return numEnabled;
  }

  /**
   * @param assertion equality comparison object
   * @return true if assertion exists; false otherwise
   * @see PolicyConfigurationAssertion
   */
  public boolean assertionExists(PolicyConfigurationAssertion assertion) {
    Iterator it;
    it = assertions.iterator();
    while (it.hasNext()) {
      // The cast selects the name-based equals(PolicyConfigurationAssertion) overload, so two
      // distinct objects with equal names count as existing.
      if (assertion.equals((PolicyConfigurationAssertion)it.next())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates {@link TestDescriptor} objects for each {@link PolicyConfigurationAssertion}
   * in this PolicyConfiguration object.
   */
  public Vector getTestDescriptors() {
    // Output order is every non-rule assertion in list order, then all rule enforcer descriptors,
    // which RuleWizardAssertion builds from the whole group rather than one per assertion.
    Vector testDescriptors = new Vector();
    Vector ruleWizardAssertions = new Vector();
    Iterator it;
    Object obj;

    it = assertions.iterator();
    while (it.hasNext()) {
      obj = it.next();
      if (obj instanceof RuleWizardAssertion) {
        ruleWizardAssertions.add((RuleWizardAssertion)obj);
      } else {  // all other assertions have only one test descriptor
        testDescriptors.add(((PolicyConfigurationAssertion)obj).getTestDescriptor());
      }
    }

    // add rule enforcer test descriptors at end
    testDescriptors.addAll(RuleWizardAssertion.getTestDescriptors(ruleWizardAssertions));

    return testDescriptors;
  }

  /**
   * @return unique list of categories for the assertions in this object
   * @see PolicyConfigurationAssertion
   */
  public Vector getCategories() {
    Iterator it, catsIt;
    PolicyConfigurationAssertion anAssertion;
    Vector assertCats;
    SortableVector categories;

    categories = new SortableVector();
    it = assertions.iterator();
    while (it.hasNext()) {
      anAssertion = (PolicyConfigurationAssertion)it.next();
      assertCats = anAssertion.getCategories();
      catsIt = assertCats.iterator();
      while (catsIt.hasNext()) {
        categories.insertUnique(sorter, catsIt.next());
      }
    }
    return categories;
  }

  /**
   * Return an iteration of all the assertions in this policy config.
   */
  public Iterator getAssertions() {
    return assertions.iterator();
  }

  /**
   * @param category
   * @return sorted list of PolicyConfigurationAssertion objects that belong
   * to the specified category
   * @see PolicyConfigurationAssertion
   */
  public Vector getAssertionsForCategory(String category) {
    SortableVector rules;
    Iterator it, catsIt;
    PolicyConfigurationAssertion anAssertion;
    Vector assertCats;

    rules = new SortableVector();
    it = assertions.iterator();
    while (it.hasNext()) {
      anAssertion = (PolicyConfigurationAssertion)it.next();
      assertCats = anAssertion.getCategories();
      catsIt = assertCats.iterator();
      while (catsIt.hasNext()) {
        if (catsIt.next().equals(category)) {
          // An assertion listing the same category twice is passed to insertUnique twice.
          rules.insertUnique(sorter, anAssertion);
        }
      }
    }
    return rules;
  }

  /**
   * @param assetType
   * @return a sorted vector of assertions for this artifact
   * @see PolicyConfigurationAssertion
   */
  public Vector getAssertionsForAssetType(int assetType) {
    SortableVector rules;
    Iterator it;
    PolicyConfigurationAssertion anAssertion;

    rules = new SortableVector();
    it = assertions.iterator();
    while (it.hasNext()) {
      anAssertion = (PolicyConfigurationAssertion)it.next();
      if (anAssertion.getArtifact() == assetType) {
        rules.insertUnique(sorter, anAssertion);
      }
    }
    return rules;
  }

  /**
   * Calls the <code>reload</code> method on each assertion
   * in this Object.
   *
   * @see PolicyConfigurationAssertion
   */
  public void reload() {
    Iterator it;

    it = assertions.iterator();
    while (it.hasNext()) {
      ((PolicyConfigurationAssertion)it.next()).reload();
    }
  }

  /**
   * Saves the PolicyConfiguration whose BaseLocation <code>location</code>
   * member is associated with a File.
   *
   * @throws IOException
   * @throws FileNotFoundException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public void save() throws IOException, ParserConfigurationException, SAXException {
    if (getFile() != null) {
      save(getFile());
    } else {
      throw new FileNotFoundException(WebtoolConstants.get("file.not.found"));
    }
  }

  /**
   * Saves the PolicyConfiguration to the file <code>theFile</code> parameter.
   *
   * @param theFile
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public void save(File theFile) throws IOException, ParserConfigurationException, SAXException {
    // The location switches to the new file before serializing, so later save() calls target this
    // file even if this write throws.
    location = new BaseFile(theFile);
    TestDescriptor.serializeAsPolicyXML(getTestDescriptors(), theFile);
  }

  /**
   * Opens the specified location.
   */
  public static PolicyConfiguration open(BaseLocation location) throws IOException {
    PolicyConfiguration policyConfig;

    policyConfig = new PolicyConfiguration(location);
    try {
      TestDescriptorParser parser;
      parser = new TestDescriptorParser(location);
      Vector testDescriptors = parser.getTestDescriptors();
      // An empty policy file yields a configuration with no assertions.
      if (testDescriptors.size() > 0) {
        policyConfig.addAssertionsFromTestDescriptors(testDescriptors);
      }
    } catch (ParserConfigurationException e) {
      AppLogger.showMessage(e.getMessage());
      throw new IOException(e.getMessage());
    } catch (SAXException e) {
      AppLogger.showMessage(e.getMessage());
      throw new IOException(e.getMessage());
    }

    return policyConfig;
  }

  /**
   * Returns an <code>Iterator</code> over the files referenced by the
   * assertions of this PolicyConfiguration, as needed for TCM support.
   *
   * @see com.ellelia.tcm.MasterFile#getReferencedFiles()
   */
  public Iterator getReferencedFiles() {
    return getReferencedFilesForTCM().iterator();
  }

  private Vector getReferencedFilesForTCM() {
    Vector pca;
    Iterator it;

    // Once getStreamForTCM has stored the list, later calls return that stored list instead
    // of collecting the assertions' files again, until assertions are added or removed.
    pca = referencedFilesForTCM;
    if (pca == null) {
      pca = new Vector(0);

      // collect the referenced files of every assertion
      it = assertions.iterator();
      while (it.hasNext()) {
        PolicyConfigurationAssertion config = (PolicyConfigurationAssertion)it.next();
        pca.addAll(config.getReferencedFilesForTCM());
      }
    }
    return pca;
  }

  /**
   * Returns the contents of the PolicyConfiguration object as an <code>InputStream</code>.
   */
  public InputStream getStreamForTCM(String referencedFilesPath) {
    InputStream stream = null;
    // The list is captured before the assertions are told to update their paths, and
    // getReferencedFiles keeps returning that captured list until assertions are added or removed.
    referencedFilesForTCM = getReferencedFilesForTCM();
    updateReferencedFilesForTCM(referencedFilesPath);
    try {
      // The XML string is encoded with the charset TestDescriptor reports, not the platform
      // default.
      stream = new ByteArrayInputStream(TestDescriptor.serializeAsPolicyXML(getTestDescriptors()).getBytes(TestDescriptor.getCharsetString()));
    } catch (Exception e) {
      AppLogger.showMessage(WebtoolConstants.get("exception.saving.file.compound", e.getMessage()));
      // Any serialization failure is shown and yields an empty stream, never null.
      stream = new ByteArrayInputStream(new byte[0]);
    }
    return stream;
  }

  /**
   * Notifies all assertions to update paths in TCM.
   */
  private void updateReferencedFilesForTCM(String referencedFilesPath) {
    Iterator it;

    it = assertions.iterator();
    while (it.hasNext()) {
      ((PolicyConfigurationAssertion)it.next()).updateReferencedFilesForTCM(referencedFilesPath);
    }
  }

  public String getTCMDisplayName() {
    return getName();
  }

  //---------------------------------------------------------------------------
  // static methods
  //---------------------------------------------------------------------------

  public static File getBuiltInRuleDirectory() {
    File installRoot = new File(ParaSystem.getInstallRoot());
    return new File(installRoot, NL_RULES);
  }

  public static BaseFile getDefaultPolicyFile() {
    File ruleDir = getBuiltInRuleDirectory();
    // The default policy is soa.policy inside the rules directory of the install root.
    return new BaseFile(new File(ruleDir, NL_SOA_DOT_POLICY));
  }

  public static String getDefaultFileExtension() {
    return NL_EXT_POLICY;
  }
}
