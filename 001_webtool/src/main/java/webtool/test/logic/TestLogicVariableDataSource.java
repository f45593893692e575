/*
 * Holds a test-logic variable whose value is read from a named column of a named data source
 * through a BatchContext, with a stored default string as fallback. Without a context, or when the
 * lookup finds nothing or fails, the default is returned instead. apply(3), resetValue and
 * attemptSetValue all act only on the default. The three strings are serialized in a fixed order
 * after the superclass data.
 */
package webtool.test.logic;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataValue;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicVariableDataSource extends TestLogicVariableValue implements VariableActionMode {
	private static final int VERSION = 1;

	public TestLogicVariableDataSource() {
		// All three fields start as empty strings rather than null.
		this("", "", "");
	}

	public TestLogicVariableDataSource(String defaultValue, String dataSourceName, String columnName) {
		this._defaultValue = defaultValue;
		this._dataSourceName = dataSourceName;
		this._columnName = columnName;
	}

	public TestLogicVariableDataSource(TestLogicVariableDataSource base) {
		this(base._defaultValue, base._dataSourceName, base._columnName);
		setUseLocalValue(base.useLocalValue());
	}

	public void setDataSourceName(String name) {
		_dataSourceName = name;
	}

	public String getDataSourceName() {
		return _dataSourceName;
	}

	public void setColumnName(String name) {
		_columnName = name;
	}

	public String getColumnName() {
		return _columnName;
	}

	public void setDefaultValue(String value) {
		_defaultValue = value;
	}

	public String getDefaultValue() {
		return _defaultValue;
	}

	// mode 3 clears the default value
	void apply(int mode) {
		if (mode == 3) {
			_defaultValue = "";
		}
	}

	void attemptSetValue(String value) {
		// A null input is stored as an empty string.
		_defaultValue = (value != null) ? value : "";
	}

	public boolean equals(Object obj) {
		boolean ret = super.equals(obj);
		if (ret && obj instanceof TestLogicVariableDataSource) {
			TestLogicVariableDataSource ds = (TestLogicVariableDataSource)obj;
			// The default, column and source names must all match, as well as the superclass
			// state.
			ret = StringUtil.equals(_defaultValue, ds._defaultValue)
				&& StringUtil.equals(_columnName, ds._columnName)
				&& StringUtil.equals(_dataSourceName, ds._dataSourceName);
		}
		return ret;
	}

	/**
	 * The hash is the sum of the hashes of the non-null fields, which stays consistent with
	 * equals. Because addition ignores order, swapping the source and column names gives the same
	 * hash.
	 */
	public int hashCode() {
		int ret = 0;
		if (_dataSourceName != null) {
			ret += _dataSourceName.hashCode();
		}
		if (_columnName != null) {
			ret += _columnName.hashCode();
		}
		if (_defaultValue != null) {
			ret += _defaultValue.hashCode();
		}
		return ret;
	}

	public void resetValue() {
		// Only the default is cleared here; the data source and column names are kept.
		_defaultValue = "";
	}

	public String toString() {
		return getValue(null);
	}

	/**
	 * With a null context, as in toString, the result is just the default. Otherwise the column is
	 * looked up relative to the first top batch context. A missing value is logged at info level,
	 * a DataSourceException is logged as a warning, and both fall back to the default.
	 */
	protected String getValue(BatchContext batchContext) {
		String ret = _defaultValue;
		if (batchContext != null) {
			try {
				DataValue dv = batchContext.getDataSourceValue(_columnName, _dataSourceName, batchContext.getFirstTopBatchContext());
				if (dv != null) {
					ret = dv.getValueAsString();
				}
				else {
					Logger.getLogger().info("Did not find datasource \"" + _dataSourceName + "\" with column name \"" + _columnName +
											"\".  Using default value of " + _defaultValue + ".");
					ret = _defaultValue;
				}
			}
			catch (DataSourceException e) {
				Logger.getLogger().warn(e.getMessage(), e);
				ret = _defaultValue;
			}
		}
		return ret;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Only version 1 is accepted; anything else is rejected before any other data is read.
		if ((version > VERSION) || version < 1) {
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);

		switch (version) {
		default:
		case 1:
			_dataSourceName = FileUtil.readUTF(in, "dataSourceName");
			_columnName = FileUtil.readUTF(in, "columnName");
			_defaultValue = FileUtil.readUTF(in, "defaultValue");
			break;
		}

	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		super.writeExternal(out);

		// The order data source name, column name, then default must mirror readExternal.
		FileUtil.writeUTF(out, _dataSourceName, "dataSourceName");
		FileUtil.writeUTF(out, _columnName, "columnName");
		FileUtil.writeUTF(out, _defaultValue, "defaultValue");

	}

	void delegateAttemptSetValue(TestLogicVariableValue value) {
		if (value instanceof TestLogicVariableDataSource) {
			TestLogicVariableDataSource other = (TestLogicVariableDataSource)value;
			// Another data source variable passes on all three fields. Any other variable type
			// supplies only its context-free string as the new default, and a null argument
			// changes nothing.
			_dataSourceName = other._dataSourceName;
			_columnName = other._columnName;
			_defaultValue = other._defaultValue;
		}
		else {
			if (value != null) {
				_defaultValue = value.getValue(null);
			}
		}
	}

	public boolean usesDataSource(String dataSourceName) {
		// A null argument never matches, and the comparison is an exact, case-sensitive equals.
		if (dataSourceName != null && dataSourceName.equals(_dataSourceName)) {
			return true;
		}
		return false;
	}

	public TestLogicVariableValue copy() {
		return new TestLogicVariableDataSource(this);
	}

	private String _defaultValue;
	private String _dataSourceName;
	private String _columnName;

}
