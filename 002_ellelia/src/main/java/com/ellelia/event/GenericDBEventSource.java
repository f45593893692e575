/*
 * Provides a JDBC event source driven by two configurable SQL strings, a constraint query and an
 * event query. getConstraint runs the variable-resolved constraint query and returns the first
 * column of its first row, or the current time in milliseconds when the connection is unusable or
 * no value comes back. getEventsSQL puts a given constraint into the event query, and createEvents
 * turns each row of a result set into an initialised GenericDbEvent. Both queries are persisted
 * after the parent's state under a one-byte version.
 */
package com.ellelia.event;

import com.ellelia.api.Application;
import com.ellelia.api.IEvent;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Matcher;

public class GenericDBEventSource extends DBEventSource {

  private static final int VERSION = 1;

  public static final String NL_LABEL = "Any JDBC Database";
  private static final String NL_DESC = "Database";
  private static final String NL_TECH_DESCRIPTION = "Database Connection Settings";

  private String constraintSql = "";
  private String eventSql      = "";

  @Override
  public Vector<IEvent> createEvents(ResultSet resultSet) throws SQLException {
    // A null result set yields null rather than an empty vector.
    if (resultSet == null) {
      return null;
    }
    Vector<IEvent> ret = new Vector<IEvent>();
    while (resultSet.next()) {
      // The event is built from the cursor's current row, so it is created and initialised before
      // next() moves on.
      GenericDbEvent event = new GenericDbEvent(resultSet);
      event.init();
      ret.add(event);
    }
    return ret;
  }

  @Override
  public String getEventsSQL(Object constraint) {
    String ret;
    if (constraint == null) {
      ret = eventSql;
    } else {
      // The quoted placeholder is replaced first so it is not quoted twice; \Q makes $ and
      // brackets literal. For constraint 42, both "id > '$[CONSTRAINT]'" and "id > $[CONSTRAINT]"
      // become "id > '42'".
      ret = eventSql.replaceAll("\\Q'$[CONSTRAINT]'",Matcher.quoteReplacement("'"+constraint.toString()+"'"));
      ret = ret.replaceAll("\\Q$[CONSTRAINT]",Matcher.quoteReplacement("'"+constraint.toString()+"'"));
    }
    return ret;
  }

  /**
   Given a sql database connection, return a constraint which
   may be used to identify a unique identifier within a
   database table.

   @return a constraint, or null if no constraint query is set.
   */
  @Override
  public Object getConstraint(Connection connection, VariableResolver resolver) throws SQLException, ParseException{
    // A missing or empty constraint query means no constraint at all, as opposed to the
    // current-time value returned below.
    if(!StringUtil.hasContent(constraintSql)){
      return null;
    }
    if (connection == null || connection.isClosed() ) {
      AppLogger.firewall("Provided a bad SQL Connection for retrieving latest event timestamp");
      return new Long(System.currentTimeMillis());
    }
    Statement stmt = null;
    ResultSet resultSet = null;
    try {
      stmt = connection.createStatement();
      // Variables are resolved on every call against the given resolver and _parent.
      String sql = VariableResolverUtil.resolve(constraintSql, resolver, _parent);
      resultSet = stmt.executeQuery(sql);
      if (resultSet.next()) {
        Object ret = resultSet.getObject(1);
        // A SQL NULL in the first column shows a warning and falls back to the current time.
        if ( ret == null ) {
          Application.showMessage(EventConstants.get("warning.no.existing.messages"));
          return new Long(System.currentTimeMillis());
        }
        return ret;
      }
    } finally {
      // The nested finally closes the statement even if closing the result set throws.
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    }
    // Reached when the query returns no rows; it uses the current time without a warning.
    return new Long(System.currentTimeMillis());
  }

  @Override
  public String getDescription() {
    return NL_DESC;
  }

  @Override
  public String getTechnicalDescription() {
    return NL_TECH_DESCRIPTION;
  }

  @Override
  public String getLabel() {
    return NL_LABEL;
  }

  public String getConstraintQuery() {
    return constraintSql;
  }

  public String getEventQuery() {
    return eventSql;
  }

  public void setConstraintQuery(String constraintSql) {
    this.constraintSql = constraintSql;
  }

  public void setEventQuery(String eventSql) {
    this.eventSql = eventSql;
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException{
    int version = in.readByteVersion();
    if (version > VERSION) throw new UnsupportedVersion(version);
    if (version < VERSION) throw new UnsupportedVersion(version);

    // The parent's state sits between the version byte and this class's fields, so writeExternal
    // must keep the same order.
    super.readExternal(in);

    switch(version){
      case 1:
        constraintSql = in.readUTF("constraintQuery");
        eventSql = in.readUTF("eventQuery");
      break;
      default: throw new UnsupportedVersion(version);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException{
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    out.writeUTF(constraintSql,"constraintQuery");
    out.writeUTF(eventSql,"eventQuery");
  }
}
