package com.ellelia.gui;

import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.UtilConstants;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Offers a choice between default and custom settings for a DefaultCustomObject, with an optional
 * label and an optional titled border that greys out with the panel. The combo box starts on the
 * object's current useDefault value, and apply writes the selection back to it. The label and box
 * can stay in this panel's own grid or be moved into another container's GridBagLayout with
 * addComponents. Subclasses reach the shared layout and the constraints object c, which is changed
 * in place for each component added.
 */
public class DefaultCustomControl extends JPanel implements Applyable {

    private final static String STR_CUSTOM = UtilConstants.get("custom");
    private final static String STR_DEFAULT = UtilConstants.get("default");

	protected JComboBox defaultCustomBox;
	protected JLabel defaultCustomLabel;
    /**
     * Field initializers run after the super constructor, so this cast gets the GridBagLayout
     * passed to super.
     */
    protected GridBagLayout bag = (GridBagLayout)getLayout();
    protected GridBagConstraints c = new GridBagConstraints();

	private DisableableTitledBorder border;

    protected DefaultCustomObject defaultCustom;

    public DefaultCustomControl(DefaultCustomObject defaultCustomObject) {
        this(defaultCustomObject, null);
    }

    public DefaultCustomControl(DefaultCustomObject defaultCustomObject, String labelName) {
        this(defaultCustomObject, labelName, null, true);
    }

    public DefaultCustomControl(DefaultCustomObject defaultCustomObject,
    		String labelName, String borderName, boolean includeChoiceBox) {
        super(new GridBagLayout());

        defaultCustom = defaultCustomObject;

        c.insets = new Insets(2, 2, 2, 2);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        
        if (borderName != null) {
			border = new DisableableTitledBorder(borderName);
	        setBorder(border);
        }

        if (labelName != null) {
            defaultCustomLabel = new JLabel(labelName);
            c.weightx = 0.0;
            c.gridwidth = 1;
            bag.setConstraints(defaultCustomLabel, c);
            add(defaultCustomLabel);
        }

        if (includeChoiceBox) {
            String[] options = new String[] {
            		STR_DEFAULT, STR_CUSTOM};
            defaultCustomBox = new JComboBox(options);

            c.weightx = 0.0;
            c.gridwidth = 1;
            // The selection mirrors the object's current setting, so opening the control shows
            // what is already in effect.
            if (defaultCustomObject.getUseDefault())
                defaultCustomBox.setSelectedItem(STR_DEFAULT);
            else
                defaultCustomBox.setSelectedItem(STR_CUSTOM);
            bag.setConstraints(defaultCustomBox, c);
            add(defaultCustomBox);
        }
    }

    /**
     * False when no choice box was built, even if the object currently uses defaults.
     */
    protected boolean isDefaultControl() {
        boolean ret = false;
        if (defaultCustomBox != null) {
            String option = (String)defaultCustomBox.getSelectedItem();
            ret = option.equals(STR_DEFAULT);
        }
        return ret;
    }

    public void apply() {
        if (defaultCustomBox != null) {
            String option = (String)defaultCustomBox.getSelectedItem();

            defaultCustom.setUseDefault(option.equals(STR_DEFAULT));
        } else {
            defaultCustom.setUseDefault(false);
        }
    }

    protected Vector getAllComponents() {
        Vector ret = new Vector();
        // Either entry may be null when the label or box was not built; addComponents skips null
        // entries.
        ret.add(defaultCustomLabel);

        ret.add(defaultCustomBox);
        return ret;
    }

    /**
     * Adding each component to container moves it out of this panel, since an AWT component has
     * one parent. The last entry gets weightx 1.0 and REMAINDER, so with both label and box
     * present the label takes one cell and the box stretches to finish the row.
     */
    public void addComponents(Container container, GridBagConstraints containerConstraints,
                              GridBagLayout containerLayout) {
        Vector components = getAllComponents();
        for (int i = 0; i < components.size(); i++) {
            Component comp = (Component)components.get(i);
            if (comp != null) {
                if (i == components.size() - 1) {
                    containerConstraints.weightx = 1.0;
                    containerConstraints.gridwidth = GridBagConstraints.REMAINDER;
                } else {
                    containerConstraints.weightx = 0.0;
                    containerConstraints.gridwidth = 1;
                }
                containerLayout.setConstraints(comp, containerConstraints);
                container.add(comp);
            }
        }
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        if (defaultCustomBox != null)
            defaultCustomBox.setEnabled(b);
        if (defaultCustomLabel != null)
            defaultCustomLabel.setEnabled(b);
		if (border != null)
			border.setEnabled(this, b);
    }

	/**
	 * Without a choice box the listener is dropped, since there is no box to fire events.
	 */
	public void addActionListener(ActionListener listener) {
		if (defaultCustomBox != null)
			defaultCustomBox.addActionListener(listener);
	}
}
