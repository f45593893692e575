/*
 * Builds a Swing panel for choosing a condition on a TestLogicVariableCondition. A combo box lists
 * a blank "none" entry followed by the names of the available conditions. A card layout shows each
 * condition's own editor control under the same name. Changing the selection shows the matching
 * card and notifies an optional ChangeListener. apply writes the selected control's condition back
 * to the variable, and refresh rebuilds the combo box and cards from the variable's current list.
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;

public class TestLogicVariableConditionControl extends JPanel {

	/**
	 * This blank-padded text serves as the combo item, the card name and the map key for "no
	 * condition". Its card is a plain JLabel, so apply turns this choice into a null condition.
	 */
	private static final String NL_NONE = "                   ";
	private static final String STR_VARIABLE_CONDITION = WebtoolConstants.get("variable.condition");

	public TestLogicVariableConditionControl(TestLogicVariableCondition cond) {
		super(new GridBagLayout());

		condition = cond;

		components = new HashMap<String, Component>();


		cardLayout = new CardLayout();

		bag = (GridBagLayout)getLayout();

		c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;

		// The middle panel must exist before initOptionsBoxAndCardLayout, because that method
		// clears it and fills it with cards.
		middlePanel = new JPanel(cardLayout);

		initOptionsBoxAndCardLayout();


		optionsPanel = new JPanel();
		
		// The combo box is created inside initOptionsBoxAndCardLayout, so it can only be added
		// after that call.
		optionsPanel.add(options);
		bag.setConstraints(optionsPanel, c);

		TitledBorder border = new TitledBorder(STR_VARIABLE_CONDITION);
		setBorder(border);

		SwingUtil.addComponent(this, optionsPanel, bag, c, 0, 0, 1, 1);

		c.weightx = 1.0;
		SwingUtil.addComponent(this, middlePanel, bag, c, 0, 1, 0, 1);
		


	}

	/**
	 * Rebuilds the combo box and the cards from scratch. Each condition name is used as the card
	 * name and the map key, so a later condition with a duplicate name replaces the earlier one in
	 * the map. A fresh JComboBox is created each time, and the panel shows it only after refresh's
	 * deferred step.
	 */
	private void initOptionsBoxAndCardLayout() {
		middlePanel.removeAll();
		components.clear();
		options = new JComboBox();
		options.addItem(NL_NONE);
		JLabel noneLabel = new JLabel(NL_NONE);
		middlePanel.add(NL_NONE, noneLabel);
		components.put(NL_NONE, noneLabel);

		// The listener is attached after the blank item is added. The setSelectedIndex call below
		// fires it, which shows the initial card and notifies any listener.
		options.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String selectedName = (String)options.getSelectedItem();
				updateControl(selectedName);
			}
		});

		Vector<VariableCondition> conditions = condition.getAvailableConditions();
		VariableCondition currentCondition = condition.getVariableCondition();
		// A null list leaves only the blank entry, and availableConditions keeps whatever value it
		// had before.
		if (conditions != null) {
			availableConditions = new Vector<VariableCondition>(conditions.size());

			// Set the current condition
			int selected = -1;
			for (int i = 0; i < conditions.size(); i++) {
				VariableCondition temp = conditions.elementAt(i);
				// Conditions are matched by name. The current instance replaces the listed entry
				// only when the classes are identical, so its settings appear in the editor. With
				// a different class, the fresh listed entry is shown but is still selected.
				if ((currentCondition != null) && (currentCondition.getName() != null) && (currentCondition.getName().equals(temp.getName()))) {
					if (currentCondition.getClass() == temp.getClass()) {
						temp = currentCondition;
					}
					selected = i;
				}

				availableConditions.add(i, temp);

				options.addItem(temp.getName());

				VariableConditionControl vcc = temp.createControl();

				middlePanel.add(temp.getName(), vcc);
				components.put(temp.getName(), vcc);
			}
			// If no name matched, selected stays -1 and index 0 selects the blank entry. Otherwise
			// the +1 skips the blank item; for example, a match at i=2 selects combo index 3.
			options.setSelectedIndex(selected + 1);
		}

	}

	private Component getCurrentComponent(String name) {
		Component c = null;
		if (name != null) {
			c = (Component)components.get(name);
		}
		return c;
	}

	private void updateControl(String selected) {
		if (selected != null) {
			cardLayout.show(middlePanel, selected);

			if (listener != null) {
				// The event source is the shown card component, which is either a
				// VariableConditionControl or the blank JLabel.
				listener.stateChanged(new ChangeEvent(getCurrentComponent(selected)));
			}
		}
	}

	protected void apply() {
		String selectedName = (String)options.getSelectedItem();
		Component currentComponent = getCurrentComponent(selectedName);
		if (currentComponent instanceof VariableConditionControl) {
			VariableConditionControl control = (VariableConditionControl) currentComponent;
			// The control's apply runs first so that its pending edits are committed before its
			// condition is read.
			control.apply();
			condition.setVariableCondition(control.getVariableCondition());
		}
		else {
			condition.setVariableCondition(null);
		}
	}

	void refresh() {
		initOptionsBoxAndCardLayout();
		// The new combo box is swapped into optionsPanel later on the event thread. Until that
		// runs, the panel still displays the old combo box, which is no longer wired to the
		// rebuilt cards.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				optionsPanel.removeAll();
				optionsPanel.add(options);
				optionsPanel.revalidate();
				optionsPanel.repaint();
			}
		});
	}

	void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the currently selected card is enabled or disabled here. Hidden cards keep their own
	 * state, so switching to one later shows it as it was.
	 */
	public void setEnabled(boolean enable) {
		middlePanel.setEnabled(enable);
		optionsPanel.setEnabled(enable);
		options.setEnabled(enable);
		Component currentComponent = getCurrentComponent( (String)options.getSelectedItem() );
		if(currentComponent != null) {
			currentComponent.setEnabled(enable);
		}
	}

	private TestLogicVariableCondition condition;
	private JComboBox options;

	private Vector<VariableCondition> availableConditions;

	private JPanel middlePanel;
	private JPanel optionsPanel;

	private GridBagLayout bag;
	private GridBagConstraints c;

	private ChangeListener listener;

	private CardLayout cardLayout;
	private HashMap<String, Component> components;

}
