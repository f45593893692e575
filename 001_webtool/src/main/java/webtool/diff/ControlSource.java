/*
 * Holds the expected ("control") content that a diff compares against, and serves it from one of
 * five sources chosen by the source code in its RegressionOptions: text or bytes kept in memory, a
 * file or per-row directory on disk, the current data source value, or the control recorded on a
 * WebItem. In-memory controls sit in parallel vectors indexed by one shared list of ControlKeys,
 * so a source can keep a separate control per data source row, and getKey picks the key from the
 * DiffContext unless the options ask for a single control. The setters either fill those vectors
 * or write files, creating a file or directory named after the project location when none is set.
 * The getAs methods read the control back as a ToolUsable, stream, File, String, lines or JDOM
 * Element. writeExternal always writes the newest layout, and readExternal still accepts every
 * older one.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.data.IgnoredKeyValues;
import com.ellelia.data.MappingStrategyProvider;
import com.ellelia.file.BaseFile;
import com.ellelia.file.Diff;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.net.BaseURL;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RestorableState;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.Writer;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.JDOMException;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.site.WebItem;
import webtool.tool.ObjectUsable;
import webtool.tool.RegressionInfo;
import webtool.tool.ToolVariableResolverUtil;
import webtool.xml.JDOMUtil;

/**
 * As a Branch it exposes the parent given at construction or by readFrom; the DiffTool, Tool,
 * BaseLocationProvider and MappingStrategyProvider lookups go through BranchUtil from this
 * instance or its parent, and when no DiffTool is found getExtension falls back to .txt and error
 * messages fall back to NL_DIFF_TOOL.
 */
public class ControlSource
    implements Branch, RegressionConstants
{
    /** Source Description for {@link WebItem} */
    private static final String STR_PATH_CONTROL = WebtoolConstants
            .get("path.control");
    /** Source Description for Data Source */
    private static final String STR_DATA_SOURCE = WebtoolConstants.get("data.source");
    /** Source Description for <code>File</code> */
    private static final String STR_FILE = WebtoolConstants.get("file");
    /** Source Description for Direct Text and Direct Binary */
    private static final String STR_TEXT = WebtoolConstants.get("editor");
    /** ControlSource Description. */
    private static final String STR_UNKNOWN_DIFF_CONTROL = WebtoolConstants
            .get("unknown.diff.control.source");
    /**
     * Message reported through the DiffContext when a WebItem input has no RegressionInfo to
     * supply a control.
     */
    private static final String STR_SPECIFIED_INPUT_DOES = WebtoolConstants
            .get("specified.input.does.not");
    /**
     * Message used by getAsLines to wrap any IOException from getAsString, with the original kept
     * as the cause.
     */
    private static final String STR_FAILED_GET_CONTROL = WebtoolConstants
            .get("failed.to.get.the");

    /**
     * Description handed to ObjectUsable for direct binary controls, whose MIME type is left as
     * unknown.
     */
    private static final String NL_BINARY_CONTENT = "Binary Content";
    // translatable: Difftool is in <name> mode.. ToolUsable input
    // specific is not an instance of WebItem
    /** Developer firewall. */
    private static final String NL_DIFFTOOL_IN = "Difftool is in ";
    /** Developer firewall. */
    private static final String NL_MODE_BUT_TOOL_USABLE = " mode but the ToolUsable input specific is";
    /** Developer firewall. */
    private static final String NL_NOT_INSTANCE_WEB_ITEM = " not an instance of WebItem";
    /** Developer firewall. */
    private static final String NL_DIFF_IN_UNKNOWN = "Diff is in an unknown controlSource";
    /** Developer firewall. */
    private static final String NL_DIFF_IN_BAD = "Diff is in a bad controlSource";
    /**
     * Tool name used in error messages when no DiffTool is found above this instance.
     */
    private static final String NL_DIFF_TOOL = "Diff Tool";
    /** Developer firewall. */
    private static final String NL_NULL_BINARY_CONTENT = "Null Binary Content for ";
    /**
     * Default field name for text controls in serialized data; readExternal also forces it for
     * versions below 4.
     */
    private static final String NL_TEXT_CONTROL = "textControl";

    /** Version of the serialized control data. */
    private static final byte VERSION = 6;
    
    /** <code>String</code> to use for controls read from
     * <code>Tool</code> or an external source. */
    public static final String DESCRIPTION_WEBITEM = STR_PATH_CONTROL;

    /** <code>String</code> to use for controls read from Data
     * Source. */
    public static final String DESCRIPTION_DATASOURCE = STR_DATA_SOURCE;

    /** <code>String</code> to use for controls read from a
     * <code>File</code>. */
    public static final String DESCRIPTION_FILE = STR_FILE;

    /** <code>String</code> for typing text into GUI. */
    public static final String DESCRIPTION_DIRECT_TEXT = STR_TEXT;

    /** <code>String</code> for typing binary into GUI. */
    public static final String DESCRIPTION_DIRECT_BINARY = STR_TEXT;

    /**
     * Set by the constructor or by readFrom before readExternal runs; it is the starting point for
     * the mapping strategy lookup and for resolving relative paths from old formats.
     */
    private Branch parent;
    
    /**
     * Final and never replaced: setRegressionOptions copies into it, so a reference from
     * getRegressionOptions keeps tracking this source.
     */
    private final RegressionOptions options = new RegressionOptions(0, 0);
    
    // map the retrieved text to a given control key.  The user then 
    // can select different keys to get different values.
    private Vector<ControlKey> keys;
    /**
     * Element i belongs to keys.get(i); binaryData uses the same indexing, so normally only one of
     * the two vectors is filled, and get checks the vector size for keys that were added through
     * the other one.
     */
    private Vector<String> textData;
    // TODO: this should be rewritten as Map<ControlKey, Object>
    private Vector<byte[]> binaryData;
    /**
     * Used by getKey for single-control options or a null DiffContext, and wherever
     * CURRENT_CONTROL_KEY is passed; storing under a concrete key moves it to that key.
     */
    private ControlKey currentKey = ControlKey.SINGLE_CONTROL_KEY;
    
    /**
     * Location of the control file, or of the directory holding one file per row, for
     * SOURCE_FILE_CONTROL; every assignment reparents it to this instance.
     */
    private RelativeLocation file;
    
    /** <code>String</code> name of Data Source Column used when
     * source is set to {@link
     * RegressionOptions#SOURCE_DATA_SOURCE}. */
    private String dataSourceColumn = null;
    /**
     * Attached to each concrete key stored through the text or binary setters.
     */
    private IgnoredKeyValues ignoredKeyValues;
    
    /**
     * Each is* test compares against one source code, so for SOURCE_DATA_SOURCE only isDataSource
     * is true and for SOURCE_WEB_ITEM_CONTROL all four are false.
     */
    public boolean isFile() {
        if (options.getSource() == RegressionOptions.SOURCE_FILE_CONTROL)
            return true;
        return false;
    }

    public boolean isDataSource() {
        if (options.getSource() == RegressionOptions.SOURCE_DATA_SOURCE)
            return true;
        else return false;
    }
    
    public boolean isText() {
        if (options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT)
            return true;
        return false;
    }
    
    public boolean isBinary() {
        if (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY)
            return true;
        return false;
    }
    
    /**
     * Construct with no parent or control source of
     * <code>SOURCE_DIRECT_TEXT</code>
     */
    public ControlSource() {
        // readFrom creates instances through Class.newInstance, so this and any subclass need an
        // accessible no-argument constructor.
        this(null, RegressionOptions.SOURCE_DIRECT_TEXT);
    }

    /**
     * Construct with no control file - i.e., null
     */
    public ControlSource(Branch parent, int controlSource) {
        // Delegates with a null file, so isRelativePath reports true and file controls fail until
        // a file is set or written.
        this(parent, controlSource, null);
    }
    
    /**
     * All three control vectors start empty and aligned, and ignoredKeyValues starts as a fresh,
     * empty set of rules.
     */
    public ControlSource(Branch parent, int controlSource, 
            RelativeLocation file) 
    {
        this.parent = parent;
        // Only touches options, so it can run before the vectors are created.
        setSource(controlSource);
        this.file = file;
        if (this.file != null) {
            // Reparents the given location to this instance, as setFile does.
            this.file.setParentBranch(this);
        }
        keys = new Vector<ControlKey>();
        textData = new Vector<String>();
        binaryData = new Vector<byte[]>();
        ignoredKeyValues = new IgnoredKeyValues();
    }
    
    public int getSource() {
        return options.getSource();
    }
    
    /**
     * Changes only the source code; stored controls stay in keys, textData and binaryData, so
     * switching from text to file and back finds the old text again.
     */
    public void setSource(int newSource) {
        options.setSource(newSource);
    }
    
    /**
     * Get the description for an instance of this class
     * @return Value as <code>String</code>; see {@link
     * #getDescription(int)}
     */
    public String getDescription() {
        return getDescription(options.getSource());
    }
    
    /**
     * Get the description for the source specified, which is one of
     * {@link RegressionOptions#SOURCE_DIRECT_TEXT},
     * {@link RegressionOptions#SOURCE_DIRECT_BINARY},
     * {@link RegressionOptions#SOURCE_FILE_CONTROL},
     * {@link RegressionOptions#SOURCE_DATA_SOURCE}
     * and {@link RegressionOptions#SOURCE_WEB_ITEM_CONTROL}.
     * @param source Integer representing source.
     * @return Value as <code>String</code>
     */
    static String getDescription(int source) {
        // Direct text and direct binary map to the same editor string, so a description alone
        // cannot tell them apart.
        switch (source) {
            case RegressionOptions.SOURCE_DIRECT_TEXT:
                return DESCRIPTION_DIRECT_TEXT;
            case RegressionOptions.SOURCE_DIRECT_BINARY:
                return DESCRIPTION_DIRECT_BINARY;
            case RegressionOptions.SOURCE_FILE_CONTROL:
                return DESCRIPTION_FILE;
            case RegressionOptions.SOURCE_DATA_SOURCE:
                return DESCRIPTION_DATASOURCE;
            case RegressionOptions.SOURCE_WEB_ITEM_CONTROL:
                return DESCRIPTION_WEBITEM;
            default:
            	// An unknown code is reported and its message returned as the description instead
            	// of throwing.
            	String unknown = STR_UNKNOWN_DIFF_CONTROL;
            	AppLogger.firewall(unknown);
                return unknown;
        }
    }

    /**
     * Dispatches a string on the current source; for data source, WebItem or unknown codes nothing
     * is stored and only a firewall message is logged.
     */
    public void setControlContent(ControlKey key, 
        String str) throws DetailedMessageException 
    {
        switch (options.getSource()) {
            case RegressionOptions.SOURCE_DIRECT_TEXT:
                setTextControlContent(key, str);
                break;
            case RegressionOptions.SOURCE_DIRECT_BINARY:
            	AppLogger.firewall("Setting binary content from a string");
                // String.getBytes with no charset encodes with the platform default charset.
                setBinaryControlContent(key, str.getBytes());
                break;
            case RegressionOptions.SOURCE_FILE_CONTROL:
                // A string goes to write2(File, String), which writes UTF-8.
                setFileControlContent(key, str);
                break;
            default:
            	String unknown = STR_UNKNOWN_DIFF_CONTROL;
                AppLogger.firewall(unknown + ": " + options.getSource());
        }
    }

    /**
     * Same dispatch as the String overload; the bytes are kept as they are for binary and file
     * sources.
     */
    public void setControlContent(ControlKey key, byte[] bf) 
    	throws DetailedMessageException 
    {
        switch (options.getSource()) {
            case RegressionOptions.SOURCE_DIRECT_TEXT:
                AppLogger.firewall("Setting binary content from a string");
                // new String(bytes) decodes with the platform default charset.
                setTextControlContent(key, new String(bf));
                break;
            case RegressionOptions.SOURCE_DIRECT_BINARY:
                setBinaryControlContent(key, bf);
                break;
            case RegressionOptions.SOURCE_FILE_CONTROL:
                // Bytes go to write2(File, byte[]) and are written unchanged.
                setFileControlContent(key, bf);
                break;
            default:
            	String unknown = STR_UNKNOWN_DIFF_CONTROL;
                AppLogger.firewall(unknown + ": " + options.getSource());
        }
    }
    
    /**
     * CURRENT_CONTROL_KEY is only a marker: content given under it is stored under currentKey,
     * which stays the same; a concrete key gets the ignored values, is stored and becomes the
     * current key.
     */
    public void setTextControlContent(ControlKey key, String control) {
        if (key == ControlKey.CURRENT_CONTROL_KEY) {
            // we get the current key, but never set it.
            put(textData, currentKey, control);
        } else {
            // Attaches this source's ignored values to the caller's key object before put looks it
            // up.
            key.setIgnored(ignoredKeyValues);
            
            put(textData, key, control);
            setCurrentKey(key);
        }
    }

    /**
     * Same rules as setTextControlContent, applied to binaryData.
     */
    public void setBinaryControlContent(ControlKey key, byte[] control) {
        if (key == ControlKey.CURRENT_CONTROL_KEY) {
            put(binaryData, currentKey, control);
        } else {
            key.setIgnored(ignoredKeyValues);
            
            put(binaryData, key, control);
            setCurrentKey(key);
        }
    }
    
    /**
     * Precondition: for a key already in keys, data must hold an element at that index, because
     * Vector.setElementAt throws ArrayIndexOutOfBoundsException past the end; readExternal version
     * 1 adds a null placeholder to binaryData for this reason.
     */
    private <T> void put (Vector<T> data, ControlKey key, T content) {
        // indexOf compares with equals, so an equal but distinct key object replaces the existing
        // entry instead of adding a new one.
        int index = keys.indexOf(key);
        
        if (index == -1) {
            // new value
            keys.add(key);
            // Appending to keys and data together keeps index i of both aligned; for example keys
            // [A, B] and data [a, b] become [A, B, C] and [a, b, c].
            data.add(content);
        } else {
            data.setElementAt(content, index); 
        }
    }
    
    /**
     * Returns null both for an unknown key and for a key whose index lies past the end of this
     * vector, which happens when the key was added through the other vector.
     */
    private <T> T get (Vector<T> data, ControlKey key) {
        int index = keys.indexOf(key);

        if ((index == -1) || (data.size() <= index)) {
            return null;
        } else {
            return data.get(index);
        }
    }
    
    /**
     * The marker key is swapped for currentKey; any other key is looked up directly.
     */
    public String getTextControlContent (ControlKey key) {
        if (key == ControlKey.CURRENT_CONTROL_KEY) {
            return get(textData, currentKey);
        }
        
        return get(textData, key);
    }
    
    /**
     * Positional access into textData; a position at or past the end gives null, and the position
     * must not be negative.
     */
    public String getTextControlContent (int position) {
        if (position < textData.size()) {
            return textData.elementAt(position);
        }
        return null;
    }
    
    /**
     * Returns the binary control as text; bytes are decoded with the platform default charset, and
     * a null entry such as the version 1 placeholder matches neither type test and yields "".
     */
    public String getBinaryControlContent (int position) {
        if (position < binaryData.size()) {
            // return the stored binary data as text
            Object retval = binaryData.elementAt(position);
            if (retval instanceof byte[]) {
                return new String((byte[]) retval);
            } else if (retval instanceof String) {
                return (String) retval;
            } else {
                return "";
            }
        }
        return null;
    }
    
    /**
     * Returns the stored array itself, or null when the key has no binary entry.
     */
    public byte[] getBinaryControlContent(ControlKey key) {
        if (key == ControlKey.CURRENT_CONTROL_KEY) {
            return get(binaryData, currentKey);
        }
        
        return get(binaryData, key);
    }
    
    public boolean isMultiple() {
        return options.isMultiple();
    }
    
    /**
     * Set the options associated with this control source.
     * @param ro A <code>RegressionOptions</code> instance
     */
    public void setRegressionOptions(RegressionOptions ro) {
        // Copies the values of ro into the existing options object rather than keeping ro.
        options.set(ro);
    }
    
    /**
     * Get the options associated with this control source.  The instance
     * returned is the one used by this control source.
     * @return A <code>RegressionOptions</code> instance
     */
    public RegressionOptions getRegressionOptions() {
        return options;
    }
    
    /**
     * Empties all three vectors together so they stay aligned; currentKey, file, options and
     * ignoredKeyValues are left as they are.
     */
    public void clearControls() {
        keys.clear();
        textData.clear();
        binaryData.clear();
    }
    
    /**
     * Set the key to be used by default for retrieving control data.
     * @param key
     */
    public void setCurrentKey(ControlKey key) {
        // Sets currentKey only; it does not check that any content exists under the key.
        currentKey = key;
    }
    
    /**
     * Get the current key.
     */
    public ControlKey getCurrentKey() {
        return currentKey;
    }
    
    /**
     * The new location is reparented to this instance; null clears the file.
     */
    public void setFile(RelativeLocation newFile) {
        this.file = newFile;
        if (file != null) {
            file.setParentBranch(this);
        }
    }
    
    public RelativeLocation getFile() {
        return file;
    }

    /**
     * Returns the relative path setting of the control file.
     * 
     * @return true if this is a relative path or there is no file, false if it is an absolute path
     */
    public boolean isRelativePath () {
    	// Without a file this reports true.
    	return file != null ? file.getPersistAsRelativePath () : true;
    }
    
    /**
     * Resolves the file with the DiffContext's variables, so the path can vary per row; a
     * directory holds one control per row, and a location that is not a FileProvider, such as a
     * BaseURL, is returned as it is.
     */
    private BaseLocation getControlFile (ControlKey key, DiffContext dc) throws IOException {
        BaseLocation ret = null;

        if (file != null) {
        	// Stays null when no file is set, and every caller turns null into an IOException.
        	ret = file.getFile(new BatchVariableResolver (dc));
        }
        if (ret instanceof FileProvider) {
        	File localFile = ((FileProvider)ret).getFile();
        	if (localFile != null) {
        		// The marker key asks for a single file, so a directory here is an error.
        		if (key == ControlKey.CURRENT_CONTROL_KEY) {
        			if ( localFile.isDirectory () ) {
        				FileNotFoundException e =  new FileNotFoundException(WebtoolConstants.get("is.directory.compound", localFile.getName()));
        				e.fillInStackTrace();
        				throw getWrappedException(e, localFile);
        			}
        		} else if ( localFile.isDirectory () ) {
        			// find the control by key equivalent from file storage
        			String index = key.getRow().getFileString(true);
        			// The row's file string is turned into a name by getRowFileName: if it returns
        			// 3 and the DiffTool's extension is .xml, the control is DS3.xml inside the
        			// directory.
        			File contentFile = new File (localFile, getRowFileName(index));
        			if ( !contentFile.exists () ) {
        				FileNotFoundException e = new FileNotFoundException(contentFile.getName ());
                        e.fillInStackTrace();
        				throw getWrappedException(e, contentFile);
        			}
        			// The per-row file replaces the directory as the result.
        			ret = new BaseFile (contentFile);
        		}
        	}
        }
        return ret;
    }
    
    /**
     * Save the passed in values as file data.
     * @param key
     * @param content A String or byte array
     * @throws DetailedMessageException
     */
    private void setFileControlContent(ControlKey key, 
        Object content) throws DetailedMessageException 
    {
    	// Resolves an existing file with the default resolver, not a DiffContext, then either
    	// writes into it or chooses a new name next to the project location.
    	String path = null;
		File localFile = null;
		if ( file != null ) {
			BaseLocation loc = file.getFile ( VariableResolverUtil.getDefaultResolver() );
			if ( loc instanceof FileProvider ) {
				localFile = ((FileProvider)loc).getFile();
			}
		}
		
		// if file is null we need to pick a filename.  
		if ( localFile == null ) {
            // The seed mixes the clock with this instance's identity hash, so two sources naming
            // files at the same moment get different seeds.
            Random rnd = new Random (System.currentTimeMillis () + System.identityHashCode (this));
            int id = rnd.nextInt (Integer.MAX_VALUE);
            
            // base the name on the project location
            BaseLocationProvider provider = (BaseLocationProvider)BranchUtil.getBranch(this, BaseLocationProvider.class);
            BaseLocation bl = null;
            if (provider != null) {
            	bl = provider.getBaseLocation();
            }
            // Without a base location nothing is written and no exception is thrown; the content
            // is dropped after the firewall message.
            if (bl == null) {
                AppLogger.firewall ("Project not saved!");
                return;
            } 
            
            String NL_DIFF = " - diff_";
            String testName = null;
            Tool toolTest = (Tool) BranchUtil.getLastBranch(this, Tool.class);
            if (toolTest != null) {
                testName = " - " + toolTest.getName();
            }

            // Example: identifier "proj", tool "Check" and id 123 give "proj - Check - diff_123";
            // without a Tool ancestor it is "proj - diff_123".
            path = bl.getIdentifier() + ((testName != null) ? testName : "")
                + NL_DIFF + id;
		}
		// if file data source
		// find the right filename
		if ((key == ControlKey.CURRENT_CONTROL_KEY) || (key == ControlKey.SINGLE_CONTROL_KEY) ) {
			if ( localFile == null ) {
	            localFile = new File (path + getExtension ());
	            // The new location is kept as a relative path, so later calls reuse this file
	            // instead of choosing another random name.
	            file = new RelativeLocation (FileUtil.attemptCanonicalPath (localFile), this, true);
			}
			write (localFile, content);
		} else {
            if (localFile == null) {
                // create a new directory to store diffs
                localFile = new File(path);
                // The directory name has no extension, unlike the single-file case.
                file = new RelativeLocation (FileUtil.attemptCanonicalPath (localFile), this, true);
            }
            // mkdir creates only the last level; if the path is an existing regular file or mkdir
            // fails, nothing is written and no error is raised.
            if ((localFile.exists() && localFile.isDirectory()) || localFile.mkdir()) {
                // one file per data source row
                String index = key.getRow().getFileString(true);
                File contentFile = new File (localFile, getRowFileName(index));
                write (contentFile, content);
            }
        }
    }
    
    // write a String or byte[] to a file
    private void write (File file, Object content) throws DetailedMessageException {
        // createNewFile does not create parent directories, so a missing parent ends in an
        // IOException, rethrown as a DetailedMessageException that names the file.
        try {
            if (file != null && (file.exists() || file.createNewFile())) {
                if (content instanceof String) {
                	write2(file, (String)content);
                } else if (content instanceof byte[]) {
                    write2(file, (byte[])content);
                } else {
                    // Only String and byte[] can be written; any other type is logged and becomes
                    // a DetailedMessageException with no cause.
                    AppLogger.firewall ( "Unexpected type: " + Util.debug(content) );
                    
                    throw new DetailedMessageException (null, 
                    		WebtoolConstants.get("an.error.occurred.while.write.compound", file.getName()), null, null);
                }
                // Shown only after a successful write.
                AppLogger.showMessage ( WebtoolConstants.get("wrote.compound", file) );
            }
        } catch (IOException ioe) {
        	throw new DetailedMessageException (ioe, 
            		WebtoolConstants.get("an.error.occurred.while.write.compound", file.getName()),
                    ioe.getMessage(), null);
        } 
    }        

    /**
     * Text is always written as UTF-8 whatever the preferences encoding, and the writer is closed
     * in the finally block even when write fails.
     */
    private static void write2 (File file, String content) throws IOException {
        Writer writer = FileUtil.createUTF8FileWriter(file);
        try {
            writer.write (content);
        } finally {
            writer.close ();
        }
    }
    
    /**
     * FileOutputStream truncates an existing file, so the new bytes replace the old control
     * entirely.
     */
    private static void write2 (File file, byte[] content) throws IOException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream (file);
            os.write (content);
        } finally {
            if (os != null) {
                os.close ();
            }
        }
    }
    
    /**
     * The column is read by isUsingDataSource; the getAs methods ignore it and take
     * dc.getDataValue() instead.
     */
    public void setColumnName(String columnName) {
        this.dataSourceColumn = columnName;
    }
    
    public String getColumnName() {
        return dataSourceColumn;
    }
    
    public IgnoredKeyValues getIgnoredKeyValues() {
        return ignoredKeyValues;
    } 
    
    /**
     * Keys already stored keep whatever ignored values they were given; the new object applies
     * only to keys stored later.
     */
    public void setIgnoredKeyValues (IgnoredKeyValues values) {
        this.ignoredKeyValues = values;
    }
    
    /**
     * Get as a file object, url object, etc.  Variables are not replaced;
     * see {@link #getAsString(ToolUsable, DiffContext)}.
     * @throws IOException 
     */
    public ToolUsable getAsToolUsable (ToolUsable input, DiffContext dc) throws IOException {
        // Picks the key through getKey, so with a multiple-control type each data source row gets
        // its own control.
        ControlKey key = getKey (dc);

        switch (options.getSource()) {
            case RegressionOptions.SOURCE_DIRECT_TEXT: {
            	// A missing text control becomes "" when no texts are stored at all, and an
            	// IOException otherwise.
            	String value = getSafeTextControlContent(key);
            	return new TextUsable(value);
            }
            case RegressionOptions.SOURCE_DIRECT_BINARY: {
            	// Unlike text, a missing binary control is always an error.
            	byte[] binaryVal = getBinaryControlContent(key);
            	if (binaryVal == null) {
            		String msg = WebtoolConstants.get("no.diff.control.compound", key);
            		throw new IOException (msg);
            	}
            	return new ObjectUsable(binaryVal, MIMEType.CONTENT_UNKNOWN, NL_BINARY_CONTENT);
            }
            case RegressionOptions.SOURCE_FILE_CONTROL: {
                BaseLocation loc = getControlFile(key, dc);
                if (loc == null) {
                    // Null means no file is set or it did not resolve, giving the generic message
                    // without a location.
                    throw getWrappedException(null, null);
                }
                if ( !(loc.exists()) ) {
                    throw getWrappedException(new FileNotFoundException(loc.getName()), loc);
                }
                // FileProvider gives a local File and BaseURL gives a URL; any other location is
                // treated as a path built from its toString.
                if (loc instanceof FileProvider) {
                	return new FileUsable(((FileProvider) loc).getFile());
                } else if (loc instanceof BaseURL) {
                	return new URLUsable(((BaseURL) loc).getURL());
                } else {
                	return new FileUsable(new File (loc.toString()));
                }
            }
            case RegressionOptions.SOURCE_DATA_SOURCE:
            	// The data value is passed on with no variable resolution.
            	return new TextUsable(dc.getDataValue());
            case RegressionOptions.SOURCE_WEB_ITEM_CONTROL: {
                // Returns the input's WebItem itself rather than its recorded control; input is
                // only used in this branch, and any other specific gives null after a firewall
                // message.
                Object specific = input.getSpecific();
                if (specific instanceof WebItem) {
                    return (WebItem)specific;
                } else {
                    AppLogger.firewall(NL_DIFFTOOL_IN + getDescription() + 
                            NL_MODE_BUT_TOOL_USABLE + NL_NOT_INSTANCE_WEB_ITEM);
                    return null;
                }
            }
            default: {
                AppLogger.firewall(NL_DIFF_IN_UNKNOWN);
            }
        }
        return null;
    }
    
    /**
     * Get as an InputStream.  Variables are not replaced; see
     * {@link #getAsString(ToolUsable, DiffContext)}.
     * @throws IOException
     */
    public InputStream getAsInputStream (ToolUsable input, DiffContext dc) throws IOException {
        // The stream belongs to the caller, who must close it.
        ControlKey key = getKey (dc);

        switch (options.getSource()) {
            case RegressionOptions.SOURCE_DIRECT_TEXT: {
            	String value = getSafeTextControlContent(key);            	
            	// StringBufferInputStream keeps only the low eight bits of each character, while
            	// the data source branch encodes with getBytes.
            	return new StringBufferInputStream(value);
            }
            case RegressionOptions.SOURCE_DIRECT_BINARY: {
            	byte[] binaryVal = getBinaryControlContent(key);
            	if (binaryVal == null) {
            		String msg = WebtoolConstants.get("no.diff.control.compound", key);
            		throw new IOException (msg);
            	}
            	return new ByteArrayInputStream(binaryVal);
                 
            }
            case RegressionOptions.SOURCE_FILE_CONTROL: {
            	BaseLocation loc = getControlFile(key, dc);
            	if (loc == null) {
            		throw getWrappedException(null, null);
            	}
            	if ( !(loc.exists()) ) {
            		throw getWrappedException(new FileNotFoundException(loc.getName()), loc);
            	} 
                try {
                    // Open failures are wrapped with the tool name and the location.
                    return loc.openInputStream ();
                } catch (IOException e) {
                    throw getWrappedException (e, loc);
                }
            }
            case RegressionOptions.SOURCE_DATA_SOURCE: {
            	// Encodes the data value with the platform default charset.
            	return new ByteArrayInputStream(dc.getDataValue().getBytes());
            }
            case RegressionOptions.SOURCE_WEB_ITEM_CONTROL: {
                ByteArrayInputStream stream = null;
                Object specific = input.getSpecific();
                if (specific instanceof WebItem) {
                    WebItem webItem = (WebItem)specific;
                    // A WebItem without RegressionInfo is reported to the DiffContext and the
                    // method returns null instead of throwing.
                    RegressionInfo info = RegressionInfo.getInfo (webItem, false); 
                    if (info == null) {
                    	String msg = STR_SPECIFIED_INPUT_DOES;
                        dc.report(MiscError.create(webItem, 0, msg, "", null), true);
                    } else {
                        stream = new ByteArrayInputStream(info.getControl().getBytes());
                    }
                } else {
                    AppLogger.firewall(NL_DIFFTOOL_IN + getDescription() + 
                            NL_MODE_BUT_TOOL_USABLE + NL_NOT_INSTANCE_WEB_ITEM);
                }
                // Null when the input is not a WebItem or has no RegressionInfo.
                return stream;
            }
            default: {
                AppLogger.firewall(NL_DIFF_IN_UNKNOWN);
            }
        }
        return null;
    }
    
    /**
     * Only a file source that resolves to a local file gives a File; every other source, and a URL
     * location, gives null after a warning.
     */
    public File getAsFile (DiffContext dc) throws IOException {
    	File ret = null;
    	ControlKey key = getKey (dc);
    	
    	switch (options.getSource()) {
    	  case RegressionOptions.SOURCE_FILE_CONTROL:
    		BaseLocation loc = getControlFile(key, dc);
    		if (loc == null) {
    			throw getWrappedException(null, null);
    		}
    		if ( !(loc.exists()) ) {
    			throw getWrappedException(new FileNotFoundException(loc.getName()), loc);
    		} 
    		// A location that exists but is not a FileProvider leaves ret null.
    		if ( loc instanceof FileProvider ) {
    			ret = ((FileProvider)loc).getFile();
    		}
    		break;
    		default:
    	}
    	
    	if ( ret == null ) {
    		Logger.getLogger().warn("Cannot get as File from sources that are not a file!");
    	}
    	
    	return ret;
    }
    
    /**
     * Get the control source as a String. Replace any variables in the control
     * source with the value from the DiffContext.
     * @param input ToolUsable input driving the diff
     * @param dc DiffContext used to resolve variables.
     * @return control as String with context Variables replaced.
     * @throws IOException
     */
    public String getAsString (ToolUsable input, DiffContext dc) throws IOException {
        // Only the direct text branch resolves variables through ToolVariableResolverUtil; binary,
        // file, data source and WebItem controls are returned as read.
        ControlKey key = getKey (dc);

        switch (options.getSource()) {
            case RegressionOptions.SOURCE_DIRECT_TEXT: {
                String control = getSafeTextControlContent(key);
                control = ToolVariableResolverUtil.resolve(control, dc);
                return control;
            }
            case RegressionOptions.SOURCE_DIRECT_BINARY: {
            	byte[] binaryVal = getBinaryControlContent(key);
            	if (binaryVal == null) {
            		String msg = WebtoolConstants.get("no.diff.control.compound", key);
            		throw new IOException (msg);
            	}
                // Bytes are decoded with the platform default charset.
                return new String(binaryVal);
            }
            case RegressionOptions.SOURCE_FILE_CONTROL: {
            	BaseLocation loc = getControlFile(key, dc);
            	if (loc == null) {
            		throw getWrappedException(null, null);
            	}
            	if ( !(loc.exists()) ) {
            		throw getWrappedException(new FileNotFoundException(loc.getName()), loc);
            	} 
                try {
                    // The file is decoded with the encoding from the preferences, which can differ
                    // from the UTF-8 that write2 uses.
                    return FileUtil.getContents
                        (FileUtil.createReader (loc.openInputStream(), 
                                                true, 
                                                PreferencesDependentUtil.getPreferencesEncoding ()));
                } catch (IOException e) {
                    throw getWrappedException (e, loc);
                } 
            }
            case RegressionOptions.SOURCE_DATA_SOURCE:
                // The raw data value for the current row, with no lookup by column name.
                return dc.getDataValue();
            case RegressionOptions.SOURCE_WEB_ITEM_CONTROL: {
                Object specific = input.getSpecific();
                if (specific instanceof WebItem) {
                    WebItem webItem = (WebItem)specific;
                    RegressionInfo info = RegressionInfo.getInfo (webItem, false); 
                    if (info == null) {
                    	String msg = STR_SPECIFIED_INPUT_DOES;
                        dc.report(MiscError.create(webItem, 0, msg, "", null), true);
                    } else {
                        return info.getControl();
                    }
                } else {
                    AppLogger.firewall(NL_DIFFTOOL_IN + getDescription() + 
                            NL_MODE_BUT_TOOL_USABLE + NL_NOT_INSTANCE_WEB_ITEM);
                }
                // Reached when the WebItem has no RegressionInfo or the input is not a WebItem;
                // the method then returns "", so callers get an empty control rather than an
                // error.
                break;
            }
            default: {
                AppLogger.firewall(NL_DIFF_IN_BAD);
                break;
            }
        }
        return "";
    }
    
    public String[] getAsLines (ToolUsable input, DiffContext dc, boolean ignoreWhitespace)
                         throws IOException {
        try {
            // Every IOException from getAsString, including a missing control, is rewrapped with
            // STR_FAILED_GET_CONTROL and the original kept as the cause.
            return Diff.lines(getAsString(input, dc), ignoreWhitespace);
        } catch (IOException e) {
        	String msg = STR_FAILED_GET_CONTROL;
            throw new IOException (msg, e);
        } 
    }
    
    /**
     * Follows getAsString's choice of branch, but parses the result into a JDOM Element; only
     * direct text has its variables resolved before parsing.
     */
    public Element getAsElement (ToolUsable input, DiffContext dc) throws JDOMException, IOException {
        ControlKey key = getKey (dc);

        switch (options.getSource()) {
            case RegressionOptions.SOURCE_DIRECT_TEXT:
            {
                String value = getSafeTextControlContent(key);
            	value = ToolVariableResolverUtil.resolve(value, dc);
                return JDOMUtil.getElement (value, true);
            }
            case RegressionOptions.SOURCE_DIRECT_BINARY:
            {
            	byte[] binaryVal = getBinaryControlContent(key);
            	if (binaryVal == null) {
            		String msg = WebtoolConstants.get("no.diff.control.compound", key);
            		throw new IOException (msg);
            	}
                return JDOMUtil.getElement(new String(binaryVal), true);
            }
            case RegressionOptions.SOURCE_FILE_CONTROL: {
            	BaseLocation loc = getControlFile(key, dc);
            	if (loc == null) {
            		throw getWrappedException(null, null);
            	}
            	if ( !(loc.exists()) ) {
            		throw getWrappedException(new FileNotFoundException(loc.getName()), loc);
            	} 
                try {
                    // The file is parsed straight from its stream, so the XML parser detects the
                    // encoding instead of the preferences encoding used by getAsString.
                    return JDOMUtil.getElement (loc.openInputStream(), true);
                } catch (IOException e) {
                    throw getWrappedException(e, loc);
                } 
            }
            case RegressionOptions.SOURCE_DATA_SOURCE:
                return JDOMUtil.getElement (dc.getDataValue(), true);
            case RegressionOptions.SOURCE_WEB_ITEM_CONTROL:
                // Goes through getAsString, so a WebItem without info passes "" to the parser.
                return JDOMUtil.getElement (getAsString(input, dc), true);
            default:
                AppLogger.firewall(NL_DIFF_IN_BAD);
        }
        // Reached only for an unknown source code.
        return null;
    }
    
    /**
     * Example: with no texts stored, any key gives "", so a new direct text source compares
     * against empty text; with texts for rows 1 and 2 but a key for row 3, it throws.
     */
    private String getSafeTextControlContent(ControlKey key) throws IOException {
    	String value = getTextControlContent (key);  
    	if (value == null) {
    		// textData.size() counts every stored text, not only those for the current row.
    		if (textData.size() != 0) {
				// no data in the specified control!
				String msg = WebtoolConstants.get("no.diff.control.compound", key);
				throw new IOException (msg);
			}
    		value = "";
    	}
    	return value;
    }
    
    /**
     * Builds the IOException for control failures: a FileNotFoundException gets the control.file
     * messages and anything else, including a null e, gets the error.reading messages; a null f
     * chooses the variant without a location.
     */
    private IOException getWrappedException (IOException e, Object f) {
        String toolName;
        
        DiffTool tool = (DiffTool) BranchUtil.getBranch(this, DiffTool.class);
        if (tool == null) {
        	toolName = NL_DIFF_TOOL;
        } else {
        	toolName = tool.getName();
        }
        
        if (e instanceof FileNotFoundException) {
        	return new IOException ((f == null) ? 
        			WebtoolConstants.get("control.file.compound", toolName) : 
        		    		WebtoolConstants.get("control.file.compound2", toolName, f), e);
        } else {
            String m = (f == null) ?
            		WebtoolConstants.get("error.reading2.compound", toolName) :
            			WebtoolConstants.get("error.reading2.compound2", toolName, f);
        	return new IOException (m, e);
        }
    }
    
    /**
     * A new key is built on every call from the retrieved data and row, and it is not given
     * ignoredKeyValues here; lookups then depend on ControlKey.equals matching the stored keys.
     */
    private ControlKey getKey(DiffContext dc) {
        if (options.getType() == RegressionOptions.TYPE_SINGLE_CONTROL || dc == null) {
            return currentKey;
        } else {
            return new ControlKey(dc.getDataRetrieved(), dc.getDataRetrievedRow(), getMappingStrategyProvider());
        }
    }

    
    /**
     * Returns the live vector; changing it without textData or binaryData breaks the index
     * alignment.
     */
    public Vector<ControlKey> getKeys() {
        return keys;
    }
    
    /**
     * Get the number of stored controls: the number of text or binary
     * entries for direct text and direct binary sources, otherwise 1.
     * @return The number of controls.
     */
    public int getControlCount() {
        // Counts entries for direct sources only; file, data source and WebItem sources report 1
        // whether or not any control exists.
        if (options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT) {
            return textData.size();
        }
        if (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY) {
            return binaryData.size();
        }
        return 1;
    }
    
    /**
     * Compares options, file, column name and, only for direct text, textData; binary content,
     * keys, currentKey and ignoredKeyValues play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof ControlSource) {
            ControlSource other = (ControlSource)obj;
            boolean mapEquals = true;
            if (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY) {
                mapEquals = true; //TODO: need to know how to check equality
            } else if (options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT){
                mapEquals = textData.equals(other.textData);
            }
            if (options.equals(other.options)
                && mapEquals
                && Util.equals(file, other.file)
                && StringUtil.equals(dataSourceColumn, other.dataSourceColumn)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
    
    @Override
    public Branch getParentBranch () {
    	return parent;
    }
    
    /**
     * Starts the lookup from parent rather than this, so a ControlSource with no parent gets
     * whatever BranchUtil.getBranch returns for null.
     */
    private MappingStrategyProvider getMappingStrategyProvider () {
        return (MappingStrategyProvider)BranchUtil.getBranch(parent, MappingStrategyProvider.class);
    }

    /**
     * Read a control source from the given serialization input using the
     * default text control name.
     * @param in
     */
    public static ControlSource readFrom (SerializationInput in, Branch parent)
        throws IOException, ClassNotFoundException
    {
        return readFrom(in, parent, null);
    }
    
    /**
     * Read a control source from the given serialization input.
     */
    public static ControlSource readFrom (SerializationInput in, Branch parent, String externalName)
        throws IOException, ClassNotFoundException
    {
        // The outer envelope has its own version, which must be 1, separate from VERSION inside
        // readExternal; the class name is read and instantiated by reflection so subclasses
        // round-trip, and a ClassNotFoundException from Class.forName propagates.
        in.startClass ();
        int version = in.readByteVersion ();
        if (version != 1) {
            throw new UnsupportedVersion(version);
        }
        String name = in.readClassName();
        ControlSource controlSource;
        try {
        	Class<?> controlSourceClass = Class.forName(name);
        	controlSource = (ControlSource)controlSourceClass.newInstance();
        } catch (InstantiationException e) {
        	throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
        	throw new IOException(e.getMessage());
        }
        // Assigned before readExternal, which needs parent for the mapping strategy provider and
        // for resolving relative paths from old formats.
        controlSource.parent = parent;
        
        // let the conf read its values
        controlSource.readExternal(in, externalName);
        
        in.endClass();
        return controlSource;
    }
    
    public void writeOn (SerializationOutput out) throws IOException {
        writeOn (out, null);
    }
    
    /**
     * Write the control source to the given serialization output.
     */
    public void writeOn (SerializationOutput out, String externalName)
        throws IOException
    {
        // The order must mirror readFrom: class start, envelope version 1, class name, body, class
        // end.
        out.startClass (this);
        out.writeByteVersion (1);
        out.writeClassName ();
        
        writeExternal (out, externalName);
        out.endClass ();
    }
    
    /**
     * Read from 'in'.  This base class implementation accepts data
     * of version 1 up to {@link #VERSION}.
     */
    protected void readExternal (SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
    	// Versions 2 to 6 read a version-specific part and then a shared tail; version 1 has a
    	// layout of its own and returns early.
    	int version = in.readByteVersion ();

        // Accepts 1 through VERSION (6); anything else throws UnsupportedVersion before any state
        // changes.
        if ((version > ControlSource.VERSION) || (version < 1)) {
            throw new UnsupportedVersion(version);
        }
        
        switch (version) {
            // Version 1 held one text control, one binary control, a file path and a column, with
            // no type, so the type is forced to single control.
            case 1: {
                options.setType (RegressionOptions.TYPE_SINGLE_CONTROL);
                
                options.setSource(in.readInt("optionsSource"));
                // currentKey here is a concrete key, so it gets the ignored values, becomes the
                // first entry in keys and stays current.
                setTextControlContent(currentKey, in.readLongString(NL_TEXT_CONTROL));
                // After the text is stored, keys has currentKey at index 0 but binaryData is
                // empty; the null placeholder gives put an element to replace at index 0.
                binaryData.add(null); // starting binary content position
                setBinaryControlContent(currentKey, (byte[])in.readObject("binaryControl"));
                
                File oldFile = null;
                boolean oldPersistAsRelative = true;

                // convert the stored separators to the platform's
                String f = FileUtil.readUTF (in, "file");
                if (f != null) {
                    f = f.replace ('\\', File.separatorChar);
                    oldFile = new File (f);
                    if (oldFile.isAbsolute ()) {
                        oldPersistAsRelative = false;
                    } else {
                        oldFile = new File (FileUtil.getBaseFile (parent).getParentFile (), f);
                    }
                }
                if (oldFile != null) {
                    file = new RelativeLocation (FileUtil.attemptCanonicalPath (oldFile),
                                                 this,
                                                 oldPersistAsRelative);
                }
                
                dataSourceColumn = FileUtil.readUTF (in, "dataSourceColumn");
                
                return;
            }
            // Version 2 has no version-specific part; everything comes from the shared tail.
            case 2: {
                break;
            }
            // Versions 3 and 4 put ignoredKeyValues before the shared tail.
            case 4:
            case 3: {
                ignoredKeyValues = IgnoredKeyValues.readFrom(in);
                break;
            }
            // Version 6 adds an optional RelativeLocation, then reads the same body as version 5.
            case 6: {
                if (in.readBoolean("file")) {
                    file = RelativeLocation.readFrom (in, this);
                }
            } //fall through
            // Versions 5 and 6 store the source, a list of controls for direct sources, then
            // ignoredKeyValues; the tail then skips those parts and the file path.
            case 5: {
                options.setSource(in.readInt("optionsSource"));
                if ((options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT)
                    || (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY))
                {
                    int size = in.startList("control");
                    for (int i = 0; i < size; i++) {
                        in.prepareForListItem();
                        ControlKey key = ControlKey.readFrom(in, getMappingStrategyProvider());
                        if (options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT) {
                            // A null externalName falls back to the default field name; after the
                            // first item the default is kept for the rest of the list.
                            if (externalName == null) {
                                externalName = NL_TEXT_CONTROL;
                            }
                            setTextControlContent(key, in.readLongString(externalName));
                        } else if (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY) {
                            setBinaryControlContent(key, (byte[])in.readObject("binaryControl"));
                        }
                    }
                    in.endList();
                }
                ignoredKeyValues = IgnoredKeyValues.readFrom(in);
                break;
            }
            default: {
                throw new UnsupportedVersion(version);
            }
        }
        
        // versions before 5 store the source and the controls after the version specific part
        if (version < 5) {
            options.setSource(in.readInt("optionsSource"));
        }
        options.setType(in.readInt("optionsType"));
        if ((version < 5) && ((options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT)
            || (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY)))
        {
            // Older versions used a count rather than a list, so no prepareForListItem or endList
            // is called.
            int size = in.readInt("dataSize");
            for (int i = 0; i < size; i++) {
                ControlKey key = ControlKey.readFrom(in, getMappingStrategyProvider());
                if (options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT) {
                    // Versions below 4 always used the default field name, whatever the caller
                    // passed.
                    if ((externalName == null) || (version < 4)) {
                        externalName = NL_TEXT_CONTROL;
                    }
                    setTextControlContent(key, in.readLongString(externalName));
                } else if (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY) {
                    setBinaryControlContent(key, (byte[])in.readObject("binaryControl"));
                }
            }
        }

        // Versions before 6 stored the file as a path string rather than a RelativeLocation.
        if (version < 6) {
            File oldFile = null;
            boolean oldPersistAsRelative = true;

            String f = FileUtil.readUTF (in, "file");
            if (f != null) {
                f = f.replace ('\\', File.separatorChar);
                oldFile = new File (f);
                if (oldFile.isAbsolute ()) {
                    oldPersistAsRelative = false;
                } else {
                    File baseFile = FileUtil.getBaseFile(parent);
                    // Without a base file the relative path is kept as it is, resolved by the
                    // platform against its working directory, and the lookup failure is logged.
                    if (baseFile == null) {
                        oldFile = new File(f);
                        AppLogger.firewall("Failed to get base location.  parent: " +
                        					Util.debug(parent) + 
                        					", base location provider: " +
                        					BranchUtil.debug(this));
                    } else {
                    	oldFile = new File (baseFile.getParentFile (), f);
                    }
                }
            }
            if (oldFile != null) {
                file = new RelativeLocation (FileUtil.attemptCanonicalPath (oldFile),
                                             this,
                                             oldPersistAsRelative);
            }
        }
        // Read last in every version from 2 on, matching the end of writeExternal.
        dataSourceColumn = FileUtil.readUTF (in, "dataSourceColumn");
    }
    
    /**
     * Writes the version 6 layout: file flag and location, source, control list for direct
     * sources, ignored values, type, then column; readExternal's case 6 and its shared tail read
     * exactly this order.
     */
    protected void writeExternal (SerializationOutput out, String externalName) throws IOException {
        // Serialize the regression options.
        out.writeByteVersion(VERSION);
        
        out.writeBoolean(file != null, "file");
        if (file != null) {
            file.writeOn(out);
        }
        
        out.writeInt (options.getSource(), "optionsSource");

        if (options.getSource() == RegressionOptions.SOURCE_DIRECT_TEXT) {
            // The declared size is textData.size() but one item is written per key, so the count
            // relies on every key having a text entry.
            out.startList("control", textData.size());
            String textControlName = externalName != null ? externalName : NL_TEXT_CONTROL;
            for (ControlKey key : keys) {
                out.prepareForListItem();
                key.writeOn(out);
                // getTextControlContent with a concrete key is a direct lookup, so a key without
                // text writes null.
                out.writeLongString(getTextControlContent(key), textControlName);
            }
            out.endList();
        } else if (options.getSource() == RegressionOptions.SOURCE_DIRECT_BINARY) {
            out.startList("control", binaryData.size());
            for (ControlKey key : keys) {
                out.prepareForListItem();
                key.writeOn(out);
                byte[] bytes = getBinaryControlContent(key);
                // A missing binary entry is written as an empty array, so it reads back as an
                // empty control rather than null.
                if (bytes == null) {
                	bytes = new byte[0];
                    AppLogger.firewall(NL_NULL_BINARY_CONTENT + key);
                }
                out.writeObject(bytes, "binaryControl");
            }
            out.endList();
        }
        
        // Written for every source, not only the direct ones, as readExternal expects.
        ignoredKeyValues.writeOn(out);
        
        out.writeInt (options.getType(), "optionsType");
        FileUtil.writeUTF (out, dataSourceColumn, "dataSourceColumn");
    }
    
    /**
     * @return An object that encapsulates the data that should be saved from this instance
     * (not an new clone, but the actual state at the moment).
     */
    public RestorableState getState () {
        // Wraps this live instance in a ControlState.
        return new ControlState (this);
    }
    
    /**
     * Get the index file name defined for a given row; use extension defined for default control file
     * extension in <code>DiffTool</code> in which this control source is defined.
     * @param index Row name.
     * @return File name as string.
     */
    private String getRowFileName (String index) {
    	// don't translate
    	final String NL_DS = "DS"; // external file format
    	// Example: index 7 with a DiffTool extension of .xml gives DS7.xml; the DS prefix is part
    	// of the file format and must not change.
    	return NL_DS + index + getExtension ();
    }
    
    private String getExtension() {
        // Without a DiffTool ancestor the extension falls back to .txt.
        DiffTool tool = (DiffTool) BranchUtil.getBranch(this, DiffTool.class);
        if (tool == null) {
            return ".txt";
        }
        return tool.getDefaultControlFileExtension();
    }
    
    /**
     * Check if this control source uses one of the given data source variables.
     */
    public boolean isUsingDataSource(Set<String> columns) {
        // File sources ask their location, and data sources match their column name, where a null
        // set counts as a match for any column; direct text, binary and WebItem sources always
        // report false.
        boolean ret = false;
        switch (getSource()) {
            case RegressionOptions.SOURCE_FILE_CONTROL:
                ret = (file != null) && file.isUsingDataSource(columns);
                break;
            case RegressionOptions.SOURCE_DATA_SOURCE:
                ret = ((columns  == null) || columns.contains(getColumnName()));
                break;
            default:
                break;
        }
        return ret;
    }
}
