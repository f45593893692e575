package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.tool.Tool;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestConstants;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.xml.builder.XMLBuilderProviderProvider;

/**
 * Wizard state for the description of the stub being created.
 */
public class StubInfoParameterizationWizardState extends WizardModelState {
    private static final String STR_NAME = TestConstants.get("stub.info.state.name");
    private static final String STR_DESCRIPTION = TestConstants.get("stub.info.state.description");

    /**
     * Constructs a new wizard state for the specified model and with the
     * specified predecessor state.
     * 
     * @param model
     *                The model for this state.
     * @param prevState
     *                The predecessor of this state.
     */
    public StubInfoParameterizationWizardState(StubCreationWizardModel model,
                                               WizardModelState prevState) {
        super(prevState);

        setWizardModel(model);
    }

    public String getName() {
        return STR_NAME;
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    public boolean canFinish() {
        return true;
    }

    /**
     * Builds the following states on first use. Returns true only if the stub holds at least one
     * ToolTest whose tool is an XMLBuilderProviderProvider.
     */
    public boolean hasNext() {
        initializeNextStates();
        return !getNextStates().isEmpty();
    }

    public WizardModelState getNext() {
        return hasNext() ? (WizardModelState) getNextStates().firstElement() : null;
    }

    public String getHelpContextId() {
        return null;
    }

    private void initializeNextStates() {
        // Builds only while the list is empty, so repeated hasNext() calls do not append the chain
        // again.
        if (getNextStates().isEmpty()) {
            // Local list only tracks chain order; the links themselves live in each state's next
            // states.
            Vector parameterizationStates = new Vector();

            StubCreationWizardModelState creationState = ((StubCreationWizardModel) getWizardModel())
                .getCreationState();
            TestSuite stub = creationState.getStub();

            populateParameterizationStates(stub, this, parameterizationStates);
        }
    }

    /**
     * Populates the list of parameterization wizard states with the specified
     * test.
     * 
     * @param test
     *                The test to add to the list of parameterization wizard
     *                states.
     * @param prevState
     *                The state preceding the parameterization states.
     * @param states
     *                The list of parameterization wizard states to which states
     *                are added.
     */
    private void populateParameterizationStates(Test test,
                                                WizardModelState prevState,
                                                Vector states) {
        // Walks the suite depth-first in test order. The first qualifying test becomes prevState's
        // next state, and each later one becomes the next state of the one before, giving a single
        // linear chain.
        if (test instanceof TestSuite) {
            TestSuite ts = (TestSuite) test;
            List tests = ts.getTests();
            for (Iterator it = tests.iterator(); it.hasNext();) {
                Test childTest = (Test) it.next();
                populateParameterizationStates(childTest, prevState, states);
            }
        } else if (test instanceof ToolTest) {
            Tool tool = ((ToolTest) test).getTool();
            if (tool instanceof XMLBuilderProviderProvider) {
                if (states.isEmpty()) {
                    StubParameterizationWizardState cur = new StubParameterizationWizardState(
                        prevState, test);
                    prevState.getNextStates().add(cur);
                    states.add(cur);
                } else {
                    StubParameterizationWizardState last = (StubParameterizationWizardState) states
                        .lastElement();
                    StubParameterizationWizardState cur = new StubParameterizationWizardState(
                        last, test);
                    last.getNextStates().add(cur);
                    states.add(cur);
                }
            }
        } else {
            Logger.getLogger().warn("Excluding test " + test + " from virtual asset creation");
        }
    }
}
