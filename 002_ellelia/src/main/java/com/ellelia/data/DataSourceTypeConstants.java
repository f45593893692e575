package com.ellelia.data;

import com.ellelia.gui.GuiConstants;

/**
 * Constants for the various types of data sources.
 *
 */
public interface DataSourceTypeConstants {

  /** Data source gets values from other data sources */
  public static final String AGGREGATE = GuiConstants.get("aggregate");//$NON-NLS-1$

  /** Comma separated file */
  public final static String CSV = GuiConstants.get("csv.file");//$NON-NLS-1$

  /** Database */
  public final static String DB = GuiConstants.get("database");//$NON-NLS-1$

  /** MS Excel file */
  public final static String EXCEL = GuiConstants.get("excel.spreadsheet");//$NON-NLS-1$

  /** File */
  public final static String FILE = GuiConstants.get("file2");//$NON-NLS-1$

  /** Security data */
  public final static String SECURITY = GuiConstants.get("security");//$NON-NLS-1$

  /** Group */
  public static final String GROUP = GuiConstants.get("group");//$NON-NLS-1$

  /** Table data */
  public static final String TABLE = GuiConstants.get("table");//$NON-NLS-1$

  /** Writable data source */
  public static final String WRITABLE = GuiConstants.get("writable");//$NON-NLS-1$

  /**
   * Repository. Like the others, the value is the GuiConstants text for its key, so it is a
   * display label rather than a fixed identifier.
   */
  public static final String REPOSITORY = GuiConstants.get("repository");//$NON-NLS-1$

}
