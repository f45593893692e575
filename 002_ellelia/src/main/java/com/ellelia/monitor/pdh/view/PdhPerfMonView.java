/*
 * Specialises MonitorView for a PdhPerfMon. addParameter opens a PdhPerfMonBrowser in an OK/Cancel
 * dialog, and the browser's apply adds a counter and calls refresh here. refresh adds one row per
 * counter with its ID and title, and getCounterAtRow reads those two columns back to find the
 * counter. verify clears the response area on the event thread, and sendRequest then runs one
 * collection and writes each value, any error and a separator line.
 */
package com.ellelia.monitor.pdh.view;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.pdh.PdhCounter;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.view.ModifyCounterView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.SwingUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class PdhPerfMonView extends MonitorView {

    static final String STR_ADD_PERF_COUNTER = MonitorConstants.get("add.perf.counter"); //$NON-NLS-1$

    static final String STR_ERROR = MonitorConstants.get("error"); //$NON-NLS-1$

    static final String STR_ERROR_2 = MonitorConstants.get("error2"); //$NON-NLS-1$

    static final String STR_MODIFY_PARAMETER = MonitorConstants.get("modify.parameter"); //$NON-NLS-1$

    public PdhPerfMonView(PdhPerfMon perfMon) {
        super(perfMon);
        init();
    }

    /**
     * The browser's constructor reloads objects from the monitor; if that throws, the message is
     * shown in an error dialog and no add dialog opens.
     */
    protected void addParameter() {
        try {
            PdhPerfMonBrowser browser = new PdhPerfMonBrowser((PdhPerfMon) monitor, this);
            OKCancelDialog addParamDlg = OKCancelDialog.buildInstance(this, browser, STR_ADD_PERF_COUNTER);
            addParamDlg.displayCenter(this);
        }
        catch (MonitorException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), STR_ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }

    public void refresh() {
        // After the base refresh, a row is added for each counter, with the ID in column 0 and the
        // title in column 1. The send button is enabled only when at least one row exists.
        super.refresh();
        PdhCounter counter;
        for (Iterator iter = ((PdhPerfMon) monitor).getCounters(); iter.hasNext();) {
            counter = (PdhCounter) iter.next();
            paramModel.addRow(new Object[] { counter.getID(), counter.getTitle() });
        }
        sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
    }

    protected void sendRequest() {
        PdhPerfMon perfMon = (PdhPerfMon) monitor;
        MonitorOutput mOut;
        try {
            // Single-query mode is switched on only around collect, and the finally block switches
            // it off even when collect throws.
            perfMon.prepare();
            perfMon.setSingleQueryMode(true);
            try {
                mOut = perfMon.collect();
            }
            finally {
                perfMon.setSingleQueryMode(false);
            }

            CounterValue value;
            for (Iterator iter = mOut.getValues(); iter.hasNext();) {
                value = (CounterValue) iter.next();
                this.responseArea.append(value.getTitle());
                // A value without an error prints as title = number, for example CPU = 12.5. A
                // value with a non-numeric type drops the number and prints only its title. A
                // value with an error prints as title - description.
                if (value.getErrorDesc() == null) {
                    try {
                        this.responseArea.append(new StringBuilder(" = ").append(value.getDoubleValue()).toString()); //$NON-NLS-1$
                    }
                    catch (WrongValueTypeException e) {
                        // non-numeric value is not shown
                    }
                }
                else {
                    this.responseArea.append(new StringBuilder(" - ").append(value.getErrorDesc()).toString()); //$NON-NLS-1$
                }
                this.responseArea.append("\n"); //$NON-NLS-1$
            }
            final String lastError = perfMon.getLastError();
            // PDH errors gathered during collection are reported once, after all values, and only
            // when the text is non-empty.
            if (lastError != null && lastError.length() > 0) {
                this.responseArea.append(MonitorConstants.get("pdh.errors.occurred", new Object[] { lastError })); //$NON-NLS-1$
            }
        }
        catch (MonitorException me) {
            this.responseArea.append(STR_ERROR_2 + " " + me.getMessage()); //$NON-NLS-1$
            this.responseArea.append("\n"); //$NON-NLS-1$
        }

        // The separator is written after every request, whether it succeeded or failed with a
        // MonitorException.
        this.responseArea.append("----------------------\n"); //$NON-NLS-1$
    }

    public void verify() {
        try {
            // invokeAndWait blocks until the event thread has cleared the area, so the request's
            // output starts on an empty area. Interruption or a failure while clearing is ignored,
            // and the request is still sent.
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    responseArea.setText(""); //$NON-NLS-1$
                }
            });
        }
        catch (InterruptedException e) {
        }
        catch (InvocationTargetException e) {
        }

        sendRequest();
    }

    protected void showParamModifyDlg(int row) {
        ModifyCounterView mcView = new ModifyCounterView(this, getCounterAtRow(row));
        OKCancelDialog mcDlg = OKCancelDialog.buildInstance(this, mcView, STR_MODIFY_PARAMETER);
        mcDlg.displayCenter(this);
    }

    public Counter getCounterAtRow(int row) {
        // The counter is found by the ID and title strings in the row, in the column order that
        // refresh writes.
        return monitor.getCounter(paramModel.getValueAt(row, 0).toString(), paramModel.getValueAt(row, 1).toString());
    }

}
