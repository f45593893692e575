/*
 * Holds the wizard step's deployment name and path, and decides whether the wizard may finish and
 * which step follows. The constructor turns the initial path into a default stub name and a
 * slash-prefixed path, which the deployment panel later overwrites through its apply. Finishing is
 * allowed only when the server provider reports the name/path pair as not yet deployed. The
 * virtualize flag picks the title, description and help id, and the transport accessors return
 * null.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.StringUtil;

import java.io.File;

import webtool.messaging.ProtocolProperties;
import webtool.test.TestConstants;
import webtool.test.TomcatServerProvider;

/**
 * State holding info regarding deployment of the stub.
 */
public class StubDeploymentWizardModelState extends AbstractStubDeploymentWizardModelState
    implements ITrafficWizardTransportState {
    /**
     * Title strings; _isVirtualize chooses between each pair.
     */
    private static final String STR_DEPLOY_STUB = TestConstants.get("deploy.stub");
    private static final String STR_DEPLOY_VIRTUAL_ASSET = TestConstants.get("deploy.stub2");
    private static final String STR_DEPLOY_STUB_AT = TestConstants.get("deploy.stub.at");
    private static final String STR_DEPLOY_VIRTUAL_ASSET_AT = TestConstants
        .get("deploy.stub.at2");

    protected static final String NL_EQUALS = "="; //$NON-NLS-1$
    private static final String NL_ICON = "StubTool"; //$NON-NLS-1$
    private static final String NL_DEFAULT_PATH = "defaultPath";

    private boolean _isVirtualize;

    public StubDeploymentWizardModelState(WizardModel model, WizardModelState previous,
                                          String initialPath, boolean isVirtualize) {
        super(previous);
        this._isVirtualize = isVirtualize;

        setWizardModel(model);

        // For example, "orders" gives stubName "orders" and path "/orders", and an empty or null
        // initialPath gives "defaultPath" and "/defaultPath". stubName is copied before the slash
        // is added, so the added slash is not part of it.
        path = initialPath;
        if (!StringUtil.hasContent(path)) {
            path = NL_DEFAULT_PATH;
        }
        stubName = path;
        if (path != null && !path.startsWith("/")) {
            path = "/" + path;
        }

        alertListeners();
        setIconName(NL_ICON);
    }

    /**
     * Returns false when no server provider is registered, when the provider reports the stub as
     * already deployed, or when the name is empty.
     */
    public boolean canFinish() {
        boolean ret = false;
        TomcatServerProvider tomcatServerProvider = (TomcatServerProvider) AppFeatureProvider
            .getAppFeature(TomcatServerProvider.class);
        if (tomcatServerProvider != null) {
            ret = !tomcatServerProvider.isStubAlreadyDeployed(stubName, path);
        }

        if (ret && StringUtil.hasContent(stubName)) {
            return true;
        }
        return false;
    }

    public String getName() {
        return _isVirtualize ? STR_DEPLOY_VIRTUAL_ASSET : STR_DEPLOY_STUB;
    }

    public String getDescription() {
        return _isVirtualize ? STR_DEPLOY_VIRTUAL_ASSET_AT : STR_DEPLOY_STUB_AT;
    }

    public WizardModelState getNext() {
        StubCreationWizardModel model = (StubCreationWizardModel) wizardModel;
        // Goes to the model's first parameter selection state if there is one, otherwise to the
        // stub info parameterization state.
        WizardModelState nextState = model.getFirstStubParameterSelectionState();
        if (nextState == null) {
            nextState = model.getStubInfoParameterizationState();
        }

        return nextState;
    }

    public boolean hasNext() {
        return true;
    }

    /**
     * Joins the creation state's directory and file name with one separator. Separators become '/'
     * only when one had to be appended. On Windows, "C:\stubs" and "\a.tst" give "C:/stubs/a.tst",
     * while "C:\stubs\" keeps its native separators and gives "C:\stubs\a.tst".
     */
    protected String attemptGetStubProjectPath() {
        String ret = null;
        StubCreationWizardModelState creationState = ((StubCreationWizardModel) wizardModel)
            .getCreationState();
        String dir = creationState.getDirectory();
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
            dir = attemptFixPathSeparators(dir);
        }

        String fileName = creationState.getFileName();
        if (fileName.startsWith(File.separator)) {
            fileName = fileName.substring(1, fileName.length());
        }

        ret = dir + fileName;
        return ret;
    }

    /**
     * Returns the specified path with all platform-specific path separators
     * replaced with '/'.
     * 
     * @param genericPath
     *                The path whose separators are replaced. May be
     *                <code>null</code>.
     * @return The specified path with all platform-specific path separators
     *         replaced with '/' or <code>null</code> if the specified path is
     *         <code>null</code>.
     */
    private static String attemptFixPathSeparators(String genericPath) {
        String ret = null;

        if (genericPath != null) {
            ret = genericPath.replace(File.separatorChar, '/');
        }

        return ret;
    }

    public String getHelpContextId() {
        if (_isVirtualize) {
            return "virtualize_fromtraffic_deploy_context_id";
        }
        return "soatest_deploy_stub_context_id";
    }

    public ProtocolProperties getProtocolProperties() {
        return null;
    }

    public TransportConfiguration getTransportConfiguration() {
        return null;
    }
}
