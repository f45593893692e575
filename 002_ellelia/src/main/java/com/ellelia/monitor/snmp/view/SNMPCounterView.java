/*
 * Builds the Swing form that adds one SNMP counter to the agent shown by an SNMPAgentView. A combo
 * box at the top switches a CardLayout between two inputs: a typed OID, or a composite whose
 * counters are listed with their details. The bottom holds the graph title and a
 * CounterValueOperationView editing the shared _cvOp. canApply returns null or an error message:
 * operation errors first, then a blank title, a bad OID or no selected counter, then an ID or
 * title already used by the agent. apply runs no checks of its own and puts the counter into the
 * agent.
 */
package com.ellelia.monitor.snmp.view;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.monitor.snmp.SNMPUtil;
import com.ellelia.monitor.snmp.composites.SNMPComposite;
import com.ellelia.monitor.snmp.composites.SNMPCompositeCounter;
import com.ellelia.monitor.snmp.composites.SNMPComposites;
import com.ellelia.monitor.view.CounterValueOperationView;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SNMPCounterView extends ApplyableView {
    
    /**
     * STR_OID and STR_COMPOSITE are both the combo items and the card names, since the item
     * listener passes the selected string to CardLayout.show; they must match the keys used when
     * the cards are added.
     */
    private final static String STR_OID = 
        SNMPAgentResourceBundleUtil.getString("oid");
    private final static String STR_COMPOSITE = 
        SNMPAgentResourceBundleUtil.getString("composite");
    private final static String STR_PARAMETER = 
        SNMPAgentResourceBundleUtil.getString("parameter");
    private final static String STR_PARAMETER_TYPE =
        SNMPAgentResourceBundleUtil.getString("parameter.type");
    private final static String STR_PARAMETER_EXPLANATION =
                SNMPAgentResourceBundleUtil.getString("parameter.explanation");
    private final static String STR_COUNTERS =
        SNMPAgentResourceBundleUtil.getString("counters");
    private final static String STR_GRAPH_TITLE =
        SNMPAgentResourceBundleUtil.getString("graph.title");
    private static final String STR_PROVIDE_GRAPH_TITLE =
                SNMPAgentResourceBundleUtil.getString("please.provide.title");
    
    protected SNMPCounter _counter;
    /**
     * Created with the title panel and edited through _opView; apply attaches this same instance
     * to the new counter.
     */
    protected CounterValueOperation _cvOp;
    /**
     * Supplies the agent that canApply searches for duplicates and that apply adds to.
     */
    protected SNMPAgentView _agentView;
    /**
     * Placed north, center and south by init.
     */
    protected JPanel _paramTypePanel,_paramSelectionPanel,_paramTitlePanel;
    protected JTextField _oidText;
    protected JTextField _graphTitle;
    protected JList _countersView;
    
    protected JComboBox _typeSelector;
    
    protected CounterValueOperationView _opView;
    
    public SNMPCounterView(SNMPAgentView agentView, SNMPCounter counter) {
        _counter = counter;
        _agentView = agentView;
        init();
    }
    
    /**
     * The three panels are created before the fill methods run, because each fill method populates
     * a panel field and the type listener reaches _paramSelectionPanel.
     */
    protected void init() {
        setLayout(new BorderLayout());
        
        _paramTypePanel = new JPanel();
        _paramSelectionPanel = new JPanel(new CardLayout());
        _paramTitlePanel = new JPanel();
        
        fillParamTitlePanel();
        fillParamSelectionPanel();
        fillParamTypePanel();
        
        add(_paramTypePanel, BorderLayout.NORTH);
        add(_paramSelectionPanel, BorderLayout.CENTER);
        add(_paramTitlePanel, BorderLayout.SOUTH);
    }
    
    protected void fillParamTypePanel() {
        JLabel l = new JLabel(STR_PARAMETER_TYPE);
        _typeSelector = new JComboBox();
        _typeSelector.addItem(STR_OID);
        _typeSelector.addItem(STR_COMPOSITE);
        // JComboBox sends a DESELECTED event for the old item and then a SELECTED event for the
        // new one, so show runs twice and ends on the newly chosen card.
        _typeSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                CardLayout cl = 
                    (CardLayout)_paramSelectionPanel.getLayout();
                cl.show(_paramSelectionPanel, (String)e.getItem());
                // Swapping cards changes the visible component, so layout and painting are redone
                // on the whole view.
                SNMPCounterView.this.revalidate();
                SNMPCounterView.this.repaint();
            }
        });
        _paramTypePanel.setLayout(new BorderLayout(5, 5));
        _paramTypePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        _paramTypePanel.add(l, BorderLayout.NORTH);
        _paramTypePanel.add(_typeSelector, BorderLayout.CENTER);
    }
    
    protected void fillParamSelectionPanel() {
        JPanel oidPanel = new JPanel();
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        oidPanel.setLayout(bag);
        // A 2-pixel gap on every side of each grid cell.
        c.insets.left = c.insets.right = c.insets.top = c.insets.bottom = 2;
        c.gridx = c.gridy = 0;
        c.anchor = c.WEST;
        oidPanel.setBorder(new TitledBorder(STR_PARAMETER));
        
        JLabel l = new JLabel(STR_OID);
        bag.setConstraints(l, c);
        oidPanel.add(l);
        
        // The OID field sits in column 1, takes the rest of the row and absorbs all extra width.
        c.gridx++;
        c.weightx = 1.0;
        c.fill = c.HORIZONTAL;
        c.gridwidth = c.REMAINDER;
        _oidText = new JTextField(20);
        // Starts with SNMPCounter.getDefaultOID(), so OID mode has a value before any typing.
        _oidText.setText(SNMPCounter.getDefaultOID());
        bag.setConstraints(_oidText, c);
        oidPanel.add(_oidText);
        
        JPanel compositePanel = new JPanel(new BorderLayout());
        compositePanel.setBorder(new TitledBorder(STR_PARAMETER));
        
        JPanel titlePanel = new JPanel(new BorderLayout());
        
        JPanel countersPanel = new JPanel(new BorderLayout());
        JPanel explPanel = new JPanel(new BorderLayout());
        
        // Final so the list listener can write into it; read-only, three rows, wrapping at word
        // boundaries.
        final JTextArea paramDetails = new JTextArea();
        paramDetails.setRows(3);
        paramDetails.setEditable(false);
        paramDetails.setLineWrap(true);
        paramDetails.setWrapStyleWord(true);
        
        String fontName = "Serif";
        
        Font font = new Font(fontName, Font.PLAIN, 12);
        paramDetails.setFont(font);
       
        paramDetails.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        JScrollPane paramDetailsScroll = new JScrollPane(paramDetails);
        paramDetailsScroll.setBorder(
                        new TitledBorder(STR_PARAMETER_EXPLANATION));
        explPanel.add(paramDetailsScroll, BorderLayout.CENTER);
        
        countersPanel.add(new JLabel(STR_COUNTERS), BorderLayout.NORTH);
        final DefaultListModel countersViewModel = new DefaultListModel();
        _countersView = new JList(countersViewModel);
        _countersView.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips events fired mid-adjustment and null selections, such as the one caused by
                // clearing the model, so the text keeps the last details until a real entry is
                // chosen.
                if (!e.getValueIsAdjusting()) {
                    SNMPCounter sel = (SNMPCounter)_countersView
                                                        .getSelectedValue();
                    if (sel != null) {
                        paramDetails.setText(sel.getDetails());
                        // Moves the caret to the start so long details are scrolled back to their
                        // first line.
                        paramDetails.setCaretPosition(0);
                    }
                }
            }
        });
        // A contiguous range may be selected, but getSelectedValue returns only the lowest
        // selected entry, and that is the entry canApply and apply use.
        _countersView.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        JScrollPane countersViewScroll = new JScrollPane(_countersView);
        // Keeps the default width but fixes the list height at 90 pixels.
        countersViewScroll.setPreferredSize(
                new Dimension(countersViewScroll.getPreferredSize().width, 90));
        countersPanel.add(countersViewScroll, BorderLayout.CENTER);
        
        
        titlePanel.add(new JLabel(STR_COMPOSITE), BorderLayout.NORTH);
        
        final JComboBox paramSelection = new JComboBox();
        // The first composite added becomes the combo's selected item, so the list below starts
        // with its counters.
        for (SNMPComposite comp : SNMPComposites.getComposites()) {
            paramSelection.addItem(comp);
        }
        SNMPComposite composite = (SNMPComposite)paramSelection
                                                    .getSelectedItem();
        countersViewModel.removeAllElements();
        // The list listener, canApply and apply all cast these entries to SNMPCounter.
        for (SNMPCompositeCounter ctr : composite.getCounters()) {
            countersViewModel.addElement(ctr);
        }
        ListSelectionModel selModel = _countersView.getSelectionModel();
        // Selecting index 0 fires the list listener, so the explanation area shows the first
        // counter's details right away.
        selModel.setSelectionInterval(0, 0);
        
        
        // On each composite choice the list is rebuilt in the same way and its first entry is
        // selected again.
        paramSelection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SNMPComposite composite = (SNMPComposite)paramSelection
                                                            .getSelectedItem();
                countersViewModel.removeAllElements();
                for (SNMPCompositeCounter c : composite.getCounters()) {
                    countersViewModel.addElement(c);
                }
                ListSelectionModel selModel = _countersView.getSelectionModel();
                selModel.setSelectionInterval(0, 0);
            }
        });
        titlePanel.add(paramSelection, BorderLayout.CENTER);
        
        compositePanel.add(titlePanel, BorderLayout.NORTH);
        compositePanel.add(countersPanel, BorderLayout.CENTER);
        compositePanel.add(explPanel, BorderLayout.SOUTH);
        
        // The OID card is added first and so is shown first, matching the combo's first item.
        _paramSelectionPanel.add(oidPanel, STR_OID);
        _paramSelectionPanel.add(compositePanel, STR_COMPOSITE);
    }
    
    /**
     * Lays out the title label and field above the operation editor and creates _cvOp for that
     * editor.
     */
    protected void fillParamTitlePanel() {
        _paramTitlePanel.setLayout(new BorderLayout(5, 5));
        _paramTitlePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        JLabel l = new JLabel(STR_GRAPH_TITLE);
        _graphTitle = new JTextField(20);
        
        JPanel titlePanel = new JPanel(new BorderLayout(5, 5));
        titlePanel.add(l, BorderLayout.WEST);
        titlePanel.add(_graphTitle, BorderLayout.CENTER);
        
        _paramTitlePanel.add(titlePanel, BorderLayout.NORTH);
        
        _cvOp = new CounterValueOperation();
        _opView = new CounterValueOperationView(_cvOp);
        
        _paramTitlePanel.add(_opView, BorderLayout.CENTER);
    }
    
    /**
     * The width is fixed at 300 pixels, while the height still comes from the layout.
     */
    public Dimension getPreferredSize() {
        return new Dimension(300, super.getPreferredSize().height);
    }

    public String canApply() {
        String error = _opView.canApply();
        if (error != null) {
            return error;
        }
        
        // A title of only spaces, such as "   ", is cleared to an empty field and rejected; titles
        // are otherwise compared untrimmed, so " A" and "A" count as different.
        if (_graphTitle.getText().trim().length() == 0) {
            _graphTitle.setText("");
            return STR_PROVIDE_GRAPH_TITLE;
        }
        
        String idCandidate = null;
        String titleCandidate = _graphTitle.getText();
        
        if (_typeSelector.getSelectedItem().toString().equals(STR_OID)) {
            idCandidate = _oidText.getText();
            try {
                // The parsed array is thrown away; the call only tests the text, and a
                // NumberFormatException becomes the invalid.oid message with the OID inserted.
                SNMPUtil.oidToIntArray(idCandidate);
            } catch (NumberFormatException e) {
                return SNMPAgentResourceBundleUtil.getString(
                                                "invalid.oid", 
                                                new Object[] { idCandidate });
            }
        } else {
            SNMPCounter selected = (SNMPCounter)_countersView.getSelectedValue();
            if (selected == null) {
                // The plain parameter label is returned as the error text.
                return STR_PARAMETER;
            }
            idCandidate = selected.getID();
        }
        
        // check to see if we're already monitoring this parameter
        SNMPAgent agent = _agentView.getAgent();
        // Every agent counter is cast to SNMPCounter. For each one the ID is tested before the
        // title, so the first counter in iteration order that matches decides which message is
        // returned.
        Iterator<Counter> counters = agent.getCounters();
        while (counters.hasNext()) {
            SNMPCounter snmpCounter = (SNMPCounter)counters.next();
            if (snmpCounter.getID().equals(idCandidate)) {
                return SNMPAgentResourceBundleUtil.getString(
                             "parameter.in.use", 
                             new Object[] { idCandidate });
            }
            
            if (snmpCounter.getTitle().equals(titleCandidate)) {
                return SNMPAgentResourceBundleUtil.getString(
                                                     "title.in.use", 
                                                     new Object[] { 
                                                         titleCandidate });
            }
        }
        
        // all is OK if we don't have a counter with the same OID or title
        return null;
    }
    
    /**
     * Reads the same widget state that canApply checked, so it depends on canApply having passed
     * for that state.
     */
    public void apply() {
        SNMPCounter c = null;
        
        if (_typeSelector.getSelectedItem().toString().equals(STR_OID)) {
            c = new SNMPCounter();
            c.setID(_oidText.getText());
        } else {
            // The selected list entry itself, not a copy, gets the operation and title and goes
            // into the agent.
            c = (SNMPCounter)_countersView.getSelectedValue();
        }
        
        // The view must write its edits into _cvOp before _cvOp is attached to the counter.
        _opView.apply();
        c.setCounterValueOperation(_cvOp);
        
        c.setTitle(_graphTitle.getText());
        
        _agentView.getAgent().put(c);
        // Refreshes the agent view so it shows the counter just added.
        _agentView.refresh();
    }
}
