/*
 * Shows a data source label and a combo box of source names, and reports the chosen source to a
 * DataChooserControlUser. When the user allows it, an extra entry at the end of the box opens the
 * multiple data sources wizard instead of selecting a single name. A single chosen name is wrapped
 * in a one-element list, stored with setDataSourceNames and then announced with dataSourceChanged.
 * The inner listener remembers the deselected item so the wizard transaction receives the previous
 * choice.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Component for displaying all data sources and gives the ability to
 * choose one or many of the sources to use.
 *
 */
public class DataChooserControl extends JPanel {

    private static final String NL_MULTIPLE_DATA_SOURCES = "Use Multiple Data Sources Wizard";

    private JComboBox dataSourceBox;
    private JLabel dataSourceLabel;
    private DataChooserControlUser user;
    private DataSourceBoxListener dataSourceBoxListener;
    /**
     * Sorted, duplicate-free copy of the names given to the constructor, handed to the wizard; it
     * never holds the wizard entry.
     */
    private TreeSet sortedDataSourceNames;

    public DataChooserControl(String[] allDataSourceNames, DataChooserControlUser aUser) {
        this(null, allDataSourceNames, aUser);
    }
    
    public DataChooserControl(JComponent nameComponent,
    		String[] allDataSourceNames, DataChooserControlUser aUser) {
        user = aUser;

        setOpaque(false);
        
        // With a name component the panel is a one-row grid of three cells (name, label, box), and
        // the BorderLayout constraints below have no effect; without it the label sits west and
        // the box fills the center.
        if (nameComponent != null) {
        	setLayout(new GridLayout(1, 3));
        	add(nameComponent);
        }
        else
        	setLayout(new BorderLayout());
        
        JPanel middlePanel = new JPanel(new BorderLayout(10, 0));
        middlePanel.setOpaque(false);
        dataSourceLabel = new JLabel(GuiConstants.get("data.source"));
        dataSourceLabel.setOpaque(false);
        middlePanel.add(dataSourceLabel, BorderLayout.EAST);
        add(middlePanel, BorderLayout.WEST);
        
        JPanel rightPanel = new JPanel(new GridLayout(1, 2));
        rightPanel.setOpaque(false);
        
        dataSourceBox = new JComboBox(allDataSourceNames);
        sortedDataSourceNames = new TreeSet();
        for (int i = 0; i < allDataSourceNames.length; i++)
            sortedDataSourceNames.add(allDataSourceNames[i]);

        if (user.allowMultipleDataSources())
            dataSourceBox.addItem(NL_MULTIPLE_DATA_SOURCES);
        
        dataSourceBox.setOpaque(false);
        // The user's first stored name wins; with none stored, a single available source is
        // selected. For names [a, b] and stored names [b], b is selected.
        if (getUserDataSourceName() == null) {
        	if (allDataSourceNames.length == 1)
        		dataSourceBox.setSelectedIndex(0);
        } else {
        	dataSourceBox.setSelectedItem(getUserDataSourceName());
        }

        // Added after the initial selection, so building the control does not call back into the
        // user.
        dataSourceBoxListener = new DataSourceBoxListener();
        dataSourceBox.addItemListener(dataSourceBoxListener);

        rightPanel.add(dataSourceBox);
        
        add(rightPanel, BorderLayout.CENTER);
    }

    private void dataSourceBoxSelectionChanged() {
        String selectedName = getSelectedDataSourceName();

        Vector dataSourceNames = null;
        if (NL_MULTIPLE_DATA_SOURCES.equals(selectedName))
            addMultipleDataSources();
        else {
            dataSourceNames = new Vector();
            dataSourceNames.add(selectedName);
            user.setDataSourceNames(dataSourceNames);
            user.dataSourceChanged();
        }
    }

    private void addMultipleDataSources() {
        MultipleDataSourceWizard.doWizard(new MultipleDataSourceTransaction(
                dataSourceBox, dataSourceBoxListener.getLastSelectedObject(), user),
                sortedDataSourceNames);
    }

    /**
     * Returns the first of the user's names, or null when the list is null or empty.
     */
    private String getUserDataSourceName() {
        String ret = null;
        List<String> dataSourceNames = user.getDataSourceNames();
        if (dataSourceNames != null && dataSourceNames.size() > 0)
            ret = dataSourceNames.get(0);
        return ret;
    }

    public String getSelectedDataSourceName() {
        return (String)dataSourceBox.getSelectedItem();
    }

    public void setEnabled(boolean enabled) {
        dataSourceLabel.setEnabled(enabled);
        dataSourceBox.setEnabled(enabled);
    }

    private class DataSourceBoxListener implements ItemListener {

        private String lastSelectedObject;

        public void itemStateChanged(ItemEvent event) {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                dataSourceBoxSelectionChanged();
            } else {
                // Deselection events carry the item being left, which becomes the fallback passed
                // to the wizard.
                if (event.getItem() instanceof String)
                    lastSelectedObject = (String)event.getItem();
            }
        }

        public String getLastSelectedObject() {
            return lastSelectedObject;
        }
    }
}
