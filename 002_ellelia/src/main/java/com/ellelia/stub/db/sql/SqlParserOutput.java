/*
 * Carries a query's template and its ordered parameter values together, so that the template can
 * be tested first and the value list then handed to each parameter set manager's position-wise
 * match.
 */
package com.ellelia.stub.db.sql;

import java.util.List;

/**
 * SQL query template and parameter values obtained from a SQL query.
 *
 */
class SqlParserOutput {

	private final SqlQueryTemplate _queryTemplate;
	private final List<SqlParameterValue> _parameterValues;
	
	
	public SqlParserOutput(SqlQueryTemplate queryTemplate, List<SqlParameterValue> parameterValues) {
		
		_queryTemplate		= queryTemplate;
		_parameterValues	= parameterValues;
	}
	

	public SqlQueryTemplate getQueryTemplate() {
		return _queryTemplate;
	}


	public List<SqlParameterValue> getParameterValues() {
		return _parameterValues;
	}
}
