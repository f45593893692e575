/*
 * Shows the simulator's component deployments in three stacked tables: one row per deployment, the
 * runnable classes of the selected deployment, and whether its archive loaded. All three table
 * models read the shared outputs list by index, and the lower two also read the main table's
 * selected row, so each selection event makes them revalidate and repaint. The refresh button
 * starts a background thread that, while holding refreshLock, empties the list, reloads
 * deployments through the preferences, refills the list and repaints. Each list change and repaint
 * is handed to the event thread with invokeAndWait.
 */
package webtool.loadtest.sim.view.component;

import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDeploymentOutput;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Panel describing all the built-in components available to the simulator.
 */
public class ComponentBuiltInView extends JPanel implements ListSelectionListener {

  /**
   * Globalized strings
   */
  private static final String STR_NAME = ResourceBundleManager.getString("name"); //$NON-NLS-1$
  private static final String STR_DESCRIPTION = ResourceBundleManager.getString("description"); //$NON-NLS-1$

  private static final String STR_PROPERTY = ResourceBundleManager.getString("property"); //$NON-NLS-1$
  private static final String STR_VALUE = ResourceBundleManager.getString("value"); //$NON-NLS-1$

  private static final String STR_MESSAGE = ResourceBundleManager.getString("message"); //$NON-NLS-1$

  private static final String STR_RUNNABLE = ResourceBundleManager.getString("runnable"); //$NON-NLS-1$
  private static final String STR_RUNNABLE_OUTPUT = ResourceBundleManager.getString("runnable.output"); //$NON-NLS-1$

  /**
   * Label texts shown above the descriptor table and the validation table.
   */
  private static final String STR_COMPONENT_DESCRIPTOR = ResourceBundleManager.getString("component.descriptor.html"); //$NON-NLS-1$
  private static final String STR_COMPONENT_VALIDATION = ResourceBundleManager.getString("component.validation.html"); //$NON-NLS-1$

  /**
   * Shown for descriptor rows past the two known rows, and in the validation table when a
   * deployment failed but carries no exception.
   */
  private static final String STR_UNKNOWN = ResourceBundleManager.getString("unknown3"); //$NON-NLS-1$
  private static final String STR_COMPONENT_ARCHIVE_VALID = ResourceBundleManager.getString("component.arch.valid"); //$NON-NLS-1$
  /**
   * Success state
   */
  private static final ValidationState SUCCESS_STATE = new ValidationState(true);
  /**
   * Failure state
   */
  private static final ValidationState FAILURE_STATE = new ValidationState(false);

  /**
   * Used as the title of the panel's border.
   */
  private static final String STR_BUILTIN_COMPONENTS = ResourceBundleManager.getString("builtin.components2"); //$NON-NLS-1$

  private static final String STR_REFRESH = ResourceBundleManager.getString("refresh"); //$NON-NLS-1$

  /**
   * Column for deployment name
   */
  private static final int COL_NAME = 0;
  /**
   * Column for deployment description
   */
  private static final int COL_DESCRIPTION = 1;
  /**
   * Column describing property name
   */
  private static final int COL_PROPERTY = 0;
  /**
   * Column describing property value
   */
  private static final int COL_VALUE = 1;
  /**
   * Column for outputting state
   */
  private static final int COL_MESSAGE = 0;

  /**
   * Row describing runnable class
   */
  private static final int ROW_RUNNABLE = 0;
  /**
   * Row describing runnable output class
   */
  private static final int ROW_RUNNABLE_OUTPUT = 1;

  /**
   * Outputs for each deployment
   */
  private List outputs;
  /**
   * Serializes refreshes
   */
  private final Object refreshLock = new Object();
  /**
   * Preferences
   */
  private ComponentPreferences prefs;

  /*
   * VIEW COMPONENTS
   */
  /**
   * Main table
   */
  private JTable builtInTable;
  /**
   * Table showing component descriptor values
   */
  private JTable descriptorTable;
  /**
   * Table showing component validation status
   */
  private JTable validationTable;

  /**
   * Constructor
   * 
   * @param prefs Preferences
   */
  public ComponentBuiltInView(ComponentPreferences prefs) {
    // The deployments are copied into a Vector that every table model reads by index. The refresh
    // later clears and refills this same list on the event thread, and Vector synchronizes each single call.
    this.outputs = new Vector(prefs.getDeployments());
    // Kept so the refresh thread can reload deployments through the same preferences object.
    this.prefs = prefs;

    /*
     * Initialize view
     */
    init();
  }

  /**
   * Separate method that initializes the view
   */
  private void init() {
    /*
     * Setup components
     */
    JButton refreshButton = createRefreshButton();
    // The descriptor and validation models read this field's selected row each time they are asked
    // for rows or cells, so it is what links the three tables.
    builtInTable = createBuiltInComponentsTable();
    descriptorTable = createComponentDescriptorTable();
    validationTable = createComponentValidationTable();

    /*
     * Setup view
     */
    setLayout(new GridBagLayout());
    // Single column: each component takes the next gridy. Tables get weight 1 on both axes and
    // fill BOTH, so spare space is split among the three tables. Labels and the button get weight
    // 0 and fill NONE, so they keep their preferred size.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;

    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    add(new JScrollPane(builtInTable), c);
    c.gridy++;

    c.weighty = 0.0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    add(new JLabel(STR_COMPONENT_DESCRIPTOR), c);
    c.gridy++;

    c.weighty = c.weightx = 1.0;
    c.fill = GridBagConstraints.BOTH;
    add(new JScrollPane(descriptorTable), c);
    c.gridy++;

    c.weighty = 0.0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    add(new JLabel(STR_COMPONENT_VALIDATION), c);
    c.gridy++;

    c.weighty = 1.0;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.BOTH;
    add(new JScrollPane(validationTable), c);
    c.gridy++;

    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    // Adds a 4-pixel gap above the refresh button only, since it is the last component added.
    c.insets.top = 4;
    add(refreshButton, c);

    setBorder(new TitledBorder(STR_BUILTIN_COMPONENTS));

    /*
     * Update the position of the selection
     */
    if (outputs.size() > 0) {
      // Places the anchor and lead at row 0. The size guard keeps them from pointing at a row that
      // does not exist when there are no deployments.
      builtInTable.getSelectionModel().setAnchorSelectionIndex(0);
      builtInTable.getSelectionModel().setLeadSelectionIndex(0);
    }
  }

  /**
   * Creates a new refresh button
   * 
   * @return new button
   */
  private JButton createRefreshButton() {
    final JButton button = new JButton(STR_REFRESH);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Reloading runs off the event thread, so the window keeps painting while deployments
        // load. Each click starts its own thread, and refreshLock makes a later click wait until
        // the earlier reload has finished.
        new Thread() {
          public void run() {
            synchronized (refreshLock) {
              // Emptying the list and repainting first makes all three tables show zero rows while
              // loading, instead of reading entries that are about to be replaced.
              setOutputs(new Vector());
              revalidateAll();
              prefs.loadDeployments(true, true);
              // The reloaded deployments are copied into the existing outputs list, so the table
              // models keep reading the same list object.
              setOutputs(prefs.getDeployments());
              revalidateAll();
            }
          }
        }.start();
      }
    });

    return button;
  }

  /**
   * Replaces the outputs on the event thread
   */
  private void setOutputs(final List deployments) {
    // invokeAndWait blocks the refresh thread until the event thread has run both clear and
    // addAll, so no other event-thread task runs between the two calls. Interruption and task
    // exceptions are ignored, and the refresh goes on to its next step.
    try {
      SwingUtil.invokeAndWait(new Runnable() {
        public void run() {
          outputs.clear();
          outputs.addAll(deployments);
        }
      });
    }
    catch (InterruptedException e1) {
    }
    catch (InvocationTargetException e1) {
    }
  }

  /**
   * Cause all tables to be revalidated
   */
  private void revalidateAll() {
    // Blocks until the event thread has revalidated the three tables and queued their repaints.
    // The refresh thread's next step runs only after that.
    try {
      SwingUtil.invokeAndWait(new Runnable() {
        public void run() {
          builtInTable.revalidate();
          builtInTable.repaint();
          descriptorTable.revalidate();
          descriptorTable.repaint();
          validationTable.revalidate();
          validationTable.repaint();
        }
      });
    }
    catch (InterruptedException e1) {
    }
    catch (InvocationTargetException e1) {
    }
  }

  /**
   * Creates the main table
   * 
   * @return new table
   */
  private JTable createBuiltInComponentsTable() {
    /*
     * Create the table model
     */
    TableModel model = new AbstractTableModel() {
      public int getColumnCount() {
        return 2;
      }

      public int getRowCount() {
        // Row count follows the list size directly, so clearing the list shows an empty table once
        // it is revalidated and repainted.
        return outputs.size();
      }

      public String getColumnName(int column) {
        String name = null;
        if (column == COL_NAME) {
          name = STR_NAME;
        }
        else if (COL_DESCRIPTION == column) {
          name = STR_DESCRIPTION;
        }
        else {
          // An unknown column is logged through the firewall and given a null header.
          AppLogger.firewall("Unexpected column index");
        }
        return name;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
        // A loaded deployment shows its descriptor's name and description. If the deployment is
        // null, for example an archive that failed to load, the name column shows the jar file
        // path from its location and the description cell stays null.
        ComponentDeploymentOutput output = (ComponentDeploymentOutput) outputs.get(rowIndex);
        ComponentDeployment deployment = output.getDeployment();
        String value = null;

        /*
         * Retrieve value
         */
        if (deployment != null) {
          ComponentDescriptor descriptor = deployment.getDescriptor();

          if (columnIndex == COL_NAME) {
            value = descriptor.getComponentName();
          }
          else if (COL_DESCRIPTION == columnIndex) {
            value = descriptor.getComponentDescription();
          }
          else {
            AppLogger.firewall("Unexpected column index");
          }
        }
        else {
          if (columnIndex == COL_NAME) {
            ComponentArchiveLocation cal = output.getLocation();
            value = cal.getJarFilePath();
          }
          else if (COL_DESCRIPTION != columnIndex) {
            AppLogger.firewall("Unexpected column index");
          }
        }

        return value;
      }
    };

    /*
     * Create the actual table
     */
    JTable table = new JTable(model);
    table.getTableHeader().setReorderingAllowed(false);
    // This panel receives the main table's selection events so it can redraw the two dependent
    // tables. Single selection means those tables describe exactly one deployment.
    table.getSelectionModel().addListSelectionListener(this);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    return table;
  }

  /**
   * Creates a table showing a new component descriptor
   * 
   * @return new table
   */
  private JTable createComponentDescriptorTable() {
    /*
     * Create table model
     */
    TableModel model = new AbstractTableModel() {
      public int getColumnCount() {
        return 2;
      }

      public int getRowCount() {
        // Two rows, runnable and runnable output, only when the selected index is inside the
        // current list and that deployment loaded. Otherwise zero rows. The range check covers a
        // selection left over after a refresh shrank or emptied the list.
        int selectedRow = builtInTable.getSelectedRow();

        int rowCount = 0;
        if (selectedRow >= 0 && selectedRow < outputs.size()) {
          ComponentDeploymentOutput output = (ComponentDeploymentOutput) outputs.get(selectedRow);
          ComponentDeployment deployment = output.getDeployment();

          if (deployment != null) {
            rowCount = 2;
          }
        }

        return rowCount;
      }


      public String getColumnName(int column) {
        String name = null;
        if (column == COL_PROPERTY) {
          name = STR_PROPERTY;
        }
        else if (COL_VALUE == column) {
          name = STR_VALUE;
        }
        else {
          AppLogger.firewall("Unexpected column index");
        }
        return name;
      }


      public Object getValueAt(int rowIndex, int columnIndex) {
        String value = null;

        int selectedRow = builtInTable.getSelectedRow();
        // JTable asks for cells only below getRowCount, which is nonzero only for a valid
        // selection of a loaded deployment.
        ComponentDeploymentOutput output = (ComponentDeploymentOutput) outputs.get(selectedRow);
        ComponentDeployment deployment = output.getDeployment();

        if (deployment != null) {
          ComponentDescriptor descriptor = deployment.getDescriptor();

          if (columnIndex == COL_PROPERTY) {
            if (rowIndex == ROW_RUNNABLE) {
              value = STR_RUNNABLE;
            }
            else if (ROW_RUNNABLE_OUTPUT == rowIndex) {
              value = STR_RUNNABLE_OUTPUT;
            }
            else {
              // Row indices other than the two named rows show the unknown text.
              value = STR_UNKNOWN;
            }
          }
          else if (COL_VALUE == columnIndex) {
            if (rowIndex == ROW_RUNNABLE) {
              value = descriptor.getRunnableClassName();
            }
            else if (ROW_RUNNABLE_OUTPUT == rowIndex) {
              value = descriptor.getRunnableOutputClassName();
            }
            else {
              value = STR_UNKNOWN;
            }
          }
        }

        return value;
      }
    };

    /*
     * Create actual table
     */
    JTable table = new JTable(model);
    table.getTableHeader().setReorderingAllowed(false);

    return table;
  }

  /**
   * Creates a new table model that relays any component validation errors.
   * 
   * @return new component validation table
   */
  private JTable createComponentValidationTable() {
    /*
     * Create the table model
     */
    TableModel model = new AbstractTableModel() {
      public int getColumnCount() {
        return 2;
      }

      public int getRowCount() {
        // One row whenever the selection is inside the list, whether the deployment loaded or not.
        // That row reports the load result.
        int selectedRow = builtInTable.getSelectedRow();

        int rowCount = 0;
        if (selectedRow >= 0 && selectedRow < outputs.size()) {
          rowCount = 1;
        }
        return rowCount;
      }

      public String getColumnName(int column) {
        String name = null;
        if (column == COL_MESSAGE) {
          name = STR_MESSAGE;
        }
        else if (COL_DESCRIPTION == column) {
          name = STR_DESCRIPTION;
        }
        else {
          AppLogger.firewall("Unexpected column index");
        }
        return name;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
        int selectedRow = builtInTable.getSelectedRow();
        ComponentDeploymentOutput output = (ComponentDeploymentOutput) outputs.get(selectedRow);
        ComponentDeployment deployment = output.getDeployment();

        /*
         * Retrieve value
         */
        Object ret = null;
        // A loaded deployment yields SUCCESS_STATE and the archive-valid text. A failed one yields
        // FAILURE_STATE and its exception's localized message, or the unknown text if there is no
        // exception.
        if (deployment != null) {
          if (columnIndex == COL_MESSAGE) {
            ret = SUCCESS_STATE;
          }
          else if (COL_DESCRIPTION == columnIndex) {
            ret = STR_COMPONENT_ARCHIVE_VALID;
          }
          else {
            AppLogger.firewall("Unexpected column index");
          }
        }
        else {
          if (columnIndex == COL_MESSAGE) {
            ret = FAILURE_STATE;
          }
          else if (COL_DESCRIPTION == columnIndex) {
            ComponentArchiveException e = output.getException();
            if (e != null) {
              ret = e.getLocalizedMessage();
            }
            else {
              ret = STR_UNKNOWN;
            }
          }
          else {
            AppLogger.firewall("Unexpected column index");
          }
        }

        return ret;
      }
    };

    /*
     * Create actual table
     */
    final ValidationStateRenderer renderer = new ValidationStateRenderer();
    // Column 0 holds ValidationState objects, so it gets the ValidationStateRenderer. Other
    // columns use the table's default renderer. The column compared here is the view index, which
    // matches the model index only because reordering is turned off below.
    JTable table = new JTable(model) {
      public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == COL_MESSAGE) {
          return renderer;
        }
        else {
          return super.getCellRenderer(row, column);
        }
      }
    };

    table.getTableHeader().setReorderingAllowed(false);

    return table;
  }

  /**
   * Both lower tables work out their rows from builtInTable's selection, so any change there must
   * revalidate and repaint them. This runs for every selection event, including events fired while
   * the selection is still adjusting.
   */
  public void valueChanged(ListSelectionEvent e) {
    descriptorTable.revalidate();
    descriptorTable.repaint();
    validationTable.revalidate();
    validationTable.repaint();
  }
}
