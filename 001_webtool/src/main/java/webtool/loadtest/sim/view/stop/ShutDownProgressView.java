/*
 * Shows the progress of stopping a load test as three task rows above a detail panel for the task
 * now running. The rows are stopping, report preparation and tear-down. Callers move each row
 * through a launch/finish pair. The report row is also moved by progress callbacks from
 * FileRawOutput, for which this panel registers itself as the only listener. setStopDialog must be
 * called before launchStopSequence or finishTearDown, since both read the dialog. Finishing the
 * tear-down calls the dialog's done.
 */
package webtool.loadtest.sim.view.stop;

import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.view.SetupTeardownProgress;

public class ShutDownProgressView extends JPanel implements ProgressListener
{

    ///////////////////////////////////////////////////////////////////////////
    //                               CONSTANTS                               //
    ///////////////////////////////////////////////////////////////////////////

    private static final String STR_STOPPING_LOAD_TEST
        = ResourceBundleManager.getString("stopping.load.test");

    private static final String STR_PREPARING_LOAD_TEST_REPORT
        = ResourceBundleManager.getString("preparing.load.test.report");

    private static final String STR_RUNNING_TEAR_DOWN_TESTS
        = ResourceBundleManager.getString("running.tear.down.tests");

    private static final String STR_LOAD_TEST_STOP_TASKS
        = ResourceBundleManager.getString("load.test.stop.tasks");

    private static final String STR_TASK_PROGRESS
        = ResourceBundleManager.getString("task.progress");



    ///////////////////////////////////////////////////////////////////////////
    //                              INSTANCE VARS                            //
    ///////////////////////////////////////////////////////////////////////////

    protected ShutDownTaskView stopSequenceView;
    protected ShutDownTaskView reportWriteView;
    protected ShutDownTaskView tearDownView;
    /**
     * Detail panel now shown inside currentProgressWrapper. It is null until the first
     * launchStopSequence, and finishStopSequence casts it back to LoadTestStopSequenceView.
     */
    protected Component currentProgress;
    protected JPanel currentProgressWrapper;

    // Inner containers
    protected LoadTestStopSequenceView ltStopSequenceView;

    /**
     * Supplies the simulator for the stop sequence detail panel and is told when tear-down
     * finishes; it stays null until setStopDialog is called.
     */
    protected LoadTestStopSequenceDialog stopDialog;



    ///////////////////////////////////////////////////////////////////////////
    //                             MAIN CONSTRUCTOR                          //
    ///////////////////////////////////////////////////////////////////////////

    public ShutDownProgressView()
    {
        init();
    }



    ///////////////////////////////////////////////////////////////////////////
    //                               UTILITIES                               //
    ///////////////////////////////////////////////////////////////////////////

    protected void init()
    {
        // Make this view the only progress listener
        FileRawOutput.removeAllProgressListeners();
        // Clearing first means progress from FileRawOutput reaches only the newest view, so
        // building a second view detaches the first.
        FileRawOutput.addProgressListener(this);

        stopSequenceView = new ShutDownTaskView(STR_STOPPING_LOAD_TEST);
        reportWriteView = new ShutDownTaskView(STR_PREPARING_LOAD_TEST_REPORT);
        tearDownView = new ShutDownTaskView(STR_RUNNING_TEAR_DOWN_TESTS);

        // Lay out the startup tasks
        setLayout(new BorderLayout());
        JPanel startUpTasksPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        startUpTasksPanel.setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        // The rows share one constraints object, with gridy bumped after each add, so the tasks
        // stack at rows 0, 1 and 2 in a single west-anchored column.
        layout.setConstraints(stopSequenceView, c);
        startUpTasksPanel.add(stopSequenceView, c);
        c.gridy++;
        layout.setConstraints(reportWriteView, c);
        startUpTasksPanel.add(reportWriteView, c);
        c.gridy++;
        layout.setConstraints(tearDownView, c);
        startUpTasksPanel.add(tearDownView, c);
        c.gridy++;

        JPanel startUpTasksPanelWrapper = new JPanel(new BorderLayout());
        // Placing the task column at WEST of a BorderLayout keeps it at its natural width on the
        // left instead of stretching it across the titled box.
        startUpTasksPanelWrapper.add(startUpTasksPanel, BorderLayout.WEST);
        add(startUpTasksPanelWrapper, BorderLayout.NORTH);
        startUpTasksPanelWrapper.setBorder(new TitledBorder(
            STR_LOAD_TEST_STOP_TASKS));

        currentProgressWrapper = new JPanel(new BorderLayout());
        currentProgressWrapper.setBorder(new TitledBorder(STR_TASK_PROGRESS));
        // CENTER gives the detail area all the space left below the task list.
        add(currentProgressWrapper, BorderLayout.CENTER);
    }


    // Property accessors

    public void setStopDialog(LoadTestStopSequenceDialog stopDialog)
    {
        this.stopDialog = stopDialog;
    }

    // Other public utilities

    public Component getCurrentProgress()
    {
        return currentProgress;
    }

    public void launchStopSequence()
    {
        // Marks the first row running. From the next line to the end of this method, the name
        // stopSequenceView refers to the new local panel, not to this row.
        this.stopSequenceView.taskStarted();
        LoadTestStopSequenceView stopSequenceView = new LoadTestStopSequenceView(
            stopDialog.getSimulator());
        // Any earlier detail panel is taken out first, so the wrapper's CENTER holds only the new
        // one.
        if(currentProgress != null)
        {
            currentProgressWrapper.remove(currentProgress);
        }
        currentProgressWrapper.add(stopSequenceView, BorderLayout.CENTER);
        currentProgress = stopSequenceView;
    }

    public void finishStopSequence()
    {
        // Here stopSequenceView is the row field again. The row is completed, then the detail
        // panel installed by launchStopSequence is told it is finished.
        stopSequenceView.taskCompleted();
        ((LoadTestStopSequenceView) currentProgress).done();
    }

    public void launchPrepareReport()
    {
        reportWriteView.taskStarted();
    }

    public void finishPrepareReport()
    {
        reportWriteView.taskCompleted();
    }

    public void launchTearDown(SetupTeardownProgress progressView)
    {
        tearDownView.taskStarted();
    }

    public void finishTearDown()
    {
        tearDownView.taskCompleted();
        // Tear-down is the last of the three rows, so finishing it also calls the dialog's done.
        stopDialog.done();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                             EVENT DISPATCH                            //
    ///////////////////////////////////////////////////////////////////////////
    // ProgressListener callbacks
    // @see ProgressListener
    @Override
    public void currentProgress(int part, int whole)
    {
        // Equal counts mean the report is complete. With whole 10, calls at part 3 or 9 set the
        // row to running again, and part 10 marks it done. Part 0 with whole 0 marks it done at
        // once.
        if (part == whole)
        {
            finishPrepareReport();
        }
        else
        {
            launchPrepareReport();
        }
    }

    // @see ProgressListener
    @Override
    public void setProgressDetails(String details)
    {
    }
}
