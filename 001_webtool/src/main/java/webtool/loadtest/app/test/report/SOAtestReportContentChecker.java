package webtool.loadtest.app.test.report;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.test.OutputContentChecker;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.DataSerializationOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Used by ReportContentTest to validate output hit and detail
 * data.
 */
public class SOAtestReportContentChecker
    implements OutputContentChecker {

    /*
        Off by default.  Turning 'echo' on prints the hit, detail
        and size counts of each cluster output instead of collecting
        copies, which removes any ability to assert the real
        contents of the report data.
    */
    private static boolean echo = false;

    /**
     * echo is static, so the setting applies to all instances at once.
     */
    public static void setEcho(boolean e) {
        echo = e;
    }

    private Vector <ClusterOutput> clusterOutputs = new Vector<ClusterOutput>();

    private volatile Exception failure;

    public Vector <ClusterOutput> getClusterOutputs() {
        if (failure != null)
            throw new IllegalStateException("Could not process cluster output", failure);
        return clusterOutputs;
    }

    /**
     * One entry is added per call when the copy succeeds; a failure is kept and thrown by
     * getClusterOutputs, not on the collecting thread. Only echo mode adds none.
     */
    public void checkOutputContent(ClusterOutput clOut) {
        try {
            if (echo) {
                int hitCount = 0;
                int instCount = 0;
                int detailCount = 0;

                // The output is serialized only to measure its byte size for the printed line.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataSerializationOutputStream dsOut = new DataSerializationOutputStream(out);
                clOut.writeOn(dsOut);
                dsOut.flush();

                Enumeration<InstanceOutput> e = clOut.getInstanceOutputs();
                while (e.hasMoreElements()) {
                    InstanceOutput io = e.nextElement();

                    Collection<SimRunnableOutput> runOuts =
                            io.getRawOutput().getAll();
                    Collection<SingleOutput> hits =
                            io.getRawOutput().getAllSingleOutputs();

                    detailCount += runOuts.size();
                    hitCount += hits.size();
                    instCount++;
                }
                System.out.println("SOAtestReportContentChecker instCount="
                    + instCount  + ": hitCount=" + hitCount + ": detailCount=" + detailCount
                    + ": byteSize=" + out.toByteArray().length);
                // Echo mode returns before storing anything, so getClusterOutputs stays empty.
                return;
            }
            
            // Entries keep the order of the checkOutputContent calls. The head and tail split in
            // ReportContentTest depends on that order.
            clusterOutputs.add((ClusterOutput)CopyUtil.copy(clOut));
        }
        catch (Exception e) {
            // kept for getClusterOutputs, so checks never run on substitute data
            failure = e;
        }        
    }
}
