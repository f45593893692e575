/*
 * Runs a database query and copies its column names and a window of its rows into a Data object,
 * and saves or restores this source's settings. The account used is either the source's own or,
 * when shareMode is nonzero, one held by a named property that is looked up through the branch
 * tree. Reading resolves variables in the query when the parent branch yields a resolver, then
 * picks the matching connection provider. It closes the result set, statement and connection
 * afterwards. writeExternal and readExternal must keep the same field order, and streams of older
 * versions fill in defaults.
 */
package com.ellelia.data;

import com.ellelia.db.DBConnectionProvider;
import com.ellelia.db.DbAccount;
import com.ellelia.db.DbAccountConnectionProvider;
import com.ellelia.db.DbAccountPropertyType;
import com.ellelia.db.VariableDbConnectionProvider;
import com.ellelia.db.util.SQLUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyOwner;
import com.ellelia.property.PropertyType;
import com.ellelia.property.PropertyUser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class DbDataSourceImpl extends DataSourceImpl implements Branch, PropertyUser {
    private static final String NL_DRIVER = "Driver";
    private static final String NL_URL = "URL";
    private static final String NL_QUERY = "Query";

    private static final String STR_CLASS_NOT_FOUND_ERROR_MESSAGE = DataConstants.get("class.files.not.found.for.db");
    /**
     * Written first by writeExternal; readExternal accepts versions 1 through 4.
     */
    private static final int VERSION = 4;
    /**
     * When true, the row window is read as a cursor jump to firstRow followed by lastRow -
     * firstRow + 1 rows. Set for streams older than version 4.
     */
    private boolean backwardCompatibilityMode = false;
    private String query;
    /**
     * 0 selects the own account; any other value selects the account of the property named by
     * propertyName.
     */
    private int shareMode;
    private String propertyName = "";
    private DbAccount account;
    /**
     * Leaves account null until readExternal assigns it.
     */
    DbDataSourceImpl() {
    }
    
    DbDataSourceImpl(DbAccount account, Branch parent) { 
    	this.account = account;
        shareMode = 0;
    	parentBranch = parent;
    }
    
    /**
     * The copy shares the same account object; backwardCompatibilityMode and data are not copied,
     * so the copy starts with the flag false.
     */
    public DataSourceImpl createCopy() {
    	DbDataSourceImpl newImpl = new DbDataSourceImpl(account, parentBranch);

    	newImpl.setQuery(query);
    	newImpl.setShareMode(shareMode);
    	newImpl.setPropertyName(propertyName);
    	return newImpl;
    }
    
    public Branch getParentBranch() {
		return parentBranch;
	}

	public DbAccount getAccount() {
		return account;
	}

	public String getType() {
		return DataSourceControl.DB;
	}

	public String getQuery() {
        return query != null ? query : "";
    }

	public void setQuery(final String query) {
		this.query = query;
	}
	
	public boolean isReady() {
		DbAccount dbAccount = getSelectedDbAccount();
		// Uses the selected account, so a shared account must exist and be ready too.
		if (super.isReady() && dbAccount != null && dbAccount.isReady()) {
			return true;
		}
		return false;
	}
	
	protected Data readData(RowSpecifier specifier) throws DataSourceException {
        DbAccount dbAccount = getSelectedDbAccount();
        // Also stored in the inherited data field; this is null when the query has no content.
        data = readData(query, dbAccount, specifier, this, backwardCompatibilityMode);

        return data;
	}

	public DbAccount getSelectedDbAccount() {
        DbAccount dbAccount;
        if(shareMode == 0){
        	dbAccount = account;
        }
        else{
            // getSharedDbAccount may reset shareMode to 0 as a side effect.
            dbAccount = getSharedDbAccount();
        }
        return dbAccount;
	}
	
	protected static Data readData(String query, DbAccount account,
			RowSpecifier specifier, Branch parentBranch, boolean backwardCompatiblityMode)
			throws DataSourceException {
		Data ret = null;
        
        VariableResolver resolver = VariableResolverUtil.getVariableResolver(parentBranch);
        
        DBConnectionProvider provider = null;
        
        if (resolver != null) {
        	// On a ParseException the failure is logged and the unresolved query is used.
        	try {
            	query = VariableResolverUtil.resolve(query, resolver,
            			parentBranch);
        	} catch (ParseException e) {
        		AppLogger.logException(e);
			}
        	provider = new VariableDbConnectionProvider(account, resolver,
        			parentBranch);
        } else {
        	provider = new DbAccountConnectionProvider(account);
        }
        
        // With no query content, no connection is opened and null is returned.
        if (StringUtil.hasContent(query)) {
            ret = readData(provider, query, specifier, backwardCompatiblityMode);
        }
		
		return ret;
	}

	private static Data readData(
			DBConnectionProvider connectionProvider, String query,
			RowSpecifier specifier, boolean backwardCompatibilityMode) throws DataSourceException {
		Data data = new Data();
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        // open the connection to the DB
        
        try {
        	connection = connectionProvider.getConnection();
            // A scrollable result set is needed so that rs.absolute can skip rows in compatibility
            // mode.
            stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                              ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(query);

            ResultSetMetaData metaData = rs.getMetaData();

            // get the number of columns in the result
            int numCols = metaData.getColumnCount();
            String str;
            int col;
            // When an encoding is set, each name and value is turned into bytes in the platform
            // charset and decoded again with this encoding; when it is null, strings are kept as
            // returned.
            String encoding = PreferencesDependentUtil.getPreferencesEncoding(false);
            // JDBC column indexes start at one
            for (col = 1; col < numCols + 1; col++) {
                str = metaData.getColumnName(col);
                if(encoding != null && str != null)
                    str = new String(str.getBytes(), encoding);
                data.addColumn(str);
            }

            int firstRow = specifier.getFirstRow();
            int lastRow = specifier.getLastRow();
            // absolute(firstRow) leaves the cursor on row firstRow, so the first next() reads the
            // row after it. With firstRow 2 and lastRow 5, JDBC rows 3 to 6 are read (4 rows).
            // Without compatibility mode no rows are skipped and lastRow + 1 rows are read, so
            // lastRow 5 reads the first 6.
            if (!specifier.getUseAllRows() && firstRow != 0 && backwardCompatibilityMode) {
                rs.absolute(firstRow);
            }

            int rowsRead = 0;
            int rowsToRead = (backwardCompatibilityMode ? (lastRow - firstRow) : lastRow) + 1;
                        
            // Stored rows always start at 0, even when leading rows were skipped.
            int row = 0;
            // getUseAllRows ignores the counts and reads until the result set is exhausted.
            while ((specifier.getUseAllRows() || rowsRead < rowsToRead) && rs.next()) {
                // JDBC column indexes start at one
                String value;
                for (col = 1; col < numCols + 1; col++) {
                    value = SQLUtil.getString(rs, col);
                    if(encoding != null && value != null)
                        value = new String(value.getBytes(), encoding);
                    // Data columns are zero-based while JDBC columns start at 1.
                    data.putValue(value, row, col - 1);
                }
                rowsRead++;
                row++;
            }
        } catch (UnsupportedEncodingException e) {
            throw new DataSourceException(Util.getMessage(e));
        } catch (SQLException e) {
            throw new DataSourceException(Util.getMessage(e));
        } catch (ClassNotFoundException e) {
            // Only getConnection can raise this checked exception here.
            throw new  DataSourceException(STR_CLASS_NOT_FOUND_ERROR_MESSAGE);
		} finally{
        	// Resources close in reverse order of opening; close failures are only logged, so the
        	// later closes still run and an exception from the try block is not replaced.
        	if (rs != null) {
        		try {
        			rs.close();
        		} catch (SQLException se) {
        			AppLogger.logException(se);
        		}
        	}
            if (stmt != null) {
                try {
                    stmt.close();
                }  catch (SQLException se) {
                    AppLogger.logException(se);
                }
            }
        	if (connection != null) {
        		try {
        			connection.close();
        		} catch (SQLException se) {
        			AppLogger.logException(se);
        		}
        	}
        }
		return data;
	}

    public void writeExternal(SerializationOutput out) throws IOException {
        // The version byte comes first, then the superclass state, then fields in the exact order
        // readExternal consumes them.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeBoolean(backwardCompatibilityMode, "backwardCompatibilityMode");
        FileUtil.writeUTF(out, query, "query");
        out.writeInt(shareMode, "shareMode");
        out.writeUTF(propertyName, "propertyName");
        // account must be non-null here.
        account.writeOn(out);
        writeColumnNames(data, out);
    }

    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        int version = in.readByteVersion();
        if (version < 1 || version > 4){
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // Cases fall through without break: version 4 reads every field, 3 skips the flag, 2 reads
        // only shareMode and propertyName, and 1 reads none of them.
        switch (version){
        case 4:
        	backwardCompatibilityMode = in.readBoolean("backwardCompatibilityMode");
        case 3:
            query = FileUtil.readUTF(in, "query");
            if (query == null) {
                query = "";
            }
        case 2:
            shareMode = in.readInt("shareMode");
            propertyName = in.readUTF("propertyName");
        case 1:
        }
        
        // The account always follows the version-dependent fields in the stream.
        account = DbAccount.readFrom(in, this);

        if (version < 3) {
        	// Before version 3 the query was stored inside the account's serialized form.
        	query = account.getOldSerializedQuery();
        }
        
        data = readColumnNames(in);
        // Streams older than version 4 keep the old absolute-start row handling.
        if (version < 4) {
        	backwardCompatibilityMode = true;
        }

    }
    public Collection<PropertyType> getSupportedPropertyTypes() {
        Vector<PropertyType> types = new Vector<PropertyType>(1);
        types.add(new DbAccountPropertyType());
        return types;
    }

    public boolean usesProperty(String pName) {
        return StringUtil.equals(propertyName, pName);
    }

    public int getShareMode() {
        return shareMode;
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        // Null is stored as an empty string, so the name comparisons here and in getProperty get a
        // string.
        if (propertyName == null) {
            propertyName = "";
        }
        this.propertyName = propertyName;
    }

    public boolean useSharedOnly() {
        return true;
    }

    /**
     * Keeps the reference pointing at the property after a rename.
     */
    public void propertyNameChanged(String oldName, String newName) {
        if (StringUtil.equals(propertyName, oldName)){
            setPropertyName(newName);
        }
    }
    
    protected DbAccount getSharedDbAccount() {
        // When no property matches, the source falls back to its own account and sets shareMode to
        // 0. Later reads then keep using the own account even if the property appears again.
        Property p = getProperty(propertyName, this);
        if (p == null) {
            setShareMode(0);
            return account;
        }
        
        // Assumes the matched property's data object is a DbAccount; the cast fails otherwise.
        return (DbAccount) p.getDataObject();
    }

    public static Property getProperty(String name, Branch user) {
        SortedSet<Property> properties = getProperties(user);
        Property p;
        // Linear scan that returns the first property whose name equals the given one, or null
        // when none match.
        for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
            p = (Property) iterator.next();
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public static SortedSet<Property> getProperties(Branch user) {
        SortedSet<Property> result = null;
        // The owner is the PropertyOwner that BranchUtil finds for this branch. Without one, or if
        // it returns null, an empty set is returned so callers can iterate without a null check.
        PropertyOwner owner = (PropertyOwner)BranchUtil.getBranch(user, PropertyOwner.class);
        if (owner != null) {
            result = owner.getProperties();
        }
        if (result == null) {
            result = new TreeSet<Property>();
        }
        return result;
    }
    
    public boolean isDbDataSourceImpl() {
    	// Returns the row-window compatibility flag.
    	return backwardCompatibilityMode;
    }

	public void writeConfiguration(Writer out, WriteContext wc, DataSource specifier) throws IOException {
		// Driver and URL come from the selected account, so the shared account's values are
		// written when shareMode is nonzero; getQuery writes an empty string for a null query.
		DbAccount dbAccount = getSelectedDbAccount();
		out.write("<Configuration>");
		out.write(XMLUtil.getAttribute(NL_DRIVER, dbAccount.getDriver()));
		out.write(XMLUtil.getAttribute(NL_URL, dbAccount.getURL()));
		out.write(XMLUtil.getAttribute(NL_QUERY, getQuery()));
		out.write("</Configuration>");
	}
	
	public void accept(ResourceVisitor visitor) {
		// Only the own account is visited, never a shared one from a property.
		if(account != null){
			account.accept(visitor);
		}
	}
}
