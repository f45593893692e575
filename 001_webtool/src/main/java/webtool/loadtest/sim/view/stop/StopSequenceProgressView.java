package webtool.loadtest.sim.view.stop;

import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Title plus a progress bar driven by its own thread until done() is called, after which the title
 * changes to the stopped text.
 */
public class StopSequenceProgressView extends JPanel
    implements
        TimeConstants
{

    ///////////////////////////////////////////////////////////////////////////
    //                               CONSTANTS                               //
    ///////////////////////////////////////////////////////////////////////////
    public static final int INDEFINITE_DURATION = -1;
    private static final String STR_LT_STOPPED
        = ResourceBundleManager.getString("load.test.stopped");

    ///////////////////////////////////////////////////////////////////////////
    //                              INSTANCE VARS                            //
    ///////////////////////////////////////////////////////////////////////////

    // Protected instance vars
    protected volatile boolean done = false;

    // Inner visual containers
    protected JProgressBar progress;

    /**
     * The bar ranges from 0 to maxProgress, and both animation threads finish by setting it to
     * maxProgress.
     */
    protected int maxProgress = 100;

    // Intermediate state members
    protected JLabel progressDescription;

    ///////////////////////////////////////////////////////////////////////////
    //                              CONSTRUCTORS                             //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Pass a negative durationSec to represent an indefinite time.
     */
    public StopSequenceProgressView(String title, final int expectedDurationSec)
    {
        init(title, expectedDurationSec);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                            INITIALIZATION                             //
    ///////////////////////////////////////////////////////////////////////////
    protected void init(String title, final int expectedDurationSec)
    {
        // Lay out a border layout
        setLayout(new BorderLayout());

        // Add the title label
        progressDescription = new JLabel(title, SwingConstants.CENTER);
        add(progressDescription, BorderLayout.NORTH);

        // Create the progress bar
        progress = new JProgressBar(0, maxProgress);

        // Start the animation (handle indefinite times differently)
        if (expectedDurationSec <= INDEFINITE_DURATION)
        {
            // Start the animating thread
            new Thread()
            {
                // Advances one step every 50 ms and wraps to 0 after reaching maxProgress. A cycle
                // of 101 steps takes about 5 seconds.
                int curProgress = 0;

                public void run()
                {
                    // Loops the animation without affecting the task thread
                    Object wait = new Object();
                    // wait requires holding this object's monitor. The lock is private and never
                    // notified, so each wait acts as a timed pause.
                    synchronized (wait)
                    {
                        while (!done)
                        {
                            // Wait a little, exiting gracefully
                            try
                            {
                                wait.wait(50);
                            }
                            catch (InterruptedException e)
                            {
                                // An interrupt ends the loop, and the bar is then filled.
                                done = true;
                            }

                            // Rotate the progress value until task complete
                            if (curProgress++ >= maxProgress)
                            {
                                curProgress = 0;
                            }
                            progress.setValue(curProgress);
                        }
                    }

                    // Mark the progress bar as our last act
                    progress.setValue(maxProgress);
                }
            }.start();
        }
        else
        {
            // Start the progress animation thread on a fixed time
            // interval
            new Thread()
            {
                public void run()
                {
                    double currentProgress = 0;
                    double expectedDurationMs = expectedDurationSec
                        * 1000L;
                    // Pause per step is the expected duration in ms divided by maxProgress. For
                    // example, 30 s gives 30000 / 100 = 300 ms per step, truncated to int.
                    double progressIncrement = (expectedDurationMs)
                        / maxProgress;

                    // Timed waits on a private lock pace the animation
                    Object wait = new Object();
                    synchronized (wait)
                    {
                        // Run the progress at a fixed rate until
                        // both expected time reached and the task done
                        while (!done || currentProgress < maxProgress)
                        {
                            try
                            {
                                wait.wait((int)progressIncrement);
                            }
                            catch (InterruptedException e)
                            {
                                // Ensure that we stop
                                done = true;
                            }
                            currentProgress++;
                            progress.setValue((int)currentProgress);
                        }
                    }

                    // Mark the progress bar as our last act
                    progress.setValue(maxProgress);
                }
            }.start();
        }

        // The wrapper's FlowLayout keeps the bar at its preferred size instead of stretching it
        // across the centre.
        JPanel progressWrapper = new JPanel();
        progressWrapper.add(progress);
        add(progressWrapper, BorderLayout.CENTER);
    }

    public void done()
    {
        // Setting the flag first lets the animation thread leave its loop at its next check and
        // fill the bar.
        done = true;

        // The title label is replaced rather than relabelled, so the layout is revalidated before
        // repainting.
        remove(progressDescription);
        progressDescription = new JLabel(STR_LT_STOPPED,
            SwingConstants.CENTER);
        add(progressDescription, BorderLayout.NORTH);

        // Revalidate before painting
        revalidate();
        repaint();
    }
}
