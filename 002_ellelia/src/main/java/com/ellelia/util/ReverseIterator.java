/*
 * Iterates a List backwards; remove deletes the element that next last returned.
 */
package com.ellelia.util;

import java.util.Iterator;
import java.util.List;

public class ReverseIterator<E> implements Iterator<E>
{
   protected List<E> v;
   protected int idx;

   public ReverseIterator(List<E> vector)
   {
      v = vector;
      idx = v.size() - 1;
   }

   public boolean hasNext()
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

   public E next() throws ArrayIndexOutOfBoundsException
   {
      return v.get(idx--);
   }

   public void remove()
   {
      // After next, idx sits one below the element just returned, so idx + 1 is that element's
      // index.
      v.remove(idx + 1);
   }
}
