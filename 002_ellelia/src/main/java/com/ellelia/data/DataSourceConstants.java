package com.ellelia.data;

/**
 * The constants of a <code>DataSource</code>: the names of its types.
 */
public interface DataSourceConstants extends DataSourceTypeConstants
{
}
