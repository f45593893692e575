/*
 * Static helpers for Vector and Swing DefaultListModel lists: copying elements between them,
 * sorting in place with a Sorter, finding a binary-search insertion slot, and converting arrays,
 * enumerations and vectors. Sorting and insertion both rely only on the sign returned by
 * Sorter.compare, and getInsertLocation assumes the model is already ordered by the sorter it is
 * given.
 */
package com.ellelia.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class VectorUtil
{

    /**
     * Orders elements by their toString text ignoring case, so "apple" and "Apple" compare equal;
     * both elements must be non-null.
     */
    public static final Sorter STRING_SORTER = new Sorter()
    {
        public int compare(Object a, Object b)
        {
            return a.toString().compareToIgnoreCase(b.toString());
        }
    };


    /**
     * Case-sensitive counterpart that compares toString text by char code, so uppercase letters
     * sort before lowercase ones.
     */
    public static final Sorter CS_STRING_SORTER = new Sorter()
    {
        public int compare(Object a, Object b)
        {
            return a.toString().compareTo(b.toString());
        }
    };


    /**
     * Each add overload appends the elements of from to the end of to in their original order; a
     * null source adds nothing, while to must be non-null.
     */
    public static void add(Vector from, Vector to)
    {
        if (from != null)
        {
    	    for (Enumeration e = from.elements(); e.hasMoreElements(); )
    	    {
    	        to.addElement(e.nextElement());
    	    }
        }
    }


    public static void add(Vector from, DefaultListModel to)
    {
        if (from != null)
        {
    	    for (Enumeration e = from.elements(); e.hasMoreElements(); )
    	    {
    	        to.addElement(e.nextElement());
    	    }
        }
    }


    public static void add(DefaultListModel from, Vector to)
    {
        if (from != null)
        {
    	    for (Enumeration e = from.elements(); e.hasMoreElements(); )
    	    {
    	        to.addElement(e.nextElement());
    	    }
        }
    }


    public static void add(DefaultListModel from, DefaultListModel to)
    {
        if (from != null)
        {
    	    for (Enumeration e = from.elements(); e.hasMoreElements(); )
    	    {
    	        to.addElement(e.nextElement());
    	    }
        }
    }


    /**
     * Finds the appropraite insertion point for the new element
     * @param v sorted vector of elements
     * @param sorter sorter
     * @param obj new object to insert into sorted vector
     * @return index of the insertion slot
     */
    public static int getInsertLocation(DefaultListModel v, Sorter sorter, Object obj)
    {
        // imin stays below the slot and imax at or above it, and imax starts past the end so
        // appending is possible. Example with [a, c, e] and d: idx 1 gives c < d so imin = 1, idx
        // 2 gives e > d so imax = 2, the gap is 1 and 2 is returned.
        int imin = -1;
        int imax = v.size();
        if (imax == 0) return 0;
        while (true)
        {
            int idx = (imax + imin) /2;
            Object o = v.elementAt(idx);
            int compare = sorter.compare(obj, o);
            // An element that compares equal makes the method return -1 rather than a slot.
            if (compare == 0) return -1;
            if (compare > 0)
            {
                imin = idx;
            }
            else
            {
                imax = idx;
            }
            if (imax - imin > 1)
            {
                continue;
            }
            return imax;
        }
    }


    private static void qsort(
        Vector v,
        Sorter s,
        int lo0,
        int hi0)
    {
	int lo = lo0;
	int hi = hi0;

	if (hi0 > lo0)
      {
	    // Partitions around the value of the middle element, not its slot, since swaps can move
	    // it; lo skips smaller items, hi skips larger ones, and each swap narrows both.
	    Object mid = v.elementAt( (lo0 + hi0) / 2);
          while (lo <= hi)
	    {
            while ( (lo < hi0) && (s.compare(v.elementAt(lo), mid) <
                                   0))
		{
		    ++lo;
		}

            while ( (hi > lo0) && (s.compare(v.elementAt(hi), mid) >
                                   0))
              {
		    --hi;
              }

            if (lo <= hi)
		{
		    Object o = v.elementAt(lo);
		    v.setElementAt(v.elementAt(hi), lo);
		    v.setElementAt(o, hi);
		    ++lo;
		    --hi;
		}
	    }

	    // Once the scans cross, [lo0, hi] holds items not above the pivot and [lo, hi0] items not
	    // below it, so each side is sorted on its own.
	    if (lo0 < hi)
		qsort(v, s,  lo0, hi);

	    if (lo < hi0)
		qsort(v, s, lo, hi0);
      }
    }


    public static void sort(Vector v, Sorter sorter)
    {
	// An empty vector gives hi0 = -1 and a single element gives hi0 = 0, so qsort returns without
	// touching either.
	qsort(v, sorter, 0, v.size()-1);
    }


    private static void qsort(
        DefaultListModel model,
        Sorter s,
        int lo0,
        int hi0)
    {
	int lo = lo0;
	int hi = hi0;

	if (hi0 > lo0)
      {
	    Object mid = model.elementAt( (lo0 + hi0) / 2);
          while (lo <= hi)
	    {
            while ( (lo < hi0) && (s.compare(model.elementAt(lo), mid)
                                   < 0))
		{
		    ++lo;
		}

            while ( (hi > lo0) && (s.compare(model.elementAt(hi), mid)
                                   > 0))
              {
		    --hi;
              }

            if (lo <= hi)
		{
		    Object o = model.elementAt(lo);
		    model.setElementAt(model.elementAt(hi), lo);
		    model.setElementAt(o, hi);
		    ++lo;
		    --hi;
		}
	    }

	    if (lo0 < hi)
		qsort(model, s,  lo0, hi);

	    if (lo < hi0)
		qsort(model, s, lo, hi0);
      }
    }


    public static void sort(DefaultListModel model, Sorter sorter)
    {
	qsort(model, sorter, 0, model.size()-1);
    }


    public static void sort(Vector v)
    {
        VectorUtil.sort(v, new Sorter()
        {
            public int compare(Object first, Object second)
            {
                // Each element must implement Comparable and accept the other in compareTo,
                // otherwise a ClassCastException is thrown.
                return ((Comparable)first).compareTo(second);
            }
        });
    }


    public static <T> Vector<T> toVector(Enumeration<T> e)
    {
        Vector<T> vec = new Vector<T>();

        while(e.hasMoreElements())
        {
            vec.addElement(e.nextElement());
        }

        return vec;
    }

    
    public static <T> Vector<T> toVector(T[] obj)
    {
    	return new Vector<T>(Arrays.asList(obj));
    }
    

    public static String[] toStringArray(Vector objects)
    {
    	// A null or empty vector yields a zero-length array rather than null; otherwise each slot
    	// holds the element's toString.
    	String[] ret = new String[0];
    	if (objects != null && objects.size() > 0)
    	{
    		ret = new String[objects.size()];
    		int i = 0;
    		for (Iterator it = objects.iterator(); it.hasNext(); )
    			ret[i++] = it.next().toString();
    	}
    	return ret;
    }
    
    
    public static boolean hasContent(Vector v)
    {
    	if (v != null && v.size() > 0)
    		return true;
    	return false;
    }
    
    
    public static <T> Vector<T> singletonVector( T obj )
    {
        Vector<T> vec = new Vector<T>( 1 );

        vec.add( obj );

        return vec;
    }

}
