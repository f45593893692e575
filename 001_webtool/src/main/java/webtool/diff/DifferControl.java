/*
 * Provides a Swing panel, finished by subclasses, that edits where an AbstractDiffer takes its
 * regression control from and which differences it ignores. A tabbed pane holds a control tab, an
 * ignored-differences tab when the differ can ignore differences, and an options tab when a
 * subclass supplies options. In the control tab a source combo box picks a card: a data source
 * column, a file or folder path, direct text (which also carries the multiple-control checkbox and
 * key list) or an empty web item card. Edits flow into the shared differ through apply(), tab
 * switches, focus loss on the path field, browsing and key selection. The constructor only sets
 * the layout, so createComponents, layoutComponents and initComponents must then run in that
 * order.
 */
package webtool.diff;

import com.ellelia.app.App;
import com.ellelia.data.ControlKey;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ImageUtil;
import com.ellelia.property.PropertyInstanceControl;
import com.ellelia.property.PropertyUser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.CancelException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.FileTypeInfo;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Subclasses must implement mControlChanged, and may override getOptionsPanel and
 * getDiffControlPanel. They may also set directControl and editorInitComponent, which inputChanged
 * enables only while the direct-text source is selected.
 */
public abstract class DifferControl
        extends JPanel
        implements Applyable, ItemListener, ChangeListener, RegressionConstants
{
    /**
     * Labels are looked up once from WebtoolConstants when the class loads.
     */
    private static final String STR_COLUMN_VALUE =  WebtoolConstants.get("column.value");
    private static final String STR_BROWSE =  WebtoolConstants.get("browse");
    private static final String STR_PERSIST_AS_RELATIVE =  WebtoolConstants.get("persist.as.relative.path2");
    private static final String STR_MULTIPLE_CONTROLS =  WebtoolConstants.get("multiple.controls2");
    private static final String STR_DATA_SOURCE_VALUES =  WebtoolConstants.get("data.source.row");
    private static final String STR_VIEW_DATA_SOURCE =  WebtoolConstants.get("view.data.source.values");
    private static final String STR_SET_PARAMETERS_IGNORE =  WebtoolConstants.get("set.parameters.to.ignore");
    private static final String STR_SELECT_FILE_COMPARE =  WebtoolConstants.get("select.file.to.compare");
    private static final String STR_OK =  WebtoolConstants.get("ok");
    private static final String STR_DATA_SOURCE_VALUES2 =  WebtoolConstants.get("data.source.values");
    private static final String STR_CLOSE =  WebtoolConstants.get("close");
    private static final String STR_REGRESSION_CONTROL_SOURCE_COLON =  WebtoolConstants.get("regression.control.source.colon");

    /**
     * Message passed to AppLogger.firewall when ignoreParameters finds that the differ has no
     * control source.
     */
    private static final String NL_SOURCE_NULL_WHEN = "source is null when it's not supposed to";

    protected DiffToolControl diffToolControl;
    protected JTabbedPane tabs;
    protected JLabel controlSourceLabel;
    protected JComboBox controlSourceBox;
    protected JPanel sourceCardPanel;
    protected CardLayout cards;
    protected DataSourceColumnPanel dsPanel;
    protected FilePanel filePanel;
    protected DirectPanel directPanel;
    protected JLabel dataSourceLabel;
    protected JLabel fileLabel;
    protected JComboBox dataColumnBox;
    protected JTextField fileTextField;
    protected JButton browseButton;
    protected JButton openButton;
    protected JCheckBox relativeBox;
    protected JCheckBox mBox;
    protected JLabel mControlBoxLabel;
    protected JComboBox mControlList;

    /**
     * When false, the source widgets are still created but never laid out, and initComponents,
     * inputChanged and apply skip all source handling.
     */
    private boolean showSourceControls; 
    /**
     * Captured from DiffToolControl at construction. When false, the data source item, its card,
     * dataColumnBox and dataSourceLabel are never created.
     */
    private boolean dataSourceAvailable;
    /**
     * The differ selected in the tool control when this panel was built; every setting read or
     * written here goes to it.
     */
    private AbstractDiffer abstractDiffer;
    /**
     * The key that was current after the last key-list change. The key listener compares it with
     * the differ's current key to decide whether to call apply() before switching.
     */
    private ControlKey lastSelectedKey;
    
    /**
     * Left null here. When a subclass sets it, inputChanged enables it only while the direct-text
     * source is selected.
     */
    protected Component directControl;

    /**
     * Replaced on each getIgnoredDifferencesPanel call, so it refers to the ignore control most
     * recently put in the ignore tab.
     */
    private AbstractIgnoreControl ignoreControl;
    /**
     * Set only when the differ is a PropertyUser; it wraps ignoreControl.
     */
    private PropertyInstanceControl propertyControl;

    /**
     * Optional component that ends the source row in place of the filler label. It must be set
     * before getDiffControlPanel runs, or it is not laid out.
     */
    protected Component editorInitComponent = null;

    /**
     * Leaves every field unset and builds no widgets.
     */
    public DifferControl() {}
    
    /**
     * Reads the differ and the data source flag first, because createComponents and the nested
     * panels it builds depend on both.
     */
    public DifferControl(DiffToolControl diffToolControl, boolean showSourceControls)
    {
        this.diffToolControl = diffToolControl;
        this.abstractDiffer = diffToolControl.getSelectedDiffer();
        this.dataSourceAvailable = diffToolControl.getDataSourceAvailable();
        this.showSourceControls = showSourceControls;

        initLayout();
    }

    /**
     * cards.show in inputChanged looks up a card by the selected item's toString, so each card
     * name must equal that text. Item 3 and the data source card are added only when a data source
     * exists. Item 4 and the empty web item card are added only when WebtoolApp.isMelriRix() is
     * true. The nested panel constructors assign the file, column and multiple-control fields, so
     * they must run here before anything reads them.
     */
    protected void createComponents()
    {
        tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.addChangeListener(this);

        controlSourceLabel = new JLabel(STR_REGRESSION_CONTROL_SOURCE_COLON);
    
        cards = new CardLayout();
        sourceCardPanel = new JPanel( cards );

        Vector<ControlSourceItem> controlSourceItems = new Vector<ControlSourceItem>(4);
        controlSourceItems.add(new ControlSourceItem(0));
        controlSourceItems.add(new ControlSourceItem(2));
        if (dataSourceAvailable)
        {
            controlSourceItems.add(new ControlSourceItem(3));
        }
        if (WebtoolApp.isMelriRix())
        {
            controlSourceItems.add(new ControlSourceItem(4));
            sourceCardPanel.add(new JPanel(), ControlSource.DESCRIPTION_WEBITEM);
        }
        
        controlSourceBox = new JComboBox<ControlSourceItem>(controlSourceItems);
            
        if (dataSourceAvailable)
        {
            dsPanel = new DataSourceColumnPanel();
            sourceCardPanel.add(dsPanel, ControlSource.DESCRIPTION_DATASOURCE);
        }
        // The listener is attached after the box is built, so the initial selection triggers no
        // inputChanged.
        controlSourceBox.addItemListener(this);

        filePanel = new FilePanel();sourceCardPanel.add(filePanel, ControlSource.DESCRIPTION_FILE);

        directPanel = new DirectPanel(); sourceCardPanel.add(directPanel, ControlSource.DESCRIPTION_DIRECT_TEXT);

        // Read after DirectPanel has selected the differ's current key; it is the starting point
        // for the key-list listener.
        lastSelectedKey = abstractDiffer.getCurrentKey();
    }

    private void initLayout()
    {
        setLayout(new BorderLayout());
    }

    /**
     * Adds the control tab at index 0, then the ignore tab at index 1 only if the differ can
     * ignore differences, then the options tab only if getOptionsPanel returned a non-empty panel.
     * The icon calls rely on these positions. apply, stateChanged and updateIgnorePanel also treat
     * index 1 as the ignore tab.
     */
    protected void layoutComponents()
    {
        JPanel controlsPanel = getDiffControlPanel();
        tabs.add(controlsPanel, WebtoolConstants.get("regression.control"));
        NL_REGRESSION_ICON:
        {
            tabs.setIconAt(0, ImageUtil.getIcon(ImageUtil.getImageResource(),"RegressionControl"));
        }

        if (abstractDiffer.canIgnoreDiffs())
        {
            JPanel ignorePanel = getIgnoredDifferencesPanel();
            tabs.add(ignorePanel, WebtoolConstants.get("ignored.differences"));
            NL_IGNORED_ICON:
            {
                tabs.setIconAt(1, ImageUtil.getIcon(ImageUtil.getImageResource(),"IgnoredDifferences"));
            }
        }
        
        JPanel optionsPanel = getOptionsPanel();
        if (optionsPanel.getComponentCount() > 0)
        {
            tabs.add(optionsPanel, WebtoolConstants.get("options"));
            NL_OPTIONS_ICON:
            {
                // The index comes from the tab count because the options tab lands at 1 or 2,
                // depending on whether the ignore tab exists.
                tabs.setIconAt(tabs.getTabCount() - 1, ImageUtil.getIcon(ImageUtil.getImageResource(),"SOAPClientMisc"));
            }
        }

        add(tabs, BorderLayout.CENTER);
    }

    /**
     * Loads the differ's stored settings into the widgets. With no stored column name, the first
     * column is chosen if there is one. It then runs inputChanged so the shown card and the
     * enabled states match the selection.
     */
    public void initComponents()
    {
        if (showSourceControls)
        {
            // setSelectedItem matches by equals against a new item built from the stored input
            // source; with no matching entry the selection stays unchanged.
            controlSourceBox.setSelectedItem(new ControlSourceItem(abstractDiffer.getInputSource()));
           
            if (dataSourceAvailable) 
            {
                String columnName = abstractDiffer.getColumnName();
                if (columnName == null)
                {
                    if (dataColumnBox.getItemCount() > 0)
                    {
                        dataColumnBox.setSelectedIndex(0);
                    }
                }
                else
                {
                    dataColumnBox.setSelectedItem(columnName);
                }
                mBox.setSelected(abstractDiffer.getRegressionOptions().isMultiple());
                mControlList.setSelectedItem(abstractDiffer.getCurrentKey());
                setMComponents();
            }

            setFileTextField(abstractDiffer.getFile());
            relativeBox.setSelected(abstractDiffer.isRelativePath());
        }
        // Called outside the showSourceControls check; it returns at once when source controls are
        // hidden.
        inputChanged();
    }

    /**
     * Builds one row holding the label, the source box and either editorInitComponent or an empty
     * filler, then places the card panel below it to fill the rest. With showSourceControls false
     * the panel is returned empty.
     */
    protected JPanel getDiffControlPanel()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets.left= 2;
        c.insets.right= 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        
        JPanel panel = new JPanel(layout);

        if (showSourceControls)
        {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0;

            // label
            c.gridwidth = 1;
            layout.setConstraints(controlSourceLabel,c);
            panel.add(controlSourceLabel);

            // control source selection
            c.weightx = 2;
            layout.setConstraints(controlSourceBox,c);
            panel.add(controlSourceBox);

            c.weightx = 0;
            // REMAINDER makes the next component close the first row, so the card panel starts a
            // new row.
            c.gridwidth = GridBagConstraints.REMAINDER;
            // Line up with editor
            if( editorInitComponent == null )
            {
                JLabel filler = new JLabel();
                layout.setConstraints(filler,c);
                panel.add(filler);
            }
            else
            {
                layout.setConstraints(editorInitComponent,c);
                panel.add(editorInitComponent);
            }

            // source-specific card panel
            c.gridheight = GridBagConstraints.REMAINDER;
            // The card panel takes all remaining width and height weight, so the source editor
            // grows with the tab.
            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            layout.setConstraints(sourceCardPanel,c);
            panel.add(sourceCardPanel);
        }

        return panel;
    }

    /**
     * Returns an empty panel, so layoutComponents skips the options tab unless an override adds
     * components.
     */
    protected JPanel getOptionsPanel()
    {
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);

        return panel;
    }

    /**
     * Asks the differ for a fresh ignore control on every call and stores it in ignoreControl. For
     * a differ that is also a PropertyUser, the control is wrapped in a PropertyInstanceControl
     * limited to IgnoredXPathsPropertyType, which also needs the tool control cast to Branch.
     * Otherwise the ignore control is shown on its own.
     */
    private JPanel getIgnoredDifferencesPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        ignoreControl = abstractDiffer.createIgnoreControl(diffToolControl);

        Component addComponent;

        if (abstractDiffer instanceof PropertyUser)
        {
            Class[] propertyTypes = new Class[]{IgnoredXPathsPropertyType.class};

            propertyControl = new PropertyInstanceControl((PropertyUser)abstractDiffer,
                    ignoreControl, (Branch) diffToolControl, propertyTypes, false, true);

            addComponent = propertyControl;
        }
        else
        {
            addComponent = ignoreControl;
        }

        panel.add(addComponent, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Swaps a newly built panel into tab 1 so it shows the differ's current ignore state. It does
     * nothing when the differ cannot ignore differences, which also covers an options tab sitting
     * at index 1.
     */
    protected void updateIgnorePanel()
    {
        if (abstractDiffer.canIgnoreDiffs())
        {
            JPanel ignorePanel = getIgnoredDifferencesPanel();
            tabs.setComponentAt(1, ignorePanel);
        }
    }

    /**
     * Shows the card named by the selected item and enables the column box only for the data
     * source choice. It also refreshes the multiple-control widgets and enables the subclass
     * editors only for direct text.
     */
    private void inputChanged()
    {
        if (showSourceControls)
        {
            ControlSourceItem item = (ControlSourceItem)controlSourceBox.getSelectedItem();
            cards.show(sourceCardPanel, item.toString());

            // The web item choice is written to the differ at once; the other choices reach it
            // only through apply.
            if( ControlSource.DESCRIPTION_WEBITEM.equals(controlSourceBox.getSelectedItem().toString()))
            {
                abstractDiffer.setInputSource(4);
            }

            // ds components
            if (dataSourceAvailable)
            {
                dataColumnBox.setEnabled(isInput(ControlSource.DESCRIPTION_DATASOURCE));

                setMComponents();
            }

            if (directControl != null)
            {
                boolean directSelected = isInput(ControlSource.DESCRIPTION_DIRECT_TEXT);
                if( editorInitComponent != null )
                    editorInitComponent.setEnabled(directSelected);
                directControl.setEnabled(directSelected);
            }
        }
    }

    /**
     * Called by the key-list listener after the differ's current key has been set to the newly
     * selected key.
     */
    protected abstract void mControlChanged();

    /**
     * The checkbox is usable only when the differ has at least one control, and the key label and
     * list only when that box is also ticked. For example, a count of 0 disables all three
     * whatever the tick.
     */
    private void setMComponents()
    {
        mBox.setEnabled(abstractDiffer.getControlCount() > 0);
        mControlBoxLabel.setEnabled(mBox.isEnabled() && mBox.isSelected());
        mControlList.setEnabled(mBox.isEnabled() && mBox.isSelected());
    }

    /**
     * Null shows an empty field, which getRelativeLocationFromTextField reads back as null.
     */
    private void setFileTextField(RelativeLocation diffFile)
    {
        if (diffFile == null)
        {
            fileTextField.setText("");
        }
        else
        {
            fileTextField.setText(diffFile.getPath());
        }
    }
    
    /**
     * Builds a location from the typed path, relative to the differ according to the checkbox.
     * When StringUtil.hasContent rejects the text it returns null.
     */
    private RelativeLocation getRelativeLocationFromTextField() 
    {
        RelativeLocation ret = null;
        String path = fileTextField.getText();
        if (StringUtil.hasContent(path)) 
        {
            ret =  new RelativeLocation(path, abstractDiffer, relativeBox.isSelected());
        }
        return ret;
    }

    /**
     * Resolves the typed path with the default variable resolver. It returns null when the field
     * yields no location or the resolved location is not a FileProvider.
     */
    private File getFileFromTextField()
    {
        File ret = null;
        RelativeLocation rl = getRelativeLocationFromTextField();
        if (rl != null)
        {
            BaseLocation loc = rl.getFile(VariableResolverUtil.getDefaultResolver());
            if (loc instanceof FileProvider) 
            {
                ret = ((FileProvider)loc).getFile();
            }
        }
        return ret;
    }

    /**
     * Opens a modal dialog over the app console and returns null if the user cancels or closes it.
     */
    public File chooseFile(File initialDirectory, String title, int mode)
    {
        JFileChooser chooser = new JFileChooser(initialDirectory);
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(STR_OK);
        chooser.setFileSelectionMode(mode);
        File file = null;
        if(chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile();
        }
        return file;
    }

    /**
     * Falls back to SINGLE_CONTROL_KEY when the list has no selection, for example when it holds
     * no keys.
     */
    ControlKey getCurrentKey()
    {
        ControlKey key = (ControlKey) mControlList.getSelectedItem();
        if (key == null)
            return ControlKey.SINGLE_CONTROL_KEY;
        return key;
    }

    /**
     * After this the list has no selection, so getCurrentKey returns SINGLE_CONTROL_KEY until keys
     * are added again.
     */
    void clearControls()
    {
        mControlList.removeAllItems();
    }

    /**
     * Writes the widgets into the differ: input source, column name, multiple-control type (1 when
     * ticked, 0 when not) and file, then applies the property control. The ignore control is
     * applied here only while its tab at index 1 is showing, because stateChanged applies it
     * whenever another tab is selected.
     */
    public void apply()
    {
        if (showSourceControls)
        {
            // apply source box input source selection
            ControlSourceItem item = (ControlSourceItem)controlSourceBox.getSelectedItem();
            abstractDiffer.setInputSource(item.getSource());

            // apply source panel source-specific components
            if (dataSourceAvailable)
            {
                abstractDiffer.setColumnName((String)dataColumnBox.getSelectedItem());
                abstractDiffer.getRegressionOptions().setType(mBox.isSelected() ? 1 : 0);
            }
            // An empty path field stores null, clearing the differ's file.
            abstractDiffer.setFile(getRelativeLocationFromTextField()); 
        }

        if (propertyControl != null)
            propertyControl.apply();

        if (ignoreControl != null && tabs.getSelectedIndex() == 1)
        {
            ignoreControl.apply();
        }
    }

    /**
     * Refills the column box and tries to restore the previous choice. The non-editable box
     * ignores a name missing from the new list and keeps the first column added. For example, old
     * "id" with new columns "name" and "age" leaves "name" selected.
     */
    public void dataSourceChanged(List<String> columnNames)
    {
        String old = (String)dataColumnBox.getSelectedItem();

        dataColumnBox.removeAllItems();
        Iterator it = columnNames.iterator();
        while (it.hasNext())
        {
            dataColumnBox.addItem((String) it.next());
        }

        dataColumnBox.setSelectedItem(old);
    }

    /**
     * Shows every value of the selected key in a KeyDialog centred on the app console.
     */
    public void showFullSelectedKey()
    {
        ControlKey key = (ControlKey)mControlList.getSelectedItem();
        JDialog dialog = new KeyDialog(key);
        App.centerDialog(dialog);
        dialog.setVisible(true);
    }

    /**
     * Opens a KeyValuesControl for the selected key with the source's ignored key values; without
     * a control source it only reports through AppLogger.firewall.
     */
    public void ignoreParameters()
    {
        ControlSource source = abstractDiffer.getControlSource();
        if (source == null)
        {
            AppLogger.firewall(NL_SOURCE_NULL_WHEN);
        }
        else
        {
            ControlKey key = (ControlKey)mControlList.getSelectedItem();

            KeyValuesControl ctrl = new KeyValuesControl(key, source.getIgnoredKeyValues());
            App.centerDialog(ctrl);
            ctrl.setVisible(true);
        }
    }

    /**
     * Overrides JPanel.setEnabled and passes the flag to the child widgets while keeping their own
     * conditions. The multiple-control widgets stay off unless a control exists and the box is
     * ticked, and editorInitComponent stays off unless direct text is selected.
     */
    public void setEnabled(boolean enabled)
    {
        tabs.setEnabled(enabled);
        if (showSourceControls)
        {
            fileLabel.setEnabled(enabled);
            fileTextField.setEnabled(enabled);
            browseButton.setEnabled(enabled);
            relativeBox.setEnabled(enabled);

            if (dataSourceAvailable)
            {
                mBox.setEnabled(enabled && abstractDiffer.getControlCount() > 0);
                mControlBoxLabel.setEnabled(enabled && mBox.isEnabled() && mBox.isSelected());
                mControlList.setEnabled(enabled && mBox.isEnabled() && mBox.isSelected());

                // The column box and its label need at least one column, so an empty box stays
                // disabled even when enabling.
                dataColumnBox.setEnabled(enabled && dataColumnBox.getItemCount() > 0);
                dataSourceLabel.setEnabled(enabled && dataColumnBox.getItemCount() > 0);
            }
            
            boolean directSelected = isInput(ControlSource.DESCRIPTION_DIRECT_TEXT);

            if( editorInitComponent != null )
                editorInitComponent.setEnabled(enabled && directSelected);

            controlSourceLabel.setEnabled(enabled);
            controlSourceBox.setEnabled(enabled);
        }

        if (propertyControl != null)
        {
            propertyControl.setEnabled(enabled);
        }

        if (ignoreControl != null)
        {
            ignoreControl.setEnabled(enabled);
        }

        if (directControl != null)
        {
            directControl.setEnabled(enabled);
        }
    }

    /**
     * Read-only dialog listing one control key's values, closed by its button.
     */
    private class KeyDialog extends JDialog
    {
        private JTextArea keyArea;
        private JButton closeButton;

        KeyDialog(ControlKey key)
        {
            // The title carries the row number only when the key has one; keys with NO_ROW get the
            // plain title.
            super(App.getAppConsole(),
                   (key.getRow() == ControlKey.NO_ROW) ? STR_DATA_SOURCE_VALUES2 : WebtoolConstants.get("data.source.values.compound",key.getRow()));
            keyArea = new JTextArea(format(key));
            keyArea.setEditable(false);

            closeButton = new JButton(STR_CLOSE);
            closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    dispose();
                }
            });

            layoutStuff();
        }

        private void layoutStuff()
        {
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            getContentPane().setLayout(gbl);

            c.fill = GridBagConstraints.BOTH;
            c.weightx =1;
            c.weighty = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.gridheight = 1;

            JScrollPane keyScrollPane = new JScrollPane(keyArea);
            gbl.setConstraints(keyScrollPane, c);
            getContentPane().add(keyScrollPane);

            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.weighty = 0;
            gbl.setConstraints(closeButton, c);
            getContentPane().add(closeButton);

            // Fixed size of 250 by 400 pixels; the text area scrolls when the values run longer.
            setSize(250,400);
        }

        /**
         * Puts a header line first, then each ", "-separated part of the key string on its own
         * line. For example, "a, b" becomes the header, then "a", then "b".
         */
        private String format(ControlKey key)
        {
            String original = key.getKeyString();
            return STR_COLUMN_VALUE +
                "\n" + StringUtil.replace(original, ", ", "\n") ;
        }
    }

    /**
     * Only SELECTED is handled: a selection change also fires DESELECTED for the old item, and
     * this way the view refreshes once.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            inputChanged();
        }
    }

    /**
     * Selecting index 1 rebuilds the ignore panel. Selecting any other tab applies the property
     * and ignore controls so their edits reach the differ.
     */
    public void stateChanged(ChangeEvent e)
    {
        // Ignore stateChanged() while the control source box is disabled
        if( !controlSourceBox.isEnabled() )
            return;
        
        if (tabs.getSelectedIndex() == 1)
        {
            updateIgnorePanel();
        }
        else
        {
            if (propertyControl != null)
                propertyControl.apply();
        
            if (ignoreControl != null)
                ignoreControl.apply();
        }
    }

    /**
     * Compares with the selected item's toString, the same text used as the card name; it needs
     * the box to have a selection.
     */
    private boolean isInput(String controlSourceString)
    {
        return controlSourceString.equals(controlSourceBox.getSelectedItem().toString());
    }

    /**
     * Card for the data source choice. It creates dataSourceLabel and dataColumnBox, fills the box
     * with the tool control's column names, and preselects the differ's column if one is set.
     */
    private class DataSourceColumnPanel extends JPanel
    {
        public DataSourceColumnPanel()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            DataSourceColumnPanel panel = this;
            panel.setLayout(layout);

            c.insets.left= 2;
            c.insets.right= 2;
            c.insets.top = 2;
            c.insets.bottom = 2;

            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = GridBagConstraints.RELATIVE;

            c.anchor = GridBagConstraints.LINE_START;

            dataSourceLabel = new JLabel(WebtoolConstants.get("column.compound", ControlSource.DESCRIPTION_DATASOURCE));
            dataColumnBox = new JComboBox<String>(new Vector(diffToolControl.getColumnNames()));
            String selected = abstractDiffer.getColumnName();
            if (selected != null)
            {
                dataColumnBox.setSelectedItem(selected);
            }

            c.weightx = 0;
            c.gridwidth = 1;
            layout.setConstraints(dataSourceLabel, c);
            add(dataSourceLabel);

            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(dataColumnBox, c);
            add(dataColumnBox);
        }
    }

    /**
     * Card for the file choice: path field, relative checkbox, browse and open buttons. Focus loss
     * and browsing push the location into the differ immediately instead of waiting for apply.
     */
    private class FilePanel extends JPanel
    {
        public FilePanel()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            c.insets.left= 2;
            c.insets.right= 2;
            c.insets.top = 2;
            c.insets.bottom = 2;

            FilePanel panel = this;
            panel.setLayout(layout);

            fileLabel = new JLabel(ControlSource.DESCRIPTION_FILE);

            fileTextField = new JTextField();
            fileTextField.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                }

                // Stores the typed path in the differ whenever the field loses focus.
                public void focusLost(FocusEvent e)
                {
                    abstractDiffer.setFile(getRelativeLocationFromTextField());
                }
            });

            browseButton = new JButton(STR_BROWSE);
            browseButton.setMnemonic('B');
            browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Starts the chooser in the parent folder of the current path, or in the
                    // chooser's default folder when the path gives no file.
                    File lastDirectory = null;
                    File oldDiffFile = getFileFromTextField();
                    if (oldDiffFile != null)
                    {
                        lastDirectory = oldDiffFile.getParentFile();
                    }
                    File dFile = chooseFile(lastDirectory, STR_SELECT_FILE_COMPARE,JFileChooser.FILES_AND_DIRECTORIES);
                    if (dFile != null) 
                    {
                        // Wraps the path from FileUtil.attemptCanonicalPath relative to the differ
                        // according to the checkbox, and puts it in both the field and the differ.
                        RelativeLocation rl = new RelativeLocation(
                            FileUtil.attemptCanonicalPath(dFile), abstractDiffer, relativeBox.isSelected());
                        setFileTextField(rl);
                        abstractDiffer.setFile(rl);
                    }
                }
            });

            relativeBox = new JCheckBox(STR_PERSIST_AS_RELATIVE, abstractDiffer.isRelativePath());
            relativeBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Rebuilds the location with the new checkbox state and writes its path back,
                    // so the field shows the path in the form that setting produces.
                    setFileTextField(getRelativeLocationFromTextField());
                }
            });

            c.weightx = 0;
            c.gridwidth = 1;
            layout.setConstraints(fileLabel, c);
            add(fileLabel);

            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            layout.setConstraints(fileTextField, c);
            add(fileTextField);

            c.weightx = 0;
            layout.setConstraints(relativeBox, c);
            add(relativeBox);
            
            layout.setConstraints(browseButton, c);
            add(browseButton);

            openButton = new JButton(WebtoolConstants.get("open"));
            openButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A directory opens a second chooser limited to files inside it, and a
                    // cancelled chooser opens nothing. A CancelException from FileTypeInfo.open is
                    // swallowed.
                    File file = getFileFromTextField();
                    if (file != null && file.exists())
                    {
                        File fileToView = (file.isDirectory()) ? 
                            chooseFile(file, 
                            WebtoolConstants.get("select.regression.control.file"),
                            JFileChooser.FILES_ONLY) : file;

                        if( fileToView != null)
                        {
                            try
                            {
                                FileTypeInfo.open(WebtoolApp.getWebtoolApp(), new BaseFile(fileToView));
                            }
                            catch (CancelException e1) {}
                        }
                    }
                    else
                    {
                        // Shown when the path gives no file or the file does not exist.
                        AppLogger.showMessage(WebtoolConstants.get("specified.path.does.not.exist"),0);
                    }
                }
            });
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(openButton, c);
            add(openButton);
        }
    }

    /**
     * Card for direct text. It also builds the multiple-control checkbox, label and key list.
     * These are created in every case because other methods use them, but they are laid out only
     * when a data source exists and there are at least two keys.
     */
    public class DirectPanel extends JPanel
    {
        public DirectPanel()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            c.insets.left = 2;
            c.insets.right = 2;
            c.insets.top = 2;
            c.insets.bottom = 2;

            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = GridBagConstraints.RELATIVE;

            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_START;

            DirectPanel panel = this;
            panel.setLayout(layout);

            c.weightx = 0;
            c.gridwidth = 1;

            mBox = new JCheckBox(STR_MULTIPLE_CONTROLS);
            mControlBoxLabel = new JLabel(STR_DATA_SOURCE_VALUES);
            // Requires the differ to have a control source at this point; the keys are sorted by
            // KeyComparator before filling the list.
            Vector<ControlKey> keys = abstractDiffer.getControlSource().getKeys();
            ControlKey[] sortedKeys = keys.toArray(new ControlKey[keys.size()]);
            Arrays.sort(sortedKeys, new KeyComparator());
            mControlList = new JComboBox<ControlKey>(sortedKeys);
            mControlList.setSelectedItem(abstractDiffer.getCurrentKey());
            // Runs on both deselect and select. If lastSelectedKey is still the same object as the
            // differ's current key, apply() writes the widgets into the differ before the key
            // changes. Then the differ takes the new key, subclasses are told, and the new key is
            // remembered.
            mControlList.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    if (lastSelectedKey == abstractDiffer.getCurrentKey())
                    {
                        apply();
                    }
                    abstractDiffer.setCurrentKey(getCurrentKey());
                    mControlChanged();
                    lastSelectedKey = getCurrentKey();
                }
            });
            // The right-click menu and the double-click view both work only while the label is
            // enabled.
            mControlBoxLabel.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    triggerPopup(e);
                }

                public void mouseReleased(MouseEvent e)
                {
                    triggerPopup(e);
                }

                // Checked on both press and release, because platforms differ in which event is
                // the popup trigger.
                private void triggerPopup(MouseEvent e)
                {
                    if (e.isPopupTrigger() && mControlBoxLabel.isEnabled())
                    {
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem showAllItem = new JMenuItem(STR_VIEW_DATA_SOURCE);
                        showAllItem.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                showFullSelectedKey();
                            }
                        });
                        popup.add(showAllItem);

                        JMenuItem ignoreItem = new JMenuItem(STR_SET_PARAMETERS_IGNORE);
                        ignoreItem.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                ignoreParameters();
                            }
                        });
                        popup.add(ignoreItem);

                        popup.setInvoker(mControlBoxLabel);
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }

                public void mouseClicked(MouseEvent me)
                {
                    int clicks = me.getClickCount();
                    if (clicks >= 2 && mControlBoxLabel.isEnabled()) 
                    {
                        showFullSelectedKey();
                    }
                }
            });
            // Ticking the box only updates enabled states; the choice reaches the differ through
            // apply.
            mBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    setMComponents();
                }
            });

            if (dataSourceAvailable)
            {
                int count = mControlList.getModel().getSize();
                // With one key or none, the whole multiple-control row is left out.
                if (count > 1)
                {
                    c.weightx = 0;
                    layout.setConstraints(mBox, c);
                    add(mBox);

                    c.gridwidth = 1;
                    // The extra left inset indents the label from the checkbox; it is reset to 2
                    // for the list.
                    c.insets.left = 10;
                    layout.setConstraints(mControlBoxLabel, c);
                    add(mControlBoxLabel);

                    c.weightx = 1;
                    c.gridwidth = GridBagConstraints.REMAINDER;
                    c.insets.left= 2;
                    layout.setConstraints(mControlList, c);
                    add(mControlList);
                }
            }
        }
    }

    /**
     * Orders keys by row, highest first, because key2 is compared with key1. For example, rows 3,
     * 1, 2 sort to 3, 2, 1.
     */
    private class KeyComparator implements Comparator<ControlKey>
    {
        public int compare(ControlKey key1, ControlKey key2)
        {
            return key2.getRow().compareTo(key1.getRow());
        }
    }
}
