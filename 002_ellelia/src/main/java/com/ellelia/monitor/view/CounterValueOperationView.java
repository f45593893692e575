/*
 * Edits a CounterValueOperation through a combo box of operation symbols and a numeric text field.
 * The constructor copies the operation's type code and value into the controls and disables the
 * value field while "none" is chosen, and a listener keeps that state in step with later choices.
 * canApply checks that the value text parses as a double; apply maps the chosen symbol back to its
 * type code and writes it and the parsed value into the same operation object passed to the
 * constructor, so callers holding that object see the result.
 */
package com.ellelia.monitor.view;

import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CounterValueOperationView extends ApplyableView {
    
    private final static String STR_OPER_NAME_SHOULD = 
        MonitorConstants.get("oper.name.should.be.number");
    
    private final static String STR_NONE =
        MonitorConstants.get("none");
    private final static String STR_APPLY_OPERATION = 
        MonitorConstants.get("apply.operation");
    
    /**
     * The "none" entry is the localized text, so comparisons against it match the string placed in
     * the combo box.
     */
    protected final static String OP_VIEW_NONE = STR_NONE;
    protected final static String OP_VIEW_MLT = "*";
    protected final static String OP_VIEW_DIV = "/";
    protected final static String OP_VIEW_PERCENT = "%";
    
    protected CounterValueOperation _operation;
    
    protected JComboBox _opType;
    protected JTextField _opValue;
    
    public CounterValueOperationView(CounterValueOperation operation) {
        _operation = operation;
        
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        setLayout(bag);
        c.insets.left = c.insets.right = c.insets.top = c.insets.bottom = 2;
        c.gridx = c.gridy = 0;
        
        JLabel l = new JLabel(STR_APPLY_OPERATION);
        bag.setConstraints(l, c);
        add(l);
        
        c.gridx++;
        _opType = new JComboBox();
        _opType.addItem(OP_VIEW_NONE);
        _opType.addItem(OP_VIEW_MLT);
        _opType.addItem(OP_VIEW_DIV);
        _opType.addItem(OP_VIEW_PERCENT);
        
        // operation types: 1 = multiply, 2 = divide, 3 = percent, otherwise none
        switch (operation.getType()) {
        case 1:
            _opType.setSelectedItem(OP_VIEW_MLT);
            break;
        case 2:
            _opType.setSelectedItem(OP_VIEW_DIV);
            break;
        case 3:
            _opType.setSelectedItem(OP_VIEW_PERCENT);
            break;
        default:
            _opType.setSelectedItem(OP_VIEW_NONE);
            break;
        }
        
        bag.setConstraints(_opType, c);
        add(_opType);
        
        
        c.gridx++;
        _opValue = new JTextField(10);
        // The stored value is shown even when the type is none; the field is just disabled.
        _opValue.setText(String.valueOf(operation.getValue()));
        bag.setConstraints(_opValue, c);
        add(_opValue);
        
        // Sets the initial enabled state; the listener below only reacts to later changes.
        if (_opType.getSelectedItem().toString().equals(OP_VIEW_NONE)) {
            _opValue.setEnabled(false);
        }
        
        _opType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_opType.getSelectedItem().toString().equals(OP_VIEW_NONE))
                {
                    _opValue.setEnabled(false);
                } else {
                    _opValue.setEnabled(true);
                }
            }
        });
    }
    
    public CounterValueOperation getOpertation() {
        return _operation;
    }

    /**
     * The value is checked even while "none" is chosen and the field is disabled, so leftover
     * non-numeric text such as "abc" still returns the error.
     */
    public String canApply() {
        String err = null;
        try {
            Double.parseDouble(_opValue.getText());
        } catch (NumberFormatException e) {
            err = STR_OPER_NAME_SHOULD;
        }
        return err;
    }

    /**
     * Reverses the constructor's switch: "*" gives 1, "/" gives 2, "%" gives 3, and anything else,
     * including the none text, gives 0.
     */
    public void apply() {
        String type = _opType.getSelectedItem().toString();
        if (type.equals(OP_VIEW_MLT)) {
            _operation.setType(1);
        } else if (type.equals(OP_VIEW_DIV)) {
            _operation.setType(2);
        } else if (type.equals(OP_VIEW_PERCENT)) {
            _operation.setType(3);
        } else {
            _operation.setType(0);
        }
        
        try {
            // The type is already stored even if parsing fails here, in which case the old value
            // stays.
            _operation.setValue(Double.parseDouble(_opValue.getText()));
        } catch (NumberFormatException e) {
            // this shouldn't happen if the parsing in canApply succeeds
            AppLogger.logException(e);
        }
    }

}
