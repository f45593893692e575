package com.ellelia.gui;


/**
 * Provides table columns.
 */
public interface ColumnProvider {
}
