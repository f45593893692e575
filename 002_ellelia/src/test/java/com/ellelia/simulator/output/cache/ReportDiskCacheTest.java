package com.ellelia.simulator.output.cache;

import static org.junit.Assert.assertEquals;

import com.ellelia.app.App;
import com.ellelia.app.EmptyApp;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.FileSimulationOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.FileRawOutputTerminator;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Report recovery from a disk cache left by an interrupted load test.
 */
public class ReportDiskCacheTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  public static class ViewConfig extends AbstractOutputViewConfig {
    public void writeExternal(SerializationOutput out) {}
    public void readExternal(SerializationInput in) {}
  }

  @Test
  public void recoveryMergesTheFirstChunk() throws Exception {
    App previous = App.getApp();
    new EmptyApp();
    new Simulator(false, null);
    File dir = tmp.getRoot();
    ReportDiskCache cache = new ReportDiskCache();
    cache.init(dir, new Date());

    FileSimulationOutput base = new FileSimulationOutput("sim");
    base.getDescriptor().setStartTime(1000000);
    base.setViewConfiguration(new ViewConfig());
    ObjectSerializationOutputStream out = new ObjectSerializationOutputStream(
        new FileOutputStream(new File(dir, ReportDiskCache.NL_REPORT_BASE_FILE_NAME)));
    base.writeOn(out);
    out.close();

    ClusterOutput chunk = new ClusterOutput();
    chunk.setCollectionTime(60000);
    chunk.setCollectionPeriod(5000);
    out = new ObjectSerializationOutputStream(
        new FileOutputStream(new File(dir, ReportDiskCache.NL_RAW_OUTPUT_FILE_NAME)));
    chunk.writeOn(out);
    new FileRawOutputTerminator().writeOn(out);
    out.close();

    SimulationOutput report = cache.recover(null);
    try {
      assertEquals(1065000, report.getDescriptor().getStopTime().getTime());
    } finally {
      report.cleanup();
      App.setApp(previous);
    }
  }
}
