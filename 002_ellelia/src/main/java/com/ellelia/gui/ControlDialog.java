/*
 * Builds a modal dialog around a ToolControl. init puts the control in a border panel with OK and
 * Cancel buttons below it. showDialog connects the control to the dialog, centers the dialog over
 * its owner and shows it. OK calls apply, which pushes the control's settings into the tool once
 * and disposes the dialog. Cancel reverts the control's name change and disposes. The OK button's
 * enabled state follows the validity the control reports, and showDialog is the entry point that
 * calls init and sets the name provider that the window-closed handler clears.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.help.HelpCallback;
import com.ellelia.help.HelpProvider;
import com.ellelia.tool.UniqueToolNameProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Base class for tool dialogs
 */
public class ControlDialog extends ModalDialog implements HelpCallback, ToolControlListener {

    private final static String OK = GuiConstants.get("ok");
    private final static String CANCEL = GuiConstants.get("cancel");
    private static final String NL_CENTER = "Center";
    private static final String NL_SOUTH = "South";

    /**
     * Set by apply so that applyControl runs at most once, even when more than one OK listener
     * calls apply for the same click.
     */
    protected boolean applied = false;
    protected JButton ok = new JButton(OK);
    protected ToolControl control;
    protected JPanel borderPanel = new JPanel(new BorderLayout());

    public ControlDialog(Frame owner, ToolControl control) {
        super(owner, control.tool.getName());
        this.control = control;
        addListeners();
        App.setHelp(getRootPane(), this);
    }

    public ControlDialog(Dialog owner, ToolControl control) {
        super(owner, control.tool.getName());
        this.control = control;
        addListeners();
        App.setHelp(getRootPane(), this);
    }

    /**
     * Returns the help id from the control when it is a HelpProvider, and null otherwise.
     */
    public String getID() {
        String id = null;
        if (control instanceof HelpProvider)
            id = ((HelpProvider)control).getHelp();
        return id;
    }

    protected void addListeners() {
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        // Keeps OK enabled only while the control reports a valid tool.
        control.addToolControlListener(new ToolControlListener() {
            public void isValid(boolean b) {
                ok.setEnabled(b);
            }
        });
    }

    public void addControl() {
        if (control.embedInScrollPane())
            borderPanel.add(NL_CENTER, new JScrollPane(control));
        else
            borderPanel.add(NL_CENTER, control);
    }

    public void addOK(Container c) {
        c.add(ok);
        // Sets the starting state from the control, since the listeners only change it when the
        // control reports validity.
        ok.setEnabled(control.isToolValid());
    }

    public void addCancel(Container c) {
        JButton cancel = new JButton(CANCEL);
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reverts any name edit made in the control before the dialog goes away.
                control.undoNameChange();
                dispose();
            }
        });
        c.add(cancel);
    }

    public void addButtons() {
        JPanel bottomPanel = new JPanel();
        addOK(bottomPanel);
        addCancel(bottomPanel);
        borderPanel.add(NL_SOUTH, bottomPanel);
    }

    public void addBorderPanel() {
        getContentPane().add(borderPanel);
    }

    protected void applyControl() {
        control.apply();
    }

    public void apply() {
        if (!applied) {
            applyControl();
            applied = true;
            dispose();
        }
    }

    /**
     * The border panel goes into the content pane first and is then filled; pack runs last so the
     * size fits the control and the button row.
     */
    public void init() {
        addBorderPanel();
        addControl();
        addButtons();
        pack();
    }

    public void isValid(boolean b) {
        ok.setEnabled(b);
    }

    public void showDialog(final ActionListener applyListener) {
        control.addToolControlListener(this);
        control.setUniqueNameProvider( (UniqueToolNameProvider)App.getAppFeature(UniqueToolNameProvider.class));
        init();
        DialogUtil.centerDialog(getOwner(), this);
        // The extra OK listener applies, forwards the event to the caller's listener, then removes
        // itself so it runs for one click only.
        if (applyListener != null) {
            final ActionListener selfRemover = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                    applyListener.actionPerformed(e);
                    ok.removeActionListener(this);
                }
            };
            ok.addActionListener(selfRemover);
        }
        super.show();
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                control.setUniqueNameProvider(null);
                control.removeToolControlListener(ControlDialog.this);
                removeWindowListener(this);
            }
        });
    }
}
