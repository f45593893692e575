package com.ellelia.swing;


/**
 * A sortable table that resizes its columns.
 */
public class ResizingSortableTable extends SortableTable {
}
