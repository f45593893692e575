/*
 * Orders tree paths so those whose last node prints as a single character come first.
 */
package com.ellelia.gui;

import com.ellelia.util.Sorter;

import javax.swing.tree.TreePath;

/**
 * Sorts trees in order to place single letter choosable nodes first.
 */
class DefaultTreeSorter implements Sorter {
    /**
     * Gives -1 only when one's last component has length 1 and other's does not; every other pair
     * gives 1.
     */
    public int compare(Object one, Object other) {
        if (one instanceof TreePath && other instanceof TreePath) {
            final String oneStr =
                ((TreePath)one).getLastPathComponent().toString();
            final String otherStr =
                ((TreePath)other).getLastPathComponent().toString();
            if (oneStr.length() == 1 && otherStr.length() != 1)
                return -1;
            return 1;
        }
        return 1;
    }
}
