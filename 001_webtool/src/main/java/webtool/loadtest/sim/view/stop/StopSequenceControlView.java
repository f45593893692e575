/*
 * Acts as one control cell in a table, each cell linked to the cell of the row before it. A cell
 * starts with a Launch button. Pressing it shows an in-progress label, marks every earlier cell
 * skipped by walking the chain, hands a progress panel to the stop sequence view, and then runs
 * the subclass hook. showDone walks the same chain, labels each cell by the state it reached, and
 * stops that cell's progress animation. The state field holds one of the four STATE_ values and
 * decides which label showDone picks.
 */
package webtool.loadtest.sim.view.stop;

import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class StopSequenceControlView extends JPanel
    implements
        TimeConstants
{
    ///////////////////////////////////////////////////////////////////////////
    //                             STATIC VARS                               //
    ///////////////////////////////////////////////////////////////////////////
    private static final String STR_STOPPED_GENERATING_VUS = ResourceBundleManager
        .getString("stopped.generating.vus");

    protected static final String STR_LAUNCH = ResourceBundleManager.getString("launch");

    private static final String STR_IN_PROGRESS = ResourceBundleManager.getString("in.progress");

    private static final String STR_SKIPPED = ResourceBundleManager.getString("skipped");

    private static final String STR_NOT_USED = ResourceBundleManager.getString("not.used");

    private static final String STR_DONE = ResourceBundleManager.getString("done");


    /**
     * State values: READY shows the Launch button, ACTIVATED the in-progress label, SKIPPED the
     * skipped label, and DONE is set once showDone has run.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_ACTIVATED = 1;
    public static final int STATE_SKIPPED = 2;
    public static final int STATE_DONE = 3;

    ///////////////////////////////////////////////////////////////////////////
    //                             INSTANCE VARS                             //
    ///////////////////////////////////////////////////////////////////////////
    protected Component current;

    /**
     * Link to the previous row's cell. It is null for the first row, which ends every walk down
     * the chain.
     */
    protected StopSequenceControlView previousStateView;

    /**
     * Table holding these cells. It is revalidated and repainted whenever an earlier cell changes,
     * and is only used when previousStateView is set.
     */
    protected JTable table;

    protected LoadTestStopSequenceView loadTestStopView;

    // Protected instance vars
    protected int state;

    protected StopSequenceProgressView progressView;

    ///////////////////////////////////////////////////////////////////////////
    //                              CONSTRUCTORS                             //
    ///////////////////////////////////////////////////////////////////////////
    public StopSequenceControlView(StopSequenceControlView previousStateView, JTable table,
        LoadTestStopSequenceView stopView)
    {
        this.previousStateView = previousStateView;
        this.table = table;
        loadTestStopView = stopView;
        state = STATE_READY;

        // Initialize the view
        showReady();

    }

    ///////////////////////////////////////////////////////////////////////////
    //                               LIFECYCLE                               //
    ///////////////////////////////////////////////////////////////////////////
    public void showReady()
    {
        // Also called from the constructor, where table and stop view may be null; this method
        // touches neither.
        removeCurrent();
        JButton apply;
        current = apply = new JButton(STR_LAUNCH);
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                launch();
            }
        });
        add(current);
        state = STATE_READY;
        revalidate();
        repaint();
    }

    public void launch()
    {
        showInProgress();
        // The label swap and the progress panel handover happen before the subclass hook runs.
        launchStopSequence();
    }

    protected void launchStopSequence()
    {
        // Default implementation is empty
    }

    public void showInProgress()
    {
        removeCurrent();
        current = new JLabel(STR_IN_PROGRESS);
        add(current);
        if (previousStateView != null)
        {
            // Recursion: with rows A, B and C linked C to B to A, launching C marks B skipped, and
            // B's showSkipped marks A skipped.
            previousStateView.showSkipped();

            // we changed a prior view, so we need to revalidate the table
            table.revalidate();
            table.repaint();
        }
        // Builds or reuses this cell's single progress panel and passes it to the stop view to
        // display.
        loadTestStopView.setSequenceProgressView(getProgressView());

        state = STATE_ACTIVATED;
        revalidate();
        repaint();
    }

    public void showSkipped()
    {
        removeCurrent();
        current = new JLabel(STR_SKIPPED);
        add(current);
        if (previousStateView != null)
        {
            previousStateView.showSkipped();

            // we changed a prior view, so we need to revalidate the table
            table.revalidate();
            table.repaint();
        }

        state = STATE_SKIPPED;
        revalidate();
        repaint();
    }

    public void showDone()
    {
        // A SKIPPED or DONE cell keeps its label; only its state changes below.
        if (state == STATE_READY)
        {
            // Explain that nothing was done because we were ready
            removeCurrent();
            current = new JLabel(STR_NOT_USED);
            add(current);
        }
        else if (state == STATE_ACTIVATED)
        {
            // Changed state from activated to done
            removeCurrent();
            current = new JLabel(STR_DONE);
            add(current);
        }

        // Notify all prior, unfinished views
        if (previousStateView != null)
        {
            // Continuing the example, C done makes B and then A run showDone. Both were skipped,
            // so they keep the skipped label and end in DONE.
            previousStateView.showDone();

            // we changed a prior view, so we need to revalidate the table
            table.revalidate();
            table.repaint();
        }

        // This is only set once the cell has been activated, because getProgressView creates it.
        if (progressView != null)
        {
            progressView.done();
        }

        state = STATE_DONE;
        revalidate();
        repaint();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                               UTILITIES                               //
    ///////////////////////////////////////////////////////////////////////////
    protected void removeCurrent()
    {
        if (current != null)
        {
            // current is not cleared here, because every caller puts a new component in it right
            // after.
            remove(current);
        }
    }

    protected JPanel getProgressView()
    {
        if (progressView == null)
        {
            // Created once per cell with INDEFINITE_DURATION, so its bar loops until done is
            // called.
            progressView = new StopSequenceProgressView(STR_STOPPED_GENERATING_VUS,
                StopSequenceProgressView.INDEFINITE_DURATION);
        }
        // A fresh wrapper is made on each call. A Swing component has one parent, so adding
        // progressView here takes it out of any earlier wrapper.
        JPanel progressViewWrapper = new JPanel();
        progressViewWrapper.add(progressView);
        return progressViewWrapper;
    }

    // Debug utilities
    protected void startDebugThread(final StopSequenceProgressView progress,
        final int durationSec)
    {
        new Thread()
        {
            public void run()
            {
                // Pause for the specified time
                try
                {
                    // Waits durationSec seconds; for example, 5 gives 5000 ms. An interrupt ends
                    // the wait early, and done still runs.
                    Thread.sleep(durationSec * 1000L);
                }
                catch (InterruptedException e)
                {
                }

                // Mark done
                loadTestStopView.done();
            }
        }.start();
    }

}
