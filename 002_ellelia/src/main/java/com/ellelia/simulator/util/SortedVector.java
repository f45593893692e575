/*
 * Keeps a SortableVector in the order given by a Sorter by re-sorting the whole vector after each
 * add, addElement or addAll. The overridden index-based insert and set calls only report through
 * Log.firewall and leave the contents untouched.
 */
package com.ellelia.simulator.util;

import com.ellelia.simulator.logger.Log;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Collection;

/**
 * Sorted vector which sorts collection after each add.
 * Methods inserting or setting elements at an index are not supported.
 */
public class SortedVector<E> extends SortableVector<E> {

    private static final String NL_INVALID_CALL = "Invalid call";
    /**
     * Comparison used by every re-sort, fixed at construction.
     */
    private Sorter<E> sorter;
    
    public SortedVector(Sorter<E> sorter) {
        this.sorter = sorter;
    }
    
    public boolean add(E element) {
        // Appends first and then sorts the entire vector, so each single add pays for a full sort.
        boolean status = super.add(element);
        sort(sorter);
        return status;
    }
    
    public void addElement(E element) {
        // Calls super.add rather than super.addElement, and its result is dropped because this
        // method returns void.
        super.add(element);
        sort(sorter);
    }
    
    public boolean addAll(Collection<? extends E> c) {
        boolean status = super.addAll(c);
        sort(sorter);
        return status;
    }
    
    public void add(int index, E element) {
        Log.firewall(NL_INVALID_CALL);
    }
    
    public boolean addAll(int index, Collection<? extends E> c) {
        Log.firewall(NL_INVALID_CALL);
        // Returns false so callers see the collection as unchanged.
        return false;
    }
    
    public void insertElementAt(E obj, int index) {
        Log.firewall(NL_INVALID_CALL);
    }
    
    public void setElementAt(E obj, int index) {
        Log.firewall(NL_INVALID_CALL);
    }
}
