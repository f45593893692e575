/*
 * Identifies a data row by a map of column keys to string values, optionally tied to a row
 * reference, and orders such keys against each other. When the mapping strategy is 2 and the other
 * key has a row, rows are compared first. Otherwise the values of shared columns decide, skipping
 * any column that either key marks as ignored. The same map feeds the display string built by
 * getKeyString and shortened by toString. writeOn and readFrom wrap a versioned body written by
 * writeExternal and read by readExternal, which also accepts five older layouts, including a plain
 * comma-separated string.
 */
package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class ControlKey
  implements Comparable<Object>
{
    /**
     * A class name read by readFrom that is replaced by this class's own name, so records naming
     * it still load.
     */
    private static final String NL_OLD_PACKAGE = "webtool.diff.ControlKey";

    /**
     * Format version written by writeExternal and the highest one readExternal accepts; versions 1
     * through 6 are read.
     */
    private static final byte VERSION = 6;

    /**
     * Display strings longer than this many characters are shortened by toString.
     */
    private static final int MAX_VIEWABLE_KEY_SIZE = 60;

    public static final MultiDataRowReference NO_ROW = MultiDataRowReference.NO_ROW;

    /**
     * A key with one column whose name and value are empty; getKeyString shows it as an empty
     * string, and setKey falls back to its map when given null.
     */
    public static final ControlKey SINGLE_CONTROL_KEY = new ControlKey("");
    public static final ControlKey CURRENT_CONTROL_KEY = new ControlKey("*");

    /**
     * Column-to-value pairs; setKey stores the given map itself, not a copy, and readExternal from
     * version 3 on adds entries to it in place.
     */
    private Map<DataRetrievedKey, String> key;

    /**
     * Holds the NO_ROW instance itself when there is no row, since compareTo and toString test it
     * by identity.
     */
    private MultiDataRowReference row;

    private IgnoredKeyValues ignored;

    /**
     * Source of the mapping strategy; getMapping may take it from the other key when this one has
     * none, and readExternal may change its strategy.
     */
    private MappingStrategyProvider suite;
    /**
     * Strategy that getMapping returns when neither key has a provider.
     */
    private int defaultMapping = 1;
    private boolean keysOnly = false;

    /**
     * The no-arg constructor. Should only be used for deserialization.
     */
    public ControlKey() {
        // Versions 3 and later of readExternal put entries into this map, so it starts empty and
        // mutable.
        key = new TreeMap<DataRetrievedKey, String>();
        row = NO_ROW;
    }

    public ControlKey(final Map<DataRetrievedKey, String> keyMap) {
        this(keyMap, NO_ROW, null);
    }

    /**
     * Builds a one-column key with an empty value, used for the two constants.
     */
    private ControlKey(final String key) {
        Map<DataRetrievedKey, String> keyMap = new TreeMap<DataRetrievedKey, String>();
        keyMap.put(new DataRetrievedKey(key), "");
        setKey(keyMap);
        setRow(NO_ROW);
    }

    public ControlKey(final Map<DataRetrievedKey, String> keyMap, final MultiDataRowReference row, final MappingStrategyProvider suite) {
        setKey(keyMap);
        setRow(row);
        this.suite = suite;
    }

    public Map<DataRetrievedKey, String> getKey() {
        return key;
    }

    public void setKey(final Map<DataRetrievedKey, String> newKey) {
        if(newKey == null) {
            // The map object is shared with SINGLE_CONTROL_KEY, not copied.
            this.key = ControlKey.SINGLE_CONTROL_KEY.key;
        } else {
            key = newKey;
        }
    }

    public MultiDataRowReference getRow() {
        return row;
    }

    public void setRow(final MultiDataRowReference r) {
        // Normalizes to the NO_ROW instance so that later identity checks against NO_ROW hold.
        if(r == null || NO_ROW.equals(r)) {
            row = NO_ROW;
        } else {
            row = r;
        }
    }

    /**
     * Used for the integer rows of older formats: the NO_ROW number maps to NO_ROW, and any other
     * number becomes a one-reference row built with an empty string.
     */
    private void setRow(final int r) {
        if(r == DataRowReference.NO_ROW.getRow()) {
            row = NO_ROW;
        } else {
            setRow(new MultiDataRowReference(new DataRowReference(r, "")));
        }
    }

    /**
     * Returns the mapping strategy to use.
     *
     * @param o The other ControlKey to do comparisons against.
     * @return The mapping strategy.
     */
    public int getMapping(final ControlKey o) {
        // Borrows the other key's provider and keeps it on this key for later calls.
        if(suite == null) {
            suite = o.suite;
        }

        if(suite == null) {
            return defaultMapping;
        }

        // Row-based strategy 2 needs a row on this key; without one it drops to strategy 1.
        if(row == NO_ROW && suite.getMappingStrategy() == 2) {
            return 1;
        }

        return suite.getMappingStrategy();
    }

    public void setIgnored(final IgnoredKeyValues ignored) {
        this.ignored = ignored;
    }

    @Override
    public boolean equals(final Object obj) {
        // Delegates to compareTo, so ignored columns and row mapping also decide equality, and any
        // non-ControlKey gives false.
        if(compareTo(obj) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal keys can differ in columns, values and rows (ignored columns, row-based mapping),
        // so all keys share one hash code.
        return 0;
    }

    /**
     * A string representing the ControlKey, suitable for viewing.
     */
    @Override
    public String toString() {
        // Short keys are returned whole, prefixed with the row when one is set.
        String key = getKeyString();
        if(key.length() <= MAX_VIEWABLE_KEY_SIZE) {
            if(row != NO_ROW) {
                return row + key;
            } else {
                return key;
            }
        }

        // in the comment below, the equal sign represents all of
        // the acceptable values.
        // "=== . . . ===, ===="
        // try to grab the first and last key
        int commaIndex = key.lastIndexOf(", ", 50);
        // lastIndexOf above finds the last ", " that starts at or before index 50; when there is
        // none, the head is cut at 50.
        if(commaIndex == -1) {
            commaIndex = 50;
        }

        // Keeps everything up to and including the comma, dropping the space after it.
        StringBuilder buff = new StringBuilder(key.substring(0, commaIndex + 1));

        buff.append("  . . . ");

        // The tail starts at the final ", " unless that is missing, leaves more than 25
        // characters, or falls inside the head; in those cases the last 10 characters are used.
        // Example: an 80-character key whose last ", " is at 72 gets the 8-character tail starting
        // there, while one at 40 gives 40 characters, so the last 10 are used.
        int commaIndex2 = key.lastIndexOf(", ");
        if(commaIndex2 == -1 || (key.length() - commaIndex2) > 25
          || commaIndex2 <= commaIndex + 1) {
            commaIndex2 = key.length() - 10;
        }

        buff.append(key.substring(commaIndex2, key.length()));

        if(row != NO_ROW) {
            return row + buff.toString();
        }
        return buff.toString();
    }

    /**
     * @param o The other ControlKey to do comparisons against. Never null.
     */
    private boolean containsSecurityKeys(final ControlKey o) {
        boolean ret = false;
        if(key.size() > 0 && o.key.size() > 0) {
            // Pairs the two column sets by position, not by name, and stops at the end of the
            // shorter set; the result is true as soon as both columns at one position are security
            // keys, and false for an empty map.
            Iterator<DataRetrievedKey> p1Cols = key.keySet().iterator();
            Iterator<DataRetrievedKey> p2Cols = o.key.keySet().iterator();

            while(p1Cols.hasNext() && p2Cols.hasNext()) {
                DataRetrievedKey p1Col = (DataRetrievedKey)p1Cols.next();
                DataRetrievedKey p2Col = (DataRetrievedKey)p2Cols.next();
                if(p1Col.isSecurityKey() && p2Col.isSecurityKey()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public int compareTo(final Object obj) {
        if(obj == this)
            return 0;
        if(obj instanceof ControlKey) {
            ControlKey o = (ControlKey)obj;

            // with row-based mapping the rows decide first; the key values are only
            // compared when the rows are equal and both keys carry security keys
            if(o.row != ControlKey.NO_ROW && getMapping(o) == 2) {
                int tempCompare = row.compareTo(o.row);
                if(tempCompare != 0) {
                    return tempCompare;
                }
                // Equal rows fall through to the value comparison only when a security-key pair is
                // found; otherwise the keys count as equal whatever their values.
                if(!containsSecurityKeys(o)) {
                    return tempCompare;
                }
            }

            ControlKey key1;
            ControlKey key2;
            Iterator<DataRetrievedKey> itr;
            boolean swapped = false;
            // The map with more columns is walked so that none of its columns is missed; on a tie,
            // this key is walked.
            if(o.key.size() <= this.key.size()) {
                key1 = this;
                key2 = o;
                itr = key1.key.keySet().iterator();
            } else {
                key1 = o;
                key2 = this;
                // Marks that results of key1 against key2 must be negated to stay relative to this
                // key.
                swapped = true;
                itr = key1.key.keySet().iterator();
            }

            for(; itr.hasNext();) {
                int ret;
                DataRetrievedKey columnObj = (DataRetrievedKey)itr.next();
                String theKey = (columnObj != null) ? columnObj.getKey() : null;

                // if either is ignored, ignore them both
                if((key2.ignored != null && key2.ignored.isIgnored(theKey))
                  || (key1.ignored != null && key1.ignored.isIgnored(theKey))) {
                    continue;
                }

                if(key2.key.containsKey(columnObj)) {
                    String value1 = (String)key1.key.get(columnObj);
                    String value2 = (String)key2.key.get(columnObj);

                    // The first shared, non-ignored column with differing values decides, taken in
                    // the walked map's iteration order.
                    ret = StringUtil.compareTo(value1, value2, false);

                    if(ret != 0) {
                        // Taking signum before negating keeps a result of Integer.MIN_VALUE from
                        // overflowing.
                        return swapped ? -Integer.signum(ret) : ret;
                    }
                } else {// It does not contain the element
                    if(!"".equals(theKey)) { // if it's "" then it's a single control key and it's equal
                        // the column is missing from the other key, so compare the string forms of both maps
                        ret = StringUtil.compareTo(key1.key.toString(), key2.key.toString(), false);
                        if(ret == 0) {
                            ret = -1; // as the key isn't contained in the other one
                        }

                        // Example: for this {A=1} and o {A=1, B=2}, o is walked. A matches, and B
                        // is missing from this key, so the map strings decide, with -1 if they
                        // match. The result is then negated because the maps were swapped.
                        return swapped ? -Integer.signum(ret) : ret;
                    }
                }
            }
            // Every column of the walked map matched, was ignored, or was the empty-named column
            // missing from the other map.
            return 0;
        }
        // This key ranks above any object that is not a ControlKey, null included.
        return 1;
    }

    public String getKeyString() {
        // Because this goes through equals, any key that compares equal to SINGLE_CONTROL_KEY, not
        // only that instance, shows as an empty string.
        if(this.equals(ControlKey.SINGLE_CONTROL_KEY)) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        Map.Entry<DataRetrievedKey, String> entry;

        for(Iterator<Map.Entry<DataRetrievedKey, String>> entrySetItr = key.entrySet().iterator(); entrySetItr.hasNext();) {
            entry = entrySetItr.next();
            DataRetrievedKey drk = entry.getKey();
            String keyObj = (drk != null) ? drk.getKey() : null;
            // The empty-named column of a single key is left out.
            if("".equals(keyObj)) {
                continue;
            }

            buffer.append(keyObj);
            // Example: {A=1, B=2} gives "A=1, B=2"; with keysOnly set, a value without content
            // loses its "=value" part.
            if(!keysOnly || StringUtil.hasContent(entry.getValue())) {
                buffer.append('=').append(entry.getValue());
            }
            if(entrySetItr.hasNext())
                buffer.append(", ");
        }

        return buffer.toString();
    }

    public Iterator<DataRetrievedKey> getColumns() {
        // The iterator runs over the live key set, so removing through it changes this key.
        return key.keySet().iterator();
    }

    public static ControlKey readFrom(final SerializationInput in, final MappingStrategyProvider suite) throws IOException, ClassNotFoundException {
        ControlKey controlKey;
        in.startClass();
        int version = in.readByteVersion();
        // The outer wrapper has its own version, separate from VERSION in readExternal, and only 1
        // is accepted.
        if(version != 1) {
            throw new UnsupportedVersion(version);
        }

        String name = in.readClassName();
        if(NL_OLD_PACKAGE.equals(name)) {
            name = ControlKey.class.getName();
        }

        try {
            // The named class is loaded without initialization and must be ControlKey or a
            // subclass with an accessible no-arg constructor; asSubclass throws ClassCastException
            // for any other class.
            Class<? extends ControlKey> controlKeyClass = Class.forName(name, false, ControlKey.class.getClassLoader()).asSubclass(ControlKey.class);
            controlKey = (ControlKey)controlKeyClass.newInstance();
        } catch(InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch(IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }

        // The provider is set before readExternal so that old formats can reset its strategy.
        controlKey.suite = suite;
        controlKey.readExternal(in);
        in.endClass();
        return controlKey;
    }

    public void writeOn(final SerializationOutput out) throws IOException {
        out.startClass(this);
        // Mirrors readFrom: the wrapper version, then the class name, then the body from
        // writeExternal, all between startClass and endClass.
        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
          throw new UnsupportedVersion(version);
        }

        String str;
        int size;
        switch(version) {
            case 1:
            case 2:
                // Versions 1 and 2 store the whole map as one string, parsed by getMap; version 2
                // puts an integer row before it.
                if (version == 2) {
                    setRow(in.readInt("row"));
                }
                str = FileUtil.readUTF(in, "str");
                setKey(getMap(str));
                break;
            case 3:
            case 4:
                // Version 3 stores the row as an integer and version 4 as a row reference, both
                // before the pairs.
                if (version == 4) {
                    setRow(MultiDataRowReference.readFrom(in));
                }
                if (version == 3) {
                  int r = in.readInt("r");
                  setRow(r);
                }

                size = in.readInt("size");
                for(int i = 0; i < size; i++) {
                    String col = in.readUTF("col");
                    String val = in.readUTF("val");
                    key.put(new DataRetrievedKey(col), val);
                }
                break;
            case 5:
                // Version 5 writes the pairs first and the row after them.
                size = in.readInt("keySize");
                for(int i = 0; i < size; i++) {
                    String col = in.readLongString("col", "");
                    String val = in.readLongString("val", "");
                    key.put(new DataRetrievedKey(col), val);
                }
                setRow(MultiDataRowReference.readFrom(in));
                break;
            default:
                // Version 6, the layout written by writeExternal, wraps the pairs in a list.
                size = in.startList("key");
                for (int i = 0; i < size; i++) {
                    in.prepareForListItem();
                    final String col = in.readLongString("col", "");
                    final String val = in.readLongString("val", "");
                    key.put(new DataRetrievedKey(col), val);
                }
                in.endList();
                setRow(MultiDataRowReference.readFrom(in));
                break;
        }

        if(version < 4 && suite != null) {
            // OK, so we've just read in an old construct.  Need to convert it.
            suite.setMappingStrategy(1);
        }

    }

    protected void writeExternal(final SerializationOutput out) throws IOException {
      out.writeByteVersion(VERSION);
      out.startList("key", key.size());
      for(Map.Entry<DataRetrievedKey, String> entry : key.entrySet()) {
        out.prepareForListItem();
        DataRetrievedKey drk = entry.getKey();
        final String col = (drk != null) ? drk.getKey(): null;
        // Null columns and values are written as empty strings, so a null column reads back as the
        // empty-named column.
        out.writeLongString(col == null ? "" : col, "col", "");
        final String val = entry.getValue();
        out.writeLongString(val == null ? "" : val, "val", "");
      }
      out.endList();
      // The row is written last, matching the read order of versions 5 and 6.
      row.writeOn(out);
    }

    private Map<DataRetrievedKey, String> getMap(final String strKey) {
        Map<DataRetrievedKey, String> map = new TreeMap<DataRetrievedKey, String>();
        // A null string yields the single-key map.
        if(strKey == null) {
            map.put(new DataRetrievedKey(""), "");
            return map;
        }
        // Pairs were joined with ", ", so after the first token each token starts with a space,
        // which substring(1, eq) drops. Example: "A=1, B=2" gives the tokens "A=1" and " B=2", so
        // the map {A=1, B=2}.
        StringTokenizer st = new StringTokenizer(strKey, ",");

        // the first pair has no leading space
        getMapHelper(st, map);

        while(st.hasMoreElements()) {
            String next = (String)st.nextToken();
            int eq = next.indexOf("=");
            // A token without "=" is joined to the next one, which drops the comma; if no token is
            // left, nextToken throws NoSuchElementException.
            while(eq == -1) {
                next += st.nextToken();
                eq = next.indexOf("=");
            }
            // reduce the string for use.  leading space went with
            // comma so no need to remove that.
            String col = (String)next.substring(1, eq);
            // Everything after the first "=" is the value, so a value may itself contain "=".
            String val = (String)next.substring(eq + 1);
            map.put(new DataRetrievedKey(col), val);
        }

        return map;
    }

    private void getMapHelper(final StringTokenizer st, final Map<DataRetrievedKey, String> map) {
        // Only the first pair is read here, without a leading space to strip; getMap loops over
        // the rest.
        if(st.hasMoreElements()) {
            String next = (String)st.nextToken();
            int eq = next.indexOf("=");
            // if there was a comma in the string then try to concat..
            // if there is only one key... oh well
            while(eq == -1) {
                next += st.nextToken();
                eq = next.indexOf("=");
            }
            // reduce the string for use
            String col = next.substring(0, eq);
            String val = (String)next.substring(eq + 1);
            map.put(new DataRetrievedKey(col), val);
        }
    }

    /**
     * Sets the default mapping strategy. This is the strategy that will be used only if the actual mapping
     * strategy (from the MappingStrategyProvider) cannot be used.
     */
    public void setDefaultMappingStrategy(final int mapping) {
        defaultMapping = mapping;
    }

    /**
     * Sets whether the key string leaves out the values of entries whose value has no content.
     */
    public void setKeysOnly(boolean keysOnly) {
        this.keysOnly = keysOnly;
    }

}
