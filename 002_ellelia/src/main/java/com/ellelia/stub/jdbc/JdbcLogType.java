/*
 * Lists the destinations a JDBC proxy log can be sent to, each giving a display label looked up
 * from StubConstants by a lowercase key.
 */
package com.ellelia.stub.jdbc;

import com.ellelia.stub.StubConstants;

public enum JdbcLogType {

    FILE,

    SERVER,

    STDOUT,

    STDERR;

    public String getDisplayString() {
        switch (this) {
            case FILE:
                return StubConstants.get("file");
            case SERVER:
                return StubConstants.get("server");
            case STDOUT:
                return StubConstants.get("stdout");
            case STDERR:
                return StubConstants.get("stderr");
            default:
                // Unreachable for the four constants.
                return "";
        }
    }
}
