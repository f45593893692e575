package com.ellelia.simulator.util;

import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A simple utility to sort .properties file.
 * For sorting .properties file invoke main(String[] args) with params:
 * 0 - file to sort,
 * 1 - file to write sorted properties.
 * 
 */
public class PropertiesFileSorter {

    
    public static void main(String[] args) throws Exception {
    	final String NL_MSG = "Provide .properties file to work on.";
    	final String NL_PROPERTIES = ".properties";
    	final String NL_SRT = "_srt";
    	final String NL_SEPARATOR = "=";
    	final String NL_NL = "\n";
    	
        if (args.length < 1) {
            System.out.println(NL_MSG);
            return;
        }
        // The name must contain ".properties" after at least one character, so ".properties" alone
        // is rejected.
        if (args[0].indexOf(NL_PROPERTIES) <= 0) {
            System.out.println(NL_MSG);
            return;
        }
        
        // Load all properties from file (to be sorted) to map
        Properties unsorted = new Properties();
        FileInputStream in = new FileInputStream(new File(args[0]));
        try {
            unsorted.load(in);
        } finally {
            in.close();
        }
        
        // Load all property keys from enumeration to SortableVector
        Enumeration keys = unsorted.keys(); 
        SortableVector<String> sortable = new SortableVector<String>();
        // Wrap all elements of enumeration to SortableVector and check for duplicate properties
        // Also, make properties counter for later properties count check.
        int propertyCounter = 0;
        while (keys.hasMoreElements()) {
            propertyCounter++;
            String next = keys.nextElement().toString();
            if (sortable.contains(next)) {
                throw new Exception("Properties file " + args[0] + " contains duplicate property: " + next);
            }
            sortable.add(next);
        }
        System.out.println("Loaded " + propertyCounter + " properties from " + args[0]);
        
        // check for duplicate values
        checkForDuplicateValues(unsorted);
        
        // Sort vector by key
        sortable.sort(new Sorter<String>() {

            // String.compareTo is case-sensitive and orders by UTF-16 code units, so "Zeta" comes
            // before "alpha".
            public int compare(String first, String second) {
                return first.compareTo(second);
            }
        });
        
        
        String sortedFileName = null;
        
        // indexOf finds the first ".properties", so "msgs.properties.bak" becomes
        // "msgs_srt.properties" when no output name is given.
        int dotPos = args[0].indexOf(NL_PROPERTIES);
        // Calculate sorted output file name
        if (args.length == 1) {
        	sortedFileName = args[0].substring(0, dotPos) + NL_SRT + NL_PROPERTIES;
        } else {
        	sortedFileName = args[1];
        }
        
        // Create FileOutputStream and write all properties in sorted order.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(sortedFileName));
            Iterator<String> iter = sortable.iterator();
            
            while (iter.hasNext()) {
                // Counts down once per written key, so it returns to zero only when every loaded
                // key was written.
                propertyCounter--;
                String key = iter.next();
                String value = unsorted.getProperty(key);
                // Newlines in a value are written as the two characters backslash and n, so each
                // entry stays on one line. Other characters are written unescaped.
                value = value.replaceAll("\n", "\\\\n");
                out.write(key.toString().getBytes());
                out.write(NL_SEPARATOR.getBytes());
                // getBytes uses the platform default charset.
                out.write(value.getBytes());
                out.write(NL_NL.getBytes());
            }
        } finally {
            // Flushing and closing here also runs when a write fails partway.
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        
        // Check property write count.
        if (propertyCounter == 0) {
            System.out.println("Property file sorted successfully into " + sortedFileName);
        } else {
            System.err.println("Something bad happened during sort, not all properties were written into " + sortedFileName
                    + ". Missing " + propertyCounter + " properties");
        }
    }
    
    /** 
     * Check for duplicate values in properties file
     * @param props
     * @throws Exception
     */
    private static void checkForDuplicateValues(Properties props) throws Exception {
    	final String NL_WARNING = "Warning: Found duplicate value: ";
        Collection values = props.values();
        // Values from Properties.load are Strings, so the TreeSet can compare them.
        TreeSet<Object> set = new TreeSet<Object>();
        Iterator itr = values.iterator();
        while (itr.hasNext()) {
            Object value = itr.next();
            if (set.contains(value)) {
                System.err.println(NL_WARNING + value);
            }
            set.add(value);
        }
    }
}
