package com.ellelia.simulator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Works out, after a load test that a data source stopped, how many rows of
 * each data source each machine used (the row recommendation for the next
 * run), and how many rows were left unused. It reads the tuning data of the
 * instances: per data source, the properties "used_row_count" and "row_count".
 */
public class TuningComputer {

  private static final String NL_USED_ROW_COUNT = "used_row_count"; //$NON-NLS-1$
  private static final String NL_ROW_COUNT = "row_count"; //$NON-NLS-1$

  private final Simulator sim;
  /** Tuning data by instance name, read once per computer. */
  private Map<String, Map<String, Properties>> data;

  public TuningComputer(Simulator sim) {
    this.sim = sim;
  }

  private synchronized Map<String, Map<String, Properties>> getData() {
    if (data == null) {
      data = new Hashtable<String, Map<String, Properties>>();
      for (Enumeration<Instance> e = sim.getInstances(); e.hasMoreElements();) {
        Instance inst = e.nextElement();
        Map<String, Properties> td = inst.getTuningData();
        if (td != null) {
          data.put(inst.getInfo().toString(), td);
        }
      }
    }
    return data;
  }

  private static long value(Properties p, String key) {
    String s = p.getProperty(key);
    if (s == null) {
      return -1;
    }
    try {
      return Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Returns the rows each machine used, by data source and machine name.
   */
  public Map<String, Map<String, Long>> getRowEstimates() {
    return getRowEstimates(null);
  }

  /**
   * Returns the rows each machine used, by data source and machine name. With
   * stop times, only the data sources that stopped a machine are given for it.
   */
  public Map<String, Map<String, Long>> getRowEstimates(Map<InstanceInfo, Map<String, Long>> stopTimes) {
    Map<String, Map<String, Long>> estimates = new Hashtable<String, Map<String, Long>>();
    Map<String, Map<String, Long>> causesByMachine = new Hashtable<String, Map<String, Long>>();
    if (stopTimes != null) {
      for (Map.Entry<InstanceInfo, Map<String, Long>> e : stopTimes.entrySet()) {
        causesByMachine.put(e.getKey().toString(), e.getValue());
      }
    }
    for (Map.Entry<String, Map<String, Properties>> m : getData().entrySet()) {
      String machine = m.getKey();
      Map<String, Long> causes = causesByMachine.get(machine);
      for (Map.Entry<String, Properties> ds : m.getValue().entrySet()) {
        if (causes != null && !causes.isEmpty() && !causes.containsKey(ds.getKey())) {
          continue;
        }
        long used = value(ds.getValue(), NL_USED_ROW_COUNT);
        if (used < 0) {
          continue;
        }
        Map<String, Long> byMachine = estimates.get(ds.getKey());
        if (byMachine == null) {
          byMachine = new Hashtable<String, Long>();
          estimates.put(ds.getKey(), byMachine);
        }
        byMachine.put(machine, Long.valueOf(used));
      }
    }
    return estimates;
  }

  /**
   * Returns the total rows of each data source over all machines.
   */
  public Map<String, Long> getRowCounts() {
    Map<String, Long> counts = new Hashtable<String, Long>();
    for (Map<String, Properties> machine : getData().values()) {
      for (Map.Entry<String, Properties> ds : machine.entrySet()) {
        long rows = value(ds.getValue(), NL_ROW_COUNT);
        if (rows >= 0) {
          Long old = counts.get(ds.getKey());
          counts.put(ds.getKey(), Long.valueOf((old == null ? 0 : old.longValue()) + rows));
        }
      }
    }
    return counts;
  }

  /**
   * Returns the rows of each data source no machine used.
   */
  public Map<String, Integer> getUnusedRowCounts() {
    Map<String, Integer> unused = new Hashtable<String, Integer>();
    for (Map<String, Properties> machine : getData().values()) {
      for (Map.Entry<String, Properties> ds : machine.entrySet()) {
        long rows = value(ds.getValue(), NL_ROW_COUNT);
        long used = value(ds.getValue(), NL_USED_ROW_COUNT);
        if (rows >= 0 && used >= 0) {
          Integer old = unused.get(ds.getKey());
          long left = Math.max(0, rows - used);
          unused.put(ds.getKey(), Integer.valueOf((int) ((old == null ? 0 : old.intValue()) + left)));
        }
      }
    }
    return unused;
  }

  /**
   * Returns true if row counts were reported and some rows were left unused.
   */
  public boolean countedSomeUnusedRows() {
    for (Integer n : getUnusedRowCounts().values()) {
      if (n.intValue() > 0) {
        return true;
      }
    }
    return false;
  }
}
