package com.ellelia.event;

import com.ellelia.api.Application;
import com.ellelia.api.IEvent;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * This is an extension of DBEventSource configured to talk to the OSB
 * message reporting database out of the box. The query to use joins the
 * WLI_QS_REPORT_ATTRIBUTE and WLI_QS_REPORT_DATA tables and orders the result
 * such that the events are retrieved by time stamp.
 */
public class OSBEventSource extends DBEventSource {
  private static final String NL_URL            = "jdbc:pointbase:server://hostname:9093/weblogic_eval";
  private static final String NL_DRIVER         = "com.pointbase.jdbc.jdbcUniversalDriver";
  private static final String NL_USERNAME       = "weblogic";
  private static final String NL_PASSWORD       = "weblogic";

  private static final int VERSION = 1;

  public static final String NL_LABEL = "OSB";
  private static final String NL_DESC = "ORACLE Service Bus";
  private static final String NL_TECH_DESCRIPTION = "OSB Message Reporting Database Configuration";
  
  /**
   * Presets the driver, URL and credentials of the inherited connection settings, so a new
   * instance points at the reporting database before any configuration is read.
   */
  public OSBEventSource() {
    _db.setDriver(NL_DRIVER);
    _db.setURL(NL_URL);
    _db.setUsername(NL_USERNAME);
    _db.setPassword(NL_PASSWORD);
  }

  @Override
  public String getDescription() {
    return NL_DESC;
  }

  @Override
  public String getLabel() {
    return NL_LABEL;
  }

  @Override
  public String getTechnicalDescription() {
    return NL_TECH_DESCRIPTION;
  }

  /**
   * Builds the SQL for this manager
   * 
   * @param latestTimestamp the most recent timestamp received by this manager
   * 
   * @return the query for retrieving subsequent events
   */
  @Override
  public String getEventsSQL(Object latestTimestamp) {
    String timeConstrain;
    String createdTimestamp;

    // A null timestamp drops the time filter, so every joined row is returned.
    if (latestTimestamp != null) {
      // A Long holds epoch milliseconds; Timestamp.toString renders it in the JVM's local time
      // zone as yyyy-mm-dd hh:mm:ss.fffffffff.
      if (latestTimestamp instanceof Long) {
        Timestamp stamp = new Timestamp(((Long) latestTimestamp).longValue());
        createdTimestamp = new StringBuilder("'").append(stamp.toString()).append("' ").toString();
      }
      else {
        // Other values, such as the Timestamp returned by getConstraint, are quoted using their
        // own toString.
        createdTimestamp = new StringBuilder("'").append(latestTimestamp.toString()).append("' ").toString();
      }
      // Strict greater-than, so the row at the latest seen timestamp is not fetched again; rows
      // sharing that exact timestamp are excluded as well.
      timeConstrain = new StringBuilder("and A.LOCALHOST_TIMESTAMP > ").append(createdTimestamp).toString();
    }
    else {
      timeConstrain = "";
    }

    // Each fragment ends in a space so the clauses stay apart once joined; ordering by timestamp
    // delivers events oldest first.
    return new StringBuilder("select * from WLI_QS_REPORT_ATTRIBUTE A, WLI_QS_REPORT_DATA B ").
    append("where A.MSG_GUID = B.MSG_GUID ").
    append(timeConstrain).
    append("order by A.LOCALHOST_TIMESTAMP").toString();

  }

  /**
   * Retrieves the timestamp for the most recently executed event
   * 
   * @param  aConn DB connection
   * 
   * @return the most recent timestamp
   */
  @Override
  public Object getConstraint(Connection aConn, VariableResolver resolver) throws SQLException {
    // Without a usable connection the current time becomes the constraint, so only events after
    // now are fetched.
    if ((aConn == null) || aConn.isClosed()) {
      AppLogger.firewall("Provided a bad SQL Connection for retrieving latest event timestamp");
      return new Long(System.currentTimeMillis());
    }

    final String findTimestamp = "select max(LOCALHOST_TIMESTAMP) from WLI_QS_REPORT_ATTRIBUTE";

    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      stmt = aConn.prepareStatement(findTimestamp);
      rs = stmt.executeQuery();

      // max() yields a single row; a null value means the table has no messages yet.
      if (rs.next()) {
        Timestamp timestamp = rs.getTimestamp(1);
        if (timestamp == null ) {
          Application.showMessage(EventConstants.get("warning.no.existing.messages"));
          return new Long(System.currentTimeMillis());
        }
        // This path returns a Timestamp while the others return a Long; getEventsSQL accepts both.
        return timestamp;
      }
    } finally {
      // The nested finally still closes the statement if closing the result set throws.
      try {
        if (rs != null) rs.close();
      }
      finally {
        if (stmt != null) stmt.close();
      }
    }

    return new Long(System.currentTimeMillis());
  }

  /**
   * Creates OSBReportingDbEvent instances out of the rows in the result set
   * 
   * @param rs result where the messages to process dwell
   * 
   * @return the OSBReportingDbEvent instances representing the rows
   */
  @Override
  public Vector<IEvent> createEvents(ResultSet rs) throws SQLException {
    // A null result set gives null, not an empty vector.
    if (rs == null) return null;

    Vector<IEvent> ret = new Vector<IEvent>();
    while (rs.next()) {
      OSBReportingDbEvent event = new OSBReportingDbEvent(rs);
      // init reads the row the cursor is on, so it must run before the next call to rs.next().
      event.init();
      ret.add(event);
    }

    return ret;
  }

  @Override
  protected void readExternal(SerializationInput dis) throws IOException, ClassNotFoundException {
    // The version byte precedes the parent's data, matching the order in writeExternal; only 1
    // through VERSION are accepted.
    int v = dis.readByteVersion();
    if (v <= VERSION && v >= 1) {
      super.readExternal(dis);
      switch (v) {
        case 1:
          return;
        default:
          throw new UnsupportedVersion(v);
      }
    }
    throw new UnsupportedVersion(v);
  }

  @Override
  protected void writeExternal(SerializationOutput dos) throws IOException {
    dos.writeByteVersion(VERSION);
    super.writeExternal(dos);
  }  
}
