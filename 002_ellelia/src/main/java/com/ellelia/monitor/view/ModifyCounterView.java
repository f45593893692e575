/*
 * Edits an existing counter's title, and its value operation when the counter provides one, in a
 * two-row form. The constructor rejects a null view or counter and builds the form through init,
 * showing the counter's ID read-only. canApply requires a non-blank title before consulting the
 * operation editor; apply stores a title obtained from the monitor's getUniqueCounterTitle,
 * applies the operation edits in place on the counter's own operation object, and refreshes the
 * monitor view.
 */
package com.ellelia.monitor.view;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.CounterValueOperationProvider;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModifyCounterView extends ApplyableView {
    static final String STR_ID = MonitorConstants.get("id");
    static final String STR_TITLE = MonitorConstants.get("title");
    static final String STR_PLS_SPEC_PARAM_TITLE = 
        MonitorConstants.get("please.specify.parameter.title");

    
    protected Counter counter;
    protected MonitorView monView;
    protected JTextField titleField;
    
    /**
     * Stays null when the counter does not provide a value operation; canApply and apply both
     * check for that.
     */
    protected CounterValueOperationView operationView;
    
    public ModifyCounterView(MonitorView monView, Counter counter) {
        if (monView == null || counter == null) {
            throw new IllegalArgumentException();
        }
        
        this.counter = counter;
        this.monView = monView;
        
        init();
    }
    
    protected void init() {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        JPanel contents = new JPanel(bag);
        
        c.insets.left = c.insets.right = c.insets.top = c.insets.bottom = 2;
        c.gridx = c.gridy = 0;
        
        JLabel l = new JLabel(STR_ID);
        bag.setConstraints(l, c);
        contents.add(l);
        
        c.gridx++;
        JTextField idField = new JTextField(30);
        // The ID is shown for reference only and is never written back.
        idField.setEditable(false);
        idField.setText(counter.getID());
        bag.setConstraints(idField, c);
        contents.add(idField);
        
        
        // reset the column for the next row.
        c.gridx = 0;
        c.gridy++;
        
        l = new JLabel(STR_TITLE);
        bag.setConstraints(l, c);
        contents.add(l);
        
        c.gridx++;
        titleField = new JTextField(30);
        titleField.setText(counter.getTitle());
        bag.setConstraints(titleField, c);
        contents.add(titleField);
        
        setLayout(new BorderLayout());
        
        add(contents, BorderLayout.CENTER);
        
        // Only counters that provide a value operation get the extra editor row, bound to the
        // counter's own operation object.
        if (counter instanceof CounterValueOperationProvider) {
            CounterValueOperationProvider op = 
                            (CounterValueOperationProvider)counter;
            operationView = new CounterValueOperationView(
                                op.getCounterValueOperation());
            add(operationView, BorderLayout.SOUTH);
        }
    }
    
    public String canApply() {
        String error = null;
        // A blank title such as "  " clears the field and returns the prompt without checking the
        // operation.
        if (titleField.getText() == null 
                || titleField.getText().trim().length() <= 0) 
        {
            titleField.setText("");
            error = STR_PLS_SPEC_PARAM_TITLE;
        } else {
            if (operationView != null) {
                error = operationView.canApply();
            }
        }
        return error;
    }
    
    public void apply() {
        Monitor monitor = monView.getMonitor();
        // The trimmed title goes through the monitor's getUniqueCounterTitle, and that result is
        // what is stored on the counter.
        String desiredTitle = titleField.getText().trim();
        counter.setTitle(monitor.getUniqueCounterTitle(desiredTitle));
        if (operationView != null) {
            operationView.apply();
        }
        monView.refresh();
    }
}
