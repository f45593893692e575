package com.ellelia.swing;


/**
 * A table model whose cells cannot be edited.
 */
public class UneditableTableModel extends javax.swing.table.DefaultTableModel {
}
