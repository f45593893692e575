package com.ellelia.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface to implement a database vendor-specific helper.
 *
 */
public abstract interface DBVendorHelper {
    /**
     * Returns the DB vendor specific string representation of the <code>Object val</code>.
     */
    String getString(Object val) throws SQLException;

    /**
     * Returns true if Object val is of a type that can be correctly formatted.
     */
    boolean canHandle(Object val);

    /**
     * Configures the connection.
     */
    void configureConnection(Connection conn);

    /**
     * Returns a SQL type based on the type name.
     */
    int getSqlType(String typeName);

    /**
     * Returns true if the type name should be used for the given type.
     */
    public boolean useTypeName(String typeName);

    /**
     * Returns the OPAQUE SQL type.
     */
    int getOpaque();
}
