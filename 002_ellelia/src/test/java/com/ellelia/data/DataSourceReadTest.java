package com.ellelia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data sources that test suites read rows from: a CSV file, a database query and an Excel
 * sheet, with the rules for broken files, empty rows and missing sheets, and a CSV source saved and
 * loaded the way a test suite keeps it.
 */
public class DataSourceReadTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void csvSourceReadsRowsByColumnName() throws Exception {
    File csv = folder.newFile("people.csv");
    Files.write(csv.toPath(), "name,city\nAnn,\"Paris, France\"\nBob,Rome\n".getBytes(StandardCharsets.UTF_8));
    DataSource source = new DataSource("people");
    ((CSVDataSourceImpl) source.getImpl()).setFile(new RelativeLocation(csv.getAbsolutePath(), null));
    source.refresh();
    assertEquals(2, source.getRowCount());
    assertEquals("Paris, France", source.getValue(0, "city"));
    assertEquals("Bob", source.getValue(1, "name"));
  }

  @Test
  public void savedCsvSourceReadsBackAndStillReadsItsFile() throws Exception {
    File csv = folder.newFile("people.csv");
    Files.write(csv.toPath(), "name;city\nAnn;Paris\n".getBytes(StandardCharsets.UTF_8));
    DataSource source = new DataSource("Ann & <Bob>");
    CSVDataSourceImpl impl = (CSVDataSourceImpl) source.getImpl();
    impl.setFile(new RelativeLocation(csv.getAbsolutePath(), null));
    impl.setDelimiter(";");
    Map<String, Integer> firstRows = new HashMap<String, Integer>();
    firstRows.put("p1", 0);
    firstRows.put("p2", 3);
    source.setPartitionFirstRow(firstRows);

    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    XMLSerializationOutput out = new XMLSerializationOutput(saved,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "dataSources"));
    source.writeOn(out);
    out.close();
    DataSource read = DataSource.readFrom(
        new XMLSerializationInput(new ByteArrayInputStream(saved.toByteArray()), null), null);

    assertEquals("Ann & <Bob>", read.getName());
    assertEquals(source.getId(), read.getId());
    assertEquals(firstRows, read.getPartitionFirstRow());
    read.refresh();
    assertEquals("Paris", read.getValue(0, "city"));
  }

  @Test
  public void csvWithAnUnpairedQuoteFailsTheRead() throws Exception {
    File csv = folder.newFile("broken.csv");
    Files.write(csv.toPath(), "name,city\nAnn,\"Paris\n".getBytes(StandardCharsets.UTF_8));
    DataSource source = new DataSource("broken");
    ((CSVDataSourceImpl) source.getImpl()).setFile(new RelativeLocation(csv.getAbsolutePath(), null));
    try {
      source.refresh();
      fail("read " + source.getRowCount() + " rows");
    } catch (DataSourceException expected) {
      // the read stops with an error instead of returning partial rows
    }
  }

  @Test
  public void databaseSourceReadsTheRowsOfItsQuery() throws Exception {
    String url = "jdbc:hsqldb:mem:people";
    try (Connection db = DriverManager.getConnection(url, "SA", "")) {
      db.createStatement().execute("CREATE TABLE people (name VARCHAR(20), city VARCHAR(20))");
      db.createStatement().execute("INSERT INTO people VALUES ('Ann', 'Paris'), ('Bob', 'Rome')");
      DataSource source = DataSourceFactory.create(DataSourceTypeConstants.DB, null);
      DbDataSourceImpl impl = (DbDataSourceImpl) source.getImpl();
      impl.getAccount().setDriver("org.hsqldb.jdbcDriver");
      impl.getAccount().setURL(url);
      impl.getAccount().setUsername("SA");
      impl.getAccount().setPassword("");
      impl.setQuery("SELECT name, city FROM people WHERE city <> 'Oslo' ORDER BY name DESC");
      source.refresh();
      assertEquals(2, source.getRowCount());
      assertEquals("Bob", source.getValue(0, "NAME"));
      assertEquals("Paris", source.getValue(1, "CITY"));
    }
  }

  @Test
  public void excelSourceReadsTheNamedSheet() throws Exception {
    DataSource source = excel("People", false);
    source.refresh();
    assertEquals(3, source.getRowCount());
    assertEquals("Ann", source.getValue(0, "name"));
    assertEquals("42", source.getValue(0, "age"));
    assertEquals("", source.getValue(1, "name"));
    assertEquals("Bob", source.getValue(2, "name"));
  }

  @Test
  public void excelEmptyRowEndsTheDataWhenAsked() throws Exception {
    DataSource source = excel("People", true);
    source.refresh();
    assertEquals(1, source.getRowCount());
  }

  @Test
  public void excelMissingSheetIsReportedByName() throws Exception {
    DataSource source = excel("Nobody", false);
    try {
      source.refresh();
      fail();
    } catch (DataSourceException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("Nobody"));
    }
  }

  @Test
  public void multiRowPositionStartsAgainAtTheFirstRowAfterReset() throws Exception {
    File csv = folder.newFile("rows.csv");
    Files.write(csv.toPath(), "name\nA\nB\nC\nD\nE\nF\n".getBytes(StandardCharsets.UTF_8));
    DataSource source = new DataSource("rows");
    ((CSVDataSourceImpl) source.getImpl()).setFile(new RelativeLocation(csv.getAbsolutePath(), null));
    AdvancedOptions options = new AdvancedOptions();
    options.setMultiRow(true);
    options.setNumRows(3);
    source.getImpl().setAdvancedOptions(options);
    source.refresh();
    DataSourcePosition position = source.createDataSourcePosition();
    assertEquals("A", position.getValue("name"));
    assertEquals("B", position.getValue("name"));
    position.reset();
    assertEquals("A", position.getValue("name"));
  }

  @Test
  public void excelTemplateHoldsEveryHeaderOnItsOwnSheet() throws Exception {
    Map<Class, String> tables = new LinkedHashMap<Class, String>();
    tables.put(AdvancedOptions.class, "Options");
    tables.put(java.awt.Point.class, "Point");
    TableTemplateUtil.writeTemplates(folder.getRoot(), tables, ".csv", true, ",", true, "book",
        DataSourceTypeConstants.EXCEL);
    try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(new File(folder.getRoot(), "book.xls")))) {
      assertEquals("multiRow", wb.getSheet("Options").getRow(0).getCell(0).getStringCellValue());
      assertEquals("numRows", wb.getSheet("Options").getRow(0).getCell(1).getStringCellValue());
      assertEquals("location", wb.getSheet("Point").getRow(0).getCell(0).getStringCellValue());
    }
  }

  /** A workbook whose "People" sheet has a header, Ann, an empty row and Bob. */
  private DataSource excel(String sheetName, boolean breakOnEmptyRow) throws Exception {
    File xls = folder.newFile("people.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
      wb.createSheet("Other").createRow(0).createCell(0).setCellValue("wrong");
      Sheet sheet = wb.createSheet("People");
      Row header = sheet.createRow(0);
      header.createCell(0).setCellValue("name");
      header.createCell(1).setCellValue("age");
      Row ann = sheet.createRow(1);
      ann.createCell(0).setCellValue("Ann");
      ann.createCell(1).setCellValue(42);
      sheet.createRow(3).createCell(0).setCellValue("Bob");
      wb.write(out);
    }
    DataSource source = DataSourceFactory.create(DataSourceTypeConstants.EXCEL, null);
    ExcelDataSourceImpl impl = (ExcelDataSourceImpl) source.getImpl();
    impl.setFile(new RelativeLocation(xls.getAbsolutePath(), null));
    impl.setSheetName(sheetName);
    impl.setBreakOnEmptyRow(breakOnEmptyRow);
    return source;
  }
}
