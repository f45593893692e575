/*
 * Builds a Swing settings panel for a command-line tool that adds a MIME type chooser to the
 * superclass's panels. It has a sorted multi-select list of the MIME manager's visible types,
 * whose selection is stored as the tool's key names, and a combo box for the tool's output type.
 * The list model is loaded once in initialize and then kept in step by a manager listener, which
 * is removed when the enclosing window closes. Clicking a row toggles it instead of replacing the
 * selection. Select All and Clear Selection are enabled by updateButtons, and apply writes the
 * list and combo box choices back to the tool.
 */
package webtool.tool.gui;

import com.ellelia.gui.CLToolControl;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.help.HelpProvider;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringSorter;
import com.ellelia.util.VectorUtil;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEManagerEvent;
import webtool.mime.MIMEType;
import webtool.tool.CommandLineWebtool;

/** Implements the user interface for <CODE>CommandLineWebtool</CODE>.<P>
*/
public class CommandLineWebtoolControl extends CLToolControl
implements HelpProvider
{
    private static final String STR_MIME_TYPES =			WebtoolConstants.get("mime.types2");
    private static final String STR_SELECT_ALL =			WebtoolConstants.get("select.all");
    private static final String STR_CLEAR_SELECTION =		WebtoolConstants.get("clear.selection");
    private static final String STR_RESET =					WebtoolConstants.get("reset");
    private static final String STR_MIME_TYPE_OUTPUT =		WebtoolConstants.get("mime.type.of.output");
    JComboBox mimeBox;
    JLabel mimeTypes;
    JLabel mimeTypeOutput;
    @SuppressWarnings("serial")
    private class SortableDefaultListModel extends DefaultListModel
    {
        /**
         * Binary search over the model: imin starts one before the first index and imax one past
         * the last, and the loop narrows them until they are adjacent, so imax is the insert
         * point. Example: model [a, c, e], insert d: idx 1 (c), d is greater so imin=1; idx 2 (e),
         * d is less so imax=2; insert at 2 giving [a, c, d, e]. An element that compares equal to
         * one it meets is not inserted.
         */
        public void insertInSortedOrder(Sorter sorter, Object obj)
        {
            int imin = -1;
            int imax = model.size();
            // Without this early exit the loop would compute idx (0 + -1)/2 = 0 and read element 0
            // of an empty model.
            if (imax == 0)
            {
                insertElementAt(obj, 0);
                return;
            }
            do
            {
                int idx = (imax + imin)/2;
                Object o = model.elementAt(idx);
                int compare = sorter.compare(obj, o);
                if (compare == 0)
                {
                    return;
                }
                else if (compare > 0)
                {
                    imin = idx;
                }
                else
                {
                    imax = idx;
                }
            } while ((imax - imin) > 1);
            insertElementAt(obj, imax);
        }
    };
    private JButton reset;
    JList theList;
    SortableDefaultListModel model;
    JButton selectAll;
    JButton clearAll;
    /**
     * The tool's vector of MIME type names that the list selection is loaded from and written back
     * to.
     */
    Vector keys;
    MIMEManager manager;
    /**
     * Set on the first time the panel has a Window as its top-level ancestor, so the close
     * listener is added only once.
     */
    Window parentWindow = null;
    /**
     * Keeps the list model in step with the manager: added types go in by string order, removed
     * ones are matched with removeElement, and a remove-all empties the list. The combo box is not
     * touched here.
     */
    MIMEManager.MIMEManagerListener mimeListener = new MIMEManager.MIMEManagerListener()
    {
        public void MIMEChanged(MIMEManagerEvent e)
        {
            StringSorter sorter = new StringSorter();
            if (e.getReason() == MIMEManager.MIME_ADDED)
            {
                model.insertInSortedOrder(sorter, e.getMIME());
            }
            else if (e.getReason() == MIMEManager.MIME_REMOVED)
            {
                model.removeElement(e.getMIME());
            }
            else if (e.getReason() == MIMEManager.MIME_ALL_REMOVED)
            {
                model.removeAllElements();
            }
            updateButtons();
        }
    };

    /** Constructs an instance with an association to the given instance of
     * <CODE>CommandLineWebtool</CODE>.<P>
     * @param	aTool	The <CODE>CommandLineWebtool</CODE> to be associated
     *					with this instance.
     */
    public CommandLineWebtoolControl(CommandLineWebtool aTool)
    {
        super(aTool);
        // manager and theList are assigned only in initialize and addMIMEControl, so both must
        // have run before this point.
        manager.addMIMEManagerListener(mimeListener);
        addAncestorListener(new AncestorListener()
        {
            public void ancestorAdded(AncestorEvent e)
            {
                if (parentWindow == null && getTopLevelAncestor() instanceof Window)
                {
                    parentWindow = (Window)getTopLevelAncestor();
                    parentWindow.addWindowListener(new WindowAdapter()
                    {
                        // Unregisters the panel from the manager when its window closes, so the
                        // manager no longer calls into this panel.
                        public void windowClosed(WindowEvent e)
                        {
                            manager.removeMIMEManagerListener(mimeListener);
                        }
                    });
                }
            }

            public void ancestorMoved(AncestorEvent e)
            {
            }

            public void ancestorRemoved(AncestorEvent e)
            {
            }
        });
        theList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting()) updateButtons();
            }
        });
        // selectListFromKeys runs after the selection listener is added, so the selection it sets
        // also reaches updateButtons through that listener.
        updateButtons();
        selectListFromKeys();
    }

    /** Add Control panels for the tool, including MIME Manager panel.
    */
    protected void addSubpanels()
    {
        // The model, keys and manager must exist before any panel is built. The MIME rows go last,
        // each placed on a new grid row below the superclass's rows.
        initialize();
        super.addSubpanels();
        addMIMEControl();
    }

    /** Add the command line subpanel
     */
    protected void addArgvControl()
    {
        // The argument control edits a copy of the tool's argv template together with the tool's
        // argument vector, and takes the next grid row.
        argv = ((CommandLineTool)tool).getArgvTemplate().getCopy();
        argvControl = new ArgvWebtoolControl(argv, null, this,
                                             ((CommandLineWebtool)tool).getArgsVector());
        c.gridy++;
        bag.setConstraints(argvControl, c);
        add(argvControl);
    }

    /** Add the command line name panel
    */
    protected void addNamePanel()
    {
        nameField = new TextFieldPanel(GuiConstants.get("name") + " ",
                                       getTool().getName());
        nameField.addTextFieldListener(this);
        nameField.setMnemonic('N');
        // The name field takes the first grid row and stretches horizontally. When a data source
        // is available it is wrapped in the data source panel instead of being added directly.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        if (isDataSourceAvailable())
        {
            add(getDataSourcePanel(nameField), true);
        }
        else
        {
            bag.setConstraints(nameField, c);
            add(nameField, true);
        }
    }

    /**
     * Names the help page shown for this panel.
     */
    public String getHelp()
    {
        return "extool.htm";
    }

    /** Intialize the MIME Manager control.<P>
     */
    protected void initialize()
    {
        keys = ((CommandLineWebtool)tool).getKeys();
        model = new SortableDefaultListModel();
        manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
        // Types are added in the manager's enumeration order. Only types added later go through
        // insertInSortedOrder.
        Enumeration types = manager.getVisibleTypes();
        while (types.hasMoreElements())
        {
            model.addElement(types.nextElement());
        }
    }

    /** Add the MIME Manager control.<P>
    */
    protected void addMIMEControl()
    {
        mimeTypes = new JLabel(STR_MIME_TYPES);
        c.gridy++;
        bag.setConstraints(mimeTypes, c);
        add(mimeTypes);

        theList = new JList(model);
        JScrollPane pane = new JScrollPane(theList);
        // The selection model turns clicks into toggles. For a single row, the first call of a
        // gesture records whether that row was already selected. That call and any later drag
        // calls then remove or add rows in that one mode until adjusting ends.
        theList.setSelectionModel(new DefaultListSelectionModel()
        {
            boolean dragging = false;
            boolean removing = false;

            public void setSelectionInterval(int index0, int index1)
            {
                if (index0 != index1)
                {
                    // For a range (for example a shift-click), the range is added when the anchor
                    // row index0 is selected and removed when it is not.
                    if (isSelectedIndex(index0))
                    {
                        super.addSelectionInterval(index0, index1);
                    }
                    else
                    {
                        super.removeSelectionInterval(index0, index1);
                    }
                }
                else
                {
                    if (!dragging)
                    {
                        removing = isSelectedIndex(index0);
                    }
                    if (removing)
                    {
                        super.removeSelectionInterval(index0, index1);
                    }
                    else
                    {
                        super.addSelectionInterval(index0, index1);
                    }
                }
                // Any call marks a gesture in progress, so later single-row calls reuse the
                // recorded removing mode.
                dragging = true;
            }

            public void setValueIsAdjusting(boolean isAdjusting)
            {
                if (!isAdjusting)
                {
                    dragging = false;
                }
            }
        });
        c.gridy++;
        bag.setConstraints(pane, c);
        add(pane);
        selectAll = new JButton(STR_SELECT_ALL);
        selectAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Selects every row, from 0 to size - 1.
                theList.addSelectionInterval(0, theList.getModel().getSize() - 1);
            }
        });

        clearAll = new JButton(STR_CLEAR_SELECTION);
        clearAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                theList.clearSelection();
            }
        });

        reset = new JButton(STR_RESET);
        reset.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                selectListFromKeys();
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(selectAll);
        buttonPanel.add(clearAll);
        buttonPanel.add(reset);
        c.gridy++;
        bag.setConstraints(buttonPanel, c);
        add(buttonPanel);
        mimeTypeOutput = new JLabel(STR_MIME_TYPE_OUTPUT);
        c.gridy++;
        bag.setConstraints(mimeTypeOutput, c);
        add(mimeTypeOutput);
        MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
        // The combo box holds its own snapshot of the visible types and starts on the tool's
        // current target type.
        mimeBox = new JComboBox(VectorUtil.toVector(mimeManager.getVisibleTypes()));
        c.gridy++;
        bag.setConstraints(mimeBox, c);
        add(mimeBox);
        mimeBox.setSelectedItem(((CommandLineWebtool)tool).getTargetMimeType());
    }

    /** Set the enabled status of buttons based on the list selection status.
    */
    protected void updateButtons()
    {
        if (theList.isSelectionEmpty())
        {
            clearAll.setEnabled(false);
            selectAll.setEnabled(true);
        }
        else
        {
            clearAll.setEnabled(true);
            // Counts how many leading indices run 0, 1, 2 without a gap, stopping at the first
            // mismatch. Select All is disabled only when that run covers the whole model. Example:
            // with 3 rows, [0, 1, 2] gives curr 3 and disables it, while [0, 2] stops at 1 and [0,
            // 1] ends at 2, so both leave it enabled.
            int[] selected = theList.getSelectedIndices();
            int curr;
            for (curr = 0; curr < selected.length; curr++)
            {
                if (curr != selected[curr])
                {
                    break;
                }
            }
            if (curr == theList.getModel().getSize())
            {
                selectAll.setEnabled(false);
            }
            else
            {
                selectAll.setEnabled(true);
            }
        }
    }

    /** Set the selected values of the list for the keys in the seletion
      * of the MIME managers.
    */
    protected void selectListFromKeys()
    {
        // Rebuilds the selection from the stored key names. A name the manager resolves to
        // CONTENT_UNKNOWN is skipped, and each other type is located in the model with indexOf.
        theList.clearSelection();
        for (int i = 0; i < keys.size(); i++)
        {
            MIMEType mime = manager.getType((String)keys.elementAt(i));
            if (mime != MIMEType.CONTENT_UNKNOWN)
            {
                int idx = model.indexOf(mime);
                theList.addSelectionInterval(idx, idx);
            }
        }
    }

    /** Actions to perform when user applies the changes in the GUI.
     * This includes extracting MIME types from the list and storing them in
     * the keys used by the tool.<P>
     */
    public void apply()
    {
        // The tool's own key vector is cleared and refilled in place with the names of the
        // selected types, in list order, then passed back through setKeys. The output type is then
        // taken from the combo box.
        super.apply();
        Vector vec = ((CommandLineWebtool)tool).getKeys();
        vec.clear();
        Object[] arr = theList.getSelectedValues();
        for (int i = 0; i < arr.length; i++)
        {
            vec.add(((MIMEType)arr[i]).getName());
        }
        ((CommandLineWebtool)tool).setKeys(vec);
        ((CommandLineWebtool)tool).setTargetMimeType((MIMEType)mimeBox.getSelectedItem());
    }

    /** Enables or disables controls in the panel.<P>
    @param	enabled	Enables (true) or disables (false) components.
    */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mimeBox.setEnabled(enabled);
        theList.setEnabled(enabled);
        // Both buttons are first set to the panel state. When enabling, updateButtons then
        // corrects them to match the current selection.
        selectAll.setEnabled(enabled);
        clearAll.setEnabled(enabled);
        if (enabled)
        {
            updateButtons();
        }
        reset.setEnabled(enabled);
        mimeTypes.setEnabled(enabled);
        mimeTypeOutput.setEnabled(enabled);
    }

    public CommandLineWebtool getCommandLineWebtool()
    {
        return (CommandLineWebtool)tool;
    }
}
