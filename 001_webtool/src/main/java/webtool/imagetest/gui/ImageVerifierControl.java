/*
 * Shows the image criteria an ImageVerifier currently tests in a sortable three-column table (file
 * name, criteria type, selection value), with a button that opens ImageTestCreatorDialog and a
 * slider for the allowed image difference. Criteria are copied from the tool on first use,
 * setImageCriteria swaps in a new vector and table model, and apply writes both the criteria and
 * the slider value back to the tool. addNewPanel creates table, scroll, configure and granularity,
 * so it must run before setImageCriteria, setEnabled or apply. Double-clicking or right-clicking a
 * row opens an ImageControlDialog for the criteria matching that row.
 */
package webtool.imagetest.gui;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.ResizingSortableTable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.imagetest.ImageCriteria;
import webtool.imagetest.ImageTestCreatorDialog;
import webtool.imagetest.ImageVerifier;
import webtool.path.BrowserItem;

/**
 * ImageVerifierControl are controls for an ImageVerifier object.
 */
public class ImageVerifierControl extends HelpfulToolControl {

    // indices for names
    private static final int NAME_IDX = 0;

    /**
     * Column indices shared by getData when filling rows and by getMatchingCriteriaFromRow when
     * reading them back; they must stay in step with the order of names.
     */
    private static final int CRIT_IDX = 1;

    private static final int VAL_IDX = 2;

    /** The ImageControls */
    private Vector crits;

    /** Names */
    private static final String[] names = {
        WebtoolConstants.get("name5"), WebtoolConstants.get("criteria"),
        WebtoolConstants.get("value")
    };

    /** the table of ImageControlcs */
    private ResizingSortableTable table;

    /** the scroll pane holding the table */
    private JScrollPane scroll;

    private JButton configure;

    /**
     * Holds the allowed difference times ten, so slider 0..100 spans 0% to 10% in tenths of a
     * percent.
     */
    private JSlider granularity;

    /**
     * Constructs a ImageVerifierControl.
     */
    public ImageVerifierControl(ImageVerifier aTool) {
        super(aTool, "functrun.htm");
    }

    /**
     * Returns the image criteria, copying them from the tool on first use.
     */
    public Vector getImageCriteria() {
        if (crits == null) {
            // Vector.clone makes a shallow copy, so changes to this list stay out of the tool's
            // own vector until apply; the ImageCriteria elements themselves are shared.
            crits = (Vector) ((ImageVerifier) getTool()).getImageControls().clone();
        }
        return crits;
    }

    public void setImageCriteria(Vector images) {
        // Rebuilds the model rather than editing rows, then refits columns; crits is replaced
        // afterwards so later row lookups and apply use the new vector.
        table.setModel(getModel(images));
        scroll.revalidate();
        SwingUtil.fitColumns(table);
        crits = images;
    }

    /**
     * Inserts components into the control.
     */
    @Override
    protected void addSubpanels() {
        addNewPanel();
    }

    /**
     * Inserts a scroll pane with a list of images into the panel.
     */
    protected void addNewPanel() {
        // Built from getImageCriteria, which also fills crits; getMatchingCriteriaFromRow depends
        // on crits being set by this point.
        table = getTable(getImageCriteria());

        // add listener for clicks on table
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                doClick(e);
            }
        });

        scroll = new JScrollPane(table);

        // fit columns on setting width
        scroll.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Refits columns whenever the scroll pane's size changes, so the table keeps
                // filling the available width.
                SwingUtil.fitColumns(table);
            }
        });
        TitledBorder title = new TitledBorder(new EtchedBorder(),
            WebtoolConstants.get("currently.tested.images"));
        scroll.setBorder(title);
        scroll.setPreferredSize(new Dimension(400, 100));
        SwingUtil.fitColumns(table);
        // Uses the inherited constraints c and layout bag; each block moves gridy down one row,
        // and this row spans both columns and takes all spare space.
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 1;
        bag.setConstraints(scroll, c);
        add(scroll);
        configure = new JButton(WebtoolConstants.get("configure.tests"));
        configure.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ImageVerifier tool = (ImageVerifier) getTool();
                BrowserItem item = tool.getItem();
                // The dialog's owner follows the window this control sits in: a Dialog, else a
                // Frame, else the application console when neither applies.
                Container top = getTopLevelAncestor();
                if (top instanceof Dialog) {
                    new ImageTestCreatorDialog((Dialog) top, item, ImageVerifierControl.this);
                } else if (top instanceof Frame) {
                    new ImageTestCreatorDialog((Frame) top, item, ImageVerifierControl.this);
                } else {
                    new ImageTestCreatorDialog(WebtoolApp.getAppConsole(), item,
                        ImageVerifierControl.this);
                }
            }
        });
        // row 2
        c.fill = GridBagConstraints.NONE;
        // Second row: the button keeps its own size and sits at the right edge, spanning both
        // columns.
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        c.weightx = 0;
        c.weighty = 0;
        bag.setConstraints(configure, c);
        add(configure);
        setupScroll();
    }

    private void doClick(MouseEvent e) {
        final int row = table.rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 for a click below the last row, which is ignored.
        if (row < 0) {
            return;
        }
        // A left double-click opens the image at once; a single right-click instead offers the
        // same action through a one-item popup.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.getClickCount() > 1) {
            // get the original image data
            displayTestImage(row);
        } else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 && e.getClickCount() == 1) {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem item = new JMenuItem(WebtoolConstants.get("view.test.image"));
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the row captured when the popup opened, not the row under the mouse
                    // when the item is chosen.
                    displayTestImage(row);
                }
            });
            menu.add(item);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Displays the original image data in a dialog.
     */
    private void displayTestImage(int row) {
        ImageCriteria match = getMatchingCriteriaFromRow(row);
        // When no criteria matches the row, the problem is logged and no dialog is shown.
        if (match != null) {
            new ImageControlDialog(match);
        } else {
            String COULD_NOT_FIND_MATCH_MESSAGE = "Could not find matching ImageCriteria"; //$NON-NLS-1$
            AppLogger.firewall("Could not find matching ImageCriteria");
        }
    }

    private void setupScroll() {
        // First row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        // The label sits in column 0 of this row; the slider placed next has gridheight 2, so it
        // spans this row and the following text row in column 1.
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        JLabel label = new JLabel(WebtoolConstants.get("allowed.image.difference"));
        bag.setConstraints(label, c);
        add(label);

        // First row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 1;
        c.weighty = 0;
        // Tool value times ten, truncated by the int cast; a granularity of 2.57 starts the slider
        // at 25.
        int startValue = (int) (((ImageVerifier) getTool()).getGranularity() * 10);
        granularity = new JSlider(JSlider.HORIZONTAL, 0, 100, startValue);
        granularity.setPaintTicks(true);
        granularity.setPaintLabels(true);
        granularity.setMajorTickSpacing(10);
        granularity.setMinorTickSpacing(1);
        Hashtable labelTable = new Hashtable();
        // Labels every tenth slider step with whole percentages: value 50 shows "5%", value 100
        // shows "10%".
        for (int i = 0; i <= 10; ++i) {
            labelTable.put(new Integer(i * 10), new JLabel(i + "%")); //$NON-NLS-1$
        }
        granularity.setLabelTable(labelTable);
        bag.setConstraints(granularity, c);
        add(granularity);

        // row 2
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        // Read-only readout in tenths of a percent, since the slider labels show only whole
        // percents; slider value 55 gives "5.5%".
        final JTextField text = new JTextField(granularity.getValue() / 10.0 + "%"); //$NON-NLS-1$
        text.setEditable(false);
        bag.setConstraints(text, c);
        add(text);

        granularity.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Same scale as apply: value 37 shows "3.7%" and is stored in the tool as 3.7.
                double value = granularity.getValue() / 10.0;
                text.setText(value + "%"); //$NON-NLS-1$
            }
        });
    }

    /**
     * Enables and disables this control
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the configure button and the slider are switched; the table stays clickable.
        configure.setEnabled(enabled);
        granularity.setEnabled(enabled);
    }

    /**
     * Returns a Table Model that has the data in crits
     */
    private TableModel getModel(Vector crits) {
        return new DefaultTableModel(getData(crits), names);
    }

    /**
     * Returns a ResizingSortableTable from the Vector of ImageControls
     */
    private ResizingSortableTable getTable(Vector crits) {
        // The table is built directly from the string array; later replacements go through
        // getModel instead.
        String[][] data = getData(crits);
        return new ResizingSortableTable(data, names);
    }

    /**
     * Returns a String array array from a Vector of ImageControls.
     * 
     * @param crits
     *            A Vector of ImageControlcs
     * @return A two-dimensional String array of the ImageControlcs
     */
    private String[][] getData(Vector crits) {
        final int NUM_COLS = 3;
        // create the string array to handle the data
        String[][] data = new String[crits.size()][NUM_COLS];
        // get all the data together to make the model
        for (int i = 0; i < crits.size(); i++) {
            // Each element must be an ImageCriteria, or the cast throws ClassCastException.
            ImageCriteria crit = (ImageCriteria) crits.elementAt(i);
            // name
            data[i][NAME_IDX] = crit.getFileName();
            // type
            data[i][CRIT_IDX] = getCriteriaAsString(crit.getCriteriaType());
            // value
            data[i][VAL_IDX] = crit.getSelectionCriteria();
        }
        return data;
    }

    /**
     * Returns the String representation of a criteria constant.
     * 
     * @param criteria
     *            An ImageCriteria constant: 0 for id, 1 for name, 2 for src.
     */
    private String getCriteriaAsString(int criteria) {
        // Maps type codes 0, 1 and 2 to localized labels; any other code yields an empty string,
        // leaving that row's criteria column blank.
        switch (criteria) {
            case 0:
                return WebtoolConstants.get("id");
            case 1:
                return WebtoolConstants.get("name5");
            case 2:
                return WebtoolConstants.get("src");
            default:
                return "";
        }
    }

    /**
     * Applies the criteria and the allowed image difference to the tool.
     */
    @Override
    public void apply() {
        ImageVerifier tool = (ImageVerifier) getTool();
        // Hands over the control's current vector, which setImageCriteria may have replaced; the
        // slider value goes back divided by ten, so 25 becomes 2.5.
        tool.setImageControls(getImageCriteria());
        tool.setGranularity(granularity.getValue() / 10.0);
    }

    /**
     * Gets the ImageCriteria that has this name and this type.
     */
    private ImageCriteria getMatchingCriteriaFromRow(int row) {
        // Values are read through the table's displayed row, so the lookup matches by content and
        // still works after the user sorts the table.
        String critString = (String) table.getValueAt(row, CRIT_IDX);
        String value = (String) table.getValueAt(row, VAL_IDX);
        for (Iterator it = crits.iterator(); it.hasNext();) {
            ImageCriteria crit = (ImageCriteria) it.next();
            // Only type label and selection value are compared, not file name; when several
            // criteria share both, the first in crits is returned.
            if (getCriteriaAsString(crit.getCriteriaType()).equals(critString)
                && crit.getSelectionCriteria().equals(value)) {
                return crit;
            }
        }
        // Reached when no criteria in crits has this type and value; displayTestImage logs it.
        return null;
    }
}
