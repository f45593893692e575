/*
 * Describes one destination column for written values, chosen by a mode: a custom name, a list of
 * data source column names with an optional match pattern, or a test variable name. The mode
 * decides which field getSelectedName, getColumnNames, getDisplayName and getSearchFields read;
 * the other fields are kept but ignored. Instances are saved with writeOn and rebuilt with
 * readFrom, which checks an outer version of 1 and then lets readExternal handle inner versions 1
 * through 5. createControl supplies the editing component for a column.
 */
package webtool.data;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WritableColumn
                implements ApplyableConfiguration, ParasoftExternalizable, Searchable{
    /**
     * A fixed label shared by every instance; getName and getKey both return it, so all columns
     * report the same key.
     */
    private static final String STR_DATA_SOURCE_COLUMN_NAME =
                    DataConstants.get("datasource.column.name");

    private static final int VERSION = 5;

    private static final String NL_WEBTOOL_XML_DATA_WRITABLECOLUMN = "webtool.xml.data.WritableColumn"; // § nls:off
    private static final String NL_WEBTOOL_DATA_WRITABLECOLUMN = "webtool.data.WritableColumn"; // § nls:off

    /**
     * Uses the custom column name.
     */
    public static final int useCustomName = 1;

    /**
     * Uses the data source column names.
     */
    public static final int useWritableColumn = 2;

    public static final int useTestVariable = 3;
    /**
     * Mode used by default and when no mode is stored.
     */
    private static final int DEFAULT_MODE = useCustomName;
    /**
     * Constructors store any mode they are given, but setMode only accepts the three constants
     * above.
     */
    private int _mode = DEFAULT_MODE;

    private String customName;
    /**
     * readExternal adds names to this vector rather than replacing it, so it relies on the no-arg
     * constructor having created an empty one.
     */
    private Vector<String> dataSourceNames;
    private String match;
    /**
     * Transient: never serialized, never set by readExternal and not compared in equals, so it
     * stays null until set.
     */
    private transient Vector<String> writableColumnNames;
    private String _testVariableName;

    public WritableColumn() {
        this("");
    }

    public WritableColumn(String customName) {
        this(customName, new Vector<String>(), "", useCustomName);
    }

    public WritableColumn(String customName, Vector<String> dataSourceNames, String match, int mode) {
        this.customName = customName;
        this.dataSourceNames = dataSourceNames;
        this._mode = mode;
        this.match = match;
    }

    public int getMode(){
        return _mode;
    }

    public void setMode(int mode){
        if(mode == useCustomName || mode == useWritableColumn || mode == useTestVariable){
            this._mode = mode;
        }
    }

    public String getTestVariableName() {
        return _testVariableName;
    }

    public void setTestVariableName(String testVariableName) {
        _testVariableName = testVariableName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public String getDataSourceName() {
        String ret = "";
        if(dataSourceNames != null && dataSourceNames.size() > 0){
            // Only the first name counts; a null list, an empty list or a null first element all
            // yield "".
            String temp = (String)dataSourceNames.elementAt(0);
            if(temp != null) ret = temp;
        }
        return ret;
    }

    public String getSelectedName() {
        String ret = null;
        if (_mode == useCustomName) {
            ret = customName;
        } else if (_mode == useWritableColumn) {
            ret = getDataSourceName();
        } else {
            // Any mode that is neither custom name nor writable column, test variable included,
            // returns the test variable name.
            ret = _testVariableName;
        }
        return ret;
    }

    public Vector<String> getColumnNames() {
        Vector<String> ret = null;
        // In writable-column mode the stored vector itself is returned, so changes by the caller
        // alter this column. If that vector is null, no branch below adds anything and an empty
        // vector comes back.
        if (_mode == useWritableColumn && dataSourceNames != null) {
            ret = dataSourceNames;
        } else {
            ret = new Vector<String>();
            if (_mode == useCustomName) {
                ret.add(customName);
            } else if (_mode == useTestVariable){
                ret.add(_testVariableName);
            }
        }
        return ret;
    }

    public String getDisplayName() {
        String ret = customName;
        if (_mode == useWritableColumn) {
            // For example a match of "id" displays as "*id*"; a blank or null match falls back to
            // the first data source name.
            if (match != null && match.trim().length() > 0) {
                ret = '*' + match + '*';
            } else {
                ret = getDataSourceName();
            }
        } else if (_mode == useTestVariable){
            ret = _testVariableName;
        }
        return ret;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if(!(obj instanceof WritableColumn)) {
            return false;
        }

        WritableColumn other = (WritableColumn) obj;

        // match and writableColumnNames are left out, so two columns differing only in those are
        // equal.
        if(_mode != other._mode 
                        || !StringUtil.equals(customName, other.customName) 
                        || !Util.equals(dataSourceNames, other.dataSourceNames) 
                        || !StringUtil.equals(_testVariableName, other._testVariableName)) {
            return false;
        }
        return true;
    }

    public String toString() {
        return getDisplayName();
    }

    public static WritableColumn readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        // The outer version must be exactly 1, the value writeOn writes.
        if(tver != 1) {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        // Names matching this constant are loaded as this class instead.
        if(NL_WEBTOOL_XML_DATA_WRITABLECOLUMN.equals(name)){
            name = NL_WEBTOOL_DATA_WRITABLECOLUMN;
        }
        WritableColumn writableColumn;
        try {
            Class<?> writableColumnClass = Class.forName(name);
            // Reflection needs a public no-arg constructor, whose empty data source vector
            // readExternal then fills.
            writableColumn = (WritableColumn)writableColumnClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        writableColumn.readExternal(in);
        in.endClass();
        return writableColumn;
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if(version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        // Cases fall through, so a newer version reads its own fields first and then the older
        // ones, in the same order the stream was written. For example version 3 reads match, then
        // the null flag and count-prefixed names in case 2, then the usingCustomName flag and
        // customName below.
        switch(version) {
        case VERSION:
            FileUtil.readUTF(in, "dataSourceName", dataSourceNames);
            //$FALL-THROUGH$
        case 4:
            _testVariableName = FileUtil.readUTF(in, "testVariableName");
            // DEFAULT_MODE is passed here, the same default writeExternal passes when writing the
            // mode.
            _mode = in.readInt("mode", DEFAULT_MODE);
            //$FALL-THROUGH$
        case 3:
            match = FileUtil.readUTF(in, "match");
            //$FALL-THROUGH$
        case 2:
            // Version 5 already read the whole list at the top, so only versions 2 to 4 read the
            // flagged, counted list here.
            if (version < 5) {
                if(in.readBoolean("notNull")) {
                    int size = in.readInt("dataSourceNamesSize");
                    for(int i = 0; i < size; i++) {
                        String dataSourceName = FileUtil.readUTF(in, "dataSourceName");
                        dataSourceNames.add(dataSourceName);
                    }
                }
            }
            break;
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
        // Versions before 4 store no mode, only a boolean, so test-variable mode never comes from
        // this branch.
        if(version < 4) {
            if (in.readBoolean("usingCustomName")) {
                _mode = useCustomName;
            } else {
                _mode = useWritableColumn;
            }
        }
        customName = FileUtil.readUTF(in, "customName");
        // A null custom name cannot serve custom-name mode, so the mode moves to test variable
        // when one was read, otherwise to writable column. For example a version 4 stream with
        // mode 1, no custom name and a test variable name ends in useTestVariable.
        if (customName == null && _mode == useCustomName) {
            if (_testVariableName != null){
                _mode = useTestVariable;
            } else {
                _mode = useWritableColumn;
            }
        }
        // In version 1 the single data source name comes after customName, so it must be read
        // last.
        if(version == 1) {
            String dataSourceName = FileUtil.readUTF(in, "dataSourceName");
            dataSourceNames.add(dataSourceName);
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        // Always writes inner version 5, in exactly the order the case VERSION path of
        // readExternal reads: names, test variable, mode, match, custom name.
        out.writeByteVersion(5);
        FileUtil.writeUTF(out, dataSourceNames, "dataSourceName");
        FileUtil.writeUTF(out, _testVariableName, "testVariableName");
        out.writeInt(_mode, "mode", DEFAULT_MODE);
        FileUtil.writeUTF(out, match, "match");
        FileUtil.writeUTF(out, customName, "customName");
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getName() {
        return STR_DATA_SOURCE_COLUMN_NAME;
    }

    public Object getKey() {
       return getName();
    }

    /**
     * Returns null; this configuration has no nested configurations.
     */
    public Vector getApplyableConfigurations() {
	return null;
    }

    public Component createControl(Branch parent) {
       return new WritableColumnControl(this);
    }

    public Vector<String> getWritableColumnNames() {
        return writableColumnNames;
    }

    public void setWritableColumnNames(Vector<String> writableColumnNames) {
        this.writableColumnNames = writableColumnNames;
    }

    public void setDataSourceNames(Vector<String> dataSourceNames) {
        this.dataSourceNames = dataSourceNames;
    }

	/**
	 * A new single-element list holding only this column.
	 */
	public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(this);
		return list;
	}

	public List<SearchField> getSearchFields() {
			List<SearchField> searchFields = new ArrayList<SearchField>();
			// Custom-name mode exposes the custom name as a column-name field and writable-column
			// mode exposes match as a text-input field; test-variable mode returns an empty list.
			// Each field's setValue writes straight back into this column.
			if (_mode == useCustomName) {
				searchFields.add(new SearchField(
						IReplaceableConstants.COLUMN_NAME) {

					@Override
					public String getValue() {
						return getCustomName();
					}

					@Override
					public void setValue(String s) {
						setCustomName(s);
					}
				});
			} else if (_mode == useWritableColumn) {
				searchFields.add(new SearchField(
						IReplaceableConstants.TEXT_INPUT_VALUE) {

					@Override
					public String getValue() {
						return getMatch();
					}

					@Override
					public void setValue(String s) {
						setMatch(s);
					}
				});
			}
			return searchFields;
	}
	
	/**
	 * The two field names getSearchFields can produce, one per supported mode.
	 */
	public static List<String> getSearchFieldNames()
	{
		List<String> names = new ArrayList<String>();
		names.add(IReplaceableConstants.COLUMN_NAME);
		names.add(IReplaceableConstants.TEXT_INPUT_VALUE);
		return names;
	}
}
