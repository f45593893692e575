/*
 * Edits the list of data-model directories kept in the XML conversion preferences. The constructor
 * copies the stored directories into a private list, and a one-column read-only table model reads
 * that list directly. The Add and Remove buttons change the list and then tell the table to
 * reload. Nothing reaches the preferences until apply hands the list back to the provider, and
 * lock, unlock and setEnabled switch the buttons and the table together.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.preferences.XmlConversionPreferenceProvider;
import com.ellelia.swing.StickyFileChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

public class XmlConversionPrefsPanel extends PreferencesPanel implements Lockable, SOAPConstantsInterface 
{
    private String STR_ADD = WebtoolConstants.get("add2"); //$NON-NLS-1$
    private String STR_REMOVE = WebtoolConstants.get("remove"); //$NON-NLS-1$
    private String STR_DATA_MODEL_DIRS = WebtoolConstants.get("data.model.directories"); //$NON-NLS-1$
    private JButton addButton;
    private JButton removeButton;
    private JTable dataModelDirsTable;
    private TableModel dirsModel;
    private WebtoolPreferences prefs;
    /**
     * Working copy shown by the table; every row index in the table is an index into this list.
     */
    private List<File> dataModelDirs;
    
    /**
     * Uses the running application's preferences; the other constructor takes them explicitly.
     */
    public XmlConversionPrefsPanel() 
    {
        this(WebtoolApp.getWebtoolApp().getWebtoolPreferences());
    }
    
    public XmlConversionPrefsPanel(WebtoolPreferences somePrefs) 
    {
        super(new GridBagLayout());
        setBorder
        (
            new TitledBorder(STR_DATA_MODEL_DIRS)
        );
        GridBagLayout bag = (GridBagLayout) getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(2, 2, 2, 2);

        prefs = somePrefs;
        XmlConversionPreferenceProvider conversionPrefs = prefs.getXmlConversionPreferences();
        // Copying into a new ArrayList means adding or removing rows changes only this panel until
        // apply is called.
        dataModelDirs = new ArrayList<File>(conversionPrefs.getDataModelDirectories());
        dirsModel = getTableModel();
        dataModelDirsTable = new JTable(dirsModel)
        {
            public Dimension getPreferredScrollableViewportSize() 
            {
                Dimension dim = super.getPreferredScrollableViewportSize();
                // Caps the visible height at fifteen rows, so with 16-pixel rows the viewport asks
                // for at most 240 pixels and the scroll pane shows a vertical bar beyond that.
                // Fewer rows keep their smaller natural height.
                dim.height = Math.min(dim.height, 15 * getRowHeight());

                return dim;
            }
        };
        dataModelDirsTable.setBorder(BorderFactory.createLoweredBevelBorder());
        
        JScrollPane scroll =
        new JScrollPane
        (
            dataModelDirsTable,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        );
        bag.setConstraints(scroll, c);

        add(scroll);

        // The button panel shares the outer panel's GridBagLayout object, so the constraints
        // registered on bag for the buttons and for the scroll pane live in the same layout.
        JPanel buttonPanel = new JPanel(bag);
        GridBagConstraints c2 = new GridBagConstraints();
        c2.weightx = 0;
        c2.weighty = 0;
        c2.fill = GridBagConstraints.BOTH;
        c2.anchor = GridBagConstraints.CENTER;
        c2.insets = new Insets(2, 2, 2, 2);

        // Both buttons keep the default column and take rows 0 and 1, which stacks Add above
        // Remove.
        c2.gridy = 0;
        addButton = new JButton(STR_ADD);
        addButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event) 
                {
                    XmlConversionPrefsPanel.this.addDir();
                }
            }
        );
        bag.setConstraints(addButton, c2);
        buttonPanel.add(addButton);

        c2.gridy++;
        removeButton = new JButton(STR_REMOVE);
        removeButton.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent event) 
                {
                    removePaths(dataModelDirsTable.getSelectedRows());
                }
            }
        );
        bag.setConstraints(removeButton, c2);
        buttonPanel.add(removeButton);

        // Zero weights leave the extra space to the scroll pane, and with the default relative
        // position the button panel sits to its right.
        c.weightx = 0;
        c.weighty = 0;
        bag.setConstraints(buttonPanel, c);
        add(buttonPanel);
    }

    /**
     * The model reads dataModelDirs on every call rather than holding its own rows, so after a
     * change to that list the table only needs a TableModelEvent to redraw.
     */
    private TableModel getTableModel() 
    {
        return new AbstractTableModel()
        {
            public int getColumnCount() 
            {
                return 1;
            }

            public int getRowCount() 
            {
                return dataModelDirs.size();
            }

            public Object getValueAt(int row, int col) 
            {
                return dataModelDirs.get(row);
            }

            public String getColumnName(int columnIndex) 
            {
                return STR_DATA_MODEL_DIRS;
            }

            public boolean isCellEditable(int row, int col) 
            {
                return false;
            }

            public void setValueAt(Object value, int row, int col) 
            {
                // Only reached by direct calls, since no cell is editable; the value must be a
                // File or the cast fails.
                dataModelDirs.set(row, (File) value);

                fireTableCellUpdated(row, col);
            }
        };
    }
    
    /**
     * Opens a directory-only chooser over the application console and appends the chosen folder;
     * duplicates are not filtered. The table is told to reload whether or not a folder was chosen.
     */
    private void addDir() 
    {
        JFileChooser chooser = new StickyFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION)
        {
            File dir = chooser.getSelectedFile();

            dataModelDirs.add(dir);
        }

        dataModelDirsTable.tableChanged(new TableModelEvent(dirsModel));
    }
        
    /**
     * Walks the selected rows from last to first so earlier removals don't shift later indices.
     * With rows {1, 3} in a five-item list, index 3 goes first and then index 1, whereas going
     * forward would remove the old index 4 in second place. Indices outside the list are skipped,
     * and an empty array removes nothing.
     */
    private void removePaths(int[] rows) 
    {
        for (int i = rows.length - 1; i > -1; i--) 
        {
            if (rows[i] > -1 && rows[i] < dataModelDirs.size()) 
            {
                dataModelDirs.remove(rows[i]);
                dataModelDirsTable.tableChanged
                (
                    new TableModelEvent(dirsModel)
                );
            }
        }
    }
    
    /**
     * Writes the working list to the conversion preferences; until this runs the stored
     * directories are unchanged.
     */
    public void apply() 
    {
        XmlConversionPreferenceProvider conversionPrefs = prefs.getXmlConversionPreferences();
        conversionPrefs.setDataModelDirectories(dataModelDirs);
    }

    public void lock() 
    {
        setEnabled(false);
    }
    
    public void unlock() 
    {
        setEnabled(true);
    }
    
    /**
     * Switches only the two buttons and the table; the superclass setEnabled is not called, so
     * lock and unlock affect just these controls.
     */
    public void setEnabled(boolean enabled) 
    {
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        dataModelDirsTable.setEnabled(enabled);
    }

}
