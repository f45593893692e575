/*
 * Lists the delimiter choices for CSV sources. Each constant has an integer id that
 * CSVDataSourceImpl persists, a string passed to the parser, and a display label (tab and space
 * use localized text). Two static lookups map a string or an id back to a constant and fall back
 * to CSV for anything they do not recognise. CUSTOM has no character of its own and borrows the
 * comma's string and label.
 */
package com.ellelia.data;

import com.ellelia.util.UtilConstants;

public enum CSVDelimiter {
  CSV {
    public int getId() {
      return CSV_ID;
    }

    public String getString() {
      return NL_COMMA;
    }

    public String getDisplayString() {
      return NL_COMMA;
    }
  },
  TAB {
    public int getId() {
      return TAB_ID;
    }

    public String getString() {
      return NL_TAB;
    }

    public String getDisplayString() {
      return UtilConstants.get("tab");
    }
  },
  CUSTOM {
    public int getId() {
      return CUSTOM_ID;
    }

    // Because it borrows CSV's string, a source set to CUSTOM is parsed with commas.
    public String getString() {
      return CSV.getString(); // default to CSV delimiter
    }

    public String getDisplayString() {
      return CSV.getDisplayString(); // default to CSV delimiter
    }
  },
  SEMICOLON {
    public int getId() {
      return SEMICOLON_ID;
    }

    public String getString() {
      return NL_SEMICOLON;
    }

    public String getDisplayString() {
      return NL_SEMICOLON;
    }
  },
  SPACE {
    public int getId() {
      return SPACE_ID;
    }

    public String getString() {
      return NL_SPACE;
    }

    public String getDisplayString() {
      return UtilConstants.get("space");
    }
  };

  /**
   * Used as the fallback by both lookups and as the initial delimiter in CSVDataSourceImpl.
   */
  public static final CSVDelimiter DEFAULT_DELIMITER = CSV;

  public abstract int getId();

  public abstract String getString();

  public abstract String getDisplayString();

  private static final String NL_COMMA = ",";
  private static final String NL_TAB = "\t";
  private static final String NL_SEMICOLON = ";";
  private static final String NL_SPACE = " ";
  /**
   * These ids are written into serialized data sources, so changing one changes how saved data is
   * read back.
   */
  private static final int CSV_ID = 0;
  private static final int TAB_ID = 1;
  private static final int CUSTOM_ID = 2;
  private static final int SEMICOLON_ID = 3;
  private static final int SPACE_ID = 4;

  /**
   * Compares from the constant side, so a null argument gives CSV. This lookup cannot return
   * CUSTOM. For example, "\t" gives TAB and "|" gives CSV.
   */
  public static CSVDelimiter getDelimiter(String delimiter) {
    CSVDelimiter ret = DEFAULT_DELIMITER;

    if (NL_COMMA.equals(delimiter)) {
      ret = CSV;
    } else if (NL_TAB.equals(delimiter)) {
      ret = TAB;
    } else if (NL_SEMICOLON.equals(delimiter)) {
      ret = SEMICOLON;
    } else if (NL_SPACE.equals(delimiter)) {
      ret = SPACE;
    }

    return ret;
  }

  /**
   * An unknown id gives CSV; for example, 7 maps to the default.
   */
  public static CSVDelimiter getDelimiter(int id) {
    CSVDelimiter ret = DEFAULT_DELIMITER;

    if (id == CSV_ID) {
      ret = CSV;
    } else if (id == TAB_ID) {
      ret = TAB;
    } else if (id == CUSTOM_ID) {
      ret = CUSTOM;
    } else if (id == SEMICOLON_ID) {
      ret = SEMICOLON;
    } else if (id == SPACE_ID) {
      ret = SPACE;
    }

    return ret;
  }
}
