package com.ellelia.stub.db.sql;

import com.ellelia.file.FileUtil;
import com.ellelia.stub.db.record.VDBFileManager;
import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Uses a String (CSV data formatted) as the results of an SQL query. The first line holds the
 * column names separated by commas. Values are delimited by commas. Double quotes (") are
 * represented by two double quotes (""). Commas may be quoted to indicate inner comma delimiters.
 */
public class CSVResultProvider implements SqlQueryResultProvider {

  /**
   * Holds the data returned by a result set as comma-seperated values.
   */
  private class CSVData implements ValueProvider {

    /**
     * String representation of the <code>null</code> value. Even if a string has an actual value
     * equal to NL_NULL, it will get interpreted as <code>null</code>.
     */
    private static final String NL_NULL = "null";
    private String[] _columns;
    protected List<List<String>> _rows = new ArrayList<List<String>>();

    /**
     * The first line is the header and every later line is a row. Null data or empty data leaves
     * _columns null and _rows empty. On an IOException the error is logged and any rows already
     * read are kept.
     */
    CSVData(String data) {
      if (data == null) {
        Logger.getLogger().error("empty CSV data");
        return;
      }
      BufferedReader reader = new BufferedReader(new StringReader(data));
      int numColumns = 0;
      try {
        String line = reader.readLine();
        if (line != null) {
          _columns = getColumns(line);
          numColumns = _columns.length;
          readRows(reader, numColumns);
        } else {
          Logger.getLogger().error("incomplete or invalid CSV data: " + data);
          return;
        }
      } catch (IOException e) {
        Logger.getLogger().error(e);
      } finally {
        FileUtil.close(reader);
      }
      Logger.getLogger().debug("Deserialized " + _rows.size() + " rows.");
    }

    /**
     * Loops through the String containing CSV data, converting it to Rows - holds the intermediate
     * state. Values are enclosed in double quotes (") and separated by commas (,)
     */
    private void readRows(BufferedReader reader, int numColumns) throws IOException {
      // insideQuote, v and currentRow carry over from one physical line to the next, so a quoted
      // value may span several lines and still form one row.
      boolean insideQuote = false;
      StringBuilder v = new StringBuilder();
      String line = null;
      List<String> currentRow = null;
      while ((line = reader.readLine()) != null) {

        // Continuation lines are not trimmed, so leading spaces inside a multiline quoted value
        // are kept. The line break is always restored as CRLF.
        if (insideQuote) { // if this was a multiline value, just add back the newline
          v.append("\r\n");
        } else {
          line = line.trim();
          currentRow = new ArrayList<String>(numColumns);
        }

        for (int i = 0; i < line.length(); i++) {
          char charAt = line.charAt(i);
          // A comma inside quotes is part of the value and does not end it.
          if ((!insideQuote) && charAt == ',') { // end of the value
            currentRow.add(deserializeCSVValue(v.toString()));
            v.setLength(0);
          } else if (charAt == '"') {
            // A doubled quote gives one literal quote character, and the second one is skipped.
            // This happens both inside and outside quotes.
            if (i + 1 < line.length() && line.charAt(i + 1) == '"') { // was
                                                                      // escaped
                                                                      // double
                                                                      // quote
              v.append('"');
              i++;
            } else {
              // Single quote characters are never stored. They only switch quoted mode, so "a"b
              // gives ab.
              insideQuote = !insideQuote;
            }
          } else {
            v.append(charAt);
          }
        }
        if (!insideQuote) { // row is finished
          // The value after the last comma has no comma after it, so it is added here. An empty
          // line gives a row with one empty value.
          currentRow.add(deserializeCSVValue(v.toString())); // need to add
                                                             // after the last
                                                             // comma
          v.setLength(0);
          // A row with the wrong number of values is logged but still added.
          if (currentRow.size() != numColumns) { // invalid
            Logger.getLogger().error("expected " + numColumns + " but got " + currentRow.size()
                + ", values: " + line);
          }
          _rows.add(currentRow);
        }
      }
    }

    /**
     * The header names are written unquoted. Row values are quoted, except null, which is written
     * as bare null. Example: the row [a"b, null] becomes "a""b",null.
     */
    private String toCSV() {
      Logger.getLogger().debug("Serializing " + _rows.size() + " rows.");
      StringBuilder b = new StringBuilder();

      if (_columns != null) {
        for (String col : _columns) {
          b.append(col);
          b.append(","); // append comma separator
        }
        b.deleteCharAt(b.length() - 1); // delete final comma
        b.append("\r\n");
      } else {
        Logger.getLogger().warn("Columns was null");
      }

      for (List<String> list : _rows) {
        for (String v : list) {
          b.append(serializeCSVValue(v));
          b.append(",");
        }
        b.deleteCharAt(b.length() - 1); // delete final comma
        b.append("\r\n");
      }
      return b.toString();
    }

    /**
     * Example: a"b becomes "a""b". Every non-null value is wrapped in quotes.
     */
    private String serializeCSVValue(String v) {
      if (v == null) {
        return NL_NULL;
      }
      v = v.replaceAll("\"", "\"\""); // escape double quote
      StringBuilder b = new StringBuilder().append("\"");
      b.append(v);
      return b.append("\"").toString();
    }

    private String deserializeCSVValue(String v) {
      // The quotes are already removed at this point, so whitespace inside quotes is trimmed as
      // well.
      v = v.trim();
      if (NL_NULL.equals(v)) {
        return null;
      }
      return v;
    }

    @Override
    public Map<String, String> getCorrelation() {
      return new HashMap<String, String>();
    }

    /**
     * Only the first row is read.
     */
    @Override
    public String getValue(String column) {
      int index = getColumnIndex(column);
      if (index >= 0 && !_rows.isEmpty()) {
        List<String> firstRow = _rows.get(0);
        return firstRow.get(index);
      }
      return null;
    }

    @Override
    public void setValue(String column, String value) {
      setValue(column, value, new HashMap<String, String>());
    }

    /**
     * Sets the column in every row that matches all correlation entries. Entries naming unknown
     * columns are ignored, so an empty correlation updates every row.
     */
    private void setValue(String column, String value, Map<String, String> correlation) {
      int index = getColumnIndex(column);
      if (index >= 0) {
        String cCol = "";
        String cVal = "";
        int cIndex = -1;
        boolean correlates;
        Iterator<Map.Entry<String, String>> i = null;
        for (List<String> row : _rows) {
          correlates = true;
          i = correlation.entrySet().iterator();
          while (i.hasNext()) { // does row correlate?
            Map.Entry<String, String> n = i.next();
            cCol = n.getKey();
            cVal = n.getValue();
            cIndex = getColumnIndex(cCol);
            if (cIndex >= 0) {
              if (!StringUtil.equals(cVal, row.get(cIndex))) {
                correlates = false;
                break;
              }
            }
          }
          if (correlates) { // set the value
            row.set(index, value);
          }
        }
      }
    }

    @Override
    public void reset() {}

    private String[] getColumns() {
      return _columns;
    }

    /**
     * The match is exact and case-sensitive. Returns -1 when the column is absent.
     */
    private int getColumnIndex(String column) {
      int colIndex = -1;
      for (int i = 0; i < _columns.length; i++) {
        if (_columns[i].equals(column)) {
          colIndex = i;
          break;
        }
      }
      return colIndex;
    }

    /**
     * Splits on commas at parenthesis depth zero, so "f(a,b),c" gives ["f(a,b)", "c"]. Single
     * names are not trimmed, so "a, b" gives " b". Quotes are not taken into account.
     */
    public String[] getColumns(String selectClause) {
      selectClause = selectClause.trim();
      List<String> cols = new LinkedList<String>();
      int insideParen = 0;
      StringBuilder colName = new StringBuilder();
      for (int i = 0; i < selectClause.length(); i++) {
        char c = selectClause.charAt(i);
        if (c == ')') {
          insideParen--;
          colName.append(c);
        } else if (c == '(') {
          insideParen++;
          colName.append(c);
        } else if (c == ',') {
          if (insideParen == 0) {
            cols.add(colName.toString());
            colName.delete(0, colName.length());
          } else {
            colName.append(c);
          }
        } else {
          colName.append(c);
        }
      }
      cols.add(colName.toString());
      return cols.toArray(new String[cols.size()]);
    }
  }

  /**
   * This value is written by writeExternal, and readExternal rejects any other value.
   */
  private static final int VERSION = 1;
  private String _csvFileName;

  private String _databaseDirName;

  public CSVResultProvider() {

  }

  public CSVResultProvider(final String databaseDir, final String csvFile) {
    setDatabaseDirName(databaseDir);
    setCSVFileName(csvFile);
  }

  // Javadoc from super class
  @Override
  public String getSqlQueryResult(ValueProvider valueProvider) throws IOException {
    // The file is read again on each call. Each column the valueProvider gives a non-null value
    // for is overwritten in the rows that match its correlation. Other values stay as recorded.
    CSVData csv = getResultSetData();
    String[] columns = csv.getColumns();
    if (columns != null) {
      for (String c : columns) {
        String value = valueProvider.getValue(c);
        if (value != null) {
          csv.setValue(c, value, valueProvider.getCorrelation());
        }
      }
    }
    return csv.toCSV();
  }

  // Javadoc from super class
  @Override
  public CSVData getResultSetData() throws IOException {
    String sqlQueryResult = FileUtil.getContents(getSqlQueryResultFile());
    return new CSVData(sqlQueryResult);
  }

  // Javadoc from super class
  @Override
  public String getSqlQueryResult() throws IOException {
    return FileUtil.getContents(getSqlQueryResultFile());
  }

  /**
   * @return the file specified by this object. If the file cannot be found or read, an error is
   *         written to the log.
   */
  public File getSqlQueryResultFile() {
    // The file is resolved as dir/file under the virtual DB directory. A missing or unreadable
    // file is only logged and is still returned.
    File recordedDataDir = VDBFileManager.getVirtualDBDirectory();
    File file = new File(recordedDataDir, _databaseDirName + File.separator + _csvFileName);
    if (!file.exists() || !file.canRead()) {
      Logger.getLogger().error(
          new StringBuilder().append("Failed to find or read query results file: ")
              .append(file.getAbsolutePath()).toString());
    }
    return file;
  }

  /**
   * @return the _csvFileName
   */
  public String getCSVFileName() {
    return _csvFileName;
  }

  /**
   * @param fileName the csv filename to set
   */
  public void setCSVFileName(String fileName) {
    _csvFileName = fileName;
  }

  /**
   * @return the _databaseDirName
   */
  public String getDatabaseDirName() {
    return _databaseDirName;
  }

  /**
   * @param dbDir the db dir name to set
   */
  public void setDatabaseDirName(String dbDir) {
    _databaseDirName = dbDir;
  }

  // Javadoc from super class
  @Override
  public String getDisplayString() {
    return new StringBuilder().append(getDatabaseDirName()).append(File.separator)
        .append(getCSVFileName()).toString();
  }

  /**
   * Equality uses the directory and file names only, as hashCode does.
   */
  @Override
  public boolean equals(final Object obj) {
    boolean ret = false;
    if (obj instanceof CSVResultProvider) {
      CSVResultProvider other = (CSVResultProvider) obj;
      ret = Util.equals(_csvFileName, other._csvFileName);
      ret =
          ret &&
              Util.equals(_databaseDirName, other._databaseDirName);
    }
    return ret;
  }

  @Override
  public int hashCode() {
    // Null names hash the same as empty strings.
    String dir = _databaseDirName != null ? _databaseDirName : "";
    String file = _csvFileName != null ? _csvFileName : "";
    return HashCodeUtil.hash(dir, file);
  }

  // Javadoc from super class
  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Fields must be read in the same order writeExternal writes them.
    final int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        _databaseDirName = in.readUTF("databaseDirName");
        _csvFileName = in.readUTF("csvFileName");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  // Javadoc from super class
  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(_databaseDirName, "databaseDirName");
    out.writeUTF(_csvFileName, "csvFileName");
  }
}
