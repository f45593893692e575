package webtool.test.wizard;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.application.api.ApplicationException;
import com.ellelia.xtest.application.api.IIDEApplication;
import com.ellelia.xtest.application.api.UIDEApplication;
import com.ellelia.xtest.application.api.resource.IAppFile;
import com.ellelia.xtest.application.api.resource.IAppPath;
import com.ellelia.xtest.application.api.resource.IAppProject;
import com.ellelia.xtest.application.api.resource.IAppWorkspace;
import com.ellelia.xtest.application.api.resource.UAppWorkspace;

import java.io.File;

import webtool.app.WebtoolApp;
import webtool.test.IStubCreator;
import webtool.test.StubCreationDataSuite;
import webtool.test.StubCreationUtil;
import webtool.test.TestConstants;
import webtool.test.TestSuite;

/**
 * First wizard step. It holds the save directory and file name and builds, caches and saves the
 * stub or virtual asset.
 */
public class StubCreationWizardModelState extends WizardModelState {
	
	private static final String NL_DEFAULT_FILE = "Stub.tst";
	private static final String NL_DEFAULT_FILE2 =  "VirtualAsset.pva";
	private static final String NL_DOT_TST = ".tst";
	private static final String NL_DOT_PVA = ".pva";

	private static final String STR_CREATE_STUB = TestConstants.get("create.stub");
	private static final String STR_CREATE_VIRTUAL_ASSET = TestConstants.get("create.stub2");
	private static final String STR_BASED_ON_THE = TestConstants.get("based.on.the");
	private static final String STR_BASED_ON_THE2 = TestConstants.get("based.on.the2");
	private static final String NL_ICON = "StubTool";
	
	private String directory;
	private String fileName;

	private TestSuite testSuite;
	// Stores the stub so that it does not need to be rebuilt each time.
	private TestSuite stub;
	// The creation data that is created when the stub is created.
	// This is used later to generate the stub services.
	private StubCreationDataSuite creationData;
	private final boolean _isVirtualAsset;	
	private final boolean _supportsDeployment;
	
	/**
	 * Creates a new instance of StubCreationWizardModelState with the specified model and test suite.
	 * @param test is the test suite the stub will be created from
	 * @param model is the wizard model to use for this state
	 * @param isVirtualAsset indicates if the test suite is creating a stub or a virtual asset
	 * @param supportsDeployment indicates if the stub or virtual asset will be deployed
	 */
	public StubCreationWizardModelState(
			final TestSuite test, WizardModel model, boolean isVirtualAsset, boolean supportsDeployment) {
		this.setWizardModel(model);
		_isVirtualAsset = isVirtualAsset;
		_supportsDeployment = supportsDeployment;
		testSuite = test;
		// The suite must have a top test suite. When its location is a file, that file seeds the
		// directory and the name.
		BaseLocation base = test.getTopTestSuite().getFile();
		if (base instanceof BaseFile) {
			// The suite's file name is rewritten to fit the kind being created. For example,
			// "Orders.tst" gives "OrdersStub.tst" or "OrdersVirtualAsset.pva", "orders.xml" gives
			// "orders.tst" or "orders.pva", and "orders" gets ".tst" or ".pva" appended.
			init((BaseFile)base);
			//make sure the file name has the extension for the kind of file being created.
			String extension = getDefaultFileExtension();
			if(fileName == null) {
				//no file name
				fileName = getDefaultFileName();
			} else if (fileName.endsWith(NL_DOT_TST)) {
				//derive the name from the test suite file name
				fileName = fileName.substring(0, fileName.length() - NL_DOT_TST.length()) + getDefaultFileName();
			} else if(!fileName.endsWith(extension)){
				//ends with wrong extension
				int lastIndex = fileName.lastIndexOf('.');
				if(lastIndex == -1){
					//no dot end on selection
					fileName = fileName + extension;
				} else {
					//change extension
					fileName = fileName.substring(0, lastIndex) + extension;
				}
			}
		} else {
			// With no file-backed suite, the application base location supplies the directory and
			// the default name is used. If that is not a file either, both stay null and hasNext
			// and canFinish return false.
			base = WebtoolApp.getWebtoolApp().getBaseLocation();
			if (base instanceof BaseFile) {
				init((BaseFile)base);
				fileName = getDefaultFileName();
			}
		}
		
		this.setIconName(NL_ICON);
	}

	public void setTestSuite(final TestSuite suite){
		testSuite = suite;
	}
	
	/** 
	 * @return default file name depending on this is for VA creation or Stub creation
	 */
	private String getDefaultFileName(){
		return _isVirtualAsset ? NL_DEFAULT_FILE2 : NL_DEFAULT_FILE;
	}
	
	private String getDefaultFileExtension(){
		return _isVirtualAsset ? NL_DOT_PVA : NL_DOT_TST;
	}
	
	private void init(final BaseFile baseFile) {
		File file = baseFile.getFile();
		directory = file.getParentFile().getAbsolutePath();
		fileName = file.getName();
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#canFinish()
	 */
	public boolean canFinish() {
		// Next and Finish both require a non-empty directory and file name.
		return checkCanProceed();
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getName()
	 */
	public String getName() {
		return _isVirtualAsset ? STR_CREATE_VIRTUAL_ASSET : STR_CREATE_STUB;
	}
	
	public String getDescription(){
		return _isVirtualAsset ? STR_BASED_ON_THE2 : STR_BASED_ON_THE;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getNext()
	 */
	public WizardModelState getNext() {
		// The following state comes from the model, not from this state's next states.
		return ((StubCreationWizardModel)wizardModel).getStateAfterCreationState();
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#hasNext()
	 * The hasNext is overriden to enable/disable the NEXT button.
	 * This state is the FIRST step of the wizard, before creating the stub / Virtual Asset.
	 * The name and a save location of the stub must be defined before going on.
	 */
	public boolean hasNext() {
		return checkCanProceed();
	}
	
	/**
	 * @see com.ellelia.gui.WizardModelState#execute()
	 */
	public void execute() {
		super.execute();
		// The path is read at execute time, so values copied in by the panel's apply are used.
		File file = new File(directory, fileName);
		// A stub cached by getStub is only saved here. It is not rebuilt when the suite or the
		// parameter selections change afterwards. Otherwise the stub is built from the current
		// parameter map and written to the file.
		if (stub != null && creationData != null) {
			// If stub has already been cached, simply save to the file.
			IStubCreator creator = StubCreationUtil.getInstance();
			((StubCreationUtil) creator).saveToFile(stub, file);
		} else {
			// Create the stub and save it to the file.
			StubCreationWizardModel model = (StubCreationWizardModel)wizardModel;
			creationData = StubCreationUtil.getInstance().createStubFromTestSuite(testSuite, file,
					model.getRequestParameterMap(), model.getDeploymentState());			
		}
		
		// Without deployment, the saved file is refreshed in the workspace or given a project.
		if (!_supportsDeployment) {
			refreshWorkspaceFile(file);
		}
	}
	
	/**
	 * Returns the stub for this test suite.
	 * @return the stub (or VA) for this test suite.
	 */
	TestSuite getStub() {
		// The stub is built once. creationData and stub are set together, and execute then reuses
		// them.
		if (stub == null) {
			StubCreationWizardModel model = (StubCreationWizardModel) wizardModel;
			StubCreationUtil creator = (StubCreationUtil) StubCreationUtil.getInstance();
			creationData = creator.generateStubCreationDataSuite(testSuite, model.getRequestParameterMap());
			stub = creator.createStub(creationData, model.getDeploymentState());
		}
		return stub;
	}

	/**
	 * @return the directory for saving the stub
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Sets the directory for saving the stub
	 * @param directory is a String representing the directory
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @return the file name for the stub
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the file name for the stub.
	 * @param fileName is the name for the stub file
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return if valid values are in place for directory and file name 
	 */
	private boolean checkCanProceed() {
		if (StringUtil.hasContent(directory) && StringUtil.hasContent(fileName)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the StubCreationDataSuite for this StubCreationWizardModelState.
	 * @return the StubCreationDataSuite for this state, or null if it has not been created yet
	 */
	public StubCreationDataSuite getStubCreationData(){
		return creationData;
	}
	
	/**
	 * @return the help topic context id for the state, which may vary depending on which model it is in
	 */
	public String getHelpContextId() {
		return _isVirtualAsset ? "soatest_create_va_context_id" : "soatest_create_stub_context_id";
	}
	
	public boolean isVirtualAsset(){
		return _isVirtualAsset;
	}
	
	/**
	 * Refreshes the saved file in the workspace, or creates a project for it
	 * if the file is not found in the workspace.
	 * @param file	The file location to load.
	 */
	private void refreshWorkspaceFile(File file) {
		// Nothing happens when no IDE application is present.
		IIDEApplication application = UIDEApplication.get();
		if (application != null) {
			IAppWorkspace workspace = application.getWorkspace();
			// Attempt a load of the file.
			IAppFile[] appFiles = workspace.getAppFilesForLocation(null, file);
			// If the file was found, refresh it and return.
			if (appFiles != null && appFiles.length > 0) {
				for (IAppFile appFile : appFiles) {
					try {
						// A failed refresh is ignored, and the remaining files are still
						// refreshed.
						appFile.refreshLocal(1, null);
					} catch (ApplicationException e) {
						// Uh-oh, there was a problem refreshing the file.
					}
				}
			} else { // We didn't find the file in the workspace.
				IAppPath path = workspace.getLocation();
				if (path != null) {
					File workspaceDir = path.toFile().getAbsoluteFile();
					// Only a file under the workspace directory gets a project, named after its
					// top-level folder there.
					File newProj = getPotentialProjectDir(file, workspaceDir);
					if (newProj != null) {
						IAppProject project = workspace.getProject(newProj.getName());
						try {
							// A failure to create the project is ignored.
							UAppWorkspace.createProject(project, null);
						} catch (ApplicationException e) {
							// Problem creating the project. Nothing we can do.
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the root directory for the newly saved stub or VA, if necessary.
	 * If no new project is needed, this returns null.
	 * @param stubSaveFile The stub's save location.
	 * @param workspace The application's workspace location.
	 * @return The root directory that would need to be turned into a project if no workspace
	 * 		project can be found.
	 */
	private File getPotentialProjectDir(File stubSaveFile, File workspace) {
		File ret = null;
		if (FileUtil.isParent(workspace, stubSaveFile)) {
			File file = stubSaveFile;
			// Walks up until the parent is the workspace. For example, workspace /ws and file
			// /ws/proj/a/Stub.tst yield /ws/proj.
			while (file != null && !file.getParentFile().equals(workspace)) {
				file = file.getParentFile();
			}
			if (file != null) {
				ret = file;
			}
		}
		return ret;
	}
}
