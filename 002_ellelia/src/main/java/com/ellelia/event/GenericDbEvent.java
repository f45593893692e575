package com.ellelia.event;

import com.ellelia.db.util.SQLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.xml.XMLUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 Wraps an event read from a row of a database result set. The column
 labels and values of the current row are copied when {@link #init()}
 is called, so later use of the same result set does not change them.
 */
public class GenericDbEvent extends AbstractEvent {

  private static final String NL_COLON	 = ": ";
  private static final String NL_ELIPSES = "...";
  private static final String NL_COMMA	 = ", ";
  private static final String NL_DATABASE_ROW = "DatabaseRow";
  private static final String NL_NL = "\r\n";
  private static final String NL_CAUGHT_EXCEPTION = "Caught exception: ";

  private List<String>          _columnNames;
  private List<Object>          _results;

  public GenericDbEvent(ResultSet resultSet) {
    super(resultSet);
  }

  /**
   * Must be called while the result set is positioned on a row. Until then toString, getLabel,
   * getSource and toXML use their uninitialised fallbacks.
   */
  public void init() throws SQLException{

    ResultSet rs = (ResultSet) getEventObject();
    ResultSetMetaData data = rs.getMetaData();

    int cols = data.getColumnCount();
    _columnNames = new Vector<String>();
    for (int i = 0; i < cols ; i++) {
      // Labels are used later as XML element names.
      String label = data.getColumnLabel(i + 1 /*array is indexed one based*/);
      _columnNames.add(label);
    }

    _results     = new Vector<Object>();
    for (int i = 0; i < cols ; i++) {
      try {
        Object value = SQLUtil.getString(rs, i + 1 /*array is indexed one based*/);
        _results.add(value);
      } catch( ClassNotFoundException e ) {
        // The exception text stands in for the value, so the values stay aligned with the column
        // names.
        _results.add(NL_CAUGHT_EXCEPTION + e.getClass().toString()+": "+e.getMessage());
      }
    }

  }

  /**
   The format of this String represents the whole result set, i.e. all
   columns/values one per line.
   */
  @Override
  public String toString() {
    if ( ( _columnNames == null ) || ( _results == null ) ) {
      AppLogger.firewall("GenericDbEvent was not inited with result data");
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < _columnNames.size(); i++) {
      String name = _columnNames.get(i);
      String value = (String)_results.get(i);
      sb.append(name).append(NL_COLON).append(value).append(NL_NL);
    }
    return sb.toString();
  }

  /**
   The label represents the complete list of columns in the
   resultset but not the associated values. This is typically
   truncated, so that it can fit on one line of GUI space.
   */
  @Override
  public String getLabel() {
    if ( ( _columnNames == null ) || ( _results == null ) ) {
      AppLogger.firewall("GenericDbEvent was not inited with result data");
      return EventConstants.get("unintialized.db.event");
    }
    // The label shows at most 4 column names, and getSource shows at most 8 values.
    return getOneLine(_columnNames,4/*magic*/);
  }

  @Override
  public String getSource() {
    if ( ( _columnNames == null ) || ( _results == null ) ) {
      return null;
    }

    return getOneLine(_results,8/*magic*/);
  }

  /**
   * Items over 25 characters are cut to 25 plus "...". A non-empty list always ends in ", ...", so
   * ["id", "name"] gives "id, name, ...". An empty list gives "".
   */
  private String getOneLine(List<?> vec,int limit ) {
    StringBuilder sb = new StringBuilder();
    for(int i = 0 ; (i < vec.size()) && ( i < limit); i++ ) {
      if ( i != 0 ) sb.append(NL_COMMA);

      Object obj = vec.get(i);
      String value;
      if ( obj == null ) {
        value = "";
      } else {
        value = obj.toString();
      }

      if ( value.length() > 25 /*magic*/ ) {
        value = value.substring(0,25) + NL_ELIPSES;
      }
      sb.append(value);
    }

    if ( vec.size() > 0 ) {
      sb.append(NL_COMMA).append(NL_ELIPSES);
    }
    return sb.toString();
  }


  @Override
  public String toXML() {
    return toXML(true);
  }

  @Override
  public String toXML(boolean wrapMessageContentWithCDATA) {
    if ( ( _columnNames == null ) || ( _results == null ) ) {
      AppLogger.firewall("GenericDbEvent was not inited with result data");
      // An event that was never initialised falls back to the simple XML form.
      return EventUtil.toSimpleXML(this, wrapMessageContentWithCDATA);
    }
    StringBuilder sb = new StringBuilder();
    sb.append(XMLUtil.openElement("event", "timestamp",
            getTimestampFormatted())).append(NL_NL);
    sb.append(XMLUtil.openElement(NL_DATABASE_ROW)).append(NL_NL);
    String NL_TAB = "    ";
    for (int i = 0; i < _columnNames.size(); i++) {
      String value;
      // A value missing for a column is written as an empty element.
      if ( _results.size() <= i ) {
        value = "";
      } else {
        Object obj  = _results.get(i);
        if ( obj == null ) {
          value = "";
        } else {
          value = obj.toString();
        }
      }
      sb.append(NL_TAB).
              append(XMLUtil.openElement(_columnNames.get(i))).
              append(wrapMessageContentWithCDATA
                     ? ((value.length() > 256 ) ? XMLUtil.wrapCDATA(value) : XMLUtil.toXML(value,false))
                     : value);
      sb.append(XMLUtil.closeElement(_columnNames.get(i))).
              append(NL_NL);
    }
    sb.append(XMLUtil.closeElement(NL_DATABASE_ROW)).
            append(NL_NL);
    sb.append(XMLUtil.closeElement("event"));
    return sb.toString();
  }

  @Override
  public String getDestination() {
    // Database events have no destination.
    return null;
  }
}
