package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.tool.Tool;
import com.ellelia.util.Util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import webtool.test.StubCreationData;
import webtool.test.StubCreationDataProvider;
import webtool.test.Test;
import webtool.test.TestConstants;
import webtool.test.ToolTest;
import webtool.test.wizard.traffic.IStubParameterMessageSource;

/**
 * Wizard state for selecting the request parameters of a test in the stub.
 */
public class StubParameterSelectionWizardState extends WizardModelState
    implements IStubParameterMessageSource {
    private static final String NL_ICON = "StubTool"; //$NON-NLS-1$

    private final Test _test;
    private int _index = 1;
    private final boolean _isVirtualAsset;

    private final Collection<String> _selectedParameterXPaths;
    private final Collection<String> _selectedURLParameters;

    private boolean _autoXML = true;
    private boolean _autoURL = true;

    private StubCreationData _stubCreationData;

    /**
     * Constructs a new wizard state for the specified model, the specified
     * predecessor state, and the specified test and index.
     * 
     * @param model
     *                The model for this state.
     * @param previous
     *                The predecessor of this state.
     * @param test
     *                The test to be parameterized by this state.
     * @param i
     *                The index for this state in the concatenation of
     *                parametrized tests in the stub.
     * @param isVirtualAsset
     *                <code>true</code> to signal that the wizard is being used
     *                to create a virtual asset; <code>false</code> to signal
     *                that the wizard is being used to create a stub.
     */
    public StubParameterSelectionWizardState(StubCreationWizardModel model,
                                             WizardModelState previous,
                                             Test test,
                                             int i,
                                             boolean isVirtualAsset) {
        // _stubCreationData is set only when the test is a ToolTest whose tool is a
        // StubCreationDataProvider. Otherwise an error is logged and it stays null, which the
        // query methods below treat as no traffic and no URL parameters.
        super(previous);

        setWizardModel(model);
        this._test = test;
        this._index = i;
        this._isVirtualAsset = isVirtualAsset;

        alertListeners();
        setIconName(NL_ICON);

        _selectedParameterXPaths = new LinkedList();
        _selectedURLParameters = new LinkedList();

        if (test instanceof ToolTest) {
            Tool tool = ((ToolTest) test).getTool();

            if (tool instanceof StubCreationDataProvider) {
                StubCreationDataProvider provider = (StubCreationDataProvider) tool;
                _stubCreationData = provider.getStubCreationData();
            } else {
                Logger.getLogger().error("Tool is not a StubCreationDataProvider: "
                                         + Util.debug(tool));
            }
        } else {
            Logger.getLogger().error("Test is not a ToolTest: " + Util.debug(test));
        }
    }

    /**
     * Both automatic flags start true, so finishing is allowed at first. It becomes false only
     * when both are turned off and both selections are empty.
     */
    public boolean canFinish() {
        if (_autoXML || !_selectedParameterXPaths.isEmpty()
               || _autoURL || !_selectedURLParameters.isEmpty()) {
            return true;
        }
        return false;
    }

    public String getName() {
        return TestConstants.get("stub.request.parameter.selection");
    }

    public String getDescription() {
        return TestConstants.get(_isVirtualAsset ? "stub.configure.request.response.parameter.mapping2"
                                                   : "stub.configure.request.response.parameter.mapping");
    }

    public WizardModelState getNext() {
        return hasNext() ? (WizardModelState) getNextStates().firstElement() : null;
    }

    public boolean hasNext() {
        return !getNextStates().isEmpty();
    }

    /**
     * Returns the live collection, not a copy; callers record the selection by editing it in
     * place.
     */
    public Collection<String> getSelectedParameterXPaths() {
        return _selectedParameterXPaths;
    }

    public Collection<String> getSelectedURLParams() {
        return _selectedURLParameters;
    }

    public Test getTest() {
        return _test;
    }

    public int getIndex() {
        // Taken from the constructor argument; the initial 1 is always overwritten.
        return _index;
    }

    /**
     * Counted by the model across all selection states, not by this state.
     */
    public int getTotalTestCount() {
        return ((StubCreationWizardModel) wizardModel).getStubParameterSelectionStateCount();
    }

    public boolean getAutomaticXmlParams() {
        return this._autoXML;
    }

    public void setAutomaticXmlParams(boolean auto) {
        this._autoXML = auto;
    }

    public void setAutomaticUrlParams(boolean auto) {
        this._autoURL = auto;
    }

    public boolean getAutomaticUrlParams() {
        return this._autoURL;
    }

    public StubCreationData getStubCreationData() {
        return _stubCreationData;
    }

    public String getHelpContextId() {
        return "soatest_stub_request_parameter_context_id";
    }

    public boolean isVirtualAsset() {
        return _isVirtualAsset;
    }

    public boolean hasRequestMessageTraffic() {
        if (_stubCreationData != null && _stubCreationData.hasRequestMessageTraffic()) {
            return true;
        }
        return false;
    }

    public boolean supportsUrlRequestParameterSelection() {
        if (_stubCreationData != null && _stubCreationData.supportsUrlRequestParameterSelection()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty sorted set when there is no creation data. Otherwise it returns the data's
     * own set as is. The eliminateCommon argument is not read.
     */
    public Set<String> getAvailableUrlRequestParams(final boolean eliminateCommon) {
        Set<String> ret = new TreeSet<String>();

        if (_stubCreationData != null) {
            ret = _stubCreationData.getAvailableUrlRequestParams();
        }

        return ret;
    }

    public String getGroupName() {
        // The display name depends on whether a virtual asset or a stub is being created.
        return _test.getDisplayName(_isVirtualAsset);
    }

    /**
     * Stays true whatever _autoXML is set to.
     */
    public boolean getAutomaticXmlParamsEnabled() {
        // Always allow automatic configuration of the stub from the traffic
        return true;
    }
}
