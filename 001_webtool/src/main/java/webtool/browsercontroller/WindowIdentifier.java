/*
 * Holds a browser window's name and zero-based index, which together form a locator string of the
 * form name;index:N. createFromWindowLocator parses such a string, getWindowLocator builds it, and
 * getDisplayName turns the pair into a label through BrowserControllerConstants. writeOn and
 * readFrom wrap the field data in a class header, while readExternal accepts two field formats
 * that differ only in how the prefix joins each field name. Through Searchable the window name is
 * offered as a single search field whose setter rewrites the name in place.
 */
package webtool.browsercontroller;

import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowIdentifier implements Searchable {

    /**
     * Field-format version written by writeExternal; it is separate from the header version that
     * writeOn always writes as 1.
     */
    private static final int VERSION = 2;
    /**
     * Separator between name and index in a locator; both parsers split at its first occurrence.
     */
    private static final String NL_INDEX_IDENT = ";index:"; //$NON-NLS-1$
    private static final String NL_WINDOW_NAME = "WindowName";  //$NON-NLS-1$
    private static final String NL_WINDOW_INDEX = "WindowIndex"; //$NON-NLS-1$

    /**
     * An empty name together with index -1 is the "unset" state tested by isEmpty; setWindowName
     * keeps the name non-null, so hashCode and isEmpty need no null checks.
     */
    private String windowName = ""; //$NON-NLS-1$
    private int windowIndex = -1;

    public WindowIdentifier() {
    }

    /**
     * Example: "main;index:2" gives name "main" and index 2, "main" gives "main" and -1, and null
     * gives "" and -1, the same as createDefault; "main;index:x" gives -1 and logs a warning.
     */
    public static WindowIdentifier createFromWindowLocator(String windowLocator) {
        windowLocator = windowLocator != null ? windowLocator : ""; //$NON-NLS-1$
        String windowName = getWindowName(windowLocator);
        int windowIndex = getWindowIndex(windowLocator);
        return new WindowIdentifier(windowName, windowIndex);
    }

    public static WindowIdentifier createDefault() {
        return new WindowIdentifier("", -1); //$NON-NLS-1$
    }

    public WindowIdentifier(String windowName, int windowIndex) {
        init(windowName, windowIndex);
    }

    private void init(String aWindowName, int aWindowIndex) {
        setWindowName(aWindowName);
        setWindowIndex(aWindowIndex);
    }

    public String getWindowName() {
        return windowName;
    }

    private void setWindowName(String aWindowName) {
        if (aWindowName == null) {
            aWindowName = ""; //$NON-NLS-1$
        }
        windowName = aWindowName;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    private void setWindowIndex(int aWindowIndex) {
        windowIndex = aWindowIndex;
    }

    /**
     * Default values produce ";index:-1", which createFromWindowLocator parses back to "" and -1.
     */
    public String getWindowLocator() {
        return windowName + NL_INDEX_IDENT + windowIndex;
    }

    /**
     * Returns the text before the first separator, or the whole string when there is none.
     */
    private static String getWindowName(String windowIdentifier) {
        String windowName = windowIdentifier;
        if (windowName != null) {
            int indexOfIdent = windowIdentifier.indexOf(NL_INDEX_IDENT);
            if (indexOfIdent > -1) {
                // trim off the index part of the windowIdentifier
                windowName = windowIdentifier.substring(0, indexOfIdent);
            }
        }
        return windowName;
    }

    public String getDisplayName() {
        String displayName = null;
        // An empty name falls back to the anonymous-container label, so the display name is never
        // built from an empty string.
        String displayWindowName = StringUtil.hasContent(windowName) ? windowName
                : BrowserControllerConstants.get("browser.contents.anonymous.container.name"); //$NON-NLS-1$
        if (windowIndex >= 0) {
            // Increase the windowIndex by 1 for display so that the first window
            // is "Window 1" (Rather than being named "Window 0")
            int displayIndex = windowIndex + 1;
            displayName = BrowserControllerConstants.get("browser.contents.window.label", String.valueOf(displayIndex), //$NON-NLS-1$
                    displayWindowName);
        } else {
            displayName = BrowserControllerConstants.get("browser.contents.window.label.without.index", //$NON-NLS-1$
                    displayWindowName);
        }
        return displayName;
    }

    /**
     * Parses whatever follows the first separator; a missing separator leaves the index at -1.
     */
    private static int getWindowIndex(String windowIdentifier) {
        int windowIndex = -1;
        if (windowIdentifier != null) {
            int indexOfIdent = windowIdentifier.indexOf(NL_INDEX_IDENT);
            if (indexOfIdent > -1) {
                int startIndex = indexOfIdent + NL_INDEX_IDENT.length();
                String index = windowIdentifier.substring(startIndex);
                windowIndex = safeParseInt(index);
            }
        }
        return windowIndex;
    }

    /**
     * Unparseable text yields -1, the same value as "no index", so callers cannot tell bad input
     * from an absent index.
     */
    private static int safeParseInt(String intString) {
        int integer = -1;
        try {
            integer = Integer.parseInt(intString);
        } catch (NumberFormatException nfe) {
            Logger.getLogger().warnTrace(nfe);
        }
        return integer;
    }

    /**
     * Uses a WindowListProvider found on the branch when there is one, passing the previous flag
     * through; otherwise previous is ignored and oldWindowName is parsed as a locator.
     */
    public static WindowIdentifier getWindowIdentifier(Branch branch, String oldWindowName,
            boolean previous) {
        WindowListProvider windowListProvider = (WindowListProvider) BranchUtil.getBranch(branch,
                WindowListProvider.class);
        if (windowListProvider != null) {
            return windowListProvider.getWindowIdentifier(oldWindowName, previous);
        }
        return WindowIdentifier.createFromWindowLocator(oldWindowName);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Exact class comparison, so an instance never equals an instance of a subclass even with
        // matching fields.
        if (!o.getClass().equals(this.getClass())) {
            return false;
        }
        WindowIdentifier other = (WindowIdentifier) o;
        if (StringUtil.equals(windowName, other.windowName) && windowIndex == other.windowIndex) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * windowName.hashCode() + windowIndex;
    }

    @Override
    public String toString() {
        return "(" + windowName + ", " + windowIndex + ")";
    }

    // serializable

    protected void readExternal(SerializationInput in, String externalNamePrefix)
            throws IOException, ClassNotFoundException {
        final byte version = in.readByteVersion();
        if (version < 1 || version > 2) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            // Version 1 streams use the prefix-without-underscore field names.
            setWindowName(in.readString(getBackwardsCompatibleSerializableName(
                    externalNamePrefix, NL_WINDOW_NAME)));
            setWindowIndex(in.readInt(getBackwardsCompatibleSerializableName(
                    externalNamePrefix, NL_WINDOW_INDEX), -1));
            break;
        case 2:
            setWindowName(in.readString(getSerializableName(externalNamePrefix, NL_WINDOW_NAME)));
            setWindowIndex(in.readInt(getSerializableName(externalNamePrefix, NL_WINDOW_INDEX), -1));
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out, String externalNamePrefix)
            throws IOException {
        out.writeByteVersion(VERSION);
        out.writeString(windowName, getSerializableName(externalNamePrefix, NL_WINDOW_NAME));
        out.writeInt(windowIndex, getSerializableName(externalNamePrefix, NL_WINDOW_INDEX), -1);
    }

    // serialization boilerplate

    public static WindowIdentifier readFrom(SerializationInput in, String externalNamePrefix)
            throws IOException, ClassNotFoundException {
        // The header version read here is the one writeOn writes, always 1; the field version is
        // checked later in readExternal.
        in.startClass();
        int version = in.readByteVersion();
        if (version != 1) {
            throw new UnsupportedVersion(version);
        }
        // The class name written by writeClassName decides which class is instantiated.
        String className = in.readClassName();
        
        // Map the class name from the old package to the current one
        final String NL_WEBTOOL_BROWSERTEST_WINDOWIDENTIFIER = "webtool.browsertest.WindowIdentifier";
        final String NL_WEBTOOL_BROWSERCONTROLLER_WINDOWIDENTIFIER = "webtool.browsercontroller.WindowIdentifier";
        // Streams written under the old package name are redirected to this class, so
        // Class.forName still finds it.
        if (StringUtil.equals(className, NL_WEBTOOL_BROWSERTEST_WINDOWIDENTIFIER)) {
            className = NL_WEBTOOL_BROWSERCONTROLLER_WINDOWIDENTIFIER;
        }
        WindowIdentifier windowIdentifier;

        try {
            // Needs a public no-argument constructor; a ClassNotFoundException from forName
            // propagates to the caller.
            windowIdentifier = (WindowIdentifier) Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }

        windowIdentifier.readExternal(in, externalNamePrefix);
        in.endClass();
        return windowIdentifier;
    }

    public final void writeOn(SerializationOutput out, String externalNamePrefix)
            throws IOException {
        out.startClass(this);
        // Must stay 1, because readFrom rejects any other header version.
        out.writeByteVersion(1); // NOT VERSION
        out.writeClassName();
        writeExternal(out, externalNamePrefix);
        out.endClass();
    }

    /**
     * Example: prefix "start" gives "start_WindowName"; a null prefix leaves "WindowName".
     */
    private String getSerializableName(String externalNamePrefix, String externalName) {
        if (externalNamePrefix != null) {
            externalName = externalNamePrefix + "_" + externalName; //$NON-NLS-1$
        }
        return externalName;
    }

    private String getBackwardsCompatibleSerializableName(String externalNamePrefix,
            String externalName) {
        // Version 1 joined the prefix and the external name without the "_" used by
        // {@link this#getSerializableName(String, String)}
        if (externalNamePrefix != null) {
            // Example: prefix "start" gives "startWindowName", the key that version 1 streams
            // contain.
            externalName = externalNamePrefix + externalName;
        }
        return externalName;
    }

    public boolean isEmpty() {
        // True exactly for the state built by createDefault or by parsing a null or empty locator.
        if (windowName.equals("") && windowIndex == -1) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /*
     * ##################### ## Searchable
     * #####################################
     */

    @Override
    public List<SearchField> getSearchFields() {
        List<SearchField> searchFields = new ArrayList<SearchField>();
        // The anonymous field is bound to this instance; setValue renames the window directly,
        // turning null into "" and leaving the index unchanged.
        SearchField windowID = new SearchField(IReplaceableConstants.WINDOW) {

            @Override
            public void setValue(String value) {
                WindowIdentifier.this.setWindowName(value);
            }

            @Override
            public String getValue() {
                return WindowIdentifier.this.getWindowName();
            }
        };
        searchFields.add(windowID);
        return searchFields;
    }

    public static List<String> getSearchFieldNames() {
        // Lists the same single name that getSearchFields uses, without needing an instance.
        return Arrays.asList(new String[] { IReplaceableConstants.WINDOW });
    }
}
