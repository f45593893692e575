package com.ellelia.stub.db.sql;

import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a SQL query template and the parameter set correlation 
 * managers associated with that template.
 *
 */
public class SqlQueryCorrelationManager {

	private static final int VERSION = 1;
	
	private SqlQueryTemplate _queryTemplate;
	private List<SqlParameterSetCorrelationManager> _parameterSetCorrelationManagers;
	
	
	/**
	 * Fields stay null until readExternal fills them.
	 */
	public SqlQueryCorrelationManager() {
		
		// Required for externalization
	}
	
	
	public SqlQueryCorrelationManager(SqlQueryTemplate queryTemplate) {
		
		_queryTemplate = queryTemplate;
		_parameterSetCorrelationManagers = new ArrayList<SqlParameterSetCorrelationManager>();
	}
	
	
	public SqlQueryTemplate getQueryTemplate() {
		return _queryTemplate;
	}
	
	
	/**
	 * List of parameter set correlation managers for the query template.
	 * 
	 * @return the parameter set correlation managers
	 */
	public List<SqlParameterSetCorrelationManager> getParameterSetCorrelationManagers() {
		
		return _parameterSetCorrelationManagers;
	}
	
	
	/**
	 * Attempts to match correlation rules to <code>parserOutput</code>, 
	 * and if a match is found, an appropriate SqlResultGenerator may be 
	 * assembled if this exchange matches the defined correlation rules 
	 * and satisfies Dynamic Data rules defined by <code>valueManager</code> 
	 * using information from (wildcard matches, corr condition values, etc.) 
	 * <code>parserOutput</code> (or null if no match is found).
	 * 
	 * @param parserOutput contains the SQL query template and parameter values 
	 * of the SQL query, used for rule matching to find the corresponding result
	 * @param valueManager manages Dynamic Data value providers, which may take 
	 * pre-correlation or post-correlation value conditions into consideration 
	 * when used. If there is no data, can be null.
	 * @return a SqlResultGenerator matching to conditions defined by 
	 * <code>parserOutput</code>, or null if no match is found
	 */
	SqlResultGenerator findCorrelatedResultGenerator(SqlParserOutput parserOutput, DynamicDataManager valueManager) {
		
		SqlResultGenerator generator = null;
		
		// The parameter sets are only checked when the query template matches; otherwise the
		// result is null.
		if (_queryTemplate.matches(parserOutput.getQueryTemplate())) {
			
			// The first matching manager in list order is used, and merging adds new managers at
			// the end, so earlier-added rules take priority.
			for (SqlParameterSetCorrelationManager paramManager : _parameterSetCorrelationManagers) {
				
				if (paramManager.matches(parserOutput.getParameterValues())) {
					
					SqlQueryResultProvider resultProvider = paramManager.getResultProvider();
					
					// The stored provider is wrapped only when dynamic data exists and supplies a
					// value provider for these parameter values; otherwise it is used unchanged.
					if (valueManager != null) {
						
						final ValueProvider valueProvider = valueManager.getDynamicValueProvider(parserOutput.getParameterValues());
						if (valueProvider != null) {
							
							resultProvider = new DynamicValueResultProvider(resultProvider, valueProvider);
						}
					}
					
					// Response time comes from the matched parameter set, not from the query.
					generator = new SqlResultGenerator(resultProvider, paramManager.getResponseTimeMillis());
					
					break;
				}
			}
		}
		
		return generator;
	}
	
	
	/**
	 * Merges a "correlation condition" into the correlation rule management.
	 * 
	 * @param paramConditions list of parameter conditions and corresponding parameter values 
	 * to be merged into an existing parameter set manager matching those same parameter 
	 * conditions, or a new parameter set manager if none exists
	 * @param resultProvider result provider to be associated with appropriate parameter 
	 * set correlation manager for the newly merged correlation rule
	 */
	void mergeParameterConditionSet(List<SqlParameterCorrelationCondition> paramConditions, 
			SqlQueryResultProvider resultProvider) {
		
		// Uses list equality: the same size and order, with each condition equal in name and
		// expression.
		SqlParameterSetCorrelationManager matchingParamSetManager = null;
		for (SqlParameterSetCorrelationManager paramSetManager : _parameterSetCorrelationManagers) {
			
			if (paramConditions.equals(paramSetManager.getParameterCorrelationConditions())) {
				
				matchingParamSetManager = paramSetManager;
				break;
			}
		}
		
		if (matchingParamSetManager == null) {
			
			// A new manager starts with a response time of 0 and is appended at the end, so it has
			// the lowest priority.
			final SqlParameterSetCorrelationManager paramManager = new SqlParameterSetCorrelationManager(paramConditions, resultProvider);
			_parameterSetCorrelationManagers.add(paramManager);
			
		} else {
			
			// Only the result provider is replaced, so the existing manager keeps its response
			// time.
			matchingParamSetManager.setResultProvider(resultProvider);
		}		
	}
	
	
	/**
	 * Determines equality with another Object. 
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		
		boolean result = false;
		
		if (obj instanceof SqlQueryCorrelationManager) {
			
			SqlQueryCorrelationManager other = (SqlQueryCorrelationManager)obj;
			
			result =
				_queryTemplate.equals(other._queryTemplate) &&
				_parameterSetCorrelationManagers.equals(other._parameterSetCorrelationManagers);
		}
		
		return result;
	}
	

	/**
	 * Returns hash code of all SqlQueryCorrelationManager fields
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		
		return HashCodeUtil.hash(_queryTemplate, _parameterSetCorrelationManagers);
	}
	

	public void writeOn(SerializationOutput out) throws IOException {

		out.startClass(this);
		
		// Unlike the parameter classes, this class writes VERSION both here and in writeExternal,
		// and readFrom and readExternal both expect VERSION.
		out.writeIntVersion(VERSION);
		out.writeClassName();
		
		writeExternal(out);
		
		out.endClass();
	}
	
	
	public void writeExternal(SerializationOutput out) throws IOException {
		
		out.writeIntVersion(VERSION);
		
		// Order is template, manager count, then each manager; readExternal reads them in this
		// same order.
		_queryTemplate.writeOn(out);
		
		out.writeInt(_parameterSetCorrelationManagers.size(), "parameterSetCorrelationManagersSize"); //$NON-NLS-1$
		
		for (SqlParameterSetCorrelationManager paramSetManager : _parameterSetCorrelationManagers) {

			paramSetManager.writeOn(out);
		}
	}
	
	
	public static SqlQueryCorrelationManager readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		
		SqlQueryCorrelationManager container = null;
		
		in.startClass();

		int version = in.readIntVersion();
		
		if (version == VERSION) {
			
			String className = in.readClassName();
			
			try {
				container = (SqlQueryCorrelationManager)Class.forName(className).newInstance();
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
			
			case VERSION:
				
				_queryTemplate = SqlQueryTemplate.readFrom(in);
				
				final int paramSetManagersSize = in.readInt("parameterSetCorrelationManagersSize"); //$NON-NLS-1$
				
				_parameterSetCorrelationManagers = new ArrayList<SqlParameterSetCorrelationManager>();
				for (int i = 0; i < paramSetManagersSize; i++) {
					
					_parameterSetCorrelationManagers.add(SqlParameterSetCorrelationManager.readFrom(in));
				}
				
				break;
				
			default:
				
				throw new UnsupportedVersion(version);
		}
	}


}
