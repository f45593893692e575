/*
 * Pairs an ordered list of per-parameter conditions with a result provider and a response delay,
 * and matches() tests a query's parameter values against those conditions position by position.
 * writeOn wraps the body from writeExternal in a class envelope holding version 1 and the class
 * name, while the body itself carries version 2. readFrom accepts only envelope version 1, creates
 * the named class through its no-arg constructor, and then calls readExternal. The body holds the
 * delay, the condition count, each condition, and then the result provider, and readExternal must
 * read them back in that same order.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a List of parameter correlation conditions and the 
 * SqlQueryResultProvider associated with those conditions.
 *
 */
public class SqlParameterSetCorrelationManager {

	private static final int VERSION = 2;
	
	private List<SqlParameterCorrelationCondition> _parameterCorrelationConditions;
	private SqlQueryResultProvider _resultProvider;
	/**
	 * Starts at 0 and stays 0 when a version 1 body is read, because that body has no delay field.
	 */
	private long _responseTimeMillis = 0L;
	
	
	public SqlParameterSetCorrelationManager() {
		
		// Required for externalization
	}
	
	
	public SqlParameterSetCorrelationManager(List<SqlParameterCorrelationCondition> parameterCorrelationConditions,
			SqlQueryResultProvider response) {
		
		_parameterCorrelationConditions = parameterCorrelationConditions;
		_resultProvider = response;
	}
	
	
	/**
	 * List of parameter correlation conditions that must match in order for 
	 * <code>_resultProvider</code> to be a match for a request.
	 * 
	 * @return the parameter correlation conditions
	 */
	public List<SqlParameterCorrelationCondition> getParameterCorrelationConditions() {
		
		return _parameterCorrelationConditions;
	}
	
	
	public SqlQueryResultProvider getResultProvider() {
		return _resultProvider;
	}


	public void setResultProvider(SqlQueryResultProvider resultProvider) {
		_resultProvider = resultProvider;
	}


	public long getResponseTimeMillis() {
		return _responseTimeMillis;
	}


	public void setResponseTimeMillis(long responseTimeMillis) {
		_responseTimeMillis = responseTimeMillis;
	}
	

	/**
	 * Determines whether <code>parameterValues</code> corresponds 
	 * to the SqlParameterCorrelationConditions that this 
	 * SqlParameterSetCorrelationManager instance represents.
	 * 
	 * @param parameterValues parameter values to match against the 
	 * parameter correlation conditions for this 
	 * SqlParameterSetCorrelationManager instance
	 * @return whether <code>parameterValues</code> corresponds 
	 * to the SqlParameterCorrelationConditions that this 
	 * SqlParameterSetCorrelationManager instance represents
	 */
	boolean matches(List<SqlParameterValue> parameterValues) {
		
		boolean result = false;
		
		// The counts must agree: 2 conditions against 3 values gives false without checking any
		// condition. Two empty lists give true, because the loop never runs.
		if (_parameterCorrelationConditions.size() ==  parameterValues.size()) {
		
			final Iterator<SqlParameterValue> parameterValueIterator = parameterValues.iterator();
			result = true;
			for (SqlParameterCorrelationCondition condition : _parameterCorrelationConditions) {
	
				// Pairs the i-th condition with the i-th value by position only, and parameter
				// names are not compared here. next() cannot run past the end because the sizes
				// were checked to be equal.
				final SqlParameterValue paramValue = parameterValueIterator.next();
				if (!condition.matches(paramValue)) {
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Determines equality with another Object. 
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		
		boolean result = false;
		
		if (obj instanceof SqlParameterSetCorrelationManager) {
			
			SqlParameterSetCorrelationManager other = (SqlParameterSetCorrelationManager)obj;
			
			// Two managers with the same conditions and provider but different delays are not
			// equal.
			result = _parameterCorrelationConditions.equals(other._parameterCorrelationConditions) &&
					 _resultProvider.equals(other._resultProvider) &&
					 _responseTimeMillis == other._responseTimeMillis;
		}
		
		return result;
	}
	

	/**
	 * Returns hash code of all SqlParameterSetCorrelationManager fields
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		
		// Hashes the same three fields that equals compares, so the two stay consistent.
		return HashCodeUtil.hash(_parameterCorrelationConditions, _resultProvider, Long.valueOf(_responseTimeMillis));
	}
	

	public void writeOn(SerializationOutput out) throws IOException {

		out.startClass(this);
		
		// The envelope is tagged VERSION - 1 and readFrom checks against VERSION - 1 too, so
		// changing VERSION shifts the writer and the reader together.
		out.writeIntVersion(VERSION - 1);
		out.writeClassName();
		
		writeExternal(out);
		
		out.endClass();
	}
	
	
	public void writeExternal(SerializationOutput out) throws IOException {
		
		out.writeIntVersion(VERSION);
		
		// The delay comes right after the body version, which is where readExternal reads it for
		// version 2.
		out.writeLong(_responseTimeMillis, "responseTimeMillis", 0L); //$NON-NLS-1$
		
		// The count comes first so that the reader knows how many
		// SqlParameterCorrelationCondition.readFrom calls to make.
		out.writeInt(_parameterCorrelationConditions.size(), "parameterCorrelationConditionsSize"); //$NON-NLS-1$
		
		for (SqlParameterCorrelationCondition paramCondition : _parameterCorrelationConditions) {

			paramCondition.writeOn(out);
		}

		SqlQueryResultProviderSerialization.writeOn(out, _resultProvider);
	}
	
	
	public static SqlParameterSetCorrelationManager readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		
		SqlParameterSetCorrelationManager container = null;
		
		in.startClass();

		int version = in.readIntVersion();
		
		if (version == VERSION - 1) {
			
			String className = in.readClassName();
			
			try {
				// Needs the public no-arg constructor above, and any reflection failure is
				// rethrown as an IOException carrying only the message.
				container = (SqlParameterSetCorrelationManager)Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			
			container.readExternal(in);

		} else {
			
			throw new UnsupportedVersion(version);
		}
		
		in.endClass();
		
		return container;
	}
	

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		
		int version = in.readIntVersion();
		
		switch(version) {
			
			// A version 1 body skips the delay, so _responseTimeMillis keeps its default of 0.
			case VERSION - 1:
				break;
				
			case VERSION:
				_responseTimeMillis = in.readLong("responseTimeMillis", 0L); //$NON-NLS-1$
				break;
				
			default:
				throw new UnsupportedVersion(version);
		}

		final int paramConditionsSize = in.readInt("parameterCorrelationConditionsSize"); //$NON-NLS-1$

		_parameterCorrelationConditions = new ArrayList<SqlParameterCorrelationCondition>(paramConditionsSize);
		
		for (int i = 0; i < paramConditionsSize; i++) {
			
			_parameterCorrelationConditions.add(SqlParameterCorrelationCondition.readFrom(in));
		}

		// The provider is read last, matching its position in writeExternal.
		_resultProvider = SqlQueryResultProviderSerialization.readFrom(in);
	}


}
