/*
 * Lets the user pick which data sources an aggregate combines, using two sorted lists with Add and
 * Remove buttons between them. Each button moves the single selected name to the other list and
 * selects it there. It then notifies one optional add/remove listener, which sees the lists
 * already updated. The chosen names are read back either as a name-to-null map to be resolved
 * elsewhere or as an enumeration for the OK action. Each button is enabled only while exactly one
 * item is selected in the list it moves items out of.
 */
package com.ellelia.data;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.OkObjectProvider;
import com.ellelia.util.SortableDefaultListModel;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringSorter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AggregatePanel
    extends JPanel
    implements Applyable, OkObjectProvider
{
    private static final String ADD = GuiConstants.get("add.right.arrow");
    private static final String REMOVE = GuiConstants.get("left.arrow.remove");
    private static final String AVAILABLE_DATA_SOURCES = GuiConstants.get("available.data.sources");
    private static final String SELECTED_DATA_SOURCES = GuiConstants.get("selected.data.sources");
    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";

    /**
     * Fixed cell width in pixels for both lists, so their width doesn't depend on the longest
     * name; five rows show before scrolling.
     */
    private static final int DEFAULT_WIDTH = 50;
    private static final int VISIBLE_ROW_COUNT = 5;
    private static final Sorter sorter = new StringSorter();

    private SortableDefaultListModel availableModel;
    private SortableDefaultListModel addedModel;
    private JList available;
    private JList added;
    private JButton add;
    private JButton remove;
    private ActionListener addRemoveListener;
    private JLabel availableDataSources;
    private JLabel selectedDataSources;

    public AggregatePanel(Set selectedSources, SortedSet allSources)
    {
        GridBagLayout bag = new GridBagLayout();
        this.setLayout(bag);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridx=0;
        c.gridy=0;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill = GridBagConstraints.BOTH;

        availableModel = new SortableDefaultListModel();
        // Sources already selected are left out of the available list, so no name appears on both
        // sides.
        for (Iterator it = allSources.iterator(); it.hasNext();)
        {
            String sourceName = (String)it.next();
            if (!selectedSources.contains(sourceName))
            {
                // Inserting with the shared string sorter keeps the list in sorted order as items
                // are added.
                availableModel.insert(sorter, sourceName);
            }
        }
        available = new JList(availableModel);
        available.setFixedCellWidth(DEFAULT_WIDTH);
        available.setVisibleRowCount(VISIBLE_ROW_COUNT);

        JScrollPane availableScroll = new JScrollPane(available);

        available.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        available.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Waits for the selection to settle before enabling or disabling Add.
                if(e.getValueIsAdjusting())
                {
                    return;
                }
                if(available.getSelectedIndices().length == 1)
                {
                    add.setEnabled(true);
                }
                else
                {
                    add.setEnabled(false);
                }
            }
        });

        JPanel left = new JPanel(new BorderLayout());
        availableDataSources = new JLabel(AVAILABLE_DATA_SOURCES);
        left.add(availableDataSources, NL_NORTH);
        left.add(availableScroll, NL_CENTER);
        // Columns 0 and 2 hold the lists and share all extra space equally; column 1 holds the
        // buttons at their natural size.
        bag.setConstraints(left, c);
        this.add(left);

        JPanel bPanel = new JPanel(new GridLayout(2, 1, 0, 5));
        add = new JButton(ADD);
        add.setMnemonic('a');
        // Both buttons start disabled because nothing is selected yet.
        add.setEnabled(false);
        remove = new JButton(REMOVE);
        remove.setMnemonic('r');
        remove.setEnabled(false);
        bPanel.add(add);
        bPanel.add(remove);

        c.gridx = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        bag.setConstraints(bPanel, c);
        this.add(bPanel);

        
        c.gridx=2;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill = GridBagConstraints.BOTH;

        addedModel = new SortableDefaultListModel();
        // Every selected source goes into the added list, even one missing from allSources.
        for (Iterator it = selectedSources.iterator(); it.hasNext();)
        {
            addedModel.insert(sorter, it.next());
        }
        added = new JList(addedModel);
        added.setFixedCellWidth(DEFAULT_WIDTH);
        added.setVisibleRowCount(VISIBLE_ROW_COUNT);
        JScrollPane addedScroll = new JScrollPane(added);
        added.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                if(e.getValueIsAdjusting())
                {
                    return;
                }
                if(added.getSelectedIndices().length == 1)
                {
                    remove.setEnabled(true);
                }
                else
                {
                    remove.setEnabled(false);
                }
            }
        });
        added.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel right = new JPanel(new BorderLayout());
        selectedDataSources = new JLabel(SELECTED_DATA_SOURCES);
        // Here add takes the constraint first and the component second, unlike the left panel;
        // both forms place the label at the top.
        right.add(NL_NORTH, selectedDataSources);
        right.add(NL_CENTER, addedScroll);
        bag.setConstraints(right, c);
        this.add(right);

        add.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addDataSource();
                callAddRemoveListener(e);
            }
        });

        remove.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeDataSource();
                callAddRemoveListener(e);
            }
        });
    }

    protected Map getDataSourceMappings()
    {
        // Values are null and only the names are set here; resolveSources in the viewer panel and
        // in the impl turns them into sources. A TreeMap keeps the names sorted.
        TreeMap mappings = new TreeMap();
        for (Enumeration enumeration = addedModel.elements(); enumeration.hasMoreElements();)
        {
            mappings.put(enumeration.nextElement(), null);
        }
        return mappings;
    }

    private void addDataSource()
    {
        // Add is only enabled with exactly one item selected, so x is a valid index when this runs
        // from the button.
        int x=available.getSelectedIndex();
        String selected = (String)availableModel.elementAt(x);
        availableModel.removeElementAt(x);
        addedModel.insert(sorter, selected);
        // The sorted insert may place the name anywhere, so its index is looked up again before it
        // is selected; selecting it enables Remove through the list's selection listener.
        x = addedModel.indexOf(selected);
        if (x >= 0)
        {
            added.setSelectedIndex(x);
            added.ensureIndexIsVisible(x);
        }
    }

    private void removeDataSource()
    {
        int x = added.getSelectedIndex();
        String selected = (String)addedModel.getElementAt(x);
        addedModel.removeElementAt(x);
        availableModel.insert(sorter, selected);
        // Mirror of addDataSource: the name goes back into its sorted place and is selected, which
        // enables Add.
        x = availableModel.indexOf(selected);
        if (x >= 0)
        {
            available.setSelectedIndex(x);
            available.ensureIndexIsVisible(x);
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
        available.setEnabled(enable);
        added.setEnabled(enable);
        // Disabling turns both buttons off; enabling restores each only when its list has exactly
        // one selection, as the selection listeners would.
        if(enable && available.getSelectedIndices().length == 1)
        {
            add.setEnabled(true);
        }
        else
        {
            add.setEnabled(false);
        }
        if(enable && added.getSelectedIndices().length == 1)
        {
            remove.setEnabled(true);
        }
        else
        {
            remove.setEnabled(false);
        }
        if(availableDataSources != null)
        {
            availableDataSources.setEnabled(enable);
        }
        if(selectedDataSources != null)
        {
            selectedDataSources.setEnabled(enable);
        }
    }

    public void addAddRemoveListener(ActionListener listener)
    {
        // Holds a single listener; a later call replaces the earlier one.
        addRemoveListener = listener;
    }

    private void callAddRemoveListener(ActionEvent e)
    {
        if(addRemoveListener != null)
        {
            addRemoveListener.actionPerformed(e);
        }
    }

    /**
     * Nothing to apply, because the choice is read through getDataSourceMappings or getOkObject.
     */
    @Override
    public void apply()
    {

    }

    @Override
    public Object getOkObject()
    {
        // Returns the selected names as an enumeration in sorted order.
        return addedModel.elements();
    }
}
