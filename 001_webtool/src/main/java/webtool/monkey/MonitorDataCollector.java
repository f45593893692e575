/*
 * Gathers counter values from the monitors held by a MonitorContainer. collect prepares PdhPerfMon
 * monitors and lists the distinct counter titles of the available monitors in sorted order.
 * totalStats takes a new sample from every monitor and keeps the latest value for each title, and
 * getServerMetrics returns those values in title order.
 */
package webtool.monkey;

import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringSorter;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class MonitorDataCollector {
  MonitorContainer mc;
  /**
   * Latest CounterValue for each title; the tree keeps titles sorted, and a repeated title
   * replaces the earlier value.
   */
  TreeMap<String, CounterValue> monitors = new TreeMap<>();
  
  public MonitorDataCollector(MonitorContainer mc) {
    this.mc = mc;
  }

  public Vector<String> collect() {
    SortableVector<String> names = new SortableVector<>();
    StringSorter<String> sorter = new StringSorter<>();
    
    Iterator<Monitor> it = mc.getMonitors();
    while (it.hasNext()) {
      Monitor monitor = it.next();
      if (monitor instanceof PdhPerfMon) {
        try {
          ((PdhPerfMon)monitor).prepare();
        }
        catch(MonitorException ex) {
          // A failed prepare is only logged, and the monitor is still checked for availability
          // below.
          AppLogger.logException(ex);
        }
      }
      
      if (monitor.isAvailable()) {
        MonitorOutput mo = monitor.collect();
        if (mo != null) {
          Iterator<CounterValue> valueIterator = mo.getValues();
          while (valueIterator.hasNext()) {
            CounterValue cv = valueIterator.next();
            // insertUnique skips titles that are already present, so a counter reported by two
            // monitors appears only once.
            names.insertUnique(sorter, cv.getTitle());
          }
        }
      }
    }
    return names;
  }
 
  public Iterator<Monitor> getMonitors() {
    return mc.getMonitors();
  }

  public Iterator<CounterValue> getServerMetrics() {
    return monitors.values().iterator();
  }
  
  public void put(String title, CounterValue cv) {
    monitors.put(title, cv);
  }
  
  public void totalStats() {
    Iterator<Monitor> it = getMonitors();
    while (it.hasNext()) {
      Monitor monitor = it.next();
      // Unlike collect, this neither prepares nor checks availability; a null output simply skips
      // the monitor.
      MonitorOutput mo = monitor.collect();
      if (mo == null) {
        continue;
      }
      Iterator<CounterValue> valueIterator = mo.getValues();
      while (valueIterator.hasNext()) {
        CounterValue cv = valueIterator.next();
        String title = cv.getTitle();
        put(title, cv);
      }
    }
  }
}
