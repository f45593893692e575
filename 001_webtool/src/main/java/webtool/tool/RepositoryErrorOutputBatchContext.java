/*
 * Wraps another error-output batch context and answers column lookups from one repository row,
 * made of a record and its keys, before handing the lookup to getParent.
 * getDataSourceValueAsString and getDataSourceValue share the same test for whether a column
 * belongs to the row. getValue and isExcluded are built on those two lookups.
 * getDataSourcePosition keeps the decorated context's data source but points it at the repository
 * row.
 */
package webtool.tool;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.DataValue;
import com.ellelia.data.MultipleRowDataValue;
import com.ellelia.data.RepositoryData;
import com.ellelia.data.RepositoryDataRow;
import com.ellelia.data.RepositoryDataSourcePosition;
import com.ellelia.data.RepositoryStringDataValue;
import com.ellelia.event.EventLoggerProvider;

import java.io.IOException;

/**
 * A batch context object to be used by testers that 
 * retrieve their input data from a repository.
 */
public class RepositoryErrorOutputBatchContext extends ErrorOutputBatchContextDecorator {

	/**
	 * Record and keys here are checked first on every column lookup.
	 */
	private final RepositoryData _data;
	
	public RepositoryErrorOutputBatchContext(IErrorOutputBatchContext decorated,
											RepositoryData data) {
		super(decorated);
		_data = data;
	}
	
	public RepositoryData getRepositoryData() {
		return _data;
	}
	
	public DataSourcePosition getDataSourcePosition() {
		// Only the data source comes from the decorated position; the row, record and keys come
		// from _data.
		DataSource dataSource = super.getDataSourcePosition().getDataSource();
		return new RepositoryDataSourcePosition(
									new RepositoryDataRow(dataSource,
															_data.getRow(),
															_data.getRecord(),
															_data.getKeys()),
								dataSource);
	}
	
	public String getDataSourceValueAsString(String columnName) throws DataSourceException {
		// A column belongs to the repository row when the record has a field type for it or the
		// keys contain it. Any other column is resolved by getParent.
		if (_data.getRecord().getFieldType(columnName) != null ||
			_data.getKeys().containsColumn(columnName)) {
			return RepositoryData.getRepositoryDataString(
							_data.getRecord(),
							_data.getKeys(),
							columnName,
							getTool().getDataSourceName());
		}
		else return getParent().getDataSourceValueAsString(columnName);
	}
	
	public DataValue getDataSourceValue(String columnName) throws DataSourceException {
		if (_data.getRecord().getFieldType(columnName) != null ||
			_data.getKeys().containsColumn(columnName)) {
			return RepositoryData.getRepositoryDataValue(
							_data.getRecord(),
							_data.getKeys(),
							columnName,
							getTool().getDataSourceName());
		}
		else return getParent().getDataSourceValue(columnName);
	}

	public String getValue(String dsname, String varname) throws IOException {
		String ret = null;
		try {
			ret = getDataSourceValueAsString(varname);
		} catch (DataSourceException e) {
			// Only a DataSourceException falls back to the scripting context under dsname. A
			// lookup that returns null is returned as null.
			ret = _scriptingContext.getValue(dsname, varname);
		}
		return ret;
	}

	public final void reportEvent(final String subject, final String eventType) {
		EventLoggerProvider.getEventLogger().log(subject, eventType, this);
	}

	public boolean isExcluded(String colName) throws DataSourceException {
		DataValue dv = getDataSourceValue(colName);
		// Repository string values report their exclude flag and multi-row values count as
		// excluded when empty. Any other value, including null, which fails both instanceof tests,
		// is not excluded.
		if(dv instanceof RepositoryStringDataValue) {
			return ((RepositoryStringDataValue)dv).isExclude();
		}else if(dv instanceof MultipleRowDataValue) {
			return ((MultipleRowDataValue)dv).isEmptyValue();
		}else {
			return false;
		}
	}
}
