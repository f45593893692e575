/*
 * Checks that remote machines took part in a run by comparing row counts. apply collects the rows
 * of the merged output into a baseline, then for each machine not named "localhost" collects the
 * rows merged for that machine across all profiles. The first count that differs fails the metric
 * and names the machine; finding no such machine at all also fails it. Only the number of rows is
 * compared, never their contents.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class RemoteMachinesOutputMetric extends QOSMetric {

  private static final int VERSION = 1;

  private static final String NL_OUTPUTS_DIFFER = "Outputs of localhost differs from ";

  private static final String NL_OUTPUTS_COINSIDE = "Outputs of all machines coinside";

  private static final String NL_NO_REMOTE_OUTPUTS = "No remote machine outputs found";

  private static final String NL_DESCRIPTION = "Checks whether remote machines ran.";

  private static final String NL_LOCALHOST = "localhost";

  public static QOSMetric getMetric(LoadTestScriptArgs scriptArgs) {
    RemoteMachinesOutputMetric metric = new RemoteMachinesOutputMetric();
    metric.apply(scriptArgs.getOutput());
    return metric;
  }

  public MetricView createControl(Branch parent) {
    return null;
  }

  public void apply(LoadTestOutput output) {
    status = true;
    setDetails(NL_OUTPUTS_COINSIDE);
    Vector profileNames = output.getProfileNames();
    Vector machineNames = new Vector();
    machineNames.add(NL_LOCALHOST);
    LoadTestResultSet localSet = output.getMergedOutput();
    Vector localRows = new Vector();
    // The iterator is reset before reading so rows are counted from the start.
    localSet.resetRowIterator();
    while (localSet.hasNextRow()) {
      localRows.add(localSet.nextRow());
    }
    int remoteMachineCount = 0;
    for (Iterator i = output.getMachineNames().iterator(); i.hasNext();) {
      String machineName = i.next().toString();
      // Exact, case-sensitive match; any other spelling of the local name counts as remote.
      if (!machineName.equals(NL_LOCALHOST)) {
        remoteMachineCount++;
        // A fresh one-element list asks the output for this machine alone.
        machineNames = new Vector();
        machineNames.add(machineName);
        LoadTestResultSet remoteSet = output.getMergedOutput(machineNames, profileNames);
        Vector remoteRows = new Vector();
        remoteSet.resetRowIterator();
        while (remoteSet.hasNextRow()) {
          remoteRows.add(remoteSet.nextRow());
        }
        // With 500 baseline rows and 498 remote rows the metric fails here and the loop stops,
        // leaving later machines unchecked.
        if (localRows.size() != remoteRows.size()) {
          status = false;
          setDetails(NL_OUTPUTS_DIFFER + machineName);
          break;
        }
      }
    }
    // Checked after the loop; a failed comparison implies at least one remote machine, so this
    // never overwrites that message.
    if (remoteMachineCount == 0) {
      status = false;
      setDetails(NL_NO_REMOTE_OUTPUTS);
    }
  }

  public String getDescription() {
    return NL_DESCRIPTION;
  }

  public String getSummary() {
    return NL_DESCRIPTION;
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();
    out.writeIntVersion(VERSION); // VERSION 1
  }
}
