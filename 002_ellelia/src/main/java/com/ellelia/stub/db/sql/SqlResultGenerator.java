/*
 * Pairs a recorded result provider with a response time in milliseconds. generateResult only
 * delegates to the provider and does not use the time. Both fields take part in equals and
 * hashCode, and toString prints them as a two-item list such as "[provider, 250 ms]".
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.HashCodeUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class SqlResultGenerator {
	private final SqlQueryResultProvider _resultProvider;
	private final long _responseTimeMillis;
	
	public SqlResultGenerator(SqlQueryResultProvider resultProvider, long responseTimeMillis) {
		_resultProvider = resultProvider;
		_responseTimeMillis = responseTimeMillis;
	}
	
	public SqlQueryResultProvider getResultProvider() {
		return _resultProvider;
	}
	
	public long getResponseTimeMillis() {
		return _responseTimeMillis;
	}
	
	/**
	 * Any IOException or InterruptedException thrown by the provider passes through unchanged.
	 */
	public String generateResult() throws IOException, InterruptedException {
		return _resultProvider.getSqlQueryResult();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SqlResultGenerator) {
			SqlResultGenerator other = (SqlResultGenerator) obj;
			result = _resultProvider.equals(other._resultProvider) && _responseTimeMillis == other._responseTimeMillis;
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return HashCodeUtil.hash(_resultProvider, _responseTimeMillis);
	}
	
	@Override
	public String toString() {
		return Arrays.asList(new Serializable[] {_resultProvider, String.format("%d ms", _responseTimeMillis)}).toString();
	}
}
