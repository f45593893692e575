/*
 * Runs a check pass over a vector of monitors on a background runnable while a HostProgressView
 * shows progress, then closes the action dialog. The wrapped runnable resets the view and every
 * monitor's state. It then walks the monitors until the thread is interrupted, initializing and
 * connecting deployable wrappers or verifying the rest through their view, and logs each resulting
 * state. Afterwards all PdhPerfMon monitors are prepared and collected as one group. Progress
 * updates and the dialog disposal are posted to the Swing thread; the checks themselves stay on
 * the calling thread.
 */
package webtool.loadtest.sim;

import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.deployable.api.DeployableMonitorException;
import com.ellelia.monitor.pdh.PdhMonitorGroup;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.starter.view.CancellableAction;
import com.ellelia.starter.view.HostProgressView;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Provides action and progres indication for the monitor check.
 */
public class MonitorCheckAction extends CancellableAction
{
	// monitors to check
	protected Vector monitors;

	/**
	 * Constructor.
	 */
	public MonitorCheckAction(ObjectRunnable userAction, JComponent decoration,
					String title, Vector monitors)
	{
		super(userAction, decoration, title);
		this.monitors = monitors;
	}

	/**
	 * Wrap the user's action to prepare.
	 */
	protected Runnable wrapUserAction(ObjectRunnable userAction)
	{
		return new Runnable()
		{
			public void run()
			{
				// The decoration passed to the constructor must be a HostProgressView, or this
				// cast throws ClassCastException when the action runs.
				final HostProgressView progress = (HostProgressView)decoration;

				progress.reset();

				// Every monitor is reset to state 0 up front, including those the interruptible
				// loop below may never reach.
				for ( Iterator iter = monitors.iterator(); iter.hasNext(); )
					((Monitor) iter.next()).setState(0, null);

				// Interruption is only tested between monitors, so a cancel lets the current check
				// finish first.
				for ( Iterator iter = monitors.iterator();
							iter.hasNext() && !Thread.currentThread().isInterrupted(); )
				{
					final Monitor monitor = (Monitor) iter.next();
					// Each monitor advances the progress twice: once here with its host shown,
					// once after its check.
					SwingUtil.invokeSoonest(new Runnable()
						{
							public void run()
							{
								progress.incrementProgress();
								progress.setHost(monitor.getHost());
							}
						});

					if ( monitor instanceof DeployableMonitorWrapper )
					{
						// A failed init or connect is swallowed; the logged state string is the
						// only trace of it.
						try {
							((DeployableMonitorWrapper)monitor).init();
							((DeployableMonitorWrapper)monitor).connect();
						}
						catch ( DeployableMonitorException ex )
						{}
					}
					else
						monitor.getView().verify();
					AppLogger.showMessage(monitor.toString() + " - " + monitor.getStateAsString());
					SwingUtil.invokeSoonest(new Runnable()
						{
							public void run()
							{
								progress.incrementProgress();
							}
						});
				}

				// prepare and execute pdhmonitor (if any)
				Iterator iter = monitors.iterator();
				PdhMonitorGroup pdhGroup = new PdhMonitorGroup();

				while ( iter.hasNext() )
				{
					Monitor monitor = (Monitor)iter.next();
					if ( monitor instanceof PdhPerfMon)
					{
						pdhGroup.addMonitor(monitor);
					}
				}
				// The PDH group still runs after an interrupted loop, and collect runs even when
				// prepare threw.
				if ( pdhGroup.size() > 0)
				{
					try
					{
						pdhGroup.prepare();
					}
					catch ( MonitorException e1 )
					{
						AppLogger.logException(e1);
					}
					pdhGroup.collect();
				}

				if ( actionDialog != null )
				{
					SwingUtil.invokeSoonest(new Runnable()
						{
							public void run()
							{
								actionDialog.dispose();
							}
						});
				}

			}
		};
	}

}
