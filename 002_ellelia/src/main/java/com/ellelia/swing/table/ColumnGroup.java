package com.ellelia.swing.table;


/**
 * A group of table columns under one header.
 */
public class ColumnGroup {
}
