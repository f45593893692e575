package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.db.DbAccount;
import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;

/**
 * Polls a database for new events; the connection settings come from either the imported or the
 * local configuration held in _db.
 */
public abstract class DBEventSource extends EventSource
{

  private static final int VERSION = 1;

  // database account related private data

  /**
   * Database related configuration settings.
   * 
   * @see com.ellelia.db.DbAccount
   */
  protected DbAccount _db = new DbAccount(this);

  /**
   * Creates a new instance.
   */
  public DBEventSource()
  {
    // Database sources default to the test-poll pattern; a mode read later by readExternal
    // replaces this value.
    setPattern(EventProducer.PATTERN_TEST_POLL);
  }

  public ConnectionSettings getConnectionSettings()
  {
    // Imported settings are used only while the account is set to use imports; otherwise the local
    // settings apply.
    return _db.getUseImport() ? _db.getImportedDbConfigSettings() : _db.getLocalDbConfigSettings();
  }

  public DbAccount getDbAccount()
  {
    return _db;
  }

  /* (non-Javadoc)
   * @see com.ellelia.event.EventSource#isReady()
   */
  @Override
  public boolean isReady()
  {
    // Readiness depends only on whichever connection settings are currently active.
    return getConnectionSettings().isReady();
  }

  /* (non-Javadoc)
   * @see com.ellelia.util.Branch#setParentBranch(com.ellelia.util.Branch)
   */
  @Override
  public void setParentBranch(Branch parent)
  {
    super.setParentBranch(parent);
    // The account gets the same parent so that it and this source hang under the same branch.
    _db.setParentBranch(parent);
  }

  /**
   * Defines the SQL statement for getting all unchecked records. Use constraint in
   * order to filter only new records.
   * 
   * @param constraint      Represents the constraint used to select only new records.
   *                        (The one received from <code>getConstraint</code> method.
   * @return  the SQL statement
   * @see #getConstraint
   */
  public abstract String getEventsSQL(Object constraint);

  /**
   * Creates a constraint to be used in order to select new events. It's called the first
   * time while the observation starts.
   * 
   * @param connection
   *          Represents the connection to be used for creating objects to be
   *          used for filtering new events.
   * @return an object representing the constraint (usually an max ID found in
   *         the table used to store events)
   * @throws SQLException
   *           Usually the method assumes that the table used to store the events exists.
   *           If the table does not exist, it should thrown an exception.
   * @throws ParseException  if the local database has been imported, and there are problems while parsed imported data.
   * @see #getEventsSQL
   * @see #createEvents(ResultSet)
   * @see #getEventsSQL(Object)
   */
  public abstract Object getConstraint(Connection connection, VariableResolver resolver) throws SQLException, ParseException;

  /**
   * Defines the technical description used for logging purpose.
   * 
   * @return the label
   */
  public abstract String getTechnicalDescription();

  /**
   * Creates events, after a poll in database. Derived class should implement
   * this method in order to return the adequate Vector of events.
   * 
   * @param result
   *          a <code>ResultSet</code> returned from executing the SQL query.
   * @return a vector of events, built using data from result set.
   * @throws SQLException
   *           error while reading result.
   * @see #getEventsSQL
   * @see #getConstraint
   */
  public abstract Vector<IEvent> createEvents(ResultSet result)
      throws SQLException;

  /* (non-Javadoc)
   * @see com.ellelia.event.EventSource#readExternal(com.ellelia.util.SerializationInput)
   */
  @Override
  protected void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException
  {
    // This class's version byte comes before the superclass data, matching the order in
    // writeExternal; only versions 1 through VERSION are accepted.
    int gotVersion = in.readByteVersion();
    if (!(gotVersion <= VERSION && gotVersion >= 1))
      throw new UnsupportedVersion(gotVersion);

    super.readExternal(in);

    switch (gotVersion)
    {
    case 1:
      // Replaces the account created at construction with the deserialized one, bound to this
      // source.
      _db = DbAccount.readFrom(in, this);
      break;
    default:
      throw new UnsupportedVersion(gotVersion);
    }
  }

  /* (non-Javadoc)
   * @see com.ellelia.event.EventSource#writeExternal(com.ellelia.util.SerializationOutput)
   */
  @Override
  protected void writeExternal(SerializationOutput out)
      throws IOException
  {
    // Write order is version, superclass data, then account; readExternal must read in exactly
    // this order.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    _db.writeOn(out);
  }

}
