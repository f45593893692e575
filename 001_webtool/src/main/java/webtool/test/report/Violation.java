/*
 * Represents one reported problem of a test and writes it as XML elements inside a Test element.
 * Test name, path and project are read on each call from the shared TestParams, while the broken
 * count is captured once at construction. writeXML emits location, line, message and an optional
 * detailed message. In development reports it also writes the test name and a path whose Base64
 * segments are merged into one value.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.util.Base64;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import webtool.errview.ReportUtil;

public abstract class Violation implements XMLReportAttributeProvider {
  private static final String NL_FILE_LOCATION_START   = "<FileLocation>";
  private static final String NL_FILE_LOCATION_END     = "</FileLocation>";
  private static final String NL_LINE_START            = "<Line>";
  private static final String NL_LINE_END              = "</Line>";
  private static final String NL_MESSAGE_START         = "<Message>";
  private static final String NL_MESSAGE_END           = "</Message>";
  private static final String NL_DETAILED_MESSAGE_START = "<DetailedMessage>";
  private static final String NL_DETAILED_MESSAGE_END   = "</DetailedMessage>";
  private static final String NL_TEST_NAME_START = "<TestName>";
  private static final String NL_TEST_NAME_END   = "</TestName>";
  private static final String NL_TEST_PATH_START = "<TestPath>";
  private static final String NL_TEST_PATH_END   = "</TestPath>";

  /**
   * Shared source of test name, path and project name, read again on each getter call.
   */
  private TestParams tp;
  private int order;
  private String page;
  private String line;
  private String message;
  private String detailedMessage;
  private String errorsIndex;
  private boolean status;
  private int broken;

  public Violation(TestParams tp, int orderIndex, String page, String line, String message, 
                   String detailedMessage, String errorsIndex, boolean status) {
    this.tp = tp;
    this.order = orderIndex;
    this.page = page;
    this.line = line;
    this.message = message;
    this.detailedMessage = detailedMessage;
    this.errorsIndex = errorsIndex;
    this.status = status;
    // Captured at this point, so a later TestParams.setBroken does not change this violation.
    this.broken = tp.getBroken();
  }

  public boolean getStatus() {
    return status;
  }

  public String getErrorsIndex() {
    return errorsIndex;
  }

  public String getProjectName() {
    return tp.getProjectName();
  }

  public String getTestName() {
    return tp.getName();
  }

  public String getTestPath() {
    return tp.getTestPath();
  }

  /**
   * The index is appended with no separator: name "Login", path "Suite" and index "3" give
   * "Login,Suite3". A null part appears as "null" through string concatenation.
   */
  public String getTestDetailsName() {
    if (getErrorsIndex() != null) {
      return getTestName() + "," + getTestPath() + getErrorsIndex();
    }
    return getTestName() + "," + getTestPath();
  }

  public int getBroken() {
    return broken;
  }

  public int getOrder() {
    return order;
  }
  
  public String getPage() {
    return page;
  }
  
  /**
   * Orders by the index given at construction; the result is negative when this violation comes
   * first.
   */
  public int compare(Violation other) {
    return order - other.getOrder();
  }
  
  public void writeXML(Writer out, WriteContext context) throws IOException {
    final String NL_INDENTATION           = "      ";

    // Items common to FunctionalViolation and RuleViolation
    out.write(NL_INDENTATION + NL_FILE_LOCATION_START + XMLUtil.toXML(page, true) +
              NL_FILE_LOCATION_END + "\n");
    out.write(NL_INDENTATION + NL_LINE_START + line + NL_LINE_END + "\n");
    out.write(NL_INDENTATION + NL_MESSAGE_START + XMLUtil.toXML(message, false) +
              NL_MESSAGE_END + "\n");
    // A blank or whitespace-only detailed message produces no element.
    if (detailedMessage != null && detailedMessage.trim().length() != 0) {
      out.write(NL_INDENTATION + NL_DETAILED_MESSAGE_START + XMLUtil.toXML(detailedMessage, false) +
                NL_DETAILED_MESSAGE_END + "\n");
    }
    if (context.getMelriRixDevelopmentReport()) {
      // Store testName and testPath.
      out.write(NL_INDENTATION + NL_TEST_NAME_START +
                ReportUtil.createXML(getTestName(), false, true, context) +
                NL_TEST_NAME_END + "\n");

      String testPath = getTestPath();

      // A comma-separated path of Base64 segments is decoded, joined with ", "
      // and re-encoded as a single Base64 value.
      if (!context.getManagerReport() && testPath != null &&
          testPath.indexOf(",") > -1) {
        // Done only in non-manager reports and only when the path holds a comma; a single-segment
        // path is written unchanged. Each token is trimmed, which drops the space after each comma
        // in the ", " that TestParams puts between suite names. The decoded bytes become text in
        // the platform default charset.
        StringTokenizer st = new StringTokenizer(testPath, ",");

        String decodedString = "";

        while (st.hasMoreTokens()) {
          decodedString += new String(Base64.decode(st.nextToken().trim()));

          if (st.hasMoreTokens()) {
            decodedString  += ", ";
          }
        }
        testPath = Base64.encode(decodedString);
      }

      out.write(NL_INDENTATION + NL_TEST_PATH_START + ReportUtil.createXML(testPath, false, true, context) +
                NL_TEST_PATH_END + "\n");
    }
  }
}
