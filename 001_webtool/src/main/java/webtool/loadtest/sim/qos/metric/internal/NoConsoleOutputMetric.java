/*
 * Judges a run by whether anything was written to the stdout or stderr captured by
 * StdErrAndOutRedirect. When redirection is off, or any bytes were captured, status becomes false;
 * captured bytes are dumped to a new .txt file in the given directory when one was supplied, and
 * the details name the file or the failure. The empty case sets no status, so the prior value
 * stands. The redirect buffers are reset after every check that reached them.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import webtool.loadtest.sim.qos.metric.util.StdErrAndOutRedirect;

public class NoConsoleOutputMetric extends QOSMetric {

  private static final int VERSION = 1;

  private static final String NL_NOT_EMPTY = "Console output is not empty.";

  private static final String NL_STDERR = "\n-------- stderr ----------\n\n";

  private static final String NL_STDOUT = "\n-------- stdout ----------\n\n";

  private static final String NL_NOT_CONFIGURED = "Console output has not been redirected.";

  private static final String NL_NO_CONSOLE_OUTPUT = "No console output detected.";

  private static final String NL_FAILED_TO_SAVE = "Failed to save console dump: ";

  /**
   * Directory for dumps; may be null, in which case captured output is only flagged, not saved.
   */
  private File outDir;
  
  public NoConsoleOutputMetric(File dirWhereToWriteOutput) {
    this.outDir = dirWhereToWriteOutput;
  }

  public MetricView createControl(Branch parent) {
    return null;
  }

  public void apply(LoadTestOutput output) {
    // if test simulator did not configure output redirection dont assess this metric
    if (!StdErrAndOutRedirect.isOutputRedirected()) {
      status = false;
      setDetails(NL_NOT_CONFIGURED);
    } else {

      // collect data
      try {
        byte[] errBytes = StdErrAndOutRedirect.getErrBytes();
        byte[] outBytes = StdErrAndOutRedirect.getOutBytes();
  
        // A single byte on either stream counts as output.
        if (errBytes.length <= 0  &&  outBytes.length <= 0) {
          // all is fine
          setDetails(NL_NO_CONSOLE_OUTPUT);
        } else {
          // write all data to file and report failure
    
          status = false;
          
          if (outDir != null) {
            // dir exists
            String NL_TXT = ".txt";
            // The file name is the current millisecond clock followed by .txt; the details later
            // hold just this name, not the directory.
            String fileName = String.valueOf(System.currentTimeMillis()) + NL_TXT;
            try {
              
              // The inner finally closes the stream even when a write fails; any IOException from
              // opening, writing or closing is caught below and reported in the details.
              FileOutputStream out = null;
              try {
                out = new FileOutputStream(new File(outDir, fileName));
                // Headers are encoded with the platform default charset; captured bytes are
                // written unchanged, stderr first.
                out.write(NL_STDERR.getBytes());
                out.write(errBytes);
                out.write(NL_STDOUT.getBytes());
                out.write(outBytes);
                out.flush();
              } finally {
                if (out != null) {
                  out.close();
                }
              }
              
              setDetails(fileName);
            } catch (IOException e) {
              setDetails(NL_FAILED_TO_SAVE + e.getMessage());
            }        
          } else {
            // dir does not exist -- let's just bring text to the view
            setDetails(NL_NOT_EMPTY);
          }
        }
      } finally {
        // release internal resources of StdErrAndOutRedirect
        StdErrAndOutRedirect.reset();
      }
    }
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
