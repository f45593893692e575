/*
 * Produces events by querying a database through the configured event source. start resolves the
 * connection settings through the variable resolver, opens a JDBC connection and records a time
 * cutoff. Each finishTestExecution runs the source's events query and reports every created event
 * before delegating to the parent. startTestExecution marks that a test ran and refreshes the
 * cutoff, so stop runs a final query only when no test was started, and then closes the
 * connection. The connection, cutoff and resolver are shared between these calls, so start must
 * come first.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.db.AppJdbcConnectionFactory;
import com.ellelia.db.DbConfigSettings;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;

public class DBEventProducer extends EventProducer {

	/**
	 * Value returned by the source's constraint query, passed into the events SQL when only recent
	 * events are wanted. It stays null until the first reset.
	 */
	private Object _timeCutOff = null;
	private BatchContext _bc;
	private Connection _connection;
	/**
	 * When false, no constraint query runs and the events SQL is built with a null cutoff.
	 */
	private boolean _recentOnly = true;
	private boolean _testEventTriggered = false;
	private VariableResolver _resolver;

	public DBEventProducer(DBEventSource src, BatchContext bc) {
		_src = src;
		_bc = bc;
	}

	public void setRecentOnly(boolean recentOnly) {
		_recentOnly = recentOnly;
	}

	/**
	 * Does nothing when all events are wanted. On an SQL failure the cutoff falls back to the
	 * current time before the error is thrown, so later queries still get a cutoff. A parse
	 * failure leaves the previous value in place.
	 */
	private void resetTimeCutOff() throws DetailedMessageException {
		if (!_recentOnly) {
			return;
		}
		try {
			_timeCutOff = ((DBEventSource) _src).getConstraint(_connection, _resolver);
		} catch (SQLException e) {
			_timeCutOff = new Long(System.currentTimeMillis());
			throw new DetailedMessageException(e, EventConstants.get("failed.obtain.timestamp.last.event"), e.getMessage());
		} catch (ParseException e) {
			throw new DetailedMessageException(e, EventConstants.get("failed.obtain.timestamp.last.event"), e.getMessage());
		}
	}


	@Override
	public boolean start(VariableResolver resolver, Branch branch) throws DetailedMessageException {
		_resolver = resolver;
		DbConfigSettings con = (DbConfigSettings) ((DBEventSource) _src).getConnectionSettings();
		String driver;

		// Any throwable here, including a failed cutoff query from resetTimeCutOff, is rethrown as
		// a DetailedMessageException. A missing class gets the classpath message instead of the
		// generic one.
		try {
			driver = VariableResolverUtil.resolve(con.getDriver(), resolver, branch);
			String url = VariableResolverUtil.resolve(con.getUrl(), resolver, branch);
			String username = VariableResolverUtil.resolve(con.getUsername(), resolver, branch);
			String password = VariableResolverUtil.resolve(con.getPassword(), resolver, branch);
			_connection = AppJdbcConnectionFactory.getJDBCConnection(driver, url, username, password);
			resetTimeCutOff();
			return true;
		} catch (NoClassDefFoundError e) {
			throw new DetailedMessageException(e, EventConstants.get("make.sure.reporting.db.classpath"),
																				e.getMessage());
		} catch (Throwable e) {
			throw new DetailedMessageException(e,
																				EventConstants.get("failed.create.jdbc.connection.compound",
																																						e.getClass()
																																								.toString()),
																				e.getMessage());
		}
	}


	@Override
	public boolean stop() throws DetailedMessageException {
		// Skipped once startTestExecution has run, because finishTestExecution queries after each
		// started test.
		if (!_testEventTriggered) {
			executeQuery();
		}
		if (_connection != null) {
			try {
				_connection.close();
			} catch (SQLException e) {
				throw new DetailedMessageException(e, EventConstants.get("failed.close.jdbc.connection"),
																					e.getMessage());
			}
			// Returns true only when a connection existed and was closed, and false if start never
			// opened one.
			return true;
		}
		return false;
	}

	@Override
	public void finishTestExecution(TestIdentifierData testIdentifierData,
																	int result,
																	String iterationDescription,
																	BatchResultProvider resultProvider,
																	ExecutionType type) {
		// Events are reported before the parent's finishTestExecution runs.
		executeQuery();
		super.finishTestExecution(testIdentifierData, result, iterationDescription, resultProvider, type);
	}

	private void executeQuery() {
		if (_connection == null) {
			Logger.getLogger().error("executing a query without establishing a connection first");
			return;
		}

		// With recentOnly off, the source receives null instead of the cutoff. The resulting SQL
		// is then run through the variable resolver with the source's parent branch.
		String query = ((DBEventSource) _src).getEventsSQL(_recentOnly ? _timeCutOff : null);
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try {
			query = VariableResolverUtil.resolve(query, _resolver, _src.getParentBranch());
			stmt = _connection.prepareStatement(query);
			resultSet = stmt.executeQuery();
			// A null event list is treated as no events.
			Vector<IEvent> events = ((DBEventSource) _src).createEvents(resultSet);
			if (events != null) {
				for (IEvent event : events) {
					reportEvent(event);
				}
			}
		} catch (SQLException e) {
			// Query errors are not thrown to the caller; handleError reports them instead.
			handleError(e, EventConstants.get("failed.execute.sql.query"));
		} catch (ParseException e) {
			handleError(e, EventConstants.get("failed.execute.sql.query"));
		} finally {
			// Close failures are only logged, so the statement is still closed even if closing the
			// result set fails.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {

					Logger.getLogger().error(e.getMessage(), e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}


	@Override
	public void startTestExecution(TestIdentifierData testIdentifierData, String iterationDescription) {
		// Set before the cutoff refresh. A failed refresh is logged, and the test still starts.
		_testEventTriggered = true;
		try {
			resetTimeCutOff();
		} catch (DetailedMessageException e) {
			Logger.getLogger().error(e.getMessage(), e);

		}
		super.startTestExecution(testIdentifierData, iterationDescription);
	}

	private void handleError(Exception e, String msg) {
		// Without a batch context the message is shown to the user; otherwise it is reported as a
		// fatal error on the batch.
		if (_bc == null) {
			AppLogger.showMessage(msg + "\n" + e.getMessage());
		} else {
			_bc.reportFatalError(new DetailedMessageException(e, msg, e.getMessage()));
		}
	}

}
