package com.ellelia.db.util;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DBVendorHelper;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Utilities for retrieving information from the database via SQL.
 */
public class SQLUtil {
    /**
     * Plain prefix match on the fully qualified class name of a value the driver returned.
     */
    private static final String ORACLE_PACKAGE_PREFIX = "oracle"; //$NON-NLS-1$

    // ::TODO: change null strings CONFIGURABLE
    public static String nullString = ""; //$NON-NLS-1$

    /**
     * Utility to read and string-fy db content.
     * 
     * @param rs
     *            the result set.
     * @param col
     *            the index to a column of data in the result set.
     * @return a <code>String</code> value for the object. Protects against database-dependent null
     *         values.
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public static String getString(ResultSet rs, int col) throws SQLException, ClassNotFoundException {
        String ret;
        final Object value = SQLUtil.getObject(rs, col);
        // SQL NULL maps to nullString; any other value uses its toString.
        if (value == null) {
            ret = nullString;
        } else {
            ret = value.toString();
        }

        return ret;
    }

    /**
     * This is just a utility to read db content.
     * 
     * @param rs
     *            the result set.
     * @param col
     *            the index to a column of data in the result set.
     * @return <code>Object</code> value, its for reporting only.
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public static Object getObject(ResultSet rs, int col) throws SQLException, ClassNotFoundException {
        Object ret = ""; //$NON-NLS-1$
        final int columnType = rs.getMetaData().getColumnType(col); // 1..n

        // ::TODO: more cases
        if (isIntegerType(columnType)) {
            // Integer types are widened to Long. getLong reads SQL NULL as 0, so a NULL here never
            // reaches nullString.
            ret = new Long(rs.getLong(col));
        } else if (isDecimalType(columnType)) {
            // Only FLOAT, REAL and DOUBLE land here; NUMERIC and DECIMAL fall through to
            // getOtherType.
            ret = new Double(rs.getDouble(col));
        } else if (columnType == Types.TIMESTAMP) {
            ret = rs.getTimestamp(col);
        } else if (columnType == Types.DATE) {
            // DATE comes back as the driver's string form, not as a java.sql.Date.
            ret = rs.getString(col);
        } else if (columnType == Types.TIME) {
            ret = rs.getTime(col);
        } else if (columnType == Types.CLOB) {
            // The CLOB is read fully into memory; a null CLOB gives an empty string.
            ret = getClobString(rs.getClob(col));
        } else if (columnType == Types.VARCHAR || columnType == Types.CHAR || columnType == Types.LONGVARCHAR) {
            ret = rs.getString(col);
        } else {
            Logger.getLogger().debug("Get other type for ResultSet column " + col + " for type " + columnType);
            // Any type not listed above, including NUMERIC, goes through the getString/getObject
            // fallback.
            ret = getOtherType(rs, col);
        }

        return ret;
    }

    /**
     * Output parameters carry no type information here, so they always take the fallback path.
     */
    public static Object getObject(CallableStatement cs, int col) throws SQLException, ClassNotFoundException {
        Logger.getLogger().debug("Get other type for CallableStatement column " + col);
        Object ret = getOtherType(cs, col);
        return ret;
    }

    public static void configureConnection(Connection connection) {
        // A new helper is built on each call. Nothing happens when it cannot be created.
        final DBVendorHelper helper = OracleDataTypeUtilFactory.createOracleDataTypeUtil();
        if (helper != null) {
            helper.configureConnection(connection);
        }
    }

    private static Object getClobString(Clob clob) throws SQLException {
        if (clob == null) {
            return ""; //$NON-NLS-1$ // <-- _ABSOLUTELY_ _CANNOT_ return null!
        }
        int c;
        // Read one char at a time until -1. The reader is closed in finally on every path.
        Reader charStream = clob.getCharacterStream();
        try {
            StringBuilder buffer = new StringBuilder();
            while ((c = charStream.read()) != -1) {
                buffer.append((char) c);
            }
            return buffer.toString();
        } catch (IOException e) {
            AppLogger.logException(e);
            return ""; //$NON-NLS-1$ // <-- _ABSOLUTELY_ _CANNOT_ return null!
        } finally {
            if (charStream != null) {
                try {
                    charStream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    private static boolean isIntegerType(int columnType) {
        if (columnType == Types.INTEGER || columnType == Types.BIGINT || columnType == Types.TINYINT
                || columnType == Types.SMALLINT) {
            return true;
        }
        return false;
    }

    private static boolean isDecimalType(int columnType) {
        if (columnType == Types.FLOAT || columnType == Types.REAL || columnType == Types.DOUBLE) {
            return true;
        }
        return false;
    }

    /**
     * Order matters: getString first; if it fails or gives null, then getObject. Nested ResultSets
     * are returned as is, Oracle-class values go through the helper, and any other non-null value
     * becomes "". Null from both calls returns null.
     */
    private static Object getOtherType(Object resultOrStatement, int col) throws SQLException, ClassNotFoundException {
        Object ret = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        if (resultOrStatement instanceof ResultSet) {
            rs = (ResultSet) resultOrStatement;
        } else if (resultOrStatement instanceof CallableStatement) {
            cs = (CallableStatement) resultOrStatement;
        } else {
            // forget about it, bad argument
            AppLogger.firewall("Bad argument, expected CallableStatement or ResultSet: " + Util.debug(resultOrStatement));
            return null;
        }
        // We have to do this when we can't determine type -- use getString
        // Strings come back in null cases. I guess we'll have to try it all...
        try {
            if (cs == null) {
                // Any exception here is swallowed and treated as null, so the getObject attempt
                // still runs.
                ret = rs.getString(col);
            } else {
                ret = cs.getString(col);
            }
        } catch (Exception e) {
            // ok too
            ret = null;
        }

        if (ret == null) {
            // look for vendor-specific data types
            Object obj = null;
            try {
                if (cs == null) {
                    obj = rs.getObject(col);
                } else {
                    obj = cs.getObject(col);
                }
            } catch (Exception e) {
                // SQLException from getObject propagates to the caller; other exceptions are only
                // logged.
                if (e instanceof SQLException) {
                    throw (SQLException) e;
                }
                // else no need to report exception, as it was probably an
                // unknown data type
                AppLogger.logException(e);
            }
            // Returned unconverted, without going through toString.
            if (obj instanceof ResultSet) {
                return obj;
            }
            if (obj != null) {

                // The helper is only tried for values whose class is in an "oracle" package, and
                // only if it claims it can handle the value.
                if (shouldAttemptOracleTypes(obj)) {
                    DBVendorHelper oracleDTUtil = OracleDataTypeUtilFactory.createOracleDataTypeUtil();
                    if (oracleDTUtil != null && oracleDTUtil.canHandle(obj)) {
                        ret = oracleDTUtil.getString(obj);
                    }
                }

                if (ret == null) {
                    AppLogger.firewall("obj is of type " + Util.debug(obj) + " add support for this?");
                    ret = "";
                }
            }
        }
        return ret;
    }

    private static boolean shouldAttemptOracleTypes(Object obj) {
        return (obj.getClass().getName().startsWith(ORACLE_PACKAGE_PREFIX));
    }

}
