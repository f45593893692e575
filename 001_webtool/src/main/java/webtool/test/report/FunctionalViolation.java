package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a functional violation that occurred during a test,
 * optionally with the row of the data source used for the test.
 */
public class FunctionalViolation extends Violation {
  
  private String dataSourceRow;
  
  /** Creates a FunctionalViolation instance
   * @param tp The test params to use. 
   * @param message The test message.
   * @param dataSourceRow The data source row associated with the test, may be null.
   * @param orderIndex The order index of the violation.
   * @param page The page the test executed on.
   * @param line The line of source code associated with the error
   * @param detailedMessage The detailed message, may be null.
   * @param errorsIndex The errors index of the violation.
   * @param errorsNodeStatus The errors node status.
   */
  public FunctionalViolation(TestParams tp, String message, String dataSourceRow,
      int orderIndex, String page, String line, String detailedMessage, String errorsIndex,
      boolean errorsNodeStatus) {
    // The parent takes the message after page and line, not in the order of this constructor's
    // parameters.
    super(tp, orderIndex, page, line, message, detailedMessage, errorsIndex, errorsNodeStatus);
    this.dataSourceRow = dataSourceRow;
  }
  
  /**
   * Passing null drops the Row element from later XML output.
   */
  public void setDataSourceRow(String dataSourceRow) {
    this.dataSourceRow = dataSourceRow;
  }

  // XML files
  
  @Override
  public void writeXML(Writer out, WriteContext context) throws IOException {
    // The development report wraps the entry as <Violation>, otherwise as <Error>. The closing tag
    // below must use the same test.
    if (context.getMelriRixDevelopmentReport())
      out.write ("      <Violation>\n"); //$NON-NLS-1$
    else
      out.write ("      <Error>\n"); //$NON-NLS-1$
    // The parent's elements go first, then the optional Row, all inside the wrapper.
    super.writeXML(out, context);
    // The row is escaped through XMLUtil and is left out completely when null.
    if (dataSourceRow != null) {
      out.write("        <Row>" //$NON-NLS-1$
          + XMLUtil.toXML(dataSourceRow, false) + "</Row>\n"); //$NON-NLS-1$
    }
    if (context.getMelriRixDevelopmentReport())
      out.write ("      </Violation>\n"); //$NON-NLS-1$
    else
      out.write ("      </Error>\n"); //$NON-NLS-1$
  }
}
