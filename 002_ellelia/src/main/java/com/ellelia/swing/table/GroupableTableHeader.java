package com.ellelia.swing.table;


/**
 * A table header with column groups.
 */
public class GroupableTableHeader extends javax.swing.table.JTableHeader {
}
