package com.ellelia.data;

/**
 * A data source implementation whose values are read from a file outside the project (a CSV
 * or Excel file) each time the data source is refreshed.
 */
public interface ExternalDataSourceImpl
{
}
