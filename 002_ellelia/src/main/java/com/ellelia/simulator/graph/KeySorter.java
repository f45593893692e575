/*
 * Orders Key objects by arg alone, delegating to Key.compareTo.
 */
package com.ellelia.simulator.graph;

import com.ellelia.util.Sorter;

class KeySorter implements Sorter {
    public int compare( Object a, Object b ) {
        return ((Key)a).compareTo((Key)b);
    }
}
