package com.ellelia.gui;


/**
 * A transaction over several data sources.
 */
public class MultipleDataSourceTransaction {
}
