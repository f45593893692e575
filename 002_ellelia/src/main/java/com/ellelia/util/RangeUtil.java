/*
 * Answers whether a number falls in a range list written like "1-3, 7; 10 - 12". parseRange turns
 * the text into a sorted set of inclusive Range objects, one per token, and isInRange parses the
 * text on every call and tests the number against each range until one matches.
 */
package com.ellelia.util;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * RangeUtil class allows to parse and check numbers according to ranges
 */
public class RangeUtil {
	/**
	 * Parses range string
	 * @param rangeString
	 * @return ranges set
	 * @throws NumberFormatException
	 * @throws BadDelimitersException
	 * @throws QuoteMismatchException
	 */
    private static TreeSet parseRange(String rangeString) 
     throws NumberFormatException,BadDelimitersException,QuoteMismatchException
    {
        TreeSet set = new TreeSet();
        // Spaces around a dash are removed first so "10 - 12" stays one token when the text is
        // split on spaces, commas and semicolons.
        String[] ranges = StringUtil.qstrtok(rangeString.replaceAll(" *- *", "-"), " ,;");
        for (int i = 0; i < ranges.length; i++) 
        {            
            // A token with one number becomes a single-value range; parts beyond the second number
            // are ignored, and a non-numeric part throws NumberFormatException.
            String[] numbers = StringUtil.qstrtok(ranges[i], " -");
            if (numbers.length > 0) 
            {
                int x = Integer.parseInt(numbers[0]);
                if (numbers.length > 1) 
                {
                    int y = Integer.parseInt(numbers[1]);
                    set.add(new Range(x,y));
                }
                else 
                {
                    set.add(new Range(x,x));                    
                }
            }
        }
        return set;
    }
    /**
     * Checks if the given number is in the range.
     * Returns false if the range string is null or an exception occurs while parsing it.
     * @param rangeString
     * @param number
     * @return
     */
    public static boolean isInRange(String rangeString, int number) 
    {
        if (rangeString == null) 
        {
            return false;
        }
        try 
        {
            // The whole string is parsed before any check, so one bad token such as x-3 makes the
            // result false even if another range holds the number; for "1-3, 7", 7 gives true and
            // 5 false.
            TreeSet set = parseRange(rangeString);
            for (Iterator it = set.iterator(); it.hasNext(); ) 
            {
                Range range = (Range) it.next();
                if (range.isInRange(number)) 
                {
                    return true;
                }                
            }
            return false;
        }
        catch(Exception e)
        {
        	return false;
        }
    }

    
    private static class Range implements Comparable 
    {
        int min, max;

        /**
         * The bounds are sorted, so "9-4" is stored as 4..9, and both ends count as inside.
         */
        public Range(int x, int y) 
        {
            min = Math.min(x,y);
            max = Math.max(x,y);    
        }
        public int min() 
        {
            return min;
        }

        public int max() 
        {
            return max;
        }

        public boolean isInRange(int number) 
        {
            if (number < min || number > max) 
            {
            	return false;
            }
            else 
            {
            	return true;
            }
        }

        public int compareTo(Object o) 
        {
            Range otherRange = (Range) o;
            // Only identical bounds compare equal, so the TreeSet drops exact duplicates;
            // otherwise order follows min, and since isInRange checks every range the order does
            // not change its answer.
            if (min == otherRange.min && max == otherRange.max) 
            {
            	return 0;
            }
            else if (min <= otherRange.min)
            {
                return -1;
            }
            else 
            {
                return 1;
            }
        }
    }
}
