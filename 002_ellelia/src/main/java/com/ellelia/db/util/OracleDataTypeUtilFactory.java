package com.ellelia.db.util;

import com.ellelia.db.AppJdbcConnectionFactory;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DBVendorHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This factory is used to conditionally load and construct a data type utility for Parasoft
 * datasource for the possible presence of Oracle JDBC classes.
 */
public class OracleDataTypeUtilFactory {

    /**
     * The helper is named by a string and not referenced directly, so this factory still loads
     * when the Oracle JDBC classes are absent.
     */
    private static final String ORACLE_DATA_TYPE_UTIL_CLASS_NAME = "com.ellelia.db.util.OracleDataTypeUtil";

    /**
     * Conditionally loads and constructs a data type utility for Parasoft datasource for the
     * possible presence of Oracle JDBC classes.
     * 
     * @return a data type utility for Parasoft datasource, or <code>null</code> if it could not be created
     */
    public static DBVendorHelper createOracleDataTypeUtil() {
        Object oracleDTUtil = null;

        try {
            // Resolved and initialized through the JDBC class loader, not this class's own loader.
            Class<?> utilClass = Class
                    .forName(ORACLE_DATA_TYPE_UTIL_CLASS_NAME, true, AppJdbcConnectionFactory.getJDBCClassLoader());

            Constructor<?> constructor = utilClass.getConstructor();
            // Needs a public no-argument constructor. A new instance is built on every call;
            // nothing is cached.
            oracleDTUtil = constructor.newInstance();
        } catch (InstantiationException e) {
            // log only, keep oracleDTUtil = null
            AppLogger.logException(e);
        } catch (IllegalAccessException e) {
            // log only, keep oracleDTUtil = null
            AppLogger.logException(e);
        } catch (ClassNotFoundException e) {
            // log only, keep oracleDTUtil = null
            AppLogger.logException(e);
        } catch (NoSuchMethodException e) {
            // log only, keep oracleDTUtil = null
            AppLogger.logException(e);
        } catch (InvocationTargetException e) {
            // log only, keep oracleDTUtil = null
            AppLogger.logException(e);
        }

        // Null when any of the exceptions above was caught.
        return (DBVendorHelper) oracleDTUtil;
    }

}
