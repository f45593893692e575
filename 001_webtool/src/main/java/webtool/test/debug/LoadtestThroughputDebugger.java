package webtool.test.debug;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.Vector;

import webtool.test.ToolTest;

/**
 * The LoadtestThroughputDebugger class gets notified when load testing starts
 * and stops, resetting the timing info on start and printing the collected
 * throughput output on stop.
 * 
 */
public class LoadtestThroughputDebugger implements Observer
{
    private final static String NL_PERCENTAGE = "percentage = "; //$NON-NLS-1$

    private final static String NL_PERFORMANCE_METRICS = "Performance metrics = "; //$NON-NLS-1$

    /**
     * Created on the first getDebugger call and shared from then on.
     */
    private static LoadtestThroughputDebugger instance;

    /**
     * Raw entries collected between start and stop. They are only totalled when printTimingInfo
     * runs.
     */
    private Vector log = new Vector();

    private HashMap timeCountMap = new HashMap();

    /**
     * Keyed by total time, so the report lists entries from smallest to largest total.
     */
    private TreeMap sortedMap = new TreeMap(new TimeComparator());

    private TimeCount totalTimeCount;

    private LoadtestThroughputDebugger()
    {
        totalTimeCount = new TimeCount();
    }

    public static LoadtestThroughputDebugger getDebugger()
    {
        if (instance == null)
        {
            instance = new LoadtestThroughputDebugger();
        }
        return instance;
    }

    /**
     * Receives notification that load testing started (Boolean.TRUE) or
     * stopped (Boolean.FALSE).
     */
    public void update(Observable o, Object arg)
    {
        // Identity comparison: only the Boolean.TRUE and Boolean.FALSE constants match, and any
        // other argument is ignored.
        if (arg == Boolean.TRUE)
        {
            resetTimingInfo();
        }
        else if (arg == Boolean.FALSE)
        {
            printTimingInfo();
        }
    }

    /**
     * Log individual data measurements from a LoadtestThroughputContext
     * instance.
     * 
     * @param entry
     */
    public void log(Map.Entry entry)
    {
        log.add(entry);
    }

    /**
     * Add data to the HashMap so that it can be averaged and totaled.
     * 
     * @param name
     * @param value
     */
    private void addToTimeCountMap(String name, Long value)
    {
        TimeCount tc = getTimeCount(name);
        tc.addTime(value.longValue());
    }

    private TimeCount getTimeCount(String name)
    {
        TimeCount tc = (TimeCount) timeCountMap.get(name);
        if (tc == null)
        {
            tc = new TimeCount();
            timeCountMap.put(name, tc);
        }
        return tc;
    }

    private void resetTimingInfo()
    {
        totalTimeCount = new TimeCount();
        totalTimeCount.beginTime();
        log.clear();
        timeCountMap.clear();
        sortedMap.clear();
    }

    private void printTimingInfo()
    {
        // Closes the span that began in resetTimingInfo, giving the whole load test duration.
        totalTimeCount.endTime();
        Iterator it = log.iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            Long value = (Long) entry.getValue();
            addToTimeCountMap(name, value);
        }
        StringBuffer sb = new StringBuffer();
        // append the total time for the loadtest execution.
        //
        sb.append(totalTimeCount.getOutput() + "\n"); //$NON-NLS-1$

        // Sum the time of ToolTest executions and sort the entries by their
        // total time.
        //
        it = timeCountMap.entrySet().iterator();
        // Only names beginning with the ToolTest class name add to this sum. The sum is the
        // denominator for every percentage.
        long totalTime = 0;
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            TimeCount timeCount = (TimeCount) entry.getValue();

            // count test time of ToolTest executions.
            if (name != null && name.startsWith(ToolTest.class.getName()))
            {
                totalTime += timeCount.getTotalTime();
            }

            // Found a time value that is identical to another, so create a new
            // Long object and do lookup again.
            //
            Long key = new Long(timeCount.getTotalTime());
            // Equal totals are bumped by one until the key is unique, so no entry overwrites
            // another. For example, two totals of 500 get keys 500 and 501.
            while (sortedMap.containsKey(key))
            {
                key = new Long(key.longValue() + 1);
            }
            sortedMap.put(key, entry);
        }

        // Print out the time.
        //
        it = sortedMap.values().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            TimeCount timeCount = (TimeCount) entry.getValue();
            // Stays 0 when no ToolTest time was recorded. For example, 250 out of 1000 gives 25.
            double percentage = 0;
            if (totalTime != 0)
            {
                percentage = 100.0 * timeCount.getTotalTime() / totalTime;
            }

            long rounded = Math.round(percentage);
            sb.append(name + "\n"); //$NON-NLS-1$
            sb.append(timeCount.getOutput());
            sb.append(NL_PERCENTAGE + rounded + "\n\n"); //$NON-NLS-1$
        }
        System.out.println(NL_PERFORMANCE_METRICS + sb.toString());

        // log and sortedMap are kept here and are cleared only on the next start.
        timeCountMap.clear();
    }

    /**
     * Orders keys by their int values; objects that are not Long compare as equal.
     */
    private class TimeComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 instanceof Long && o2 instanceof Long)
            {
                return ((Long) o1).intValue() - ((Long) o2).intValue();
            }
            return 0;
        }
    }
}
