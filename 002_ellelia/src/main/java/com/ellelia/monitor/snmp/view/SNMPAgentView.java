/*
 * Shows and edits an SNMP agent in a Swing panel. Two text fields, host and community, write their
 * trimmed text straight back to the agent whenever either field loses focus or the user presses
 * Enter. A table model inherited from the base view lists the agent's counters by ID and title,
 * and a row's ID is later used to look up the counter for the modify dialog. Verifying clears the
 * response area, has the agent collect once, and appends each counter's value or error to that
 * area. The send button is enabled only while the table holds at least one row.
 */
package com.ellelia.monitor.snmp.view;

import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.monitor.view.ModifyCounterView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A view of an SNMPAgent object
 */
public class SNMPAgentView extends MonitorView
{
    /** Holds translatable strings */
    private static final String STR_HOST = SNMPAgentResourceBundleUtil.getString(
            "host"); //$NON-NLS-1$
    /** Holds translatable strings */
    private static final String STR_COMMUNITY = SNMPAgentResourceBundleUtil.getString(
            "community"); //$NON-NLS-1$
    /** Holds translatable strings */
    private static final String STR_SNMP_AGENT = SNMPAgentResourceBundleUtil.getString(
            "snmp.agent"); //$NON-NLS-1$
    /** Holds translatable strings */
    private static final String STR_NEW_PARAMETER = SNMPAgentResourceBundleUtil.getString(
            "new.parameter"); //$NON-NLS-1$
    /** Holds translatable strings */
    private static final String STR_MODIFY_PARAMETER = SNMPAgentResourceBundleUtil.getString(
            "modify.parameter"); //$NON-NLS-1$

    /**
     * Community field, assigned only in getHostPropsPanel next to the inherited host field.
     */
    protected JTextField _community;

    public SNMPAgentView(Monitor monitor)
    {
        super(monitor);
    }

    /**
     * The monitor given to the constructor must be an SNMPAgent, or this cast throws
     * ClassCastException.
     */
    public SNMPAgent getAgent()
    {
        return (SNMPAgent)monitor;
    }

    @Override
    public void verify()
    {
        try
        {
            // The clear runs on the Swing event thread and this call waits for it, so the old text
            // is gone before sendRequest starts appending; an interrupt or failure there is
            // ignored and the request is still sent.
            SwingUtil.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    responseArea.setText(""); //$NON-NLS-1$
                }
            });
        }
        catch (InterruptedException e1)
        {
        }
        catch (InvocationTargetException e1)
        {
        }

        sendRequest();
    }

    protected void sendRequest()
    {
        // The button stays disabled for the whole collect, and the finally block re-enables it
        // even if collect throws.
        sendRequestBtn.setEnabled(false);
        try
        {
            SNMPAgent snmpAgent = getAgent();
            // The state is set to 0 with no details before collecting, and updateState runs after
            // collect, so isAvailable is read only once this collection is done.
            snmpAgent.setState(0, null);
            MonitorOutput agentOutput = snmpAgent.collect();
            snmpAgent.updateState();
            if (snmpAgent.isAvailable())
            {
                Iterator<CounterValue> iter = agentOutput.getValues();
                while (iter.hasNext())
                {
                    CounterValue cVal = iter.next();
                    responseArea.append(cVal.getTitle());

                    if (cVal.getErrorDesc() != null)
                    {
                        responseArea.append(" - " + cVal.getErrorDesc() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else
                    {
                        try
                        {
                            // Type 1 reads a long and type 0 a double; any other type leaves
                            // yValue at 0, so the line ends " = 0.0". A long of 42 prints as
                            // "title = 42.0" because it is widened to double.
                            double yValue = 0;
                            int valueType = cVal.getValueType();
                            switch (valueType)
                            {
                                case 1: // long value
                                    yValue = cVal.getLongValue();
                                    break;
                                case 0: // double value
                                    yValue = cVal.getDoubleValue();
                                    break;
                            }
                            responseArea.append(" = " + yValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        catch (WrongValueTypeException e)
                        {
                            // On a type mismatch the exception is logged and nothing more is
                            // appended for that counter, so its title has no value or newline
                            // after it.
                            AppLogger.logException(e);
                        }
                    }
                }
            }
            else
            {
                // When the agent is unavailable its state text comes first, and per-counter errors
                // are listed only if the state carries no details of its own.
                responseArea.append(snmpAgent.getStateAsString() + "\n"); //$NON-NLS-1$
                if (snmpAgent.getStateDetails() == null)
                {
                    Iterator<CounterValue> iter = agentOutput.getValues();
                    while (iter.hasNext())
                    {
                        CounterValue cVal = (CounterValue)iter.next();
                        responseArea.append(cVal.getTitle());
                        if (cVal.getErrorDesc() != null)
                        {
                            responseArea.append(" - " + cVal.getErrorDesc() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
            }

            // A separator line ends every response, whichever branch ran.
            responseArea.append("----------------------\n"); //$NON-NLS-1$

        }
        finally
        {
            // Rows in the table are the agent's counters, so with no counters the button stays
            // off.
            sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
        }
    }

    @Override
    public void refresh()
    {
        super.refresh();

        // Each counter adds one row, ID then title; column 0 holds the ID that showParamModifyDlg
        // later passes to the agent's get.
        Iterator iter = getAgent().getCounters();
        while (iter.hasNext())
        {
            SNMPCounter snmpd = (SNMPCounter)iter.next();
            paramModel.addRow(new Object[] { snmpd.getID(), snmpd.getTitle() });
        }
        // Same rule as in sendRequest: sending needs at least one counter row.
        sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
    }

    @Override
    protected JPanel getHostPropsPanel()
    {
        // Two-column grid: labels sit in column 0, rows 0 and 1, and the text fields in column 1
        // take all extra width.
        JPanel hostProps = new JPanel();
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        hostProps.setLayout(bag);
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.WEST;
        JLabel l = new JLabel(STR_HOST);
        bag.setConstraints(l, c);
        hostProps.add(l);

        c.gridy++;
        l = new JLabel(STR_COMMUNITY);
        bag.setConstraints(l, c);
        hostProps.add(l);

        // The constraints object is reused, so gridy goes back to 0 to put the host field beside
        // its label; the weightx, fill and gridwidth set here also carry over to the community
        // field.
        c.gridy = 0;
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The inherited host field is created here, so it exists only once this panel has been
        // built.
        host = new JTextField(30);
        host.setText(getAgent().getHost());
        bag.setConstraints(host, c);
        hostProps.add(host);

        // Leaving either field or pressing Enter in it pushes both fields into the agent through
        // applyInternally.
        host.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
            }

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

        c.gridy++;
        _community = new JTextField(30);
        _community.setText(getAgent().getCommunity());
        bag.setConstraints(_community, c);
        hostProps.add(_community);

        _community.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                applyInternally();
            }
        });
        _community.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyInternally();
            }
        });

        hostProps.setBorder(new TitledBorder(STR_SNMP_AGENT));
        return hostProps;
    }

    /**
     * Checks whether a text field is empty and, if so, fills it with
     * the substitute text.
     * @param checkedField a <code>JTextField</code> to check
     * @param substitute string to substitute the empty string in the field
     * @return <code>true</code> if everything is OK and validation goes ahead,
     *         <code>false</code> otherwise 
     */
    protected boolean checkField(JTextField checkedField, String substitute)
    {
        // Whitespace-only text counts as empty: "  " is replaced by the substitute and false is
        // returned, while non-empty text is left as typed, surrounding spaces included.
        String text = checkedField.getText();
        String candidate = text.trim();
        if (candidate.length() == 0)
        {
            checkedField.setText(substitute);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Checks whether the agent is not duplicated among the named objects
     * of its provider.
     * @return true if there is no duplication found, false otherwise. An 
     * agent considered duplicated when there already exist an agent
     * with the same host and community.
     */
    protected boolean checkUniqueness()
    {
        // Only SNMPAgent objects among the provider's named objects are compared; other kinds are
        // skipped.
        NamedObjectProvider nameProvider = getAgent().getNamedObjectProvider();
        if (nameProvider != null)
        {
            Iterator iter = nameProvider.getNamedObjects();
            while (iter.hasNext())
            {
                NamedObject no = (NamedObject)iter.next();
                if (no instanceof SNMPAgent)
                {
                    SNMPAgent otherAgent = (SNMPAgent)no;
                    // The identity check keeps the agent from matching itself. Host and community
                    // must both match exactly once trimmed, with case counted.
                    if (otherAgent != getAgent()
                            && otherAgent.getHost().equals(host.getText().trim())
                            && otherAgent.getCommunity()
                                    .equals(_community.getText().trim()))
                    {
                        // On a clash both fields are reset to the agent's current host and
                        // community, discarding the edit, before false is returned.
                        host.setText(getAgent().getHost());
                        _community.setText(getAgent().getCommunity());
                        return false;
                    }
                }
            }
            return true;
        }
        else
        {
            // Cannot find out about the uniqueness. To be on a safe side
            // it will be assumed it's unique.
            return true;
        }
    }

    @Override
    protected void addParameter()
    {
        try
        {
            // Any failure while building or showing the new-counter dialog is logged and not
            // rethrown.
            SNMPCounterView snmpdView = new SNMPCounterView(this, null);
            OKCancelDialog snmpdDlg = OKCancelDialog.buildInstance(this,
                    snmpdView, STR_NEW_PARAMETER);
            snmpdDlg.displayCenter(this);
        }
        catch (Throwable t)
        {
            AppLogger.logException(t);
        }
    }

    @Override
    protected void showParamModifyDlg(int row)
    {
        // Column 0 of the row holds the counter ID written by refresh; it is turned back into a
        // String to look up the counter handed to ModifyCounterView.
        SNMPCounter data = getAgent().get(paramModel.getValueAt(row, 0).toString());
        ModifyCounterView mcView = new ModifyCounterView(this, data);
        OKCancelDialog mcDlg = OKCancelDialog.buildInstance(this, mcView,
                STR_MODIFY_PARAMETER);
        mcDlg.displayCenter(this);
    }

    @Override
    protected void applyInternally()
    {
        // Both values are trimmed before storing, matching the trimmed comparison in
        // checkUniqueness, and both are written on every call even if only one field changed.
        getAgent().setHost(host.getText().trim());
        getAgent().setCommunity(_community.getText().trim());
    }

    @Override
    public void lock()
    {
        super.lock();
        // The base class locks its own controls; the community field belongs to this view only, so
        // it is disabled here as well.
        _community.setEnabled(false);
    }

    @Override
    public void unlock()
    {
        super.unlock();
        // Mirrors lock: the base class unlocks its controls and the community field is re-enabled
        // here.
        _community.setEnabled(true);
    }
}
