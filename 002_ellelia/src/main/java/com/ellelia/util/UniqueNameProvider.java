/*
 * Picks a name that no other object already uses, checking either the objects from a
 * NamedObjectProvider or a plain collection of strings. A free desired name is returned as is. A
 * taken one is cut by stripName to a base name, then the separator and a counter starting at 2 are
 * appended until the result is free. Objects that ignore() treats as the object being named do not
 * count as clashes, and strictEquality picks identity or equals() for that test.
 */
package com.ellelia.util;

import java.util.Collection;
import java.util.Iterator;

public class UniqueNameProvider
{
    private NamedObjectProvider namedObjectProvider;
    /**
     * True compares with ==, false with equals(), and the constructors without this argument pick
     * true.
     */
    private boolean strictEquality;

    public UniqueNameProvider(NamedObjectProvider nop) {
        this(nop, true);
    }

    public UniqueNameProvider(NamedObjectProvider nop, boolean strictEquality) {
        namedObjectProvider = nop;
        this.strictEquality = strictEquality;
    }

    public String getUniqueName(String desiredName, NamedObject namedObj) {
        return getUniqueName(desiredName, namedObj, " ");
    }

    /**
     * Gets an available name that is unique relative to the other
     * objects in this suite document
     */
    public String getUniqueName(
        String desiredName,
        NamedObject namedObj,
        String separator,
        boolean stripTrailingIntegerInBaseName)
    {
        String proposedName = desiredName;

        // A null separator appends the number directly, giving names such as Test2.
        if (separator == null) {
            separator = "";
        }

        NamedObject existingObject = getNamedObject(proposedName, namedObj);
        if (existingObject != null) {
            // Stripping happens only on a clash. For example, with Test 3 taken and a space
            // separator, stripName gives Test, and the loop tries Test 2, then Test 3 and so on.
            desiredName = stripName(desiredName, separator, stripTrailingIntegerInBaseName);
        }

        // The first candidate already carries 2, so the stripped base name on its own is never
        // proposed.
        int i = 2;
        while (existingObject != null) {
            proposedName = desiredName + separator + Integer.toString(i);
            existingObject = getNamedObject(proposedName, namedObj);
            i++;
        }

        return proposedName;
    }

    public String getUniqueName(String desiredName, NamedObject namedObj, String separator) {
        return getUniqueName(desiredName, namedObj, separator, true);
    }

    /**
     * Returns the NamedObject with the specified name, or null if no object
     * with that name is in this suite.
     * @return the NamedObject with the specified name, or null if no object
     * with that name is in this suite.
     */
    protected NamedObject getNamedObject(String name, NamedObject ignore) {
        NamedObject n;
        NamedObject ret = null;

        boolean ignoreIsObjectRef = false;
        // When the object being named is a NamedObjectReference, no lookup runs and null comes
        // back, so any desired name is accepted.
        if (ignore instanceof NamedObjectReference) {
            ignoreIsObjectRef = true;
        }
        if (!ignoreIsObjectRef) {
            Iterator nobs = namedObjectProvider.getNamedObjects();
            while (nobs.hasNext()) {
                n = (NamedObject)nobs.next();
                // The first same-named object that is not ignored is returned; ignored matches are
                // skipped and the scan continues.
                if (StringUtil.equals(n.getName(), name)) {
                    if (!ignore(n, ignore)) {
                        ret = n;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns true, if this IdObject and ignore should be treated as identical.
     *
     * @param nob
     * @param ignore
     */
    protected boolean ignore(final NamedObject nob, final NamedObject ignore) {
       // True when nob is a reference, is the ignored object, is the object held by the ignored
       // wrapper, or is a wrapper whose inner object passes this same test, recursing through
       // nested wrappers.
       return (nob instanceof NamedObjectReference) ||
              equals(nob, ignore) ||
              (ignore instanceof NamedObjectWrapper && equals(nob, ((NamedObjectWrapper)ignore).getNamedObject())) ||
              (nob instanceof NamedObjectWrapper && ignore(((NamedObjectWrapper)nob).getNamedObject(), ignore));
    }

    private boolean equals(NamedObject obj1, NamedObject obj2) {
        if (strictEquality) {
            if (obj1 == obj2) {
                return true;
            } else {
                return false;
            }
        } else {
            // In non-strict mode equals is called on obj1, which therefore must not be null.
            return obj1.equals(obj2);
        }
    }

    public static String getUniqueName(
        String desiredName,
        Collection<String>existingNames,
        String separator,
        boolean stripTrailingIntegerInBaseName)
    {
        // With no existing names any name is free, so it is returned without stripping or
        // trimming.
        if (existingNames == null || existingNames.isEmpty()) {
            return desiredName;
        }
        String proposedName = desiredName;

        if (separator == null) {
            separator = "";
        }

        if (existingNames.contains(proposedName)) {
            desiredName = stripName(desiredName, separator, stripTrailingIntegerInBaseName);
        }

        int i = 2;
        // Same counting loop as the instance version, with Collection.contains as the test.
        while (existingNames.contains(proposedName)) {
            proposedName = desiredName + separator + Integer.toString(i);
            i++;
        }

        return proposedName;
    }

    public static String getUniqueName(String desiredName, Collection<String> existingNames, String separator) {
        return getUniqueName(desiredName, existingNames, separator, true);
    }

    /**
     * Strip both trailing digits and, optionally, separator from desiredName
     * @param desiredName
     * @param separator
     * @param stripTrailingIntegerInBaseName
     * @return desiredname minus any trailing digits/separator
     */
    private static String stripName(String desiredName, String separator, boolean stripTrailingIntegerInBaseName) {
        // Whitespace is trimmed first, so trailing spaces do not hide a trailing number.
        desiredName = desiredName.trim();
        int trimLength = desiredName.length();
        // When stripping is not forced, digits go only if the whole name matches any text, then
        // the separator, then digits, with the separator inserted into the regular expression as
        // written. For example, with separator -, Copy-3 becomes Copy, but v2 contains no - and
        // stays v2.
        if (stripTrailingIntegerInBaseName || desiredName.matches(".*"
                            + separator + "[0-9]*")) {
            for (; trimLength > 0 && Character.isDigit(desiredName.charAt(trimLength - 1)); trimLength--) {
                // do nothing
            }
        }
        desiredName = desiredName.substring(0, trimLength);
        // Drops one separator left behind by the digits, so Test 3 with a space separator ends as
        // Test.
        if (desiredName.endsWith(separator)) {
            desiredName = desiredName.substring(0, desiredName.length() - separator.length());
        }
        return desiredName;
    }
}
