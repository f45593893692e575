/*
 * Walks a Vector backwards, from its last index down to index 0.
 */
package com.ellelia.util;

import java.util.Enumeration;
import java.util.Vector;

 public class ReverseEnumerator implements Enumeration
 {
   protected Vector v;
   protected int idx;

   public ReverseEnumerator(Vector vector)
   {
     v = vector;
     idx = v.size() - 1;
   }

   public boolean hasMoreElements()
   {
     if (idx >= 0)
     {
       return true;
     }
     else
     {
       return false;
     }
   }

   /**
    * Post-decrement returns the current element; once idx passes zero, elementAt throws
    * ArrayIndexOutOfBoundsException.
    */
   public Object nextElement() throws ArrayIndexOutOfBoundsException
   {
     return v.elementAt(idx--);
   }
}
