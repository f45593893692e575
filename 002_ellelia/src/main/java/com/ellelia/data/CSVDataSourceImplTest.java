/*
 * Checks the static CSVDataSourceImpl.readData against fixture files obtained through getFile. The
 * tests cover the error for an unpaired quote, how the trimming and header flags change the cell
 * values and the row count, and the warnings raised for unnamed columns. To capture those
 * warnings, the test puts a recording Logger in place of the global AppLogger and restores the
 * previous one in a finally block.
 */
package com.ellelia.data;

import com.ellelia.file.BaseFile;
import com.ellelia.test.TestCase;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Logger;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.UtilConstants;
import com.ellelia.util.csv.CSVQuote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CSVDataSourceImplTest extends TestCase {
  public CSVDataSourceImplTest(final String name) {
    super(name);
  }

  /**
   * Whatever the failure is, its message must equal the localized text for unpaired double quotes.
   */
  public void testReadDataUnpairedQuote() throws IOException {
    Exception caught = null;
    try {
      CSVDataSourceImpl.readData(new BaseFile(getFile("unpaired_quotes.csv")), null, CSVDelimiter.CSV,
                                 CSVQuote.DOUBLE_QUOTE, false, false);
    } catch (Exception e) {
      caught = e;
    }
    assertTrue(caught != null);
    assertEquals(UtilConstants.get("unpaired.double.quotes"), caught.getMessage());
  }

  /**
   * With trimming and header both off, the header line is row 0 and leading spaces survive ("
   * 1.1"), giving 3 rows. With both on, Col1 and Col2 become column names, the rows shift up to 2,
   * and " 1.1" is trimmed to "1.1".
   */
  public void testReadData() throws IOException {
    Data data = CSVDataSourceImpl.readData(new BaseFile(getFile("data.csv")), null, CSVDelimiter.CSV,
                                           CSVQuote.DOUBLE_QUOTE, false, false);
    assertEquals(2, data.getColumnCount());
    assertEquals(3, data.getRowCount());
    assertEquals("Col1", data.getValue(null, 0, 0));
    assertEquals("Col2", data.getValue(null, 0, 1));
    assertEquals(" 1.1", data.getValue(null, 1, 0));
    assertEquals(" 1.2", data.getValue(null, 1, 1));
    assertEquals("2.1", data.getValue(null, 2, 0));
    assertEquals("2.2", data.getValue(null, 2, 1));

    data = CSVDataSourceImpl.readData(new BaseFile(getFile("data.csv")), null, CSVDelimiter.CSV,
                                      CSVQuote.DOUBLE_QUOTE, true, true);
    assertEquals(2, data.getColumnCount());
    assertEquals(2, data.getRowCount());
    assertEquals("Col1", data.getColumn(0).getName());
    assertEquals("Col2", data.getColumn(1).getName());
    assertEquals("1.1", data.getValue(null, 0, 0));
    assertEquals("1.2", data.getValue(null, 0, 1));
    assertEquals("2.1", data.getValue(null, 1, 0));
    assertEquals("2.2", data.getValue(null, 1, 1));

    Logger oldLogger = AppLogger.getLogger();
    final List<String> messages = new ArrayList<String>();
    // Every message-recording method appends to messages, so warnings from onParserWarning can be
    // counted and compared.
    AppLogger.setLogger(new Logger() {

      public void showMessage(String message, int type) {
        messages.add(message);
      }

      public void showMessage(String message) {
        messages.add(message);
      }

      public void logException(Throwable throwable) {
        // do nothing
      }

      public void showMessage(String message, String level) {
        messages.add(message);
      }

      public void logUniqueMessage(MessageCollector collector, String message, Throwable t) {
        messages.add(message);
      }

      public void firewall(String message) {
      }
    });
    // The expected values put the third field of each line ("1.3", "2.3") in column 1, and one
    // warning is expected for each of data rows 1 and 2. Each warning carries the file name prefix
    // that onParserWarning adds.
    try {
      data = CSVDataSourceImpl.readData(new BaseFile(getFile("unnamedCols1.csv")), null, CSVDelimiter.CSV,
                                        CSVQuote.DOUBLE_QUOTE, true, true);
      assertEquals(2, data.getColumnCount());
      assertEquals(2, data.getRowCount());
      assertEquals("Col1", data.getColumn(0).getName());
      assertEquals("Col2", data.getColumn(1).getName());
      assertEquals("1.1", data.getValue(null, 0, 0));
      assertEquals("1.3", data.getValue(null, 0, 1));
      assertEquals("2.1", data.getValue(null, 1, 0));
      assertEquals("2.3", data.getValue(null, 1, 1));
      assertEquals(2, messages.size());
      assertEquals("_CSVDataSourceImplTest_testReadData_unnamedCols1.csv: The CSV input contains unnamed columns at row 1.", messages.get(0));
      assertEquals("_CSVDataSourceImplTest_testReadData_unnamedCols1.csv: The CSV input contains unnamed columns at row 2.", messages.get(1));

      // The messages are cleared so that the single expected warning, for row 2, counts only this
      // file.
      messages.clear();
      data = CSVDataSourceImpl.readData(new BaseFile(getFile("unnamedCols2.csv")), null, CSVDelimiter.CSV,
                                        CSVQuote.DOUBLE_QUOTE, true, true);
      assertEquals(2, data.getColumnCount());
      assertEquals(2, data.getRowCount());
      assertEquals("Col1", data.getColumn(0).getName());
      assertEquals("Col2", data.getColumn(1).getName());
      assertEquals("1.1", data.getValue(null, 0, 0));
      assertEquals("1.2", data.getValue(null, 0, 1));
      assertEquals("2.1", data.getValue(null, 1, 0));
      assertEquals("2.2", data.getValue(null, 1, 1));
      assertEquals(1, messages.size());
      assertEquals("_CSVDataSourceImplTest_testReadData_unnamedCols2.csv: The CSV input contains unnamed columns at row 2.", messages.get(0));
    } finally {
      // The global logger is restored even when an assertion fails, so later tests are not
      // affected.
      AppLogger.setLogger(oldLogger);
    }
  }

  public static Test suite() {
    return new TestSuite(CSVDataSourceImplTest.class);
  }

  public static void main(String[] args) {
    start(CSVDataSourceImplTest.class, args);
  }
}
