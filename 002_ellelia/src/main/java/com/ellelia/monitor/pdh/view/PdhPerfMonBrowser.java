/*
 * Shows a Swing panel for picking a performance object, a counter and an instance from a
 * PdhPerfMon, and turns that pick into a new PdhCounter. init builds the layout and calls reload
 * to fill the object combo from perfMon. It then wires the listeners: choosing an object refills
 * both lists and shows the first counter's explanation, and changing either list selection shows
 * the explanation for the current counter and instance. The processListEvents flag mutes the list
 * listeners while the object handler swaps the list data. canApply checks the graph title and the
 * operation view; apply builds the counter ID from getQueryString, adds the counter to perfMon and
 * refreshes perfMonView.
 */
package com.ellelia.monitor.pdh.view;

import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.pdh.PdhCounter;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.pdh.PdhPerfObj;
import com.ellelia.monitor.view.CounterValueOperationView;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PdhPerfMonBrowser extends ApplyableView {

    /* language variables */
    private static final String NL_SERIF = "Serif"; //$NON-NLS-1$
    private static final String NL_PROCESSOR = "Processor"; //$NON-NLS-1$
    /**
     * Holds a single backslash, which getQueryString uses as the separator in counter paths.
     */
    private static final String NL_SLASH_SLASH = "\\"; //$NON-NLS-1$
    private static final String NL_OPEN_BRACE = "("; //$NON-NLS-1$
    private static final String NL_CLOSE_BRACE = ")"; //$NON-NLS-1$
    private static final String NL_EMPTY = ""; //$NON-NLS-1$

    private static final String STR_PERFORMANCE_PARAM = MonitorConstants.get("performance.parameter"); //$NON-NLS-1$
    private static final String STR_COUNTERS = MonitorConstants.get("counters"); //$NON-NLS-1$
    private static final String STR_INSTANCES = MonitorConstants.get("instances"); //$NON-NLS-1$
    private static final String STR_PARAMETER_EXPLANATION = MonitorConstants.get("parameter.explanation"); //$NON-NLS-1$
    private static final String STR_GRAPH_TITLE = MonitorConstants.get("graph.title"); //$NON-NLS-1$
    private static final String STR_PLS_SPECIFY_PARAM_TITLE = MonitorConstants.get("pls.specify.param.title"); //$NON-NLS-1$

    protected PdhPerfMon perfMon;

    protected PdhPerfMonView perfMonView;

    protected CounterValueOperationView operationView;

    protected JComboBox paramChoice;

    protected JList counterView;

    protected JList instanceView;

    protected JButton explainBtn;

    protected JTextArea paramDetails;

    protected JTextField graphTitle;
    
    /**
     * False only inside the combo's action handler, so that replacing list data and setting
     * indexes there does not also run loadCounterDetails; the handler's finally block always sets
     * it back to true.
     */
    boolean processListEvents = true;

    /**
     * The fields are assigned before init because init's reload reads perfMon at once; perfMonView
     * is only used later, by apply.
     */
    public PdhPerfMonBrowser(PdhPerfMon perfMon, PdhPerfMonView perfMonView) throws MonitorException {
        this.perfMon = perfMon;
        this.perfMonView = perfMonView;

        init();
    }

    protected void init() throws MonitorException {
        JPanel paramsPanel = new JPanel(new BorderLayout());
        JLabel l = new JLabel(STR_PERFORMANCE_PARAM);
        paramChoice = new JComboBox();
        JPanel wrapper = new JPanel(new BorderLayout(10, 5));

        wrapper.setBorder(new EmptyBorder(2, 10, 2, 10));
        wrapper.add(l, BorderLayout.NORTH);
        wrapper.add(paramChoice, BorderLayout.CENTER);
        paramsPanel.add(wrapper, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));

        JPanel countersPanel = new JPanel(new BorderLayout());
        JLabel countersLbl = new JLabel(STR_COUNTERS);
        countersPanel.add(countersLbl, BorderLayout.NORTH);
        counterView = new JList();
        // Both lists start empty and get their data only when an object is chosen in the combo.
        Vector counters = new Vector();
        counterView.setListData(counters);
        JScrollPane counterViewScroll = new JScrollPane(counterView);
        countersPanel.add(counterViewScroll, BorderLayout.CENTER);

        JPanel instancesPanel = new JPanel(new BorderLayout());
        JLabel instancesLbl = new JLabel(STR_INSTANCES);
        instancesPanel.add(instancesLbl, BorderLayout.NORTH);

        instanceView = new JList();
        Vector instances = new Vector();
        instanceView.setListData(instances);
        JScrollPane instanceViewScroll = new JScrollPane(instanceView);
        instancesPanel.add(instanceViewScroll, BorderLayout.CENTER);
        centerPanel.add(countersPanel);
        centerPanel.add(instancesPanel);
        paramsPanel.add(centerPanel, BorderLayout.CENTER);

        JPanel lowerPanel = new JPanel(new BorderLayout(7, 7));
        paramDetails = new JTextArea();
        paramDetails.setRows(5);
        paramDetails.setEditable(false);
        paramDetails.setLineWrap(true);
        paramDetails.setWrapStyleWord(true);
        Font font = new Font(NL_SERIF, Font.PLAIN, 12);
        paramDetails.setFont(font);
        paramDetails.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        JScrollPane paramDetailsScroll = new JScrollPane(paramDetails);
        paramDetailsScroll.setBorder(new TitledBorder(STR_PARAMETER_EXPLANATION));
        lowerPanel.add(paramDetailsScroll, BorderLayout.CENTER);

        JPanel titlePanel = new JPanel(new BorderLayout(7, 7));
        l = new JLabel(STR_GRAPH_TITLE);
        graphTitle = new JTextField();

        titlePanel.add(l, BorderLayout.WEST);
        titlePanel.add(graphTitle, BorderLayout.CENTER);

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.add(titlePanel, BorderLayout.NORTH);
        operationView = new CounterValueOperationView(new CounterValueOperation());
        operationView.setBorder(new EmptyBorder(5, 5, 5, 5));
        controlPanel.add(operationView, BorderLayout.CENTER);
        lowerPanel.add(controlPanel, BorderLayout.SOUTH);
        paramsPanel.add(lowerPanel, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5, 5, 5, 5));
        add(paramsPanel, BorderLayout.CENTER);
        // reload runs before any listener is attached, so filling the combo here does not run the
        // object handler.
        reload();

        paramChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PdhPerfObj po = perfMon.getPerfObject(paramChoice.getSelectedItem().toString());
                if (po != null) {

                    try {
                        processListEvents = false;
                        counterView.setListData(po.getCounterNames());
                        instanceView.setListData(po.getInstanceNames());
                        // Selecting index 0 in each list would normally fire the selection
                        // listeners, but the flag is off, so the explanation is built directly
                        // below instead.
                        counterView.setSelectedIndex(0);
                        instanceView.setSelectedIndex(0);

                        // The instance is passed as null when the object has no instances, as
                        // loadCounterDetails also does; with instances, the first one is used to
                        // match the selection made above.
                        String expl = perfMon.getCounterExplanation( perfMon.getCounterPath(po.getName(),
                            po.getCounterNames().elementAt(0).toString(),po.getInstanceNames().size() > 0
                                        ? po.getInstanceNames().elementAt(0).toString() 
                                        : null)
                        );

                        paramDetails.setText(expl);
                        paramDetails.setCaretPosition(0);
                    }
                    finally {
                        processListEvents = true;
                    }
                }

            }
        });

        counterView.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (processListEvents && e.getValueIsAdjusting() == false)
                    loadCounterDetails();
            }
        });

        instanceView.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (processListEvents && e.getValueIsAdjusting() == false)
                    loadCounterDetails();
            }
        });

        // Preselects the Processor object when the host lists it; otherwise the combo falls back
        // to its first entry. Either selection goes through the action listener, which is how the
        // lists first get filled.
        paramChoice.setSelectedItem(NL_PROCESSOR);
        String selected = (String) paramChoice.getSelectedItem();
        if (!selected.equals(NL_PROCESSOR))
            paramChoice.setSelectedIndex(0);
    }

    /**
     * Shows the explanation for the currently selected counter and instance. The instance is
     * passed as null when no instance is selected.
     */
    protected void loadCounterDetails() {
        int counterInd = counterView.getSelectedIndex();
        int instInd = instanceView.getSelectedIndex();
        // With no counter selected there is no path to explain, so the text area keeps its current
        // text.
        if (counterInd < 0)
            return;

        // The object is looked up again by the combo's current name, so the counter and instance
        // indexes are read against the lists that object filled.
        PdhPerfObj po = perfMon.getPerfObject(paramChoice.getSelectedItem().toString());
        if (po != null) {
            String objName = po.getName();
            String counterName = counterView.getModel().getElementAt(counterInd).toString();
            String instName = instInd >= 0 ? instanceView.getModel().getElementAt(instInd)
                .toString() : null;
            String expl = perfMon.getCounterExplanation(perfMon.getCounterPath(objName,counterName,instName));
            paramDetails.setText(expl);
            paramDetails.setCaretPosition(0);

        }

    }

    /**
     * perfMon is initialised before its objects are read, and a MonitorException from it reaches
     * the constructor. The combo is cleared first so that repeated calls do not duplicate names.
     */
    protected void reload() throws MonitorException {
        perfMon.init();

        Iterator iter = perfMon.getPerfObjects();
        paramChoice.removeAllItems();
        while (iter.hasNext()) {
            PdhPerfObj po = (PdhPerfObj) iter.next();
            paramChoice.addItem(po.getName());
        }
    }

    public Dimension getPreferredSize() {
        // Fixes the width at 300 pixels and keeps the height that the layout computes.
        return new Dimension(300, super.getPreferredSize().height);
    }

    /**
     * Builds a backslash path from the selections. For example, object Processor, instance _Total
     * and counter % Processor Time give \Processor(_Total)\% Processor Time, while an object with
     * no instances gives a path such as \Memory\Available Bytes. The part in parentheses is left
     * out when the instance list is empty or has no selection.
     */
    public String getQueryString() {
        StringBuilder query = new StringBuilder(NL_SLASH_SLASH);
        query.append(paramChoice.getSelectedItem());
        if (instanceView.getModel().getSize() > 0 && instanceView.getSelectedValue() != null) {
            query.append(NL_OPEN_BRACE + instanceView.getSelectedValue() + NL_CLOSE_BRACE);
        }
        query.append(NL_SLASH_SLASH);
        query.append(counterView.getSelectedValue());
        return query.toString();
    }

    /**
     * A title that is blank or only whitespace is rejected before the operation view is consulted.
     * Once a title is given, the result is whatever operationView.canApply returns.
     */
    public String canApply() {
        String error = null;

        if (graphTitle.getText() != null && graphTitle.getText().trim().length() > 0) {
            // graph title is specified, so proceed
            error = operationView.canApply();
        } else {
            // Clears a whitespace-only title so the field is empty when the message is shown.
            this.graphTitle.setText(NL_EMPTY);
            error = STR_PLS_SPECIFY_PARAM_TITLE;
        }

        return error;
    }

    public void apply() {
        PdhCounter counter = new PdhCounter();
        counter.setID(getQueryString());
        String desiredTitle = graphTitle.getText().trim();
        // The trimmed title goes through perfMon.getUniqueCounterTitle, and that result, not the
        // raw text, becomes the counter's title.
        counter.setTitle(perfMon.getUniqueCounterTitle(desiredTitle));
        operationView.apply();
        // operationView.apply runs first, and its operation is then attached to the counter before
        // the counter is handed to perfMon.
        counter.setCounterValueOperation(operationView.getOpertation());
        perfMon.addCounter(counter);
        perfMonView.refresh();
    }

    /**
     * Stand-alone launcher that takes the host from the first argument. It passes a null view, so
     * no monitor view is attached.
     */
    public static void main(String[] args) throws Exception {

        if (args.length < 1) {
            final String NL_S = "Specify host as an argument."; //$NON-NLS-1$
            System.out.println(NL_S);
            System.exit(0);
        }

        try {
            // Uses the platform look and feel; if that fails, the error is ignored and Swing's
            // default stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable e) {
            // ignored
        }

        final String NL_PERFMON = "Perfmon"; //$NON-NLS-1$
        JFrame frame = new JFrame(NL_PERFMON);
        frame.setSize(300, 400);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        PdhPerfMon pm = new PdhPerfMon(args[0]);
        PdhPerfMonBrowser br = new PdhPerfMonBrowser(pm, null);
        frame.getContentPane().add(br);

        frame.show();
        // Keeps the main thread parked in 10-second timed waits forever, ignoring any exception;
        // the program ends only through System.exit when the window is closed.
        Object obj = new Object();
        synchronized (obj) {
            while (true)
                try {
                    obj.wait(10000);
                }
                catch (Exception e) {
                }
        }
    }
}
