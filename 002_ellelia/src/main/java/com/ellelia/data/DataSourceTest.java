/*
 * Tests DataSource partitioning and conversion to a table-backed source, using a seven-row,
 * two-column CSV whose cells hold "row.column" text. Partitions are checked for their row bounds,
 * row counts and cell values, and then repeated createAsTable calls are checked for the resulting
 * implementation type, model size and preserved values.
 */
package com.ellelia.data;

import com.ellelia.file.BaseFile;
import com.ellelia.test.TestCase;
import com.ellelia.util.RelativeLocation;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DataSourceTest extends TestCase {

  public DataSourceTest(String name) {
    super(name);
  }

  public void testCreatePartition() throws Exception {

    DataSource source = new DataSource(""); //$NON-NLS-1$
    source.setImpl(new CSVDataSourceImpl(new RelativeLocation(new BaseFile(
        getFile("odd_rows.csv")), source)));//$NON-NLS-1$
    source.refresh();
    // The CSV has seven rows; partition bounds below are zero-based indexes into them.
    assertEquals(7, source.getRowCount());

    // create from 0 to 2
    DataSource partition = source.createPartition(2, 0, "");//$NON-NLS-1$
    assertEquals(0, partition.getFirstRow());
    assertEquals(2, partition.getLastRow());
    Data data = partition.getData();
    assertTrue(partition.getImpl() instanceof CSVDataSourceImpl);
    DataSourceImpl impl = partition.getImpl();
    // A partition keeps the whole data set of seven rows; only its own row count is limited to the
    // slice.
    assertEquals(7, data.getRowCount());
    assertEquals(3, partition.getRowCount());
    assertEquals(2, data.getColumnCount());
    DataColumn col = data.getColumn(0);
    // Cells are read by absolute row index, so the first row of this partition gives "1.1" and its
    // last row in column 1 gives "3.2".
    assertEquals("1.1", col.getValue(partition.getFirstRow()));//$NON-NLS-1$
    col = data.getColumn(1);
    assertEquals("3.2", col.getValue(partition.getLastRow()));//$NON-NLS-1$

    // create from 3 to 6
    partition = source.createPartition(2, 1, "");//$NON-NLS-1$
    assertEquals(3, partition.getFirstRow());
    assertEquals(6, partition.getLastRow());
    data = partition.getData();
    assertTrue(partition.getImpl() instanceof CSVDataSourceImpl);
    impl = partition.getImpl();
    assertEquals(7, data.getRowCount());
    assertEquals(4, partition.getRowCount());
    assertEquals(2, data.getColumnCount());
    col = data.getColumn(0);
    assertEquals("4.1", col.getValue(partition.getFirstRow()));//$NON-NLS-1$
    col = data.getColumn(1);
    assertEquals("7.2", col.getValue(partition.getLastRow()));//$NON-NLS-1$

    // convert to table
    source = source.createAsTable("", true);//$NON-NLS-1$
    assertEquals(0, source.getFirstRow());
    assertEquals(6, source.getLastRow());
    data = source.getData();
    assertTrue(source.getImpl() instanceof TableDataSourceImpl);
    impl = source.getImpl();
    SpreadsheetModel model = ((TableDataSourceImpl) impl).getModel();
    // With the third flag left at its default the model is 100 by 26 while the data still spans
    // rows 0–6.
    assertEquals(100, model.getRowCount());
    assertEquals(26, model.getColumnCount());
    col = data.getColumn(0);
    assertEquals("1.1", col.getValue(0));//$NON-NLS-1$
    col = data.getColumn(1);
    assertEquals("4.2", col.getValue(3));//$NON-NLS-1$

    // convert the table again
    source = source.createAsTable("", true);//$NON-NLS-1$
    assertEquals(0, source.getFirstRow());
    assertEquals(6, source.getLastRow());
    data = source.getData();
    assertTrue(source.getImpl() instanceof TableDataSourceImpl);
    impl = (TableDataSourceImpl) source.getImpl();
    model = ((TableDataSourceImpl) impl).getModel();
    assertEquals(100, model.getRowCount());
    assertEquals(26, model.getColumnCount());
    col = data.getColumn(0);
    assertEquals("1.1", col.getValue(0));//$NON-NLS-1$
    col = data.getColumn(1);
    assertEquals("4.2", col.getValue(3));//$NON-NLS-1$

    // convert again with the third flag off
    source = source.createAsTable("", true, false);//$NON-NLS-1$
    assertEquals(0, source.getFirstRow());
    assertEquals(6, source.getLastRow());
    data = source.getData();
    assertTrue(source.getImpl() instanceof TableDataSourceImpl);
    impl = (TableDataSourceImpl) source.getImpl();
    model = ((TableDataSourceImpl) impl).getModel();
    // With the third flag false the model matches the data exactly, 7 by 2, and the last cell
    // holds "7.2".
    assertEquals(7, model.getRowCount());
    assertEquals(2, model.getColumnCount());
    col = data.getColumn(0);
    assertEquals("1.1", col.getValue(0));//$NON-NLS-1$
    col = data.getColumn(1);
    assertEquals("7.2", col.getValue(6));//$NON-NLS-1$
  }

  public static Test suite() {
    return new TestSuite(DataSourceTest.class);
  }

  public static void main(String[] args) {
    start(DataSourceTest.class, args);
  }
}
