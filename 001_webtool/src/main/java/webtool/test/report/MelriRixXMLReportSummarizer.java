package webtool.test.report;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

/**
 * Copies the MelriRixReport element out of a larger file into a standalone UTF-8 XML file.
 */
public class MelriRixXMLReportSummarizer {
  private static final String NL_MELRIRIX_REPORT_START         = "<MelriRixReport";
  private static final String NL_MELRIRIX_REPORT_END           = "</MelriRixReport>";
  private static final String NL_XML_PROLOG                   = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  public static void transformReport(File inFile, File outFile, WriteContext writeContext) throws IOException {
    Vector summary = buildReport(inFile);
    writeReport(summary, outFile, writeContext);
  }

  /**
   * Keeps lines from the first one starting with "<MelriRixReport" through a line exactly equal to
   * "</MelriRixReport>". An indented end tag is not matched, so copying runs to end of file. With
   * no start line, the result is empty and the output holds only the prolog.
   */
  private static Vector buildReport(File inFile) throws IOException {
    Vector summary = new Vector();
    boolean foundMelriRixReport = false;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(FileUtil.createUTF8FileReader(inFile));

      for (String nextLine = reader.readLine(); nextLine != null; nextLine = reader.readLine()) {
        if (nextLine.startsWith(NL_MELRIRIX_REPORT_START)) {
          foundMelriRixReport = true;
        }
        if (foundMelriRixReport) {
          summary.add(nextLine);
        }
        if (nextLine.equals (NL_MELRIRIX_REPORT_END)) {
          return summary;
        }
      }
    }
    catch (IOException ioe) {
      // Only the message is kept; the original cause is not attached.
      throw new IOException(ioe.getMessage());
    } 
    finally {
      if (reader != null) {
        reader.close();
      }
    }
    return summary;
  }

  private static void writeReport(Vector summary, File file, WriteContext writeContext) throws IOException {
    Writer writer = null;
    try {
      writer = FileUtil.createUTF8FileWriter(file);

      writer.write(NL_XML_PROLOG);

      for (Iterator it = summary.iterator(); it.hasNext(); ) {
        // readLine strips line breaks, so one is written after each line.
        writer.write((String)it.next());
        writer.write("\n");
      }
    }
    catch (IOException ioe) {
      throw new IOException(ioe.getMessage());
    }
    finally {
      if (writer != null) {
        writer.close();
      }
    }
  }
}
