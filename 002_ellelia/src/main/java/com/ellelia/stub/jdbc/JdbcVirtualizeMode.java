/*
 * Lists the modes a JDBC proxy group can run in, each giving a display label looked up from
 * StubConstants by a lowercase key.
 */
package com.ellelia.stub.jdbc;

import com.ellelia.stub.StubConstants;

public enum JdbcVirtualizeMode {
    PASSTHROUGH,

    RECORD,

    VIRTUALIZE,

    HYBRID;

    public String getDisplayString() {
        switch (this) {
            case PASSTHROUGH:
                return StubConstants.get("passthrough");
            case RECORD:
                return StubConstants.get("record");
            case VIRTUALIZE:
                return StubConstants.get("virtualize");
            case HYBRID:
                return StubConstants.get("hybrid");
            default:
                // Unreachable for the four constants.
                return null;
        }
    }
}
