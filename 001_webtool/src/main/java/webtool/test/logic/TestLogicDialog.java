/*
 * Builds the dialog that edits a test suite's flow logic as two bottom tabs, the dependency panel
 * at index 0 and the variable panel at index 1, both built from the same suite. Switching tabs
 * carries edits between the panels. Showing the dependency tab first applies the variable panel
 * and then refreshes the dependency panel, so it sees renamed or retyped variables. Showing the
 * variable tab applies the dependency panel. OK applies both panels and then closes.
 */
package webtool.test.logic;

import com.ellelia.gui.OkCancelDialog;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;
import webtool.test.TestSuite;

public class TestLogicDialog
    extends OkCancelDialog
    implements ChangeListener
{
    /**
     * The title is two localized phrases joined by a single space.
     */
    private static final String STR_TITLE =
        WebtoolConstants.get("test.flow.logic") + " " +
        WebtoolConstants.get("configuration");
    private static final String STR_TEST_VARIABLES =
        WebtoolConstants.get("variables");
    private static final String STR_LOGIC =
        WebtoolConstants.get("logic");
    
    private TestSuite testSuite;
    private TestLogicVariablePanel testLogicVariablePanel;
    private TestLogicDependencyPanel testLogicDependencyPanel;
    private JTabbedPane tabbedPane;

    public TestLogicDialog(TestSuite testSuite) {
	super(STR_TITLE);

	this.testSuite = testSuite;

	getContentPane().setLayout(new BorderLayout());

        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	tabbedPane.setBorder(new BevelBorder(BevelBorder.RAISED));

	testLogicVariablePanel = new TestLogicVariablePanel(testSuite);
	testLogicVariablePanel.setBorder(new TitledBorder(STR_TEST_VARIABLES));
	testLogicDependencyPanel = new TestLogicDependencyPanel(testSuite);
        testLogicDependencyPanel.setBorder(new TitledBorder(STR_LOGIC));

	// The listener is registered before any tab is added, and JTabbedPane selects index 0 when the
	// first tab is inserted, so stateChanged can already run here; both panels must therefore
	// exist by this point.
	tabbedPane.addChangeListener(this);
        // The order of these adds fixes the indices that stateChanged tests: dependency panel 0,
        // variable panel 1.
        tabbedPane.add(STR_LOGIC, testLogicDependencyPanel);
        tabbedPane.add(STR_TEST_VARIABLES, testLogicVariablePanel);

	getContentPane().add(tabbedPane, BorderLayout.CENTER);

	// display() is called only after the content pane is complete.
	display();
    }

    protected void onOk() {
	// Changes are written back before the dialog closes; closing first would lose them.
	apply();
	close();
    }

    protected void apply() {
	// The dependency panel is applied before the variable panel.
	testLogicDependencyPanel.apply();
	testLogicVariablePanel.apply();
    }

    protected void adjustSize() {
        setSize(700, 450);
    }
    
    public void stateChanged(ChangeEvent e) {
	int index = tabbedPane.getSelectedIndex();
	// Index 0 has just become visible, so variable edits are applied first and the dependency
	// panel is then refreshed from them.
	if (index == 0) {
	    testLogicVariablePanel.apply();
	    testLogicDependencyPanel.refresh();
	}
	else if (index == 1) {
	    testLogicDependencyPanel.apply();
        }
    }
}
