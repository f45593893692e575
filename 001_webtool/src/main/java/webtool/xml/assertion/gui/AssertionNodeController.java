/*
 * Handles the Add and Remove actions of the assertion tree and keeps the XMLAssertionTool and the
 * view in step. Each add or delete updates the tool's assertion list first and then the view.
 * Adding opens a wizard started from the tool's expected message. This controller listens to the
 * wizard model and, when a change comes from an AssertionFactory, creates that assertion, adds it
 * and selects it. Transfers go through an inner handler that renames imported assertions and
 * attaches them to the tool. setView must be called before any add or delete, since both
 * dereference the view.
 */
package webtool.xml.assertion.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.datatransfer.DefaultTreeTransferHandler;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingBranchingWizardContainerFactory;
import com.ellelia.util.AppLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.TransferHandler;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionFactory;
import webtool.assertion.xml.gui.wizard.AssertionWizardModel;
import webtool.xml.XMLConstants;
import webtool.xml.assertion.XMLAssertionTool;
import webtool.xml.assertion.gui.wizard.SwingElementSelectionWizardContainerFactory;
import webtool.xml.assertion.gui.wizard.XMLAssertionWizardContext;

public class AssertionNodeController extends NodeController implements
		WizardChangeListener {
	
	private static final String STR_NEW = XMLConstants.get("add");
	private static final String STR_DELETE = XMLConstants.get("remove");
	private static final String STR_ADD_NEW_ASSERTION = XMLConstants
			.get("add.new.assertion");

	private XMLAssertionTool tool;

	private ApplyableConfigurationPanel view;

	public AssertionNodeController(XMLAssertionTool tool) {
		this.tool = tool;
		// The label order fixes the indices used in actionPerformed: 0 is add and 1 is remove.
		actionLabels.add(STR_NEW);
		actionLabels.add(STR_DELETE);
	}

	public void actionPerformed(int index, ActionEvent e) {
		switch (index) {
		case 0:
			newNode();
			break;
		case 1:
			deleteNodes();
			break;
		default:
			// An index with no matching label is only logged; nothing changes.
			AppLogger.firewall("Unknown action index: " + index);
		}
	}

	public Dimension getInsets() {
		return new Dimension(5, 5);
	}

	public void setView(ApplyableConfigurationPanel view) {
		this.view = view;
	}

	public TransferHandler getTransferHandler() {
		// Without a tool, no transfer handler is supplied.
		return tool == null ? null : new AssertionTransferHandler();
	}

	private void newNode() {
		// The wizard is built around the tool's current expected message.
		AssertionWizardModel model = new AssertionWizardModel(
				new XMLAssertionWizardContext(tool.getExpectedMessage()));
		CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory();
		factory.addFactory(new SwingBranchingWizardContainerFactory());
		factory.addFactory(new SwingElementSelectionWizardContainerFactory());
		// Listening on the model lets this controller add the new assertion
		// when the wizard reports a change.
		model.addChangeListener(this);
		// The dialog is not kept; the new assertion arrives only through stateChanged.
		new WizardDialog(App.getAppConsole(),
				STR_ADD_NEW_ASSERTION, model, factory);
	}

	protected void deleteNodes() {
		// Only selections that are Assertion instances are removed, each from the tool first and
		// then from the view; other selected objects are skipped.
		Vector selections = view.getSelections();
		Iterator it = selections.iterator();
		while (it.hasNext()) {
			Object selection = it.next();
			if (selection instanceof Assertion) {
				Assertion assertion = (Assertion) selection;
				tool.removeAssertion(assertion);
				view.remove(assertion);
			}
		}
	}

	private void add(Assertion assertion) {
		tool.addAssertion(assertion);
		view.add(assertion);
		// Selecting the new assertion right after adding it highlights it in the tree.
		view.select(assertion);
	}
	
	public void stateChanged(WizardChangeEvent e) {
		// This controller was added as a listener in newNode().
		if (e.getSource() instanceof AssertionFactory) {
			// Change events from any other source are ignored.
			add((((AssertionFactory) e.getSource()).createAssertion()));
		}
	}

	private class AssertionTransferHandler extends DefaultTreeTransferHandler {
		
		public AssertionTransferHandler() {
			super(new AssertionTransferFactory(), tool.getAssertions()
					.getVector());
		}
		
		@SuppressWarnings("unchecked")
		protected void finishImport(Vector importData) {
			Iterator it = importData.iterator();
			while (it.hasNext()) {
				// Ensure unique name, set parent branch and
				// configuration helper.
				Assertion targetAssertion = (Assertion) it.next();
				targetAssertion.setName(tool
						.getUniqueName(targetAssertion.getName()));
				targetAssertion.setConfigurationHelper(tool);
				targetAssertion.setParentBranch(tool);
				view.refreshTree();
			}
		}
	}
}
