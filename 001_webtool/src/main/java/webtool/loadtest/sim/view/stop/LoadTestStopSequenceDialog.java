package webtool.loadtest.sim.view.stop;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.SimulatorStoppingDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import webtool.loadtest.sim.view.LoadTestView;

/**
 * Dialog showing the shutdown progress. Its dispose() finishes the stop sequence, and the window
 * closes only in done().
 */
public class LoadTestStopSequenceDialog extends SimulatorStoppingDialog
{
    protected ShutDownProgressView shutDownView;
    protected Simulator sim;


    /**
     * Creates a new dialog.
     * @param parent the parent frame.
     * @param title the dialog title.
     */
    public LoadTestStopSequenceDialog(Frame parent, String title)
    {
        super(parent, title);
    }


    /**
     * Creates a new dialog.
     * @param parent the parent dialog.
     * @param title the dialog title.
     */
    public LoadTestStopSequenceDialog(Dialog parent, String title)
    {
        super(parent, title);
    }


    protected void init()
    {
        sim = Simulator.instance();

        shutDownView = new ShutDownProgressView();
        shutDownView.setStopDialog(this);
        shutDownView.setPreferredSize(new Dimension(500, 400));

        getContentPane().add(shutDownView);
        // Stopping starts as soon as init runs, after the view has been added to the dialog.
        shutDownView.launchStopSequence();
    }


    public Simulator getSimulator()
    {
        return sim;
    }


    public ShutDownProgressView getShutDownView()
    {
        return shutDownView;
    }

    
    @Override
    public void dispose()
    {
        // Does not close the window itself; closing happens later through done().
        shutDownView.finishStopSequence();
    }
    
    
    public void done()
    {
        try
        {
            // Keeps the final state visible for 2 seconds before closing. An interrupt only
            // shortens the pause.
            Thread.sleep(2000); //sleep 2 seconds before closing
        }
        catch (InterruptedException e)
        {
        }
        
        // super.dispose() is needed to close the window, because this class's dispose() only
        // finishes the stop sequence.
        super.dispose();
    }

    
    /**
     * Builds a stop sequence dialog owned by the window containing the given view.
     * 
     * @param parentView view whose parent dialog or frame owns the dialog.
     * @return the new dialog.
     */
    public static LoadTestStopSequenceDialog buildLoadTestSequenceDialog(LoadTestView parentView)
    {
        String title = ResourceBundleManager.getString("stopping");
        Component parentWindow = IndependentModalDialog.getParentWindow(parentView);
        LoadTestStopSequenceDialog dialog = null;
        
        // Dialog and Frame are both windows. Any other owner, or none, gives
        // IllegalArgumentException.
        if (parentWindow instanceof Dialog)
        {
            dialog = new LoadTestStopSequenceDialog((Dialog)parentWindow, title);
        }
        else if (parentWindow instanceof Frame)
        {
            dialog = new LoadTestStopSequenceDialog((Frame)parentWindow, title);
        }
        else
        {
            throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame"));
        }
        
        return dialog;
    }
    


}
