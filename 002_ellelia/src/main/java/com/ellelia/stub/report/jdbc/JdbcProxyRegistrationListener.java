package com.ellelia.stub.report.jdbc;

/**
 * Callback the registration receiver invokes with the group id from a "register" message.
 */
public interface JdbcProxyRegistrationListener {

	public String registerJdbcProxy(String jdbcProxyId);
	
	public void deregisterJdbcProxy(String jdbcProxyId);
	
}
