package com.ellelia.mail;

import java.util.Comparator;

/**
 * Orders by getPriority() in ascending order, so lower values sort first. Arguments that are not
 * MX throw ClassCastException.
 */
public class MXPriorityComparator implements Comparator
{
   /**
    * Compares its two arguments for order.  Returns a negative integer,
    * zero, or a positive integer as the first argument is less than, equal
    * to, or greater than the second.<p>
    *
    * @param o1 the first object to be compared.
    * @param o2 the second object to be compared.
    * @return a negative integer, zero, or a positive integer as the
    *   first argument is less than, equal to, or greater than the
    *   second.
    */
   public int compare(Object o1, Object o2)
   {
      MX m1 = (MX)o1;
      MX m2 = (MX)o2;

      Integer priority1 = new Integer(m1.getPriority());
      Integer priority2 = new Integer(m2.getPriority());

      return priority1.compareTo(priority2);
   }
}
