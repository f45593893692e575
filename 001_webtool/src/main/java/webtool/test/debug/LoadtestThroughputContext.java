/*
 * Times named steps per tool and hands the results to the shared debugger. beginTimeMeasurement()
 * stores a start timestamp under the key "toolName, name". endTimeMeasurement() replaces that
 * timestamp with the elapsed milliseconds. finishRecordingTimeInfo() logs every entry and then
 * empties the map.
 */
package webtool.test.debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoadtestThroughputContext
{
    private HashMap timeMap = new HashMap();

    public LoadtestThroughputContext()
    {
        super();
    }

    public void beginTimeMeasurement(String name, String toolName)
    {
        String key = getTimeMeasurementName(name, toolName);
        timeMap.put(key, new Long(System.currentTimeMillis()));
    }

    public void endTimeMeasurement(String name, String toolName)
    {
        String key = getTimeMeasurementName(name, toolName);
        Long previous = (Long) timeMap.get(key);
        // An end with no prior begin is ignored. For example, a begin at 1000 ms and an end at
        // 1250 ms stores 250.
        if (previous != null)
        {
            long previousTime = previous.longValue();
            long length = System.currentTimeMillis() - previousTime;
            timeMap.put(key, new Long(length));
        }
    }

    private String getTimeMeasurementName(String name, String toolName)
    {
        return toolName + ", " + name; //$NON-NLS-1$
    }

    /**
     * Finished recording time info for all measurements in the context so send
     * all of the measurements to the debugger.
     * 
     */
    public void finishRecordingTimeInfo()
    {
        Iterator it = timeMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            LoadtestThroughputDebugger.getDebugger().log(entry);
        }
        // The map is emptied so that a later pass starts with no leftover keys.
        timeMap.clear();
    }
}
