package com.ellelia.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BrowserType {
    private static final int VERSION = 1;

    /**
     * readFrom returns getUniqueInstance() of what it read, not the new object.
     */
    public static SingleBrowserType NONE = new SingleBrowserType(SingleBrowserType.NONE_BROWSER_TYPE_VALUE);
    public static SingleBrowserType FIREFOX = new SingleBrowserType(SingleBrowserType.FIREFOX_BROWSER_TYPE_VALUE);
    public static SingleBrowserType IE = new SingleBrowserType(SingleBrowserType.IE_BROWSER_TYPE_VALUE);
    public static SingleBrowserType CHROME = new SingleBrowserType(SingleBrowserType.CHROME_BROWSER_TYPE_VALUE);

    /**
     * These must stay below the single types. Static fields initialize in textual order, so moving
     * them up would pass nulls.
     */
    public static CompositeBrowserType FF_AND_IE = new CompositeBrowserType(FIREFOX, IE);
    public static CompositeBrowserType ALL = new CompositeBrowserType(FIREFOX, IE, CHROME);
    public static CompositeBrowserType ALL_NON_WINDOWS = new CompositeBrowserType(FIREFOX, CHROME);

    /**
     * Get total number of browsers.
     * 
     * @return total number of browsers.
     */
    public abstract int getBrowserCount();

    /**
     * Remove one browser type from current instance.
     * 
     * @param type the browser type to removed.
     */
    public abstract BrowserType remove(SingleBrowserType type);

    /**
     * Get list of all browser types.
     * 
     * @return list of all browser types.
     */
    public abstract List<SingleBrowserType> getBrowserTypes();

    /**
     * Check if current browser type instance is one passed in.
     * 
     * @param type the browser type to be checked.
     * @return true if is same browser ; otherwise false.
     */
    public abstract boolean contains(SingleBrowserType... type);

    protected abstract BrowserType getUniqueInstance();

    /**
     * Get common browser types between <code>this</code> and <code>otherType</code>.
     * 
     * @param otherType the other browser type.
     * @return common browser types.
     */
    public BrowserType getCommonBrowserTypes(BrowserType otherType) {
        List<SingleBrowserType> commonTypes = new ArrayList<SingleBrowserType>();
        // Result order follows otherType's list.
        for (SingleBrowserType type : otherType.getBrowserTypes()) {
            if (this.contains(type))
                commonTypes.add(type);
        }
        return createBrowserType(commonTypes);
    }

    /**
     * Create browser types from a list of given <code>SingleBrowserType</code>s.
     * 
     * @param types the list of browser types.
     * @return generated <code>BrowserType</code>.
     */
    public static BrowserType createBrowserType(List<SingleBrowserType> types) {
        // No types gives NONE, one type gives that instance, and several give a new composite.
        BrowserType ret = NONE;
        int size = types.size();
        if (size == 1) {
            ret = types.get(0);
        } else if (size > 1) {
            ret = new CompositeBrowserType(types.toArray(new SingleBrowserType[0]));
        }
        return ret;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        // Any version other than 1 is rejected here, before the switch.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }

        switch (version) {
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
    }

    public static BrowserType readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        BrowserType type = null;
        in.startClass();
        // This outer version byte precedes the class name. The inner one is read by readExternal,
        // matching writeOn.
        int tver = in.readByteVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        try {
            // Needs a public no-argument constructor. ClassNotFoundException propagates, and for
            // the other failures only the message is kept.
            type = (BrowserType) Class.forName(name).newInstance();
        } catch (InstantiationException e) {
            throw new java.io.IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new java.io.IOException(e.getMessage());
        }
        type.readExternal(in);
        in.endClass();
        return type.getUniqueInstance();
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
}
