package com.ellelia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Implements Iterator that is a Combo of other Iterators,
 * and allows new iterators to be added while iterating.
 */

public class DynamicComboIterator<E> implements Iterator<E>
{
    /**
     * Only ever increases, so an exhausted iterator is never revisited. Iterators added later are
     * reached after all earlier ones.
     */
    private int index = 0;
          
    private final Vector<Iterator<E>> its = new Vector<Iterator<E>>();

    public DynamicComboIterator() {}

    public DynamicComboIterator(Iterator<E> it) {
		this.add(it);
    }
    
    public void add(Iterator<E> it) {
		its.add(it);
    }
    
    public boolean hasNext() {
		// Advances past exhausted iterators. One that later gains elements behind index is
		// skipped.
		while (index < its.size()) {
		    if (its.elementAt(index).hasNext())
				return true;
	    	index++;
		}
		
		return false;
    }
    
    public E next() {
		if (this.hasNext())
	        return its.elementAt(index).next();
		
		throw new NoSuchElementException();
    }
        
    public void remove() {
        // Acts on the iterator at index, so call it right after next() and before hasNext(), which
        // may move index. With no iterators added, elementAt throws.
        its.elementAt(index).remove();
    }
}
