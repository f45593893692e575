/*
 * A Swing row for editing one filter condition. The left side holds a field chooser, a comparison
 * chooser, a value box, a units label and a negate box. The right side holds reset and remove
 * buttons. The field chooser offers the item name first and then numeric measures from
 * ProjectPanel. Changing the field rebuilds the comparison list: text matches for the name, and
 * less, equal or more for a measure. Remove hands this panel back to the owning ReportFilters,
 * which takes it off the screen.
 */
package webtool.monkey.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

class ConditionPanel extends JPanel {
    private static final String STR_STARTS_WITH = WebtoolConstants.get("starts.with2");
    private static final String STR_CONTAINS = WebtoolConstants.get("contains2");
    private static final String STR_ENDS_WITH = WebtoolConstants.get("ends.with2");
    private static final String STR_LESS_THAN = WebtoolConstants.get("less.than");
    private static final String STR_EQUALS = WebtoolConstants.get("equals2");
    private static final String STR_MORE_THAN = WebtoolConstants.get("more.than");
    private static final String STR_ITEM_NAME = WebtoolConstants.get("item.name");
    private static final String STR_NEGATE = WebtoolConstants.get("negate");
    private static final String STR_RESET = WebtoolConstants.get("reset");
    private static final String STR_REMOVE = WebtoolConstants.get("remove");

    private static final String NL_CENTER = "Center";
    private static final String NL_EAST = "East";

    /**
     * Text comparisons, used only while the field chooser is on index 0 (the item name). Both
     * lists have three entries, so a selected comparison index carries across when the field
     * changes.
     */
    public static final String COMPARE1[] = new String[] {
        STR_STARTS_WITH, STR_CONTAINS, STR_ENDS_WITH
    };

    public static final String COMPARE2[] = new String[] {
        STR_LESS_THAN, STR_EQUALS, STR_MORE_THAN
    };

    JComboBox type;
    JComboBox compare;
    JTextField value;
    JCheckBox negate;

	ConditionPanel(ReportFilters reportFilters) {
    	super(new BorderLayout());
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));

        // Slot 0 is the item name, and slots 1 to 29 take ProjectPanel.getString(0) through
        // getString(28). Chooser index k therefore maps to ProjectPanel index k-1, the offset the
        // units lookup below relies on.
        String typeString[] = new String[30];
        typeString[0] = STR_ITEM_NAME;
		for (int i = 0; i < typeString.length-1; i++) {
			typeString[i+1] = ProjectPanel.getString(i);
        }

        type = new JComboBox<String>(typeString);
        compare = new JComboBox<String>(COMPARE1);
        value = new JTextField(10);
        negate = new JCheckBox(STR_NEGATE, false);
        final JLabel units = new JLabel();
        // JComboBox fires an item event both for the deselected and for the newly selected entry.
        // The rebuild can run twice per change, and both runs give the same list.
        type.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The index is saved first because removeAllItems clears the selection. Restoring
                // it maps a position to the same position in the other list; for example,
                // "contains" (1) becomes "equals" (1).
                int idx = compare.getSelectedIndex();
                compare.removeAllItems();
                if (type.getSelectedIndex() == 0) {
                    compare.addItem(COMPARE1[0]);
                    compare.addItem(COMPARE1[1]);
                    compare.addItem(COMPARE1[2]);
                }
                else {
                    compare.addItem(COMPARE2[0]);
                    compare.addItem(COMPARE2[1]);
                    compare.addItem(COMPARE2[2]);
                }
                compare.updateUI();
                compare.setSelectedIndex(idx);
                compare.revalidate();
                // For the item name this passes -1, one below the first ProjectPanel index.
                units.setText(ProjectPanel.getUnits(type.getSelectedIndex()-1));
            }
        });

        panel.add(type);
        panel.add(compare);
        panel.add(value);
        panel.add(units);
	    panel.add(negate);
        add(NL_CENTER, panel);

	    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		final JButton reset = new JButton(STR_RESET);
		// Buttons take the text field's height so the row stays as short as the other controls.
		reset.setPreferredSize(new Dimension(reset.getPreferredSize().width, value.getPreferredSize().height));
	    reset.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
				// The field is reset first because changing it rebuilds the comparison list;
				// setting the comparison before that would act on the old list.
				type.setSelectedIndex(0);
				compare.setSelectedIndex(0);
				value.setText("");
				negate.setSelected(false);
		 	}
		});
	    buttonPanel.add(reset);

		final JButton remove = new JButton(STR_REMOVE);
		remove.setPreferredSize(new Dimension(remove.getPreferredSize().width, value.getPreferredSize().height));
	    remove.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
				reportFilters.removePanel(ConditionPanel.this);
		 	}
		});
	    buttonPanel.add(remove);
		add(NL_EAST, buttonPanel);
        // Starts on the item name, which matches the COMPARE1 list the comparison chooser was
        // created with.
        type.setSelectedIndex(0);
    }
}
