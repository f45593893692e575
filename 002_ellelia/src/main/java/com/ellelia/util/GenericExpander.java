/*
 * Expands wildcard letters in file-name patterns: t gives the current time, d the current date and
 * u the current millisecond count followed by random digits, while any other letter throws
 * FillwildException. doWild first replaces %{format} date expressions through preprocess, then
 * passes the result, this expander and the index to StringUtil.fillwild. createFile wraps the
 * expanded name in a File.
 */
package com.ellelia.util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Default implementation for the <code>WildExpander</code> interface.
 *
 */
public class GenericExpander implements WildExpander {

  private static final String NL_DATE_FORMAT = "yyyy-MM-dd";
  /**
   * Hyphens replace colons, so a time reads like 14-05-09-007 for hours, minutes, seconds and
   * milliseconds.
   */
  private static final String NL_TIME_FORMAT = "HH-mm-ss-SSS";

    /**
     * Convert the letter into it's string representation.
     */
    public String expand(char letter) throws FillwildException {
      return expand(letter, null);
    }

    public String expand(char letter, String index) throws FillwildException {
        String ret = null;

        // Upper and lower case match alike; any letter other than t, d or u reaches default and
        // throws.
        switch (letter) {
            case 't':
            case 'T': {
                // The LONG style is replaced at once by applyPattern, so the result depends only
                // on the pattern and the locale's symbols.
                SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                formatter.applyPattern(NL_TIME_FORMAT);
                ret = formatter.format(new Date());
                break;
            }

            case 'd':
            case 'D': {
                SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                formatter.applyPattern(NL_DATE_FORMAT);
                ret = formatter.format(new Date());
                break;
            }
            case 'u': 
            case 'U': {
            	ret = String.valueOf(System.currentTimeMillis());
            	// Appends a random int from 0 to 999 without zero padding, so millis 12345 and
            	// random 7 give 123457 and the length varies.
            	ret = ret.concat(String.valueOf((int)(Math.random() * 1000))); 
                break;
            }
            
            default:
                throw new FillwildException(letter);            
        }

        return ret;

    }

    public String doWild(String name) throws FillwildException {
        return doWild(name, null); 
    }

    public String doWild(String name, String index) throws FillwildException {    	
        // Date expressions are replaced before wildcard filling, so their output is what fillwild
        // receives.
        name = preprocess(name);
        name = StringUtil.fillwild(name, this, index);
        return name;
    }
    
    /**
     * Returns true if the pattern contains the unique wildcard ('u' or 'U').
     */
    public static boolean requiresUnique(String pattern) {
      // Both cases are checked, matching expand, which treats u and U alike.
      if (StringUtil.containsWild(pattern, 'u') || StringUtil.containsWild(pattern, 'U')) {
        return true;
      }
      else {
        return false;
      }
    }
    /**
     * Create a file using all the percent expressions.
     */
    public File createFile(String name) throws FillwildException {
        return new File(doWild(name));
    }

    /**
     * Replaces each %{format} expression, where format is a regular java date format,
     * with the current date formatted in that format.
     */
    protected static String preprocess(String name) {
        int x = -1;
        while (true) {
            // Each pass rescans from the start and replaces the first remaining %{ expression.
            x = name.indexOf("%{");
            if (x < 0) {
                break;
            }
            int y = name.indexOf('}', x);
            // An unclosed %{ ends the loop, leaving it and the rest of the name as written.
            if (y < 0) {
                break;
            }
            // For a%{yyyy}b, x is 1 and y is 7, so sub is yyyy.
            String sub = name.substring(x + 2, y);
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(sub);
                name = name.substring(0, x) + fmt.format(new Date(System.currentTimeMillis())) + name.substring(y + 1);
            }
            catch (IllegalArgumentException e) {
                // An invalid pattern is logged and ends the loop, so it and later expressions stay
                // unreplaced.
                AppLogger.logException(e);
                break;
            }
        }
        return name;
    }
}
