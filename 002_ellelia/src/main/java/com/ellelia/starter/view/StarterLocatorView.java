/*
 * Shows the starters found by a StarterLocator in a sortable five-column table, and lets the user
 * check sync and process state, synchronize, reverse, start and stop the selected ones through a
 * StarterController. The view registers itself as the locator's listener. Each found starter
 * causes a full table rebuild with placeholder text, and updateStartersTable later fills in the
 * status from the Starter looked up by the host in column 0. The host string links table rows to
 * Starter objects throughout: selection, sorting and the double-click properties dialog all map
 * rows back by host. Buttons follow the selection through updateControls, while lock and unlock
 * override them and set the isLocked flag that suspends that logic.
 */
package com.ellelia.starter.view;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterFactory;
import com.ellelia.starter.StarterLocator;
import com.ellelia.starter.StarterLocatorListener;
import com.ellelia.starter.StarterLog;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing panel that acts both as the locator's listener and as the view the controller drives. All
 * table reads and writes go through startersTm, and rows are matched to Starter objects by
 * comparing host strings.
 */
public class StarterLocatorView extends JPanel implements StarterLocatorListener, CommonStarterView {
    /**
     * Labels are read once, at class load, from StarterViewResources under the given keys, and are
     * shared by every instance.
     */
    private static final String STR_MAKE_BACKUP = StarterViewResources.getString("make.backup"); //NL18N_INIT
    private static final String STR_UNKNOWN = StarterViewResources.getString("unknown"); //NL18N_INIT
    private static final String STR_OUT_OF_SYNC = StarterViewResources.getString("out.of.sync"); //NL18N_INIT
    private static final String STR_IN_SYNC = StarterViewResources.getString("in.sync"); //NL18N_INIT
    private static final String STR_NOT_RUNNING = StarterViewResources.getString("not.running"); //NL18N_INIT
    private static final String STR_RUNNING = StarterViewResources.getString("running"); //NL18N_INIT
    private static final String STR_TRUE = StarterViewResources.getString("true"); //NL18N_INIT
    private static final String STR_FALSE = StarterViewResources.getString("false"); //NL18N_INIT
    private static final String STR_VIEW = StarterViewResources.getString("view"); //NL18N_INIT
    private static final String STR_SETTINGS = StarterViewResources.getString("settings"); //NL18N_INIT
    private static final String STR_LOG = StarterViewResources.getString("log"); //NL18N_INIT
    private static final String STR_CLOSE = StarterViewResources.getString("close"); //NL18N_INIT
    private static final String STR_REFRESH = StarterViewResources.getString("refresh"); //NL18N_INIT
    private static final String STR_CHECK_SYNCHRONIZATION = StarterViewResources.getString("check.synchronization"); //NL18N_INIT
    private static final String STR_SYNCHRONIZE = StarterViewResources.getString("synchronize"); //NL18N_INIT
    private static final String STR_REVERSE = StarterViewResources.getString("reverse"); //NL18N_INIT
    private static final String STR_CHECK_PROCESS_STATE = StarterViewResources.getString("check.process.state"); //NL18N_INIT
    private static final String STR_START = StarterViewResources.getString("start"); //NL18N_INIT
    private static final String STR_STOP = StarterViewResources.getString("stop"); //NL18N_INIT
    private static final String STR_HOST = StarterViewResources.getString("host"); //NL18N_INIT
    private static final String STR_APPLICATION_VERSION = StarterViewResources.getString("application.version"); //NL18N_INIT
    private static final String STR_ALLOW_SYNCHRONIZATION = StarterViewResources.getString("allow.synchronization"); //NL18N_INIT
    private static final String STR_PROCESS_STATE = StarterViewResources.getString("process.state"); //NL18N_INIT
    private static final String STR_PROCESS_PORT = StarterViewResources.getString("process.port"); //NL18N_INIT
    private static final String STR_STARTER_PROPERTIES = StarterViewResources.getString("starter.properties"); //NL18N_INIT
    private static final String STR_CLOSE2 = StarterViewResources.getString("close2"); //NL18N_INIT
    private static final String STR_STARTERS = StarterViewResources.getString("starters"); //NL18N_INIT
    private static final String STR_SYNCHRONIZATION_CONTROL = StarterViewResources.getString("synchronization.control"); //NL18N_INIT
    private static final String STR_PROCESS_CONTROL = StarterViewResources.getString("process.control"); //NL18N_INIT
    
    /**
     * Five thousand milliseconds, that is five seconds.
     */
    protected final static int locateTimeoutMs = 5000;
    
    protected JTable startersT;
    protected UneditableTableModel startersTm;
    protected DecoratedSortableTableHeader header;
    protected StarterLocator locator;
    protected StarterController controller;
    protected JButton locateBtn;
    protected JButton checkSyncBtn;
    protected JButton syncBtn;
    protected JButton reverseBtn;
    protected JButton checkProcessStateBtn;
    protected JButton startBtn;
    protected JButton stopBtn;
    /**
     * Its selected state is passed to controller.synchronize as the backup flag. init selects it
     * by default.
     */
    protected JCheckBox makeBackup = new JCheckBox(STR_MAKE_BACKUP);
    /**
     * When true, updateControls does nothing and double-clicks are ignored. Only lock and unlock
     * change it.
     */
    protected boolean isLocked = false;
    
    public StarterLocatorView(StarterLocator locator) {
        this.locator = locator;
        // The controller is created before init, so the button listeners wired in init always have
        // a controller to call.
        controller = new StarterController(this);
        init();
    }
    
    public StarterLocator getStarterLocator() {
        return locator;
    }
    
    /**
     * Every found starter triggers a full rebuild, so earlier status text in the table is replaced
     * by the unknown placeholder until updateStartersTable runs again.
     */
    public void foundStarter(Starter starter) {
        reloadStartersTable();
    }
    
    public void reloadStartersTable() {
        // The rebuild is handed to SwingUtil.invokeSoonest as a Runnable rather than done inline,
        // so it may run after this method returns.
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                // remove all existing rows
                int rows = startersTm.getRowCount();
                // Removing row 0 rows times empties the model, because each removal shifts the
                // rest up. With three rows, row 0 is removed three times.
                for (int i = 0; i < rows; i++) {
                    startersTm.removeRow(0);
                }
                // add new rows
                Enumeration enumr = locator.getStarters().elements();
                while (enumr.hasMoreElements()) {
                    Starter starter = (Starter) enumr.nextElement();
                    startersTm.addRow(new Object[] {
                        starter.getHost(),
                        STR_UNKNOWN,
                        STR_UNKNOWN,
                        STR_UNKNOWN,
                        STR_UNKNOWN
                    });
                }
            }
        });
    }
    
    /**
     * Entry point used through CommonStarterView. It only refreshes the table's status columns.
     */
    public void updateStartersView() {
        updateStartersTable();
    }

    /**
     * Rewrites columns 1 to 4 of each existing row from its Starter, found by the host in column
     * 0, and then re-sorts. Rows are never added or removed here. A host with no matching Starter
     * gets the unknown text in all four columns.
     */
    public void updateStartersTable() {
        int rows = startersTm.getRowCount();
        for (int i = 0; i < rows; i++) {
            String host = startersTm.getValueAt(i, 0).toString();
            Starter starter = getStarter(host);
            String syncState = STR_UNKNOWN;
            String allowsSync = STR_UNKNOWN;
            String procState = STR_UNKNOWN;
            String procPort = STR_UNKNOWN;
            if (starter != null) {
                // isInSync is an int code: 1 shows in-sync, 0 out-of-sync, and any other value
                // leaves the unknown text.
                switch (starter.isInSync()) {
                    case 1:
                        syncState = STR_IN_SYNC;
                        break;
                    case 0:
                        syncState = STR_OUT_OF_SYNC;
                        break;
                    default:
                        break;
                }
                // Same coding for process state: 1 is running, 0 not running, and any other value
                // stays unknown.
                switch (starter.getProcessState()) {
                    case 1:
                        procState = STR_RUNNING;
                        break;
                    case 0:
                        procState = STR_NOT_RUNNING;
                        break;
                    default:
                        break;
                }
                if (starter.getAllowsSynchronization()) {
                    allowsSync = STR_TRUE;
                } else {
                    allowsSync = STR_FALSE;
                }
                // The port is shown only for a running process. For example, state 1 with port
                // 8080 shows "8080", while state 0 leaves the unknown text.
                if (starter.getProcessState() == 1) {
                    procPort = String.valueOf(starter.getServerPort());
                }
            }
            // Column 1 receives the sync text, column 2 the allows-sync flag, column 3 the process
            // state and column 4 the port, matching the order filled above.
            startersTm.setValueAt(syncState, i, 1);
            startersTm.setValueAt(allowsSync, i, 2);
            startersTm.setValueAt(procState, i, 3);
            startersTm.setValueAt(procPort, i, 4);
        }
        sortTable();
    }
    
    /**
     * Sorts table content acc to currently selected column in table header.
     */
    protected void sortTable() {
        // The index is captured in a final local so the anonymous Sorter can read it. It is used
        // directly as a model column index.
        final int selection = header.getSelectedColumn();
        SortableVector table = new SortableVector();
        int rows = startersTm.getRowCount();
        int cols = startersTm.getColumnCount();
        int i;
        // Each model row is copied into its own Vector, so the sort works on the copy while the
        // model is cleared and refilled.
        for (i = 0; i < rows; i++) {
            Vector row = new Vector();
            for (int j = 0; j < cols; j++) {
                row.addElement(startersTm.getValueAt(i, j));
            }
            table.addElement(row);
        }
        Sorter sorter = new Sorter() {
            public int compare(Object ao, Object bo) {
                Vector av = (Vector) ao;
                Vector bv = (Vector) bo;
                // Cells are compared as strings. When the header is reversed, the order is
                // ascending, a before b; otherwise it is descending. As strings, port "10000"
                // sorts before "8080" in ascending order.
                if (header.getReversed()) {
                    return av.elementAt(selection).toString().compareTo(
                        bv.elementAt(selection).toString());
                } else {
                    return bv.elementAt(selection).toString().compareTo(
                        av.elementAt(selection).toString());
                }
            }
        };
        table.sort(sorter);
        // The selection has to be read before the rows are removed, because getSelectedStarters
        // maps selected row indices through the model, which is about to be emptied.
        Vector saveSelection = getSelectedStarters();
        for (i = 0; i < rows; i++) {
            startersTm.removeRow(0);
        }
        for (i = 0; i < rows; i++) {
            startersTm.addRow((Vector) table.elementAt(i));
            // Any rebuilt row whose host equals a previously selected starter's host is selected
            // again, so the selection follows hosts to their new positions.
            Iterator iter = saveSelection.iterator();
            while (iter.hasNext()) {
                Starter s = (Starter) iter.next();
                if (s.getHost().equals(
                    ((Vector) table.elementAt(i)).elementAt(0)))
                {
                    startersT.addRowSelectionInterval(i, i);
                }
            }
        }
    }
    
    /**
     * Linear scan of the locator's starters that returns the first one whose host equals the
     * argument, or null if none matches.
     */
    protected Starter getStarter(String host) {
        Starter starter;
        Enumeration enumr = locator.getStarters().elements();
        while (enumr.hasMoreElements()) {
            starter = (Starter) enumr.nextElement();
            if (starter.getHost().equals(host)) {
                return starter;
            }
        }
        return null;
    }
    
    /**
     * Maps each selected row index to its host in column 0 and collects every locator starter with
     * that host, following the selection order. An empty selection gives an empty Vector, which is
     * what disables the controls in updateControls.
     */
    public Vector getSelectedStarters() {
        int[] selection = startersT.getSelectedRows();
        Starter s;
        Vector selectedStarters = new Vector();
        for (int i = 0; i < selection.length; i++) {
            String hostName = startersTm.getValueAt(selection[i], 0).toString();
            Iterator iter = locator.getStarters().iterator();
            while(iter.hasNext()) {
                s = (Starter) iter.next();
                if(s.getHost().equals(hostName)) {
                    selectedStarters.add(s);
                }
            }
        }
        return selectedStarters;
    }
    
    public JMenu getViewMenu() {
        // Settings opens an OKCancelDialog around a new StarterLocatorSettingsView for the same
        // locator. Log reuses getLogMenuItem.
        JMenu viewMenu = new JMenu(STR_VIEW);
        JMenuItem settingsViewItem = new JMenuItem(STR_SETTINGS);
        settingsViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StarterLocatorSettingsView settingsView = new StarterLocatorSettingsView(locator);
                OKCancelDialog settingsDlg = OKCancelDialog.buildInstance(StarterLocatorView.this, settingsView, STR_SETTINGS);
                settingsDlg.displayCenter(StarterLocatorView.this);
            }
        });
        viewMenu.add(settingsViewItem);
        viewMenu.add(getLogMenuItem(STR_LOG));
        return viewMenu;
    }

    /**
     * Each click builds a fresh dialog holding StarterLog.getView(). The close button, the Enter
     * key through the default button, and Escape anywhere in the window all call the same
     * listener, which disposes the dialog.
     */
    protected JMenuItem getLogMenuItem(String title) {
        JMenuItem logViewItem = new JMenuItem(title);
        logViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final IndependentModalDialog logDlg =
                    IndependentModalDialog.buildInstance(StarterLocatorView.this, STR_LOG);
                Container logPanel = logDlg.getContentPane();
                logPanel.setLayout(new BorderLayout());
                logPanel.add(StarterLog.getView(), BorderLayout.CENTER);
                JButton closeBtn = new JButton(STR_CLOSE);
                closeBtn.setMnemonic(KeyEvent.VK_ESCAPE);
                ActionListener closeBtnListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        logDlg.dispose();
                    }
                };
                closeBtn.addActionListener(closeBtnListener);
                JPanel southPanel = new JPanel();
                southPanel.add(closeBtn);
                logPanel.add(southPanel, BorderLayout.SOUTH);
                logDlg.displayCenter(StarterLocatorView.this);
                logDlg.getRootPane().setDefaultButton(closeBtn);
                logDlg.getRootPane().registerKeyboardAction(closeBtnListener,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        });
        return logViewItem;
    }
    
    protected void init() {
        // Registration comes first, so starters found by later locate actions reach foundStarter
        // and rebuild the table.
        locator.addListener(this);
        
        locateBtn = new JButton(STR_REFRESH);
        locateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Refresh first rebuilds the rows with unknown status, and then starts a locate
                // action created by getLocateStartersAction, which subclasses can override.
                reloadStartersTable();
                StarterLocatorAction action = getLocateStartersAction();
                action.start(StarterLocatorView.this);
            }
        });
        checkSyncBtn = new JButton(STR_CHECK_SYNCHRONIZATION);
        checkSyncBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.checkSynchronization(getSelectedStarters());
            }
        });
        syncBtn = new JButton(STR_SYNCHRONIZE);
        syncBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Synchronize and reverse only run if the controller approves the current
                // selection. Synchronize goes through synchronize(), which adds the backup flag.
                if (controller.canPerformSyncOperation(getSelectedStarters())) {
                    synchronize(getSelectedStarters());
                }
            }
        });
        reverseBtn = new JButton(STR_REVERSE);
        reverseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (controller.canPerformSyncOperation(getSelectedStarters())) {
                    controller.reverse(getSelectedStarters());
                }
            }
        });
        checkProcessStateBtn = new JButton(STR_CHECK_PROCESS_STATE);
        checkProcessStateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Check, start and stop pass whatever is selected at click time straight to the
                // controller.
                controller.checkProcessState(getSelectedStarters());
            }
        });
        startBtn = new JButton(STR_START);
        startBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.start(getSelectedStarters());
            }
        });
        stopBtn = new JButton(STR_STOP);
        stopBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.stop(getSelectedStarters());
            }
        });
        
        // The five headings fix the column indices used by updateStartersTable and sortTable. The
        // model starts with zero rows.
        startersTm = new UneditableTableModel(new String[] {
            STR_HOST,
            STR_APPLICATION_VERSION,
            STR_ALLOW_SYNCHRONIZATION,
            STR_PROCESS_STATE,
            STR_PROCESS_PORT
        }, 0);
        startersT = new JTable(startersTm);
        // Any change to the table selection re-runs updateControls, so the enabled state of the
        // buttons tracks the selection.
        DefaultListSelectionModel list = new DefaultListSelectionModel();
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                updateControls();
            }
        });
        startersT.setSelectionModel(list);

        // Choosing a header column re-sorts the model and repaints the header. Column 0, the host,
        // is the initial sort key.
        header = new DecoratedSortableTableHeader(startersT.getColumnModel()) {
            protected void sortBy() {
                sortTable();
                repaint();
            }
        };
        header.setSelectedColumn(0);  // sort by host
        // Columns stay in model order, so a view column position equals the model index that
        // sortTable reads from each row Vector.
        header.setReorderingAllowed(false);
        startersT.setTableHeader(header);
        
        JPanel controls = new JPanel();
        MouseAdapter tableMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click opens properties only when the view is unlocked and a row is
                // selected. Only the first selected starter is used, and nothing opens until its
                // state has been checked.
                if (e.getClickCount() == 2 && !isLocked && !getSelectedStarters().isEmpty()) { // double-click detected
                    Starter starter = (Starter) getSelectedStarters().elementAt(0);
                    if (starter.stateChecked()) {
                        // The starter builds its own view from the locator's current sync file
                        // list, which is placed in the center of the dialog above a close button.
                        StarterView starterView = starter.getView(locator.getSyncFiles());
                        final IndependentModalDialog starterPropsDlg = 
                            IndependentModalDialog.buildInstance(StarterLocatorView.this, STR_STARTER_PROPERTIES);
                        starterPropsDlg.getContentPane().setLayout(new BorderLayout());
                        starterPropsDlg.getContentPane().add(starterView, BorderLayout.CENTER);
                        JPanel southPanel = new JPanel();
                        JButton closeBtn = new JButton(STR_CLOSE2);
                        closeBtn.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                // Close disposes the dialog, releasing its window resources.
                                starterPropsDlg.dispose();
                            }
                        });
                        southPanel.add(closeBtn);
                        starterPropsDlg.getContentPane().add(southPanel, BorderLayout.SOUTH);
                        starterPropsDlg.displayCenter(StarterLocatorView.this);
                    }
                }
            }
        };
        startersT.addMouseListener(tableMouseListener);
        JPanel locatePanel = new JPanel();
        locatePanel.setBorder(BorderFactory.createTitledBorder(STR_STARTERS));
        locatePanel.add(locateBtn);
        JPanel synchronizationPanel = new JPanel(new BorderLayout());
        synchronizationPanel.setBorder(BorderFactory.createTitledBorder(STR_SYNCHRONIZATION_CONTROL));
        JPanel centralSyncPanel = new JPanel();
        centralSyncPanel.add(checkSyncBtn);
        synchronizationPanel.add(centralSyncPanel, BorderLayout.CENTER);
        JPanel southSyncPanel = new JPanel();
        // Backup starts selected, so a synchronize without user change passes true to the
        // controller.
        southSyncPanel.add(makeBackup);
        makeBackup.setSelected(true);
        southSyncPanel.add(syncBtn);
        southSyncPanel.add(reverseBtn);
        synchronizationPanel.add(southSyncPanel, BorderLayout.SOUTH);
        JPanel processControlPanel = new JPanel(new BorderLayout());
        processControlPanel.setBorder(BorderFactory.createTitledBorder(STR_PROCESS_CONTROL));
        JPanel centralProPanel = new JPanel();
        centralProPanel.add(checkProcessStateBtn);
        processControlPanel.add(centralProPanel, BorderLayout.CENTER);
        JPanel southProPanel = new JPanel();
        southProPanel.add(startBtn);
        southProPanel.add(stopBtn);
        processControlPanel.add(southProPanel, BorderLayout.SOUTH);
        
        // Controls are laid out left to right: refresh, process control, then synchronization.
        controls.setLayout(new BoxLayout(controls, BoxLayout.X_AXIS));
        controls.add(locatePanel);
        controls.add(processControlPanel);
        controls.add(synchronizationPanel);
        
        setLayout(new BorderLayout());
        JScrollPane scroll = new JScrollPane(startersT);
        scroll.setPreferredSize(new Dimension(300, 300));
        add(scroll, BorderLayout.CENTER);
        add(controls, BorderLayout.SOUTH);
        
        // At startup nothing is selected, so only Refresh is enabled.
        updateControls();
    }
    
    /**
     * Passes the selection and the current state of the backup checkbox to the controller.
     */
    protected void synchronize(Vector starters) {
        controller.synchronize(starters, makeBackup.isSelected());
    }
    
    protected StarterLocatorAction getLocateStartersAction() {
        return StarterLocatorAction.create(locator, this);
    }
    
    /**
     * With no selection only Refresh is enabled. With a selection, the check, start and stop
     * buttons are enabled, while synchronize, reverse and the backup checkbox also need
     * controller.allowsSynchronization to return true. While locked the method returns without
     * touching anything.
     */
    protected void updateControls() {
        if (!isLocked) {
            Vector selectedStarters = getSelectedStarters();
            if (selectedStarters.size() == 0) {
                // no starters are selected
                locateBtn.setEnabled(true);
                checkSyncBtn.setEnabled(false);
                checkProcessStateBtn.setEnabled(false);
                startBtn.setEnabled(false);
                stopBtn.setEnabled(false);
                reverseBtn.setEnabled(false);
                makeBackup.setEnabled(false);
                syncBtn.setEnabled(false);
            } else {
                // some starters selected
                locateBtn.setEnabled(true);
                checkSyncBtn.setEnabled(true);
                checkProcessStateBtn.setEnabled(true);
                startBtn.setEnabled(true);
                stopBtn.setEnabled(true);
                // enable sync controls only if the selection allows synchronization
                boolean allow = controller.allowsSynchronization(selectedStarters);
                if (allow) {
                    syncBtn.setEnabled(true);
                    reverseBtn.setEnabled(true);
                    makeBackup.setEnabled(true);
                } else {
                    syncBtn.setEnabled(false);
                    reverseBtn.setEnabled(false);
                    makeBackup.setEnabled(false);
                }
            }
        }
    }

    /**
     * Disables every control and sets isLocked, which also stops updateControls and the
     * double-click dialog until unlock.
     */
    public void lock() {
        isLocked = true;
        locateBtn.setEnabled(false);
        checkSyncBtn.setEnabled(false);
        syncBtn.setEnabled(false);
        checkProcessStateBtn.setEnabled(false);
        startBtn.setEnabled(false);
        stopBtn.setEnabled(false);
        reverseBtn.setEnabled(false);
        makeBackup.setEnabled(false);
    }

    /**
     * Enables every control whatever the selection. The selection-based state comes back on the
     * next call to updateControls, such as the next selection change.
     */
    public void unlock() {
        isLocked = false;
        locateBtn.setEnabled(true);
        checkSyncBtn.setEnabled(true);
        syncBtn.setEnabled(true);
        checkProcessStateBtn.setEnabled(true);
        startBtn.setEnabled(true);
        stopBtn.setEnabled(true);
        reverseBtn.setEnabled(true);
        makeBackup.setEnabled(true);
    }

    /**
     * Stand-alone launcher that tries the system look and feel and continues with the default if
     * setting it throws.
     */
    public static void main(String[] args) {
        // set system look and feel
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable t) {
        }
        // The locator's factory makes starters that accept any server in verifyServer and start
        // their process with an empty argument, and the locator's getAppMode is overridden to
        // return an empty string.
        StarterLocator locator = new StarterLocator(new StarterFactory() {
            public Starter createStarter(String host, int port) {
                return new Starter(host, port) {
                    public void startServerProcess() throws StarterException {
                        startServerProcess("");
                    }
                    protected boolean verifyServer(InstanceInfo ii) {
                        return true;
                    }
                };
            }
        }) {
            protected String getAppMode() {
                return "";
            }
        };
        StarterLocatorView view = new StarterLocatorView(locator);
        // One sync file is registered, so the properties dialog has a file list to show.
        Vector syncFiles = new Vector();
        String NL_FILENAME = "sample.txt"; //NL18N_INIT
        syncFiles.add(NL_FILENAME);
        locator.setSyncFiles(syncFiles);
        
        String NL_TITLE = "StarterView test"; //NL18N_INIT
        JFrame frame = new JFrame(NL_TITLE);
        frame.getContentPane().add(view);
        frame.setSize(600, 500);
        frame.show();
        // Closing the frame ends the JVM.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
}
