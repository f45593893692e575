package com.ellelia.util;

/**
 * SortableDefaultListModel
 */
public class SortableDefaultListModel<E> extends javax.swing.DefaultListModel<E> {
}
