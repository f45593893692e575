package webtool.test;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.property.Property;
import com.ellelia.reporting.TestGroup;
import com.ellelia.tool.Tool;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.wspolicy.WSPolicyBank;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import webtool.app.FeatureStrategy;
import webtool.app.WebtoolConstants;
import webtool.file.FileAdaptor;
import webtool.report.loadtest.TestReport;
import webtool.security.KeyStoreData;
import webtool.test.execution.ExecutionData;
import webtool.test.execution.ExecutionLoop;
import webtool.test.logic.TestLogic;
import webtool.tool.NamedInputUsable;

/**
 * A wrapper for a reference to a TestSuite.  Can be configured to indicate
 * a specific file remaining the source of the referenced suite.
 */
public class TestSuiteReference extends TestSuite {
    
    /**
     * Format versions read by readExternal; VERSION is the only one written. Each older version
     * holds a subset of the newer fields.
     */
    private static final int V_1=1;
    private static final int V_2=2;
    private static final int V_3=3;
    private static final int V_4=4;
    private static final int V_5=5;
    private static final int V_6=6;
	private static final int VERSION = V_6;

    private static final String STR_UNABLE_TO_LOAD_A_REFERENCE_TO_ITSELF =
        WebtoolConstants.get("unable.to.load.a.reference.to.itself");

    /**
     * @serial
     */
    private RelativeLocation fileReference;

    /**
     * Basically caching of the referenced suite
     */
    private transient TestSuite suite;
    /**
     * Enabled state of the referenced suite when it was attached. It caps this reference: a suite
     * that was disabled then keeps both itself and this reference disabled.
     */
    private transient boolean originalSuiteEnabledStatus;
    
     /**
     * Mapping of TestSuite ids to Vectors of profiles, used to remember which profiles
     * that a suite runs within.
     */
    private final Hashtable<Long, Vector<String>> profileMap = new Hashtable<Long, Vector<String>>();

    /**
     * Constructor
     */
    public TestSuiteReference(){
        // No file and no suite; the delegating methods then return empty collections, null, false
        // or 0.
        this((RelativeLocation) null, (TestSuite) null, (TestSuite) null );
    }

    /**
     * Constructor for wrapping a file reference and a test suite
     */
    public TestSuiteReference(File file, TestSuite suite, TestSuite parentTestSuite) {
        // The file is canonicalized before wrapping; a null file leaves the reference without a
        // location.
        this(file != null ? new RelativeLocation( FileUtil.attemptCanonicalPath(file), parentTestSuite, true) : null, suite, parentTestSuite);
    }

    /**
     * Constructor for wrapping a file reference and a test suite
     */
    public TestSuiteReference(RelativeLocation fa, TestSuite suite, TestSuite parentTestSuite) {
        // The default name is taken from the suite, which may be null, before setSuite runs.
        super( FeatureStrategy.getFeatureNameStrategy().getDefaultReferencedSuiteName(suite, null), parentTestSuite );

        // The super constructor has set the parent branch by now, which setFileReference hands on
        // to the location.
        setFileReference(fa);
        // This marks the suite as referenced, reparents it under this reference and records its
        // enabled state.
        setSuite(suite);

        if (suite != null) {
			// setSuite has already recorded this value, so this keeps the suite's state (true &&
			// true, or false).
			setEnabled(suite.isEnabled());
		}

        virtualDataSourceOwner = new TestSuiteVirtualDataSourceOwnerImpl(this);
    }

    private void setSuite(TestSuite suite) {
    	this.suite = suite;
        if (suite != null) {
        	suite.setIsReferenced(true);
			suite.setParentBranch(this);
			originalSuiteEnabledStatus = suite.isEnabled();
        }
    }

    public RelativeLocation getFileReference(){
        return fileReference;
    }

    public void setFileReference(RelativeLocation fa){
        fileReference = fa;
        if(fileReference != null) {
        	// The location is tied to this reference's parent branch, not to the reference itself.
        	fileReference.setParentBranch(getParentBranch());
        }
    }

    public boolean isEnabled() {

    	// A suite that was disabled when attached makes the reference report disabled whatever its
    	// own flag says.
    	if (suite != null && !originalSuiteEnabledStatus) {
    		return false;
    	}

    	return super.isEnabled();
	}

    public void setEnabled(boolean arg) {

    	if (suite != null) {
    		// Enabling cannot override a suite that was disabled when attached: original false,
    		// arg true gives false for both.
    		suite.setEnabled(originalSuiteEnabledStatus && arg);
    		super.setEnabled(originalSuiteEnabledStatus && arg);
		} else {
			super.setEnabled(arg);
		}

    }
    
    public TestSuite getTestSuite(){
        return suite;
    }

    public BaseLocation getBaseLocation() {
        return fileReference != null ? fileReference.getFile(this) : null;
    }

    /**
     * Criteria to determine whether or not this TestSuiteReference uses
     * the suite stored in the given {@link File} as its test suite
     */
    protected boolean isSelfReferenced(BaseLocation file) {
    	// Self-referenced means the file is the one that holds this reference's parent branch.
    	return isSelfReferenced(file, getParentBranch());
    }

    protected static boolean isSelfReferenced(BaseLocation file, Branch branch) {
        BaseLocation currentTest = BranchUtil.getBaseLocation(branch);
        return Util.equals(file, currentTest);        
    }

    @Deprecated
    public boolean run (TestGroup parent, TestExecutor executor, int level, TestReport testReport, TestBatchContext testBatchContext, TestSummary testSummary) throws InterruptedException {
        // With no suite there is nothing to run, and success is reported.
        if (suite == null) {
			return true;
		}
        return suite.run(parent, executor, level, testReport, testBatchContext, testSummary);
    }

    public List<Test> getTests() {
        if (suite == null) {
			return new Vector<Test>();
		}
        return suite.getTests();
    }

    /**
     * Gets the referenced TestSuite's setup tests.
     * @return a <code>List</code> value
     */
    public List<Test> getSetUps() {
        if (suite == null) {
			return new Vector<Test>();
		}
        return suite.getSetUps();
    }

    /**
     * Gets the referenced TestSuite's tearDown tests.
     * @return a <code>List</code> value
     */
    public List<Test> getTearDowns() {
        if (suite == null) {
			return new Vector<Test>();
		}
        return suite.getTearDowns();
    }

    public Iterator<NamedInputUsable> getInputs() {
        if (suite == null) {
			return new EmptyIterator();
		}
        return suite.getInputs();
    }

    /**
     * Returns an <code>Iterator</code> over the referenced suite's Tools.
     * @return an <code>Iterator</code> value
     */
    public Iterator<Tool> getTools() {
        if (suite == null) {
			return new EmptyIterator();
		}
        return suite.getTools();
    }

	public Iterator<DataSource> getDataSources() {
		if(suite == null) {
			return new EmptyIterator();
		}
		return suite.getDataSources();
	}

    public Iterator<KeyStoreData> getKeyStoreDatas() {
        if (suite == null) {
            return new EmptyIterator();
        }
        return suite.getKeyStoreDatas();
    }

    @Override
    public Iterator<WSPolicyBank> getPolicyBanks() {
        if (suite == null) {
            return new EmptyIterator();
        }
        return suite.getPolicyBanks();
    }

    @Override
    public KeyStoreData resolveKeyStoreData(String name) {
        if (suite == null) {
            return null;
        }

        return suite.resolveKeyStoreData(name);
    }

	/**
	 * Collects the parent suite's properties and then lets the referenced
	 * suite add its own to the collection.
	 */
    public SortedSet<Property> getProperties() {
    
    	// Parent properties go in first; the set the suite returns then replaces result. The
    	// TreeSet keeps one entry per Property that compares equal.
    	SortedSet<Property> result = new TreeSet<Property>();
    
    	TestSuite ps = getParentTestSuite();
    	if(ps != null){
    		result.addAll(ps.getProperties());
    	}
    
    	if(suite != null){
    		result = suite.getProperties(result);
    	}
    
    	return result;
    }

    /**
     * Delegates the job to the referenced suite.  If the suite is null simply
     * returns a new TreeSet's iterator.
     */
    public Iterator<Property> getLocalProperties(){
    	if(suite != null){
    		return suite.getLocalProperties();
    	}
    	return new TreeSet<Property>().iterator();
    }

    /**
     * Returns an <code>Iterator</code> over the referenced suite's SetUp tests.
     * @return an empty iterator if there is no referenced suite
     */
    public Iterator<Test> getSetUpTests() {
        if (suite == null) {
			return new EmptyIterator();
		}
        return suite.getSetUpTests();
    }

    /**
     * Returns an <code>Iterator</code> over the referenced suite's Teardown tests.
     * @return an empty iterator if there is no referenced suite
     */
    public Iterator<Test> getTearDownTests() {
        if (suite == null) {
			return new EmptyIterator();
		}
        return suite.getTearDownTests();
    }
    
	protected TestTreePanel createTestTreePanel(boolean checksEnabled) {
		
		if(suite == null) {
			return super.createTestTreePanel(checksEnabled);
		} 
		return suite.createTestTreePanel(checksEnabled);
	}

    /**
     * Returns true if there is a referenced suite and it is ready.
     * @return a <code>boolean</code> value
     */
    public boolean isReady(){
        if( suite != null && suite.isReady() )
            return true;
        else
            return false;
    }
    
    /**
     * Always false; no regression control is created here.
     */
    public boolean createRegressionControl(TestExecutor executor, int toolMode, int level, TestBatchContext context) throws InterruptedException {
		return false; //TestSuiteReferences do not have regression controls
	}
    
	public Component createControl() {
		return new TestSuiteReferenceControl(this);
	}

	public String getDisplaySuffix(){

		if ( suite != null ){
			return suite.getDisplaySuffix();
		} else {
			return "";
		}
	}

	public String getDisplayName() {
		return FeatureStrategy.getFeatureNameStrategy().getDefaultReferencedSuiteName(suite, getDisplaySuffix());
	}

	public boolean hasPathItem() {
        if (suite == null) {
			return false;
		}
		return suite.hasPathItem();
	}

    public ExecutionLoop createExecutionLoop(ExecutionData data)
    {
        if ( suite != null )
        {
            return suite.createExecutionLoop(data);
        }
        else
        {
            return null;
        }
    }

	public TestReport createReport() {
        if ( suite != null ) {
            return suite.createReport();
        } else {
            return null;
        }
	}
	
	/**
	 * Delegates to the referenced suite.
	 * @return a <code>TestBatchContext</code> value, or null if there is no referenced suite
	 */
	public TestBatchContext createTestBatchContext() {
		if(suite == null) {
			return null;
		}
		return suite.createTestBatchContext();
	}

    /**
     * Delegates to the referenced suite.
     * @return a <code>TestBatchContext</code> value, or null if there is no referenced suite
     */
    protected TestBatchContext createLoadTestContext() {
        if(suite == null) {
			return null;
		}
        return suite.createLoadTestContext();
    }

	/**
	 * Counts 1 whenever a suite is attached, whether or not it is ready.
	 */
	public int getTotalReady() {
        if (suite == null) {
			return 0;
		} else {
			return 1;
		}
	}

    public Enumeration<Tool> getNodes() {
        if (suite == null) {
			return new EmptyEnumeration();
		}
        return suite.getNodes();
    }

    /**
     * Checks whether the specified property control is associated with this test or not in
     * the underlying test suite.
     */
    public boolean matches (Component control)
    {
        if (suite == null) {
			return false;
		}
        return suite.matches(control);
    }
    
	/**
	 * Ignored, like the other add and insert methods below: content belongs to the referenced
	 * suite.
	 */
	public void addDataSource(DataSource dataSource) {
	}
	
	public void addDataSources(TopBatchContext batch){
		if(suite != null){
			suite.addDataSources(batch);
		}
	}

	public void addTool(Tool tool){
		//We don't add anything here since this test suite doesn't really have anything.
	}

	/**
	 * There is nothing for the reference to even have, much less to be used.
	 */
	public boolean directlyUsesDataSource(String dataSourceName) {
		return false;
	}
    
    public void addInput(NamedInputUsable input) {
        //We don't add anything to the contained suite, since this suite doesn't really have anything.
    }
    
    public void insertTest(Sorter<Test> sorter, Test test) {
    	//We don't really have anything to add the test to
    }
    
    public boolean insertTest(Test test, int pos) {
    	//We don't really have anything to add the test to.
        return false;
    }

	/**
	 * The reference is visited before its suite.
	 */
	public void acceptVisitor(DataSourceUserVisitor visitor) {
		visitor.visit(this);
		if(suite != null){
			suite.acceptVisitor(visitor);
		}
	}

	public void dataSourceNameChanged(String originalName, String newName) {
		if(suite != null){
			suite.dataSourceNameChanged(originalName, newName);
		}
	}
	
	/**
	 * Delegates to the referenced suite; false if there is none.
	 */
	public boolean usesKeyStoreData(String name) {
        if (suite == null) {
            return false;
		}
        return suite.usesKeyStoreData(name);
	}

	public void keyStoreDataNameChanged(String originalName, String newName) {
		if (suite != null) {
			suite.keyStoreDataNameChanged(originalName, newName);
		}
	}
	
	public void refreshDataSources() throws DataSourceException {
		if(suite != null){
			suite.refreshDataSources();
		}
	}

    public TestSuiteVirtualDataSourceOwnerImpl getVirtualDataSourceOwner()
    {
        return virtualDataSourceOwner;
    }
    
    /**
     * Reads the referenced suite's field. With no suite attached it is -1, so no profile is found.
     */
    public long getProfileMappingID() {
        if (suite == null) {
            return -1;
        }
        return suite.profileMappingID; 
    }
    
    public void addProfileName(String profileName) {
      // Passes this, and getProfileMappingID on this returns the referenced suite's id, so entries
      // are keyed by that id.
      addProfileName(this, profileName);
    }

    public boolean removeProfileName(String profileName){
        return removeProfileName(this, profileName);
    }

    public void clearProfileNames() {
        clearProfileNames(this);
    }

    public boolean runsInProfile(String profileName) {
        return runsInProfile(this, profileName);
    }
    
// --------------------------------
// BEGIN PROFILE MAPPING METHODS
// --------------------------------
    public void addProfileName(TestSuite suite, String profileName) {
        // Duplicates are ignored. A negative id logs a warning in getSuiteProfiles and again
        // below, and stores nothing.
        Vector<String> profs = getSuiteProfiles(suite);
        if (profs != null) {
            if (!profs.contains(profileName)) {
                profs.add(profileName);
            }
        } else {
            long id = suite.getProfileMappingID();
            if (id >= 0) {
                profs = new Vector<String>();
                profs.add(profileName);
                profileMap.put(new Long(id), profs);
            } else {
                showProfileWarning(suite);  
            }
        }
    }

    /**
  * Removes the specified profile name.
  * @param profileName The profile name (identifier/key)
  * @return <code>true</code> if the name was removed, otherwise <code>false</code>.
  */
  public boolean removeProfileName(TestSuite suite, String profileName) {
      Vector<String> profs = getSuiteProfiles(suite);
      if (profs != null) {
        // Removes only the first match; addProfileName never stores duplicates.
        return profs.remove(profileName);
      } else {
        return false;
      }
    }

    /**
    * Clears the profile list.
    */
    public void clearProfileNames(TestSuite suite) {
        Vector<String> profs = getSuiteProfiles(suite);
        if (profs != null) {
            // The empty Vector stays mapped, so writeExternal still writes an entry for this id.
            profs.removeAllElements(); 
        }
    }

    /**
     * Checks if the given suite is configured to run in the
     * specified profile.
     * @param profileName
     * @return true if the profile name is found in the profiles map.
     */
    public boolean runsInProfile(TestSuite suite, String profileName) {
        Vector<String> profs = getSuiteProfiles(suite);
        if (profs != null) {
            return profs.contains(profileName);
        } else {
            return false;
        } 
    } 
  
  
  private void showProfileWarning(TestSuite suite) {
      final String NL_NO_ID = "No profile mapping id found. ";
      AppLogger.firewall(NL_NO_ID + getDisplayName() + "//" + suite.getDisplayName());
  }
  
  /**
   * Returns null for a negative id (after a warning) or for an id with no entry.
   */
  private Vector<String> getSuiteProfiles(TestSuite suite) {
      Vector<String> suiteProfiles = null;
      long id = suite.getProfileMappingID();
      if (id < 0) {
          showProfileWarning(suite);
      } else {
          Vector<String> tmp = profileMap.get(new Long(id));
          if (tmp != null) {
              suiteProfiles = tmp;
          }
      }
      return suiteProfiles;
  }
  
// --------------------------------
// END PROFILE MAPPING METHODS
// --------------------------------
  
   public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {

       final int version = input.readIntVersion();
        // Only versions V_1 to VERSION are read.
        if (version < V_1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        // V_1 and V_2 store no flag; for them it is later taken from the loaded suite.
        boolean isEnabled = true;
       
    	// Cleared so that reading again replaces the map instead of merging into it.
    	profileMap.clear();
       // Older versions fall through to read the fields they also contain
       switch ( version ) {
           // The cases fall through; the read order must match the order writeExternal writes for
           // VERSION.
           case V_6:
               // If the flag is false, fileReference keeps whatever value it already had.
               if ( input.readBoolean("fileReference") ) {
                   fileReference = RelativeLocation.readFrom( input, getParentBranch() );
               }
           case V_5:
               int size = input.startList("profileMapping");
               for (int i = 0; i < size; i++) {
                   input.prepareForListItem();
                   final long testID = input.readLong("suiteID");
                   Vector<String> profs = new Vector<String>();
                   input.readUTF("profileName" , profs);
                   profileMap.put(new Long(testID), profs);
               }
               input.endList();
           case V_4:
            if(input.readBoolean("testLogic")) {
               testLogic =  TestLogic.readFrom(input, this);
            }
           case V_3:
               isEnabled = input.readBoolean("isEnabled");
           case V_2:
            // V_5 and later already read their profiles in the list format above.
            if (version < V_5) {
              int sw = input.readInt("profileMapSize");
              for (int i = 0; i < sw; i++) {
                  final long testID = input.readLong("suiteID");
                  Vector<String> profs = new Vector<String>();
                  for (int j = 0, lSz = input.readInt("dataSize"); j < lSz; j++) {
                      profs.addElement(
                          input.readUTF("data")
                      );
                  }
                  profileMap.put(new Long(testID), profs);
              }
            }
           case V_1:
               // V_6 and later already read the location above; older data stores a FileAdaptor
               // instead.
               if (version < V_6) {
                   FileAdaptor fileAdaptor = FileAdaptor.readFrom( input, getParentBranch() );
                   if( fileAdaptor != null ) {
                   	// Converted to a RelativeLocation that keeps the adaptor's relative-path
                   	// setting.
                   	fileReference = new RelativeLocation( FileUtil.attemptCanonicalPath(fileAdaptor.getFile()), getParentBranch(), fileAdaptor.getPersistAsRelativePath() );
                   }
               }
       }

       BaseLocation refFile = fileReference != null ? fileReference.getFile(this) : null;
       // A reference to the file that contains it is never imported; loading that file would read
       // this reference again.
       if (refFile != null && !(isSelfReferenced(refFile))) {
           if (refFile.exists()) {
               suite = (TestSuite)TestImportExportUtil.importTest(refFile, this);
               if (suite != null) {
                   setSuite(suite);
                   if (version < V_3) {
					isEnabled = suite.isEnabled();
				}
               }
               // Runs even if the import returned null, and then only the reference's own flag is
               // set.
               setEnabled(isEnabled);
           }
           else {
               // The stored enabled flag is not applied when the file is missing.
               AppLogger.showMessage(WebtoolConstants.get("file.not.found.compound", refFile));
           }
       } else if ( refFile != null ){
           AppLogger.showMessage(STR_UNABLE_TO_LOAD_A_REFERENCE_TO_ITSELF);
       }
   }
   
    public void writeExternal(SerializationOutput output) throws IOException {

        // Always written at VERSION; each field below matches a case in readExternal from V_6
        // down.
        output.writeIntVersion(VERSION);
        output.writeBoolean( fileReference != null, "fileReference" );
        if( fileReference != null ) {
        	fileReference.writeOn(output);
        }

        output.startList("profileMapping", profileMap.size() );
        for ( Map.Entry<Long, Vector<String>> entry : profileMap.entrySet() ) {
        	output.prepareForListItem();
            output.writeLong(entry.getKey().longValue(), "suiteID");
            output.writeUTF(entry.getValue(), "profileName" );
        }
        output.endList();

        output.writeBoolean(testLogic != null, "testLogic");
        if(testLogic != null) {
            testLogic.writeOn(output);
        }
        // Written through isEnabled, so a suite disabled when attached is saved as disabled.
        output.writeBoolean(this.isEnabled(), "isEnabled");
    }

    /**
     * Constructs the full test name of a suite reference.
     *
     * @return the full test name of a test suite reference.
     */
    public String getFullName() {
        if (this.getParentTestSuite() != null) {
        // With a parent suite, fileReference must be set.
        return this.getParentTestSuite().getFullName() + "/" + fileReference.toString();
        }
        else
        {
      return "/" + this.getDisplayName();
        }
    }

    public void writeXML(Writer writer, WriteContext writeContext) throws IOException {
       // fileReference must be set here; nothing is written when no suite is attached.
       writeContext.setCurrentTestPath(writeContext.getCurrentTestPath() + "/" + fileReference.toString());
       if (suite != null) {
           suite.writeXML(writer, writeContext);
       }
    }


     public void environmentUpdated() {
         if(suite != null){
             suite.environmentUpdated();
         }
     }
     
    public boolean isNotTopLevelTestSuiteReference(){
     // True when getBranch finds a TestSuiteReference starting at the parent branch.
     if (BranchUtil.getBranch(getParentBranch(), TestSuiteReference.class) != null){
         return true;
     }
     else return false;
    }
    
    //a reference counts as referenced only when nested inside another test suite reference
    public boolean getIsReferenced(){
        return isNotTopLevelTestSuiteReference();
    }
    
    //overridden so you can't change a test suite reference's "isReferenced" property
    public void setIsReferenced(boolean aBool){
        //since a test suite reference's reference is determined entirely by the context of its parent, you can't set it manually
        super.setIsReferenced(true);
    }
    
    /**
	 * If there is a reference suite, visit it first, yielding it to the visitor.
	 */
	public void accept( ResourceVisitor visitor ) {
		// The suite's resources are visited first, then the location itself.
		if ( this.suite != null ) {
			this.suite.accept( visitor );
		}
		
		// If the reference exists, visit it
		if (this.fileReference != null) {
			visitor.visit( this.fileReference );
		}
	}

    public boolean allowResponseValidation() {
      return false;
    }	
    
    public boolean allowCreateStub() {
      return false;
    }

}
