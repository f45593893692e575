package com.ellelia.data.repository;

/**
 * The kinds of data repository server.
 */
public enum DataRepositoryType
{
	/** An OrientDB document database server. */
	ORIENT
}
