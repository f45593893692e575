/*
 * The two kinds of SQL value: numeric or string.
 */
package com.ellelia.stub.db.sql;

enum SqlValueType {
	NUMBER,
	STRING;

}
