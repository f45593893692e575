/*
 * Represents one browser choice as an int code and implements the BrowserType queries for that
 * single choice. The codes are -1 for none, 0 for Firefox, 1 for IE and 3 for Chrome.
 * getBrowserType maps a code, including the combined code 2, to a shared BrowserType constant.
 * Both getUniqueInstance and the legacy int reader go through that mapping. writeExternal and
 * readExternal must stay in step: a version byte first, then the superclass fields, then
 * typeValue.
 */
package com.ellelia.util;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SingleBrowserType
extends BrowserType
implements Comparable<SingleBrowserType>
{
    /**
     * Format version that writeExternal writes first; readExternal accepts only values from 1 up
     * to this one.
     */
    private static final int VERSION = 1;

    static int NONE_BROWSER_TYPE_VALUE = -1;
    static int FIREFOX_BROWSER_TYPE_VALUE = 0;
    static int IE_BROWSER_TYPE_VALUE = 1;
    static int CHROME_BROWSER_TYPE_VALUE = 3;

    /**
     * Holds one of the codes above, and compareTo orders instances by it, so None sorts before
     * Firefox, IE and Chrome.
     */
    private int typeValue;

    /**
     * for serialization
     */
    SingleBrowserType() {
        super();
    }

    SingleBrowserType(int typeValue) {
        this.typeValue = typeValue;
    }

    @Override
    public int getBrowserCount() {
        // The none code counts as zero browsers, and every other code counts as one.
        return typeValue==NONE_BROWSER_TYPE_VALUE ? 0 : 1;
    }

    @Override
    public BrowserType remove(SingleBrowserType type) {
        // Removing an equal type leaves NONE, and removing any other type leaves this instance
        // unchanged.
        return equals(type) ? NONE : this;
    }

    @Override
    public List<SingleBrowserType> getBrowserTypes() {
        return Collections.singletonList(this);
    }

    @Override
    public boolean contains(SingleBrowserType... type) {
        // Only a single argument equal to this instance matches. Null, an empty array, or two or
        // more arguments give false even when one of them is this type.
        if (type == null || type.length != 1 || !equals(type[0])) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(SingleBrowserType other) {
        // here we simply rely upon the ordering of the static values
        return typeValue < other.typeValue ? -1 : typeValue == other.typeValue ? 0 : 1;
    }

    @Override
    protected BrowserType getUniqueInstance() {
        // Returns the shared constant for this code rather than this object, and an unrecognized
        // code resolves to NONE.
        return getBrowserType(typeValue);
    }

    @Override
    public String toString() {
        switch (typeValue) {
            case -1:
                return "None";
            case 0:
                return "Firefox";
            case 1:
                return "IE";
            case 2:
                return "Firefox, IE";
            case 3:
                return "Chrome";
            default:
                break;
        }
        return "None";
    }


    /**
     * Reads a legacy int browser type value and converts it to the matching <code>BrowserType</code>.
     */
    public static BrowserType deprecatedReadIntAndConvertToBrowserType(SerializationInput in, String name)
    throws IOException {
        // IE's code is passed to readInt along with the field name, and the int that is read is
        // then mapped. For example, 2 gives FF_AND_IE and an unknown code such as 7 gives NONE.
        final int typeValue = in.readInt(name, IE_BROWSER_TYPE_VALUE);
        return getBrowserType(typeValue);
    }

    private static BrowserType getBrowserType(int typeValue) {
        switch (typeValue) {
            case -1:
                return NONE;
            case 0:
                return FIREFOX;
            case 1:
                return IE;
            case 2:
                // legacy combined Firefox and IE value
                return FF_AND_IE;
            case 3:
                return CHROME;
            default:
                break;
        }
        // Codes outside the switch fall through to NONE instead of throwing.
        return NONE;
    }


    /**
     * Reads fields from the serialization input.
     *
     * @param in the serialization input to read fields from
     */
    protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Versions below 1 or above VERSION are rejected before any superclass field is read.
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        // The superclass fields come before typeValue, which matches the order in writeExternal.
        super.readExternal(in);
        switch (version) {
        case 1:
            typeValue = in.readInt("typeValue", NONE_BROWSER_TYPE_VALUE);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Writes fields to the serialization output.
     *
     * @param out the serialization output to write fields to
     */
    protected void writeExternal(SerializationOutput out)
    throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        // NONE's code is passed along with the field name, the same value readExternal passes when
        // reading it back.
        out.writeInt(typeValue, "typeValue", NONE_BROWSER_TYPE_VALUE);
    }
}
