/*
 * Prints a periodic one-line progress summary of a running simulation to a shared PrintStream,
 * driven by Observer callbacks. Each OutputSnapshot notification feeds running averages of agent
 * count and output rate. On every logRatio-th notification, starting with the first, it writes the
 * date, percent of the scenario done, elapsed and total seconds, pass and fail counts and those
 * averages, then restarts the averages. The enable flag and the stream are static and apply to
 * every instance; nothing is printed until setEnabled(true).
 */
package webtool.loadtest.sim.view.console;

import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import webtool.loadtest.sim.LoadTestSnapshot;

/**
 * A mechanism to print console messages to the user.
 */

public class ConsoleProgressLog implements Observer {

    /**
     * Static and shared by all instances; output is off by default.
     */
    private static boolean     enable           = false;
    /**
     * Globally set the logging output on or off
     * @param state
     */
    public static void setEnabled(boolean state) {
        enable = state;
    }
    
    private static PrintStream logStream         = System.out;
    public static void setPrintStream(PrintStream ps) {
        logStream = ps;
    }

    
    /**
     * One summary line per 10 snapshots.
     */
    private static int         logRatio          = 10;

    protected Simulator        sim;
    /**
     * Starting at logRatio makes the very first snapshot print a line.
     */
    protected int              logCounter        = logRatio;

    protected LongStats        vuStats           = new LongStats();
    protected LongStats        hpsStats          = new LongStats();

    /**
     * Constructor
     * 
     * @param sim
     *            Simulator
     */
    public ConsoleProgressLog(Simulator sim) {
        this.sim = sim;
    }

    /**
     * Observer implementation
     * 
     * @param observable
     *            Observable
     * @param arg
     *            Object
     */
    public void update(Observable observable, Object arg) {
        // While disabled, neither the counter nor the averages advance.
        if (!enable) {
            return;
        }
        // Notifications carrying any other kind of argument are ignored.
        if (arg instanceof OutputSnapshot) {
            SimulationOutput out = sim.getOutput();
            LoadTestResultSet set = out.getMergedOutput().getMergedData(out.getProfileIDs(), out.getInstanceIDs());
            set.resetRowIterator();
            while (set.hasNextRow()) {
                set.nextRow();
            }

            // Whole seconds, truncated: 12,999 ms gives 12.
            long runTimeSec = 0;
            long runTimeMs = sim.getRunTimeMs();
            if(runTimeMs != 0) {
                runTimeSec = runTimeMs / 1000;
            }
            
            long scenarioDurationSec = sim.getConfiguration().getCurrentScenario().getDurationSec();
            final int MAX_PERCENT = 100;
            // Example: 45 s of a 120 s scenario is 37.5, truncated to 37; overruns are capped at
            // 100. A zero duration gives infinity, cast to the largest int and capped to 100, or
            // NaN when run time is also 0, which casts to 0.
            int percentComplete = (int)(100. * runTimeSec / scenarioDurationSec); // truncate
            if (percentComplete > MAX_PERCENT) {
                percentComplete = MAX_PERCENT;
            }

            long runCount = out.getTotalHitCount();
            long failCount = out.getTotalFailureCount();
            // Passes are total hits minus failures.
            long passCount = runCount - failCount;

            OutputSnapshot snap = (OutputSnapshot)arg;
            // A LoadTestSnapshot is built from the snapshot's common data and filtered to obtain
            // the average agent count and output rate keys.
            LoadTestSnapshot ltSnap = new LoadTestSnapshot();
            ltSnap.setCommonData(snap.getCommonData());
            ltSnap.applyFilter();
            
            Key vuRateKey = ltSnap.getAvgAgentCount();
            // Key values are truncated to long before entering the average.
            vuStats.newValue((long) vuRateKey.getValue());
            
            Key hitRateKey = ltSnap.getOutputRate();
            hpsStats.newValue((long) hitRateKey.getValue());

            // With logRatio 10, lines appear on the 1st, 11th, 21st and later snapshots.
            if (logCounter == logRatio) {
                logCounter = 0;
                String NL_SEP = " | ";
                String NL_DATE_FORMAT = "yyyy.MM.dd HH:mm:ss z";
                SimpleDateFormat format = new SimpleDateFormat(NL_DATE_FORMAT);
                logStream.print(format.format(new Date()));
                logStream.print(NL_SEP + ResourceBundleManager.getString("console.percent.complete", new Object[]{ new Integer(percentComplete) }));
                logStream.print(NL_SEP + ResourceBundleManager.getString("console.seconds", new Object[]{ new Long(runTimeSec), new Long(scenarioDurationSec) }));
                logStream.print(NL_SEP + ResourceBundleManager.getString("console.passed.failed", new Object[]{ new Long(passCount), new Long(failCount) }));
                logStream.print(NL_SEP + ResourceBundleManager.getString("console.avg.vus", new Object[]{new Long(vuStats.getAverage())}));
                logStream.print(NL_SEP + ResourceBundleManager.getString("console.avg.hps", new Object[]{new Long(hpsStats.getAverage())}));
                logStream.println();
                
                // Fresh stats make each line average only the snapshots since the previous line:
                // one snapshot for the first line, ten for later ones.
                vuStats = new LongStats();
                hpsStats = new LongStats();
                
            }

            // Incremented after the check, so the counter reaches logRatio again after ten more
            // snapshots.
            logCounter++;
        }

    }
}
