package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.deployable.MonitorArchive;
import com.ellelia.monitor.rstat.RstatAgentCreator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.CloseItemListener;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import webtool.app.WebtoolApp;
import webtool.loadtest.wizard.MonitorState;

/**
 * Wizard page with two checkbox tables, one for built-in monitor types and one for deployed
 * monitor archives. Column 0 holds the name and column 1 a Boolean selection; apply() copies the
 * checked names back into the state.
 */
public class MonitorStateView extends WizardPanel {

    /** Monitor information text. */
    private static final String STR_MONITOR_INFO = ResourceBundleManager.getString("monitor.info");

    /** Information icon. */
    private static final String NL_INFO = "info"; //NON-NLS-1$

    /** String for the table displaying the different types of monitors. */
    private static final String STR_MONITOR_TYPE = ResourceBundleManager.getString("monitor.type");

    /** String for the table displaying the different types of monitors. */
    private static final String STR_SELECTION = ResourceBundleManager.getString("selection");

    /** String for the list of deployed monitor types. */
    private static final String STR_DEPLOYED_MONITOR_TYPES = ResourceBundleManager.getString("deployed.monitor.types");

    /** String for the list of built in monitor types. */
    private static final String STR_BUILT_IN_MONITOR_TYPES = ResourceBundleManager.getString("built.in.monitor.types");

    /** String - 'unknown'*/
    private static final String STR_UNKNOWN = ResourceBundleManager.getString("unknown");

    //loadtest Wizard state object, monitor state
    private MonitorState state;

    /**
     * Rows are in a fixed order: 0 windows, 1 weblogic, 2 websphere, 3 jboss, 4 tomcat, 5
     * remoteJvm, 6 snmp, 7 rstat, 8 custom. selectBuiltInMonitor and the rstat disabled-row index
     * depend on this order.
     */
    private JTable builtInTable;
    private JTable deployedTable;

    /** Construct the view for the monitor state object. */
    public MonitorStateView(MonitorState state) {
        this.state = state;
        init();
    } //-- MonitorStateView(state)

    /** Initialize the subcomponents. */
    private void init() {
        setLayout(new BorderLayout());
        add(getSelectionPanel(), BorderLayout.CENTER);

        // create the label
        JLabel label = new JLabel(STR_MONITOR_INFO, SwingConstants.LEFT);
        // Without an app instance the tip label is shown without an icon.
        if (WebtoolApp.getApp() != null) {
            Icon info = WebtoolApp.getApp().getIcon(NL_INFO);
            label = new JLabel(STR_MONITOR_INFO, info, SwingConstants.LEFT);
        }
        label.setVerticalTextPosition(SwingConstants.TOP);
        label.setBorder(new EmptyBorder(8, 8, 9, 8)); // top left bottom right
        label.setIconTextGap(6);

        // add the label at the bottom
        add(label, BorderLayout.SOUTH);
    } //-- init()

    /**
     * Accept the name of an immutable (builtin) monitor and attempt to select it.
     * This way we can initialize which monitors are selected when the monitor select
     * dialog is displayed.
     *
     * @param monitorName the name of the monitor to select
     * @throws MonitorException if the monitorName can not be found.
     */
    public void selectBuiltInMonitor(String monitorName) throws MonitorException {
        // These row numbers must match the order of the data array built in getSelectionPanel.
        // Rows 0 to 8 are matched by name here, including the custom entry.
        int row = -1;
        // monitorName must be non-null, since equals is called on it.
        if (monitorName.equals(state.windows())) {
            row = 0;
        } else if (monitorName.equals(state.weblogic())) {
            row = 1;
        } else if (monitorName.equals(state.websphere())) {
            row = 2;
        } else if (monitorName.equals(state.jboss())) {
            row = 3;
        } else if (monitorName.equals(state.tomcat())) {
            row = 4;
        } else if (monitorName.equals(state.remoteJvm())) {
            row = 5;
        } else if (monitorName.equals(state.snmp())) {
            row = 6;
        } else if (monitorName.equals(state.rstat())) {
            row = 7;
        } else if (monitorName.equals(state.custom())) {
            row = 8;
        }
        if (row >= 0) {
            // Writes through the model, so the checkbox is set even on a disabled row.
            // isCellEditable only limits edits made by the user.
            builtInTable.getModel().setValueAt(new Boolean(true), row, 1);
        } else {
            final String NL_NO_MONITOR = "No such monitor - "; //$NON-NLS-1$
            throw new MonitorException(NL_NO_MONITOR + monitorName);
        }
    }

    /**
     * Accept the name of an mutable (deployed) monitor and attempt to select it.
     * This way we can initialize which monitors are selected when the monitor select
     * dialog is displayed.
     *
     * @param monitorName the name of the monitor to select
     * @throws MonitorException if the monitorName can not be found.
     */
    public void selectDeployedMonitor(String monitorName) throws MonitorException {
        // Matches the displayed name in column 0, so an archive without a name can only be matched
        // by the 'unknown' text. When several rows share a name, only the first one is checked.
        boolean monitorFound = false;
        TableModel tm = deployedTable.getModel();
        for (int i = 0; i < tm.getRowCount(); ++i) {
            Object nameObj = tm.getValueAt(i, 0); //get the monitor name in this row
            if (nameObj != null) {
                String curMonitorName = nameObj.toString();
                if (curMonitorName.equals(monitorName)) {
                    tm.setValueAt(new Boolean(true), i, 1);
                    monitorFound = true;
                    break;
                }
            }
        }
        if (!monitorFound) {
            //the named monitor was not found
            final String NL_NO_MONITOR = "No such monitor - "; //$NON-NLS-1$
            throw new MonitorException(NL_NO_MONITOR + monitorName);
        }
    }

    /** Construct the monitor type selection components. */
    private JPanel getSelectionPanel() {
        JPanel selectionPanel = new JPanel(new BorderLayout());

        String[] columns = { STR_MONITOR_TYPE, STR_SELECTION };

        // A built-in row starts checked when its name is already in the state's built-in list.
        Vector builtins = state.getBuiltInMonitors();

        Object[][] data = new Object[9][];
        data[0] = new Object[] { state.windows(), new Boolean(builtins.contains(state.windows())) };
        data[1] = new Object[] { state.weblogic(), new Boolean(builtins.contains(state.weblogic())) };
        data[2] = new Object[] { state.websphere(), new Boolean(builtins.contains(state.websphere())) };
        data[3] = new Object[] { state.jboss(), new Boolean(builtins.contains(state.jboss())) };
        data[4] = new Object[] { state.tomcat(), new Boolean(builtins.contains(state.tomcat())) };
        data[5] = new Object[] { state.remoteJvm(), new Boolean(builtins.contains(state.remoteJvm())) };
        data[6] = new Object[] { state.snmp(), new Boolean(builtins.contains(state.snmp())) };
        data[7] = new Object[] { state.rstat(), new Boolean(builtins.contains(state.rstat())) };
        data[8] = new Object[] { state.custom(), new Boolean(builtins.contains(state.custom())) };

        Vector disabledRows = new Vector();

        // if the rstat agent can't be created, disable it
        if (!RstatAgentCreator.getInstance().canCreateAgent()) {
            // Must equal the index of the rstat row in data. The row stays visible but greyed, and
            // its checkbox cannot be edited.
            disabledRows.add(new Integer(7)); // rstat
        }

        // Model shared by both tables. Only column 1 is editable, and only on rows that are not
        // listed in disabledRows.
        class MonitorTableModel extends AbstractTableModel {

            private String[] columns;

            private Object[][] data;

            private Vector disabledRows;

            public MonitorTableModel(String[] columns, Object[][] data, Vector disabledRows) {
                this.columns = columns;
                this.data = data;
                this.disabledRows = disabledRows;
            }

            public Vector getDisabledRows() {
                return disabledRows;
            }

            public int getColumnCount() {
                return columns.length;
            }

            public int getRowCount() {
                return data.length;
            }

            public String getColumnName(int col) {
                return columns[col];
            }

            /**
             * The class is taken from row 0. String for column 0 lets the custom renderer apply to
             * names, and Boolean for column 1 makes JTable show a checkbox.
             */
            public Class getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }

            public boolean isCellEditable(int row, int col) {
                // second column is always editable, unless we say it isn't
                if (col == 1 && !disabledRows.contains(new Integer(row))) {
                    return true;
                } else {
                    return false;
                }
            }

            public Object getValueAt(int row, int col) {
                return data[row][col];
            }

            public void setValueAt(Object value, int row, int col) {
                // Writes straight into the data array passed in, then notifies listeners so the
                // cell repaints.
                data[row][col] = value;
                fireTableCellUpdated(row, col);
            }

        } //-- MonitorTableModel

        builtInTable = new JTable(new MonitorTableModel(columns, data, disabledRows));

        builtInTable.getTableHeader().setReorderingAllowed(false);
        builtInTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        final class MonitorTypeRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

                // The cast requires every table using this renderer to have a MonitorTableModel.
                MonitorTableModel model = (MonitorTableModel) table.getModel();
                Vector disabled = model.getDisabledRows();
                if (disabled.contains(new Integer(row))) {
                    // The superclass call sets the font from the table on every call, so the
                    // italic font does not carry over to later rows. Only the colour is reset in
                    // the else branch.
                    c.setFont(c.getFont().deriveFont(Font.ITALIC));
                    c.setForeground(Color.GRAY);
                } else {
                    c.setForeground(Color.BLACK);
                }

                return this;
            }
        } //-- MonitorTypeRenderer

        // Registered only for String cells, so disabled rows grey out the name but not the
        // checkbox.
        builtInTable.setDefaultRenderer(String.class, new MonitorTypeRenderer());

        JScrollPane builtInScroll = new JScrollPane(builtInTable);
        builtInScroll.setPreferredSize(new Dimension(100, 150));

        JPanel builtInPanel = new JPanel(new BorderLayout());

        // add header label
        JLabel l = new JLabel(STR_BUILT_IN_MONITOR_TYPES);
        l.setHorizontalAlignment(SwingConstants.CENTER);
        l.setFont(l.getFont().deriveFont(Font.BOLD));
        builtInPanel.add(l, BorderLayout.NORTH);
        builtInPanel.add(builtInScroll, BorderLayout.CENTER);

        //deployed monitors
        Vector deployedTypes = state.getDeployedMonitorTypes();
        Vector deployed = state.getDeployedMonitors();
        // New objects are assigned rather than cleared, because the built-in model still holds the
        // previous disabledRows and data.
        disabledRows = new Vector();
        data = new Object[deployedTypes.size()][];
        for (int i = 0; i < deployedTypes.size(); i++) {
            MonitorArchive archive = (MonitorArchive) deployedTypes.elementAt(i);
            // Archives with errors are listed but cannot be checked.
            if (archive.hasErrors()) {
                disabledRows.add(new Integer(i));
            }

            String name = (archive.getName() == null ? STR_UNKNOWN : archive.getName());

            // The check uses the raw archive name, while the shown name replaces null with
            // 'unknown'.
            data[i] = new Object[] { name, new Boolean(deployed.contains(archive.getName())) };
        }
        deployedTable = new JTable(new MonitorTableModel(columns, data, disabledRows));

        deployedTable.getTableHeader().setReorderingAllowed(false);
        deployedTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        deployedTable.setDefaultRenderer(String.class, new MonitorTypeRenderer());

        JScrollPane deployedScroll = new JScrollPane(deployedTable);
        deployedScroll.setPreferredSize(new Dimension(100, 150));

        JPanel deployedPanel = new JPanel(new BorderLayout());

        // add header label
        l = new JLabel(STR_DEPLOYED_MONITOR_TYPES);
        l.setHorizontalAlignment(SwingConstants.CENTER);
        l.setFont(l.getFont().deriveFont(Font.BOLD));
        deployedPanel.add(l, BorderLayout.NORTH);
        deployedPanel.add(deployedScroll, BorderLayout.CENTER);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, builtInPanel, deployedPanel);
        splitPane.setDividerSize(2);
        // Initial divider position, 185 pixels from the top, which leaves room for the built-in
        // table.
        splitPane.setDividerLocation(185);

        selectionPanel.add(splitPane, BorderLayout.CENTER);

        return selectionPanel;
    }

    /** Copy the selected monitors back into the state. */
    public void apply() {
        // Assumes column 1 always holds a Boolean, as it is unboxed in the condition.
        Vector monitorNames = new Vector();
        TableModel model = builtInTable.getModel();
        for (int i = 0; i < model.getRowCount(); ++i) {
            Boolean b = (Boolean) model.getValueAt(i, 1);
            if (b) {
                monitorNames.add(model.getValueAt(i, 0).toString());
            }
        } //-- foreach row in model
        state.setBuiltInMonitors(monitorNames);

        monitorNames = new Vector();
        model = deployedTable.getModel();
        for (int i = 0; i < model.getRowCount(); ++i) {
            Boolean b = (Boolean) model.getValueAt(i, 1);
            if (b) {
                monitorNames.add(model.getValueAt(i, 0).toString());
            }
        } //-- foreach row in model

        // For an archive without a name, the stored name is the 'unknown' text that was displayed.
        state.setDeployedMonitors(monitorNames);
    }

    /** Test driver. */
    public static void main(String[] args) {

        // set look and feel
        try {
            // Any failure leaves the default look and feel in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable t) {
            ; // default look and feel
        }

        // load nls file for simulator
        final String NL_WEBTOOL_LOADTEST_SIM = "webtool.loadtest.sim.view.LoadtestViewConstants"; //$NON-NLS-1$
        ResourceBundleManager.loadBundle(NL_WEBTOOL_LOADTEST_SIM);

        MonitorState ms = new MonitorState(new SimulatorConfiguration(), null);
        MonitorStateView msView = new MonitorStateView(ms);

        final String NL_TEST = "Test"; //$NON-NLS-1$
        class MyFrame extends JFrame implements CloseItemListener {
            public MyFrame(String s) {
                super(s);
            }

            public void onClose() {
                ;
            }
        }
        MyFrame frame = new MyFrame(NL_TEST);
        frame.getContentPane().add(msView);
        frame.setSize(400, 600);
        frame.show();
        // Closing the test frame ends the JVM.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

    }
} //-- MonitorStateView
