/*
 * Keeps one SqlQueryCorrelationManager per distinct query template and serves two paths. For
 * recording, mergeResultData parses the SQL and finds the manager whose template equals the parsed
 * one, adding a new manager if there is none. It then turns each parsed parameter value into a
 * condition and merges the condition set with the result provider. For virtualization,
 * findCorrelatedResultGenerator parses the SQL the same way, finds the manager, and asks it for a
 * generator using the shared value manager. The manager list is serialized, but the value manager
 * is not.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.stub.StubConstants;
import com.ellelia.stub.db.RecordedDataProcessor;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SqlVirtualizationManager implements RecordedDataProcessor {
	private final static int VERSION = 1;
	/**
	 * List order decides the lookup result, because the first equal template wins; readExternal
	 * replaces the whole list.
	 */
	private List<SqlQueryCorrelationManager> _queryCorrelationManagers = new ArrayList<SqlQueryCorrelationManager>();
	/**
	 * Left out of serialization and of equals. It is null until setValueManager is called and is
	 * passed as-is to every query manager lookup.
	 */
	private DynamicDataManager _valueManager;
	
	/**
	 * Returns the live list, so changes made by callers are seen by later lookups and by
	 * serialization.
	 */
	public List<SqlQueryCorrelationManager> getQueryCorrelationManagers(){
		return _queryCorrelationManagers;
	}
	
	/**
	 * Set the DynamicDataManager object used when finding correlated result generators.
	 * @param valueManager
	 */
	public void setValueManager(DynamicDataManager valueManager) {
		_valueManager = valueManager;
	}
	
	public SqlResultGenerator findCorrelatedResultGenerator(String sql, MessageStrategy messageConsumer) {
		SqlParser parser = new SqlParser(sql);
		SqlParserOutput parserOutput = parser.parse();
		return findCorrelatedResultGenerator(parserOutput, messageConsumer);
	}
	/**
	 * This method is used for virtualization.
	 * @param sql
	 * @return a SqlResultGenerator object, or null if not found
	 */
	public SqlResultGenerator findCorrelatedResultGenerator(String sql) {
		return findCorrelatedResultGenerator(sql, null);
	}
	
	/**
	 * Looks up in two stages, the template first and then the parameter set. With a null consumer
	 * a miss is silent; otherwise each stage posts its own message key, so the caller can tell
	 * which stage failed.
	 */
	private SqlResultGenerator findCorrelatedResultGenerator(SqlParserOutput parserOutput,
			MessageStrategy messageConsumer) {
		SqlResultGenerator generator = null;
		SqlQueryCorrelationManager queryManager = findMatchingQueryCorrelationManager(parserOutput);
		if (queryManager != null) {
			generator = queryManager.findCorrelatedResultGenerator(parserOutput, _valueManager);
			if (generator == null && messageConsumer != null) {
				messageConsumer.post(new BasicMessage(StubConstants.get(
						"sql.virtualization.no.matching.parameter.set")));
			}
		} else if (messageConsumer != null) {
			messageConsumer.post(new BasicMessage(StubConstants.get(
					"sql.virtualization.no.matching.query.template.found")));
		}
		return generator;
	}
	
	/**
	 * This method is used for recording.
	 */
	@Override
	public void mergeResultData(String sql, SqlQueryResultProvider resultProvider) {
		SqlParser parser = new SqlParser(sql);
		SqlParserOutput parserOutput = parser.parse();
		mergeResultData(parserOutput, resultProvider);
	}
	
	/**
	 * A query whose template is already known goes to the existing manager's
	 * mergeParameterConditionSet rather than creating a second manager. For example, two
	 * statements with the same template but different parameter values both reach one manager.
	 */
	private void mergeResultData(SqlParserOutput parserOutput, SqlQueryResultProvider resultProvider) {
		SqlQueryTemplate queryTemplate = parserOutput.getQueryTemplate();
		SqlQueryCorrelationManager queryManager = findMatchingQueryCorrelationManager(parserOutput);
		if (queryManager == null) {
			queryManager = new SqlQueryCorrelationManager(queryTemplate);
			_queryCorrelationManagers.add(queryManager);
		}
		List<SqlParameterValue> paramValues = parserOutput.getParameterValues();
		// Builds one condition per parsed parameter value, in the same order as the values.
		List<SqlParameterCorrelationCondition> paramConditions = 
				new ArrayList<SqlParameterCorrelationCondition>(paramValues.size());
		for (SqlParameterValue paramValue : paramValues) {
			paramConditions.add(createParameterCorrelationConditionFromValue(paramValue));
		}
		queryManager.mergeParameterConditionSet(paramConditions, resultProvider);
	}
	
	private SqlParameterCorrelationCondition createParameterCorrelationConditionFromValue(
			SqlParameterValue paramValue) {
		return SqlParameterCorrelationCondition.createConditionFromValue(paramValue);
	}

	/**
	 * Uses equals, so node text and display string must match exactly, including case. Returns the
	 * first equal entry in list order, or null if there is none.
	 */
	private SqlQueryCorrelationManager findMatchingQueryCorrelationManager(SqlParserOutput parserOutput) {
		SqlQueryTemplate queryTemplate = parserOutput.getQueryTemplate();
		SqlQueryCorrelationManager matchingQueryManager = null;
		for (SqlQueryCorrelationManager queryManager : _queryCorrelationManagers) {
			if (queryTemplate.equals(queryManager.getQueryTemplate())) {
				matchingQueryManager = queryManager;
				break;
			}
		}
		return matchingQueryManager;
	}

	@Override
	public void reset() {
		// Only the recorded managers are dropped; _valueManager is kept.
		_queryCorrelationManagers.clear();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SqlVirtualizationManager) {
			SqlVirtualizationManager other = (SqlVirtualizationManager) obj;
			result = _queryCorrelationManagers.equals(other._queryCorrelationManagers);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return _queryCorrelationManagers.hashCode();
	}
	
	/**
	 * _valueManager is not serialized
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION_FOR_SERIALIZATION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		// The count is written ahead of the managers so that readExternal can size its loop; each
		// manager then writes its own wrapped record.
		out.writeInt(_queryCorrelationManagers.size(), "queryCorrelationManagersSize");
		for (SqlQueryCorrelationManager queryManager : _queryCorrelationManagers) {
			queryManager.writeOn(out);
		}
	}
	
	public static SqlVirtualizationManager readFrom(SerializationInput in) throws IOException,
	ClassNotFoundException{
		SqlVirtualizationManager container = null;
		in.startClass();
		final int version = in.readIntVersion();
		switch (version){
		case VERSION_FOR_SERIALIZATION:
			final String className = in.readClassName();
			try{
				container = (SqlVirtualizationManager)Class.forName(className).newInstance();
			}catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			container.readExternal(in);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		in.endClass();
		return container;
	}
	
	/**
	 * _valueManager is not serialized
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		switch (version) {
			case VERSION:
				int queryManagersSize = in.readInt("queryCorrelationManagersSize");
				// _valueManager is not restored here, so setValueManager must be called again
				// before virtualization lookups.
				_queryCorrelationManagers = new ArrayList<SqlQueryCorrelationManager>(queryManagersSize);
				for (int i = 0; i < queryManagersSize; i++) {
					_queryCorrelationManagers.add(SqlQueryCorrelationManager.readFrom(in));
				}
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}
	private static final int VERSION_FOR_SERIALIZATION = 1;
	
}
