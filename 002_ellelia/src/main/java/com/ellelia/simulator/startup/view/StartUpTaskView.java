package com.ellelia.simulator.startup.view;

import com.ellelia.app.App;
import com.ellelia.simulator.startup.StartUpTask;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * One row per startup task. Pending shows a grey dot and grey name. Running shows black text.
 * Completion shows a green or red dot.
 */
public class StartUpTaskView extends JPanel {
    
    private static final String NL_GREEN_DOT_NAME       = "GreenDot";
    private static final String NL_RED_DOT_NAME         = "RedDot";
    private static final String NL_GREY_DOT_NAME        = "GreyDot";
    private static final String NL_PERIOD_SPACE         = ". ";
    
    private static final String STR_RUNNING             = ResourceBundleManager.getString("running3");
    private static final String STR_SUCCESS             = ResourceBundleManager.getString("success2");
    private static final String STR_FAILURE             = ResourceBundleManager.getString("failure");
    
    protected JLabel nameLabel;
    protected StartUpTask task;
    
    /**
    * Constructs a view for a given start up task.
    */
    public StartUpTaskView(StartUpTask task) {
        this.task = task;
        nameLabel = new JLabel(task.getName(), App.getAppIcon(NL_GREY_DOT_NAME), JLabel.LEFT);
        nameLabel.setForeground(Color.GRAY);
        setLayout(new BorderLayout());
        add(nameLabel, BorderLayout.CENTER);
        setBorder(new EmptyBorder(3, 3, 3, 3));
    }
    
    public StartUpTask getTask() {
        return task;
    }
    
    /**
    * Callback from the delegate
    * to report the startup task in question has been started;
    * perform accordingly.
    */
    public void taskStarted() {
        // The dot stays grey while running; only taskCompleted switches it to green or red.
        nameLabel.setIcon(App.getAppIcon(NL_GREY_DOT_NAME));
        nameLabel.setText(task.getName() + NL_PERIOD_SPACE + STR_RUNNING);
        nameLabel.setForeground(Color.BLACK);
    }
    
    /**
    * Callback from the delegate
    * to report the startup task in question has completed;
    * jump into action accordingly.
    * @param success The success (true) or failure (false) of the startup task
    *
    */
    public void taskCompleted(boolean success) {
        if (success) {
            // The text colour stays as taskStarted left it; only the text and icon change here.
            nameLabel.setText(task.getName() + NL_PERIOD_SPACE + STR_SUCCESS);
            nameLabel.setIcon(App.getAppIcon(NL_GREEN_DOT_NAME));
        } else {
            nameLabel.setText(task.getName() + NL_PERIOD_SPACE + STR_FAILURE);
            nameLabel.setIcon(App.getAppIcon(NL_RED_DOT_NAME));
        }
        // The label's text and icon change width, so the layout is recomputed before repainting.
        revalidate();
        repaint();
    }
    
    /**
    * Resets the task display.
    */
    public void reset() {
        // Returns the row to the same look the constructor gives it.
        nameLabel.setText(task.getName());
        nameLabel.setIcon(App.getAppIcon(NL_GREY_DOT_NAME));
        nameLabel.setForeground(Color.GRAY);
    }
}
