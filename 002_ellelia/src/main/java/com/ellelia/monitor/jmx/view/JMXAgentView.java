/*
 * Builds the Swing monitoring view for a JMX agent, with every action working on the inherited
 * monitor field cast to JMXAgent. The host panel edits the agent's name and opens a properties
 * dialog for connection settings. Adding a parameter initialises the agent on a background thread
 * if its state is not 1, then opens a tree browser from which attributes are chosen. Refresh lists
 * the selected attributes in the inherited parameter table. Sending a request re-initialises the
 * agent and appends each collected counter value to the inherited response area.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.MBeanAttribute;
import com.ellelia.monitor.jmx.MBeanAttributeContainer;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.view.ModifyCounterView;
import com.ellelia.monitor.view.MonitorCanceledException;
import com.ellelia.monitor.view.MonitorProgress;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JMXAgentView extends MonitorView {

    // Translatable strings
    private static final String STR_ADD_PARAMETER           = MonitorConstants.get("add.parameter");
    private static final String STR_MONITOR_UNAVAILABLE     = MonitorConstants.get("monitor.unavailable");
    private static final String STR_ERROR                   = MonitorConstants.get("error");
    private static final String STR_MODIFY_PARAM            = MonitorConstants.get("modify.parameter");
    private static final String STR_NAME                    = MonitorConstants.get("name");
    private static final String STR_PROPERTIES              = MonitorConstants.get("properties");
    private static final String STR_JMX_AGENT_PROPERTIES    = MonitorConstants.get("jmx.agent.properties");
    private static final String STR_VALUE                   = MonitorConstants.get("value");
    private static final String STR_HOST                    = MonitorConstants.get("host");
    private static final String STR_PORT                    = MonitorConstants.get("port");
    private static final String STR_JMX_SERVER              = MonitorConstants.get("jmx.server");
    private static final String STR_SERVER_INSTALL_ROOT     = MonitorConstants.get("server.install.root");
    private static final String STR_USER                    = MonitorConstants.get("user");
    private static final String STR_PASSWORD                = MonitorConstants.get("password");

    /**
     * Button that opens the agent properties dialog; it is created and wired in getHostPropsPanel,
     * so it stays null until that panel is built.
     */
    protected JButton jmxAgentProps;

    public JMXAgentView(JMXAgent monitor)
    {
        super(monitor);
    }

    /**
     * Builds one row: a label, a stretching text field bound to the agent's name, and the
     * properties button, framed by a border titled with the agent type name from the agent's
     * config.
     */
    protected JPanel getHostPropsPanel()
    {
        JPanel panel = new JPanel();
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(bag);

        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        JLabel l = new JLabel(STR_NAME);
        bag.setConstraints(l,c);
        panel.add(l);
        c.gridx++;

        // Only cells from this point on get horizontal weight and fill, so the name label keeps
        // its natural width while the text field takes the spare space.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The inherited host field is reused here to hold the agent's name, not a host address;
        // the real host is shown in the properties dialog.
        host = new JTextField(30);
        host.setText(((JMXAgent) monitor).getName());
        bag.setConstraints(host,c);
        panel.add(host);

        // Losing focus and pressing Enter both copy the field's text into the agent, so an edit
        // reaches the model even if the user never presses Enter.
        host.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e) {}

            public void focusLost(FocusEvent e)
            {
                applyInternally();
            }
        });
        host.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyInternally();
            }
        });

        jmxAgentProps = new JButton(STR_PROPERTIES);
        jmxAgentProps.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click builds a new properties view, so the dialog reads the agent's current
                // values every time it opens.
                OKCancelDialog mcDlg = OKCancelDialog.buildInstance(JMXAgentView.this,
                        getJMXAgentPropsView(), STR_JMX_AGENT_PROPERTIES);
                mcDlg.displayCenter(JMXAgentView.this);
            }
        });
        ++c.gridx;
        panel.add(jmxAgentProps);

        JMXAgent jmxAgent = (JMXAgent) monitor;
        String agentTypeName = jmxAgent.getAgentWrapper().getAgentConfig().getAgentTypeName();
        panel.setBorder(new TitledBorder(agentTypeName));

        return panel;
    }

    /**
     * Returns a two-column name/value table for the agent's connection settings, in which only the
     * user and password values can be edited. USER_ROW and PASSWORD_ROW match the row order built
     * below only for the WebLogic agent class: host 0, port 1, server 2, install root 3, user 4,
     * password 5.
     */
    protected ApplyableView getJMXAgentPropsView() {
        final int USER_ROW = 4;
        final int PASSWORD_ROW = 5;
        final int VALUE_COL = 1;

        class JMXPropsView extends ApplyableView {
            private final DefaultTableModel paramModel;
            private final JTable paramTable;

            public JMXPropsView() {
                paramModel = new DefaultTableModel(new Object[] {STR_NAME, STR_VALUE}, 0);
                JMXAgent agent = (JMXAgent) monitor;
                paramModel.addRow(new String[] {STR_HOST, monitor.getHost()});
                paramModel.addRow(new String[] {STR_PORT, String.valueOf(agent.getPort())});

                JMXAgentConfig config = agent.getAgentWrapper().getAgentConfig();

                // The config's version ID is shown under the JMX server label.
                String serverName = config.getVersionID();
                paramModel.addRow(new String[] {STR_JMX_SERVER, serverName});
                // The agent type is checked by exact class name, so a subclass or another agent
                // class gets only the host, port and server rows.
                if (monitor.getClass().getName().equals("com.ellelia.loadtest.monitor.weblogic.JMXWebLogicAgent")) {
                    paramModel.addRow(new String[] {STR_SERVER_INSTALL_ROOT, ((JMXAgent) monitor).getInstallRoot()});
                    paramModel.addRow(new String[] {STR_USER, agent.getUserName()});
                    paramModel.addRow(new String[] {STR_PASSWORD, agent.getPassword()});
                }
                // A WebSphere agent gets the install root as row 3 and no user or password rows,
                // so rows 4 and 5 do not exist for it and no value cell can be edited.
                if (monitor.getClass().getName().equals("com.ellelia.loadtest.monitor.websphere.JMXWebSphereAgent")) {
                    paramModel.addRow(new String[] {STR_SERVER_INSTALL_ROOT, ((JMXAgent) monitor).getInstallRoot()});
                }

                setLayout(new BorderLayout());
                // One PasswordRenderer serves as both the renderer and the editor component of the
                // password cell, so its text always holds the latest typed password; it starts
                // with the agent's stored password.
                final PasswordRenderer pr = new PasswordRenderer();
                pr.setText(agent.getPassword());
                paramTable = new JTable(paramModel) {
                    public boolean isCellEditable(int row, int col) {
                        // Editable only when the row is 4 or 5 and the column is 1; for example,
                        // row 5 column 0 and row 2 column 1 both return false.
                        if (!(row == USER_ROW || row == PASSWORD_ROW) || col != VALUE_COL) {
                            return false;
                        }
                        return true;
                    }

                    public TableCellRenderer getCellRenderer(int row, int col) {
                        if (row == PASSWORD_ROW && col == VALUE_COL) {
                            return pr;
                        } else {
                            return super.getCellRenderer(row, col);
                        }
                    }

                    public TableCellEditor getCellEditor(int row, int col) {
                        if (row == PASSWORD_ROW && col == VALUE_COL) {
                            // A new DefaultCellEditor wraps the shared component on every call, so
                            // apply can read the typed password from any editor instance.
                            return new DefaultCellEditor(pr);
                        } else {
                            return super.getCellEditor(row, col);
                        }
                    }
                };

                paramTable.getTableHeader().setReorderingAllowed(false);
                add(new JScrollPane(paramTable));
            }

            public Dimension getPreferredSize() {
                return new Dimension(400, 150);
            }

            public String canApply() {
                return null;
            }

            /**
             * Only a WebLogic agent is written back. The user is read from the table model, while
             * the password is read through the editor from the shared component rather than from
             * the model, which still holds the original string.
             */
            public void apply() {
                if (monitor.getClass().getName().equals("com.ellelia.loadtest.monitor.weblogic.JMXWebLogicAgent")) {
                    ((JMXAgent)monitor).setUser(paramModel.getValueAt(USER_ROW, VALUE_COL).toString());
                    Object passwordObj = paramTable.getCellEditor(PASSWORD_ROW, VALUE_COL).getCellEditorValue();
                    if (passwordObj != null) {
                        ((JMXAgent)monitor).setPassword(passwordObj.toString());
                    }
                }
            }
        }

        JMXPropsView propsView = new JMXPropsView();
        return propsView;
    }

    /**
     * Ensures the agent has been initialised before the browse dialog opens. When the state is not
     * 1, init runs on a new thread so that progress reporting does not block the caller. If init
     * throws, the message is shown and the button re-enabled, and showDialog still runs.
     */
    protected void addParameter()
    {
        if (monitor.getState() != 1)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        newBtn.setEnabled(false);
                        ((JMXAgent) monitor).init(
                                new MonitorProgress(JMXAgentView.this));
                    }
                    catch (Throwable e) {
                        AppLogger.showMessage(e.getClass().getName() + " " +
                                e.getMessage() + "\n");
                        newBtn.setEnabled(true);
                    }

                    showDialog();
                }
            })
            .start();
        }
        else
            showDialog();
    }

    /**
     * Opens the attribute browser only when the agent's state is 1; any other state shows an error
     * dialog instead. The tree view is built off the calling thread with a progress reporter, and
     * the Add button is disabled until the dialog has been displayed or cancelled.
     */
    protected void showDialog()
    {
        if (monitor.getState() == 1)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        newBtn.setEnabled(false);

                        JMXAgentTreeView browseView =
                                new JMXAgentTreeView((JMXAgent) monitor,
                                                new MonitorProgress(
                                                        JMXAgentView.this)
                                );
                        JMXAgentTreeDialog dlg =
                            JMXAgentTreeDialog.buildAgentTreeDialogInstance(
                                    JMXAgentView.this,
                                    browseView,
                                    STR_ADD_PARAMETER
                            );

                        dlg.displayCenter(JMXAgentView.this);
                    }
                    catch (MonitorCanceledException e) {
                    }
                    finally
                    {
                        newBtn.setEnabled(true);
                    }
                }
            })
            .start();
        }
        else
        {
            Component parentWindow = IndependentModalDialog.getParentWindow(this);
            JOptionPane.showMessageDialog(
                    parentWindow,
                    STR_MONITOR_UNAVAILABLE,
                    STR_ERROR,
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Appends one row per selected attribute, holding its path string in column 0 and its name in
     * column 1. Send is enabled only when the table has at least one row afterwards; for example,
     * an empty selection disables it.
     */
    public void refresh()
    {
        super.refresh();

        MBeanAttributeContainer attribs =
            ((JMXAgent) monitor).getSelectedAttributes();

        for (Iterator iter = attribs.getAttributes().iterator();
                iter.hasNext();)
        {
            MBeanAttribute attrib = (MBeanAttribute) iter.next();
            paramModel.addRow(new String[]
            {
                attrib.getPathAsString(), attrib.getName()
            });
        }
        sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
    }

    /**
     * Runs on a new thread: it re-initialises the agent, then collects and prints the values. Send
     * stays disabled while this runs and is re-enabled even if init fails.
     */
    protected void sendRequest()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    sendRequestBtn.setEnabled(false);
                    ((JMXAgent) monitor).init(new MonitorProgress(
                            JMXAgentView.this));
                    collectOutput();
                }
                catch (MonitorException e) {
                    AppLogger.showMessage(e.getClass().getName() + " " +
                            e.getMessage() + "\n");
                } finally {
                    sendRequestBtn.setEnabled(true);
                }
            }
        })
        .start();
    }

    /**
     * Appends one line per counter value: the title followed by " = " and the value, or " - " and
     * the error description when one is set. The value getter is chosen by value type: type 0 uses
     * the double getter, type 1 the long getter, and any other type prints only the title. A
     * separator line is appended after each collection, including when collect returns null.
     */
    protected void collectOutput()
    {
        MonitorOutput out = monitor.collect();
        if (out != null)
        {
            for (Iterator iter = out.getValues(); iter.hasNext(); )
            {
                CounterValue value = (CounterValue) iter.next();
                responseArea.append(value.getTitle());

                if (value.getErrorDesc() == null)
                {
                    try
                    {
                        switch (value.getValueType())
                        {
                            case 0:
                                responseArea.append(" = " +
                                        value.getDoubleValue());
                                break;
                            case 1:
                                responseArea.append(" = " +
                                        value.getLongValue());
                                break;
                        }
                    }
                    catch (WrongValueTypeException e) {
                        AppLogger.logException(e);
                    }
                }
                else
                {
                    responseArea.append(" - " + value.getErrorDesc());
                }
                responseArea.append("\n");
            }
        }
        responseArea.append("----------------------\n");
    }

    /**
     * Finds the selected attribute whose path string equals column 0 of the clicked row, taking
     * the first match. If none matches, the index stays -1 and no dialog opens.
     */
    protected void showParamModifyDlg(int row)
    {
        String id = paramModel.getValueAt(row, 0).toString();

        MBeanAttributeContainer cnt =
            ((JMXAgent) monitor).getSelectedAttributes();
        Vector attribs = cnt.getAttributes();

        int index = -1;
        for (int i = 0; i < attribs.size(); i++)
        {
            MBeanAttribute mba = (MBeanAttribute) attribs.elementAt(i);
            if (mba.getPathAsString().equals(id))
            {
                index = i;
                break;
            }
        }

        if (index >= 0)
        {
            final MBeanAttribute attrib =
                (MBeanAttribute) attribs.elementAt(index);

            // A temporary Counter carries the path as its ID and the attribute name as its title,
            // so the shared ModifyCounterView can edit it.
            Counter counter = new Counter();
            counter.setID(attrib.getPathAsString());
            counter.setTitle(attrib.getName());

            ModifyCounterView mcView = new ModifyCounterView(this, counter)
            {
                // Applying renames the matched attribute directly with the trimmed title text and
                // then refreshes the table; the temporary Counter itself is discarded.
                public void apply()
                {
                    attrib.setName(titleField.getText().trim());
                    refresh();
                }
            };

            OKCancelDialog mcDlg = OKCancelDialog.buildInstance(this, mcView,
                    STR_MODIFY_PARAM);
            mcDlg.displayCenter(this);
        }
    }

    /**
     * Clears the response area on the Swing event thread and waits for that to finish, then
     * initialises the agent on the calling thread with a progress reporter that has no view.
     * Interruptions and exceptions from either step are caught and not reported.
     */
    public void verify()
    {
        try {
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    responseArea.setText("");
                }});
        } catch (InterruptedException e1) {
        } catch (InvocationTargetException e1) {
        }

        try {
            ((JMXAgent) monitor).init(new MonitorProgress());
        } catch (MonitorException e1) {
        }
    }

    /**
     * Copies the name field into the agent's name; the host panel's focus and Enter listeners call
     * it.
     */
    protected void applyInternally()
    {
        ((JMXAgent) monitor).setName(host.getText());
    }

    /**
     * Runs the view on its own in a frame built around a new default JMXAgent. The process ends
     * only through System.exit when the window closes.
     */
    public static void main(String[] args)
    {
        try
        {
            // Any failure to set the system look and feel is ignored, and Swing's default look is
            // kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable e1) {
        }

        final String NL_TITLE = "JMX Monitor Test";
        final String NL_SERVER = "Server";
        final String NL_CONNECT = "Connect";

        JFrame frame = new JFrame(NL_TITLE);
        frame.setSize(800, 700);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });

        JMenuBar bar = new JMenuBar();

        JMenu serverMenu = new JMenu(NL_SERVER);
        JMenuItem connectItem = new JMenuItem(NL_CONNECT);
        connectItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        });
        serverMenu.add(connectItem);
        bar.add(serverMenu);

        frame.setJMenuBar(bar);

        JMXAgent agent = new JMXAgent();
        JMXAgentView view = new JMXAgentView(agent);
        frame.getContentPane().add(view);
        frame.show();

        // Keeps the main thread alive in an endless timed wait; every exception, interruption
        // included, is caught and the loop continues.
        Object wait = new Object();
        synchronized (wait)
        {
            while (true)
            {
                try
                {
                    wait.wait(10000);
                }
                catch (Exception e) {}
            }
        }
    }
}
