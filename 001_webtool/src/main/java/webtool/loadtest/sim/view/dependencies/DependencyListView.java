/*
 * Shows the controller's dependency strings in a scrollable list that fills the panel, and offers
 * the panel to a wizard as its component. The strings are read once, when the view is built, so
 * later changes in the controller do not appear.
 */
package webtool.loadtest.sim.view.dependencies;

import com.ellelia.gui.wizard.SwingWizardContainer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DependencyListView extends JPanel implements SwingWizardContainer {
	private DependencyListController ctrl;
	
	public DependencyListView(DependencyListController ctrl) {
		this.ctrl = ctrl;
		init();
	}
	
	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// BOTH fill with weights of 1 lets the scroll pane grow with the panel in both directions.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		JList list = createList();
		add(new JScrollPane(list), c);
	}
	
	private JList createList() {
		JList list = new JList();
		// Empty overrides of both interval setters make ordinary selection requests do nothing.
		list.setSelectionModel(new DefaultListSelectionModel() {
			public void setSelectionInterval(int index0, int index1) {
				// disallow selection
			}
			public void addSelectionInterval(int index0, int index1) {
				// disallow selection
			}
		});
		DefaultListModel model = new DefaultListModel();
		list.setModel(model);
		// Copies the strings into the model in order; an empty list gives an empty view.
		List<String> deps = ctrl.getDependencyStrings();
		for (String d : deps)
			model.addElement(d);
		return list;
	}
	
	/**
     * @see com.ellelia.gui.wizard.SwingWizardContainer#getComponent()
     */
    public Component getComponent() {
        // The panel itself is the wizard page.
        return this;
    }

	

}
