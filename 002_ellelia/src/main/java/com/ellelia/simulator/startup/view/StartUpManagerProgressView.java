package com.ellelia.simulator.startup.view;

import com.ellelia.simulator.startup.StartUpManager;
import com.ellelia.simulator.startup.StartUpTask;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class StartUpManagerProgressView extends JPanel {

    private static final String STR_STARTING_LOAD_TEST = 
        ResourceBundleManager.getString("starting.load.test");
    private static final String STR_STOP = ResourceBundleManager.getString("stop");
    private static final String STR_STOPPING = ResourceBundleManager.getString("stopping");
    private static final String STR_STARTUP_TASKS = ResourceBundleManager.getString("startup.tasks");
    private static final String STR_TASK_PROGRESS = ResourceBundleManager.getString("task.progress");
    
    protected JButton stopButton = new JButton(STR_STOP);
    protected IndependentModalDialog dialog;
    protected boolean done = false;
    protected boolean stopped = false;
    protected StartUpManager startUpManager;
    protected JPanel curTaskProgress;
    protected Vector taskViews = new Vector();
    
    /**
    * Constructs a StartUp manager progress view
    * and initializes its layout. 
    * @param startUpManager The start up manager for this view
    */
    public StartUpManagerProgressView(StartUpManager startUpManager, 
                                       Container parent) {
        this.startUpManager = startUpManager;
        init(parent);
    }
    
    /**
    * Initializes the view composition and layout.
    */
    protected void init(Container parent) {
        
        // Instantiate all the task views so they can hook into the
        // view progress model.
        taskViews.removeAllElements();
        // One task view per manager task, in task order; the grid rows below follow the same
        // order.
        for (Iterator i = startUpManager.getTasks().iterator();
                     i.hasNext();) {
            StartUpTask task = (StartUpTask)i.next();
            taskViews.add(task.getTaskView());
        }

        setLayout(new BorderLayout());
        JPanel startUpTasksPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        startUpTasksPanel.setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        for (Iterator i = taskViews.iterator(); 
             i.hasNext();) {
            StartUpTaskView taskView = (StartUpTaskView)i.next();
            layout.setConstraints(taskView, c);
            startUpTasksPanel.add(taskView, c);
            // Each task view takes the next row, so the tasks are listed top to bottom.
            c.gridy++;
        }

        JPanel startUpTasksPanelWrapper = new JPanel(new BorderLayout());
        startUpTasksPanelWrapper.setBorder(new TitledBorder(STR_STARTUP_TASKS));
        startUpTasksPanelWrapper.add(startUpTasksPanel, BorderLayout.WEST);

        add(startUpTasksPanelWrapper, BorderLayout.NORTH);

        // At least one task is required: firstElement throws NoSuchElementException on an empty
        // vector.
        StartUpTaskView taskView = (StartUpTaskView)taskViews.firstElement();
        setCurProgressView(taskView.getTask().getTaskProgressView(this));
        JPanel stopPanel = new JPanel();
        stopPanel.add(stopButton);
        add(stopPanel, BorderLayout.SOUTH);

        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The label changes at once, before the manager's stop() call returns.
                stopButton.setText(STR_STOPPING);
                startUpManager.stop();
            }
        });
    }


    /**
    * Swaps out the current task progress sub view with the one specified by the
    * new startup task.
    * This method is thread safe.
    */
    protected void setCurProgressView(final StartUpTaskProgressView taskProgressView) {

        // The swap goes through SwingUtil.invokeSoonest so that task callbacks from any thread can
        // call this method.
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                // Clear out any current task progress panel
                if (curTaskProgress != null) {
                    // BorderLayout keeps only one CENTER component for layout, but the old panel
                    // would stay a child unless removed.
                    remove(curTaskProgress);
                }

                curTaskProgress = new JPanel();
                curTaskProgress.setBorder(new TitledBorder(STR_TASK_PROGRESS));
                curTaskProgress.add(taskProgressView);
                // add() with no constraint puts the panel in BorderLayout CENTER, between the task
                // list (NORTH) and the stop button (SOUTH).
                add(curTaskProgress);
            }
        });
    }

    /**
    * Callback from a startup task model notifying the view that the given task
    * started (progress bars to display). 
    */
    public void taskStarted(StartUpTask task) {
        setCurProgressView(task.getTaskProgressView(this));
    }
    

    public Dimension getPreferredSize() {
        // Height is fixed at 300 whatever was set. After displayDialog's setPreferredSize(400,
        // 200), the view reports 400 x 300.
        return new Dimension(super.getPreferredSize().width, 300);
    }

    /**
    * Closes the instantiated start up dialog.
    */
    public void closeDialog() {
        // dialog is null until setDialog or displayDialog has run, so calling this earlier throws
        // NullPointerException.
        dialog.close();
    }

    public void setDialog(IndependentModalDialog dialog) {
        this.dialog = dialog;
    }

    /**
    * Builds and displays the start up dialog and its progress panel
    * returning the progress panel. 
    * @param mgr The startuptask manager for this dialog
    */
    static public StartUpManagerProgressView displayDialog(StartUpManager mgr,
                                                     Container parent) {

        StartUpManagerProgressView progressView = mgr.getView(parent);
        progressView.setPreferredSize(new Dimension(400, 200));

        IndependentModalDialog progressDlg = IndependentModalDialog.
            buildInstance(parent, STR_STARTING_LOAD_TEST);
        // The dialog is attached before it is shown, so closeDialog works from the moment it is on
        // screen.
        progressView.setDialog(progressDlg);
        progressDlg.getContentPane().setLayout(new BorderLayout());
        progressDlg.getContentPane().add(progressView, BorderLayout.CENTER);

        // The window's close button does nothing; the dialog closes through closeDialog.
        progressDlg.setDefaultCloseOperation(IndependentModalDialog.DO_NOTHING_ON_CLOSE);
        progressDlg.displayCenter(parent);

        // The start time is taken after the dialog has been displayed.
        mgr.setStartTime(System.currentTimeMillis());

        return progressView;
    }
}
