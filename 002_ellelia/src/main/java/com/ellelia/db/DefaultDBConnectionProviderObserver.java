/*
 * Counts how many times a connection provider reports handing out a new connection and how many
 * times an existing one. Both counts start at zero and are only ever incremented.
 */
package com.ellelia.db;

public class DefaultDBConnectionProviderObserver implements
		DBConnectionProviderObserver
{
	private int numberNewConnectionsProvided = 0;
	private int numberExistingConnectionsProvided = 0;

	@Override
	public void providedNewConnection() {
		numberNewConnectionsProvided++;
	}
	
	@Override
	public void providedExistingConnection() {
		numberExistingConnectionsProvided++;
	}
	
	public int getNumberNewConnectionsProvided() {
		return numberNewConnectionsProvided;
	}
	
	public int getNumberExistingConnectionsProvided() {
		return numberExistingConnectionsProvided;
	}

}
