package webtool.mime;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.MIMEPreferenceProvider;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Argv;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringSorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

import webtool.app.WebtoolApp;
import webtool.editor.Edit;
import webtool.imagetest.ViewImages;

/**
 * The MIMEManager class manages MIME types.
 * The MIMEManager is pre-loaded with many of the common MIME types along with common filename extensions for each.
 *
 */
public class MIMEManager implements MIMEPreferenceProvider {
    private static final String HTM = "htm";
    private static final String HTML = "html";
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    private static final String BROKEN = "broken";
    private static final String RULE = "rule";
    private static final String WK = "wk";
    private static final String XML = "xml";
    private static final String TEXT = "text";
    private static final String WEBITEM = "webitem";
    private static final String HTTP_STREAM = "HttpStream";

    private static final String APPLICATION_PDF = "application/pdf";
    private static final String PDF = "pdf";

    private static final String APPLICATION_POSTSCRIPT = "application/postscript";
    private static final String PS = "ps";
    private static final String EPS = "eps";
    private static final String EPI = "epi";

    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    private static final String EXE = "exe";

    private static final String APPLICATION_X_SHOCKWAVE = "application/x-shockwave-flash";
    private static final String SWF = "swf";

    private static final String APPLICATION_X_TAR = "application/x-tar";
    private static final String TAR = "tar";

    private static final String APPLICATION_ZIP = "application/zip";
    private static final String ZIP = "zip";

    private static final String APPLICATION_X_CODEWIZARD = "application/x-codewizard-dictionary+xml";
    private static final String CWD = "cwd";

    private static final String APPLICATION_XSLT_XML = "application/xslt+xml";
    private static final String XSL = "xsl";

    private static final String APPLICATION_XMLSCHEMA_XML = "application/xmlschema+xml";
    private static final String XSD = "xsd";

    private static final String AUDIO_BASIC = "audio/basic";
    private static final String AU = "au";
    private static final String SND = "snd";

    private static final String AUDIO_X_AIFF = "audio/x-aiff";
    private static final String AIF = "aif";
    private static final String AIFC = "aifc";
    private static final String AIFF = "aiff";

    private static final String AUDIO_X_MIDI = "audio/x-midi";
    private static final String MIDI = "midi";

    private static final String AUDIO_X_MPEG = "audio/x-mpeg";
    private static final String MP3 = "mp3";

    private static final String AUDIO_X_WAV = "audio/x-wav";
    private static final String WAV = "wav";

    private static final String IMAGE_GIF = "image/gif";
    private static final String GIF = "gif";

    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String JPG = "jpg";
    private static final String JPEG = "jpeg";

    private static final String IMAGE_SVG_XML = "image/svg+xml";
    private static final String SVG = "svg";

    private static final String IMAGE_PNG = "image/png";
    private static final String PNG = "png";

    private static final String TEXT_VND_WAP = "text/vnd.wap.wml";
    private static final String WML = "wml";

    private static final String VIDEO_MPEG = "video/mpeg";
    private static final String MPG = "mpg";

    private static final String VIDEO_QUICKTIME = "video/quicktime";
    private static final String MOV = "mov";
    private static final String QT = "qt";

    private static final String VIDEO_X_MSVIDEO = "video/x-msvideo";
    private static final String AVI = "avi";

    private static final String APPLICATION_X_POLICY = "application/x-policy";
    private static final String POLICY = "policy";

    private static final String APPLICATION_X_CONFIG = "application/x-config";
    private static final String CONFIG = "config";

    private static final String EDITOR = "Editor";
    private static final String FILE_PLACEHOLDER = "%F";

    private static final String CONTENT_DEFAULT = "content/default";
    private static final String CONTENT_UNKNOWN = "content/unknown";
    private static final String IMAGE_UNKNOWN = "image/unknown";

    private static final String SOAPTEST = "soaptest";

    private static final String TEXT_PLAIN = "text/plain";
    private static final String TEXT_HTML = "text/html";
    private static final String TEXT_CSS = "text/css";
    private static final String TEXT_JAVASCRIPT = "text/javascript";
    private static final String MELRIRIX_BROKEN_LINK = "melririx/broken-link";
    private static final String MIME_MANAGER_CLASS_NAME = "webtool.mime.MIMEManager";
    private static final String FILE = "file";

    public static int MIME_ADDED = 0;
    public static int MIME_REMOVED = 1;
    public static int MIME_ALL_REMOVED = 2;
    public static int MIME_MODIFIED = 3;

    /**
     * Fallback for non-file URLs whose extension is unknown. Its flags mark it as HTML, XML and
     * text.
     */
    public static MIMEType defaultType = new MIMEType(CONTENT_DEFAULT,
        new String[]{HTM, HTML, XML}, true, true, true);

    /**
     * Format version written by writeExternal. Raising it needs a new case in readExternal,
     * otherwise this manager's own output is rejected with UnsupportedVersion.
     */
    private static final int VERSION = 11;

    private SortableVector<MIMEType> types;
    private StringSorter<MIMEType> sorter;
    private Vector<MIMEManagerListener> listeners;
    private CommandLineTool externalTextEditor;
    private CommandLineTool xmlEditor;
    private boolean useExternalEditor;

    private static Icon audioIcon = null;
    private static Icon brokenIcon = null;
    private static Icon htmlIcon = null;
    private static Icon imageIcon = null;
    private static Icon mimeIcon = null;
    private static Icon ruleIcon = null;
    private static Icon testIcon = null;
    private static Icon textIcon = null;
    private static Icon videoIcon = null;
    private static Icon webitemIcon = null;
    private static Icon wkIcon = null;
    private static Icon xmlIcon = null;

    /**
     * Starts empty, without the built-in types. getDefault adds them through setDefaults, while
     * readFrom fills the list from stored data only.
     */
    public MIMEManager() {
        reset();
    }

    public static MIMEManager getDefault() {
        MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
        // When no manager is registered as an app feature, every call builds a new manager with
        // defaults and does not register it. Changes made to that instance are therefore not kept
        // between calls.
        if (manager == null) {
            manager = new MIMEManager();
            manager.setDefaults();
        }
        return manager;
    }

    protected final void reset() {
        types = new SortableVector();
        sorter = new StringSorter();
        // Replacing the vector drops every listener registered so far.
        listeners = new Vector<MIMEManagerListener>();
        externalTextEditor = null;
        xmlEditor = null;
        useExternalEditor = false;
        fireMIMEChanged(null, MIME_ALL_REMOVED);
    }

    /**
     * Each insertUnique fires MIME_ADDED, so listeners see one event per built-in type.
     */
    public void setDefaults() {
        insertUnique(sorter, MIMEType.APPLICATION_COMMAND);
        insertUnique(sorter, MIMEType.APPLICATION_RULE);
        insertUnique(sorter, MIMEType.APPLICATION_RULESET);
        insertUnique(sorter, MIMEType.APPLICATION_TEST);
        insertUnique(sorter, MIMEType.APPLICATION_BPEL);
        insertUnique(sorter, MIMEType.APPLICATION_WADL);
        insertUnique(sorter, MIMEType.APPLICATION_WSDD);
        insertUnique(sorter, MIMEType.APPLICATION_WSDL);
        insertUnique(sorter, MIMEType.APPLICATION_XML);
        insertUnique(sorter, MIMEType.APPLICATION_SOATEST);
        insertUnique(sorter, MIMEType.APPLICATION_PROJECT);
        insertUnique(sorter, MIMEType.APPLICATION_SITE);
        insertUnique(sorter, MIMEType.APPLICATION_REPORT);
        insertUnique(sorter, MIMEType.APPLICATION_MIME);
        insertUnique(sorter, MIMEType.APPLICATION_JAVASCRIPT);
        insertUnique(sorter, MIMEType.APPLICATION_JSON);
        insertUnique(sorter, MIMEType.APPLICATION_EDI_CONSENT);
        insertUnique(sorter, MIMEType.APPLICATION_EDI_X12);
        insertUnique(sorter, MIMEType.APPLICATION_EDIFACT);
        insertUnique(sorter, MIMEType.APPLICATION_X_WWW_FORM_URLENCODED);
        insertUnique(sorter, MIMEType.CONTENT_UNKNOWN);
        insertUnique(sorter, MIMEType.IMAGE_UNKNOWN);
        insertUnique(sorter, MIMEType.MULTIPART_FORM_DATA);
        insertUnique(sorter, MIMEType.TEXT_ASP);
        insertUnique(sorter, MIMEType.TEXT_VBSCRIPT);
        insertUnique(sorter, MIMEType.TEXT_DTD);
        insertUnique(sorter, MIMEType.TEXT_HTML);
        insertUnique(sorter, MIMEType.TEXT_CSS);
        insertUnique(sorter, MIMEType.TEXT_CSV);
        insertUnique(sorter, MIMEType.TEXT_JAVA);
        insertUnique(sorter, MIMEType.TEXT_JAVASCRIPT);
        insertUnique(sorter, MIMEType.TEXT_JSON);
        insertUnique(sorter, MIMEType.TEXT_JSP);
        insertUnique(sorter, MIMEType.TEXT_PHP);
        insertUnique(sorter, MIMEType.TEXT_PLAIN);
        insertUnique(sorter, MIMEType.TEXT_PYTHON);
        insertUnique(sorter, MIMEType.TEXT_XHTML);
        insertUnique(sorter, MIMEType.TEXT_X_GROOVY);
        insertUnique(sorter, MIMEType.TEXT_XML);
        insertUnique(sorter, MIMEType.TEXT_WSDL);
        insertUnique(sorter, MIMEType.MELRIRIX_BROKEN);

        // The flags of the five-argument constructor are isHTML, isXML and isText, in the order
        // createDefaultType passes them. Types given only extensions use the two-argument
        // constructor's defaults.
        insertUnique(sorter, new MIMEType(APPLICATION_PDF,
            new String[] {PDF}));
        insertUnique(sorter, new MIMEType(APPLICATION_POSTSCRIPT,
            new String[] {PS, EPS, EPI}));
        insertUnique(sorter, new MIMEType(APPLICATION_OCTET_STREAM,
            new String[] {EXE}));
        insertUnique(sorter, new MIMEType(APPLICATION_X_SHOCKWAVE,
            new String[] {SWF}));
        insertUnique(sorter, new MIMEType(APPLICATION_X_TAR,
            new String[] {TAR}));
        insertUnique(sorter, new MIMEType(APPLICATION_ZIP,
            new String[] {ZIP}));
        insertUnique(sorter, new MIMEType(APPLICATION_X_CODEWIZARD,
            new String[] {CWD}, false, true, true));
        insertUnique(sorter, new MIMEType(APPLICATION_XSLT_XML,
            new String[] {XSL}, false, true, true));
        insertUnique(sorter, new MIMEType(APPLICATION_XMLSCHEMA_XML,
            new String[] {XSD}, false, true, true));
        insertUnique(sorter, new MIMEType(AUDIO_BASIC,
            new String[] {AU, SND}));
        insertUnique(sorter, new MIMEType(AUDIO_X_AIFF,
            new String[] {AIF, AIFC, AIFF}));
        insertUnique(sorter, new MIMEType(AUDIO_X_MIDI,
            new String[] {MIDI}));
        insertUnique(sorter, new MIMEType(AUDIO_X_MPEG,
            new String[] {MP3}));
        insertUnique(sorter, new MIMEType(AUDIO_X_WAV,
            new String[] {WAV}));
        insertUnique(sorter, new MIMEType(IMAGE_GIF,
            new String[] {GIF}));
        insertUnique(sorter, new MIMEType(IMAGE_JPEG,
            new String[] {JPG, JPEG}));
        insertUnique(sorter, new MIMEType(IMAGE_SVG_XML,
            new String[] {SVG}, false, true, true));
        insertUnique(sorter, new MIMEType(IMAGE_PNG,
            new String[] {PNG}));
        insertUnique(sorter, new MIMEType(TEXT_VND_WAP,
            new String[] {WML}, false, true, true));
        insertUnique(sorter, new MIMEType(VIDEO_MPEG,
            new String[] {MPG}));
        insertUnique(sorter, new MIMEType(VIDEO_QUICKTIME,
            new String[] {MOV, QT}));
        insertUnique(sorter, new MIMEType(VIDEO_X_MSVIDEO,
            new String[] {AVI}));
        // Policy files are flagged as text only, not as HTML or XML.
        insertUnique(sorter, new MIMEType(APPLICATION_X_POLICY,
            new String[] {POLICY}, false, false, true));
        insertUnique(sorter, new MIMEType(APPLICATION_X_CONFIG,
            new String[] {CONFIG}, false, true, true));
    }

    /**
     * Add the given MIME type.
     * @param type The given MIME type.
     * @return true if the MIME Manager was changed.
     */
    public boolean add(MIMEType type) {
        // A duplicate is detected with equals against the current list. It leaves the list
        // unchanged, fires no event and returns false.
        boolean ret = true;
        for (MIMEType t : types) {
            if (t.equals(type)) {
                ret = false;
                break;
            }
        }
        if (ret) {
            insertUnique(sorter, type);
        }
        return ret;
    }

    /**
     * Returns the Editor appropriate for use with text files.
     * @return The Editor appropriate for use with text files.
     */
    public Tool getEditor() {
        // An external text editor, when set, takes priority over the internal Edit feature. The
        // result is null when neither exists.
        if (externalTextEditor != null) {
            return externalTextEditor;
        }

        return (Edit)AppFeatureProvider.getAppFeature(Edit.class);
    }

    /**
     * Returns the external text Editor appropriate for use with text files.
     * @return The external text Editor appropriate for use with text files.
     */
    public CommandLineTool getExternalTextEditor() {
        return externalTextEditor;
    }

    /**
     * Sets the external text Editor appropriate for use with text files.
     * @param ed The external Editor.
     */
    public void setExternalTextEditor(final CommandLineTool ed) {
        externalTextEditor = ed;
        if (ed != null) {
            // Only the external text editor is renamed; the XML editor keeps its own name.
            ed.setName(EDITOR);
            ed.setParentBranch(App.getApp());
        }
        addFileArg(externalTextEditor);
    }

    /**
     * Add the file argument placeholder if there is only one argument.
     * @param editor The external editor.
     */
    public static void addFileArg(final CommandLineTool editor) {
        if (editor != null) {
            addFileArg(editor.getArgvTemplate());
        }
    }

    /**
     * Add the file argument placeholder if there is only one argument.
     * @param argv The command line argument.
     */
    public static void addFileArg(final Argv argv) {
        // Only a template holding exactly one entry gets %F appended, so a one-entry template
        // becomes two entries ending in %F. An empty template, or one that already has arguments,
        // is left alone. Calling this twice therefore adds only one placeholder.
        if (argv != null && argv.size() == 1) {
            argv.add(FILE_PLACEHOLDER);
        }
    }

    /**
     * Returns the XML Editor appropriate for use with XML files.
     * @return The XML Editor appropriate for use with XML files.
     */
    public CommandLineTool getXmlEditor() {
        return xmlEditor;
    }

    /**
     * Sets the XML Editor appropriate for use with XML files.
     * @param ed The XML Editor appropriate for use with XML files.
     */
    public void setXmlEditor(CommandLineTool ed) {
        xmlEditor = ed;
        if (xmlEditor != null) {
            xmlEditor.setParentBranch(App.getApp());
        }
        addFileArg(xmlEditor);
    }

    /**
     * Remove the given MIME type.
     * @param type The given MIME type.
     */
    public void remove(MIMEType type) {
        removeElement(type);
    }

    /**
     * Read the data for this object from the given input.
     * @param in Input to read the data for this object.
     * @throws IOException Encapsulates any low-level message providing information about the I/O error that occurred.
     * Something wrong happened while accessing the underlying input mechanism.
     * @throws ClassNotFoundException Indicates that a class of the serialized object has been changed and is now
     * inconsistent with a previous saved state.
     */
    public void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
        // reset clears the types, both editors and every registered listener before loading. The
        // result holds only what was stored, plus the upgrade additions below. Listeners must
        // register again afterwards.
        reset();

        // Any value other than 1 to 11 raises UnsupportedVersion. Version 1 data goes straight to
        // the type count.
        int version = in.readByteVersion();
        int ct;
        switch (version) {
            default:
                throw new UnsupportedVersion(version);
            case 1:
                // Version 1 stored no editor settings.
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (version > 2 && version < 9) {
                    // Versions 3 to 8 stored the internal editor.
                    Tool internalEditor = Tool.readFrom(in, App.getApp());
                    // A stored internal editor replaces the Edit feature and tool currently
                    // registered, rather than being added beside them.
                    if (internalEditor != null) {
                        WebtoolApp app = WebtoolApp.getWebtoolApp();
                        Edit editor = (Edit)AppFeatureProvider.getAppFeature(Edit.class);
                        if (editor != null) {
                            AppFeatureProvider.removeAppFeature(editor);
                            app.removeTool(editor);
                        }
                        AppFeatureProvider.addAppFeature(internalEditor);
                        app.addTool(internalEditor);
                    }
                }

                // From here the read order must match writeExternal exactly: useExternalEditor,
                // then each editor behind its own presence flag. Versions 9 and later no longer
                // hold an internal editor before these fields.
                useExternalEditor = in.readBoolean("useExternalEditor");
                if (in.readBoolean("externalTextEditor")) {
                    externalTextEditor = (CommandLineTool)Tool.readFrom(in, App.getApp());
                }

                if (in.readBoolean("xmlEditor")) {
                    xmlEditor = (CommandLineTool)Tool.readFrom(in, App.getApp());
                }
        }

        for (ct = in.readInt("typesSize"); ct > 0; ct--) {
            MIMEType type = MIMEType.readFrom(in);
            if (type != null) {
                // Loaded types with these names replace the shared MIMEType constants. Code that
                // compares against the constants (isHidden, getIcon and the fallbacks returned by
                // getType) then sees the instance held in this list.
                if (type.toString().equals(CONTENT_UNKNOWN)) {
                    MIMEType.CONTENT_UNKNOWN = type;
                } else if (type.toString().equals(IMAGE_UNKNOWN )) {
                    MIMEType.IMAGE_UNKNOWN = type;
                } else if (type.toString().equals(TEXT_PLAIN)) {
                    MIMEType.TEXT_PLAIN = type;
                } else if (type.toString().equals(TEXT_HTML)) {
                    MIMEType.TEXT_HTML = type;
                } else if (type.toString().equals(TEXT_CSS)) {
                    MIMEType.TEXT_CSS = type;
                } else if (type.toString().equals(TEXT_JAVASCRIPT)) {
                    MIMEType.TEXT_JAVASCRIPT = type;
                } else if (type.toString().equals(MELRIRIX_BROKEN_LINK)) {
                    MIMEType.MELRIRIX_BROKEN = type;
                }
                insertUnique(sorter, type);
            }
        }
        // CONTENT_UNKNOWN is the fallback returned by every getType overload and by
        // createMIMEType, so it must exist even when the stored list lacked it.
        if (MIMEType.CONTENT_UNKNOWN == null) {
            MIMEType.CONTENT_UNKNOWN = new MIMEType(CONTENT_UNKNOWN, new String[0]);
            insertUnique(sorter, MIMEType.CONTENT_UNKNOWN);
        }

        // Types introduced after the stored format version are added here, because older data
        // cannot contain them. Reading version 7 data, for example, adds TEXT_JSON,
        // APPLICATION_JSON, APPLICATION_BPEL and APPLICATION_COMMAND. It does not add
        // APPLICATION_WSDD, since version 7 already stored it. A built-in type added to
        // setDefaults later needs a VERSION bump and a matching check here.
        if (version < 11) {
            insertUnique(sorter, MIMEType.TEXT_JSON);
            insertUnique(sorter, MIMEType.APPLICATION_JSON);
        }
        if (version < 10) {
            insertUnique(sorter, MIMEType.APPLICATION_BPEL);
        }
        if (version < 8) {
            insertUnique(sorter, MIMEType.APPLICATION_COMMAND);
        }
        if (version < 7) {
            insertUnique(sorter, MIMEType.APPLICATION_WSDD);
        }
        if (version < 6) {
            insertUnique(sorter, MIMEType.TEXT_ASP);
            insertUnique(sorter, MIMEType.TEXT_VBSCRIPT);
        }
        if (version < 5) {
            insertUnique(sorter, MIMEType.TEXT_JAVA);
        }
        if (version < 4) {
            insertUnique(sorter, MIMEType.APPLICATION_MIME);
        }
    }

    /**
     * Reads this objects data from the given input.
     * @param in Input to read the data for this object.
     * @throws IOException Encapsulates any low-level message providing information about the I/O error that occurred.
     * Something wrong happened while accessing the underlying input mechanism.
     * @throws ClassNotFoundException Indicates that a class of the serialized object has been changed and is now
     * inconsistent with a previous saved state.
     */
    public static MIMEManager readFrom(final SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();
        // Only data written under this exact class name is accepted. Anything else raises
        // ClassNotFoundException after the class header has already been consumed.
        if (className.equals(MIME_MANAGER_CLASS_NAME)) {
            MIMEManager mgr = new MIMEManager();
            mgr.readExternal(in);
            in.endClass();
            return mgr;
        }

        throw new ClassNotFoundException(className);
    }

    /**
     * Stores the object in user-defined binary form.
     * @param out Output to write the objects binary form.
     * @throws IOException Encapsulates any low-level message providing information about the I/O error that occurred.
     * Something wrong happened while accessing the underlying output mechanism.
     */
    public void writeExternal(final SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeBoolean(useExternalEditor, "useExternalEditor");

        out.writeBoolean(externalTextEditor != null, "externalTextEditor");
        if (externalTextEditor != null) {
            externalTextEditor.writeOn(out);
        }

        out.writeBoolean(xmlEditor != null, "xmlEditor");
        if (xmlEditor != null) {
            xmlEditor.writeOn(out);
        }

        // Transient types are neither counted nor written. Both loops must use the same test, or
        // typesSize would not match the number of entries readExternal reads back.
        int ct = 0;
        for (MIMEType type : types) {
            if (!type.isTransient()) {
                ct++;
            }
        }
        out.writeInt(ct, "typesSize");
        for (MIMEType type : types) {
            if (!type.isTransient()) {
                type.writeOn(out);
            }
        }
    }

    /**
     * Writes the data for this object into the binary form.
     * @param out The output to write the objects data.
     * @throws IOException Encapsulates any low-level message providing information about the I/O error that occurred.
     * Something wrong happened while accessing the underlying output mechanism.
     */
    public final void writeOn(final SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Creates a new MIME type using the given MIME string name.
     * @param type MIME string name.
     * @return MIME type.
     */
    public MIMEType createMIMEType(String type) {
        if (type == null) {
            return MIMEType.CONTENT_UNKNOWN;
        }

        // Parameters after ';' are dropped and the rest is trimmed, so "text/html; charset=UTF-8"
        // resolves to the text/html entry. Names compare case-insensitively.
        int index = type.indexOf(';');
        if (index >= 0) {
            type = type.substring(0, index);
        }
        type = type.trim();
        // A value that is blank or holds only parameters, such as ";charset=x", maps to
        // CONTENT_UNKNOWN.
        if (type.length() == 0) {
            return MIMEType.CONTENT_UNKNOWN;
        }

        for (MIMEType t : types) {
            if (t.toString().equalsIgnoreCase(type)) {
                return t;
            }
        }
        // An unseen name is created and kept in the list, flagged as text only when it starts with
        // "text". Every distinct content type met later grows the list and fires MIME_ADDED.
        MIMEType t = new MIMEType(type, new String[0], false, false, StringUtil.startsWithIgnoreCase(type, TEXT));
        insertUnique(sorter, t);
        return t;
    }

    /**
     * Returns the best editor for the given MIME type.
     * @param type MIME type.
     * @return The best editor for the given MIME type.
     */
    public Tool getBestEditor(MIMEType type) {
        // Lookup order is the type's own editor, then the XML editor for XML types, then the image
        // viewer for graphic types, then the general text editor. The result can still be null
        // when no editor is available at all.
        Tool editor = type.getEditor();

        if (editor == null && type.isXML()) {
            editor = getXmlEditor();
        }

        if (editor == null && type.isGraphic()) {
            WebtoolApp app = WebtoolApp.getWebtoolApp();
            if (app != null) {
                editor = app.lookupTool(ViewImages.class);
            }
        }

        // Last resort to find an editor
        if (editor == null) {
            editor = getEditor();
        }

        return editor;
    }

    /**
     * Returns a vector of the MImeTypes.
     * @return Return all MIME types.
     */
    public Vector<MIMEType> getTypes() {
        // This is the live list. Changes made through it bypass insertUnique and fire no events.
        return types;
    }

    /**
     * Sets the list of MIME types.
     * @param v List of MIME types to set.
     */
    public void setTypes(Vector<?> v) {
        // Replaces the list directly. Elements that are not MIMEType are dropped, the given order
        // is kept, and no listener event is fired.
        types = new SortableVector();

        for (Object obj : v) {
            if (obj instanceof MIMEType) {
                types.add((MIMEType)obj);
            }
        }
    }

    /**
     * Returns the MIME type for the given file.
     * @param file File to check its MIME type.
     * @return The MIME type for the given file. If the MIME type was not recognized, MIMEType.CONTENT_UNKNOWN is
     * returned.
     */
    public MIMEType getType(final File file) {
        return getType(file.getName(), FileUtil.isFileCaseSensitive(file));
    }

    /**
     * Returns the MIME type for the given file.
     * @param fileName Given file name.
     * @param caseSensitive Is the file name case sensitive.
     * @return The MIME type for the given file name. If the MIME type was not recognized, MIMEType.CONTENT_UNKNOWN is
     * returned.
     */
    public MIMEType getType(String fileName, boolean caseSensitive) {
        // Only the text after the last dot counts, so "backup.tar.zip" is matched on "zip". A name
        // with no dot is unknown, and a name ending in a dot tests an empty extension. The first
        // type in list order that matches wins.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return MIMEType.CONTENT_UNKNOWN;
        }

        String ext = fileName.substring(dot + 1);

        for (MIMEType type : types) {
            if (type.matches(ext, caseSensitive)) {
                return type;
            }
        }

        return MIMEType.CONTENT_UNKNOWN;
    }

    /**
     * Returns the MIME type for the given MIME string.
     * @param name Given MIME string.
     * @return MIMEType.CONTENT_UNKNOWN if the type is not know; otherwise, the MIME type for the input string.
     */
    public MIMEType getType(String name) {
        // Unlike createMIMEType, this lookup never adds a type. The name is trimmed only when a
        // ';' is present.
        if (name != null) {
            int semiColonIndex = name.indexOf(';');
            if (semiColonIndex >= 0) {
                name = name.substring(0, semiColonIndex).trim();
            }

            for (MIMEType type : types) {
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return MIMEType.CONTENT_UNKNOWN;
    }

    /**
     * Returns the MIME type for the given URL, determined from its file name.
     * @param url URL to check its MIME type.
     * @return The MIME type for the URL.
     */
    public MIMEType getType(URL url) {
        return getTypeFromURL(url);
    }

    /**
     * Attempt to determine the MIME type for the given URL using the
     * file ending in the file name.
     * @param url The given URL to check its MIME type.
     * @return The best guess for the MIME type, or MIMEType.CONTENT_UNKNOWN, if
     * one cannot be determined.
     */
    public MIMEType guessType(URL url) {
        // Parameters are stripped from the file part before the extension is taken, and matching
        // ignores case.
        return getType(URLUtil.stripURLParams(url.getFile()), false);
    }

    /**
     * Returns the MIME type for the given URL determined from the filename. If that is indeterminate for a
     * non-file URL, the default type is returned.
     * @param url The given URL to check its MIME type.
     * @return MIME type for the given URL.
     */
    public MIMEType getTypeFromURL(URL url) {
        if (url != null) {
            // A file URL keeps CONTENT_UNKNOWN when its extension is unknown; other protocols fall
            // back to defaultType.
            if (url.getProtocol().equals(FILE)) {
                return getType(url.getFile(), false);
            } else {
                MIMEType retType = guessType(url);
                if (retType.equals(MIMEType.CONTENT_UNKNOWN)) {
                    retType = defaultType;
                }
                return retType;
            }
        }
        return MIMEType.CONTENT_UNKNOWN;
    }

    /**
     * Returns the MIME type from the URLConnection object.
     * This call may be a bit time-expensive, as it may create
     * a connection to the server referenced by this URLConnection.
     * @param c URLConnection object to get the MIME type.
     * @return MIME type.
     */
    public MIMEType getType(URLConnection c) {
        if (c == null) {
            return MIMEType.CONTENT_UNKNOWN;
        }

        String text = c.getContentType();
        if (text == null) {
            return MIMEType.CONTENT_UNKNOWN;
        }

        return createMIMEType(text.intern());
    }

    /**
     * Returns the MIME type from the URL Connection Handle object. Use this to get the MIME type.
     * @param handle URL Connection Handle object to get the MIME type.
     * @return MIME type.
     */
    public MIMEType getType(URLConnectionHandle handle) {
        if (handle == null) {
            return MIMEType.CONTENT_UNKNOWN;
        }

        String text = null;
        try {
            // A failure reading the content type is logged and handled like a missing header. The
            // type then comes from the local file's extension when the URL maps to a file,
            // otherwise CONTENT_UNKNOWN.
            text = handle.getContentType();
        } catch (IOException e) {
            AppLogger.logException(e);
        }
        if (text == null) {
            URL url = handle.getURL();
            if (url != null) {
                File file = FileUtil.getFile(url);
                if (file != null) {
                    return getType(file);
                }
            }

            return MIMEType.CONTENT_UNKNOWN;
        }
        return createMIMEType(text.intern());
    }

    /**
     * Reads a MIME type object from the given input.
     * @param in Serialized data to read the object from.
     * @return MIME type.
     * @throws IOException Encapsulates any low-level message providing information about the I/O error that occurred.
     * Something wrong happened while accessing the underlying input mechanism.
     */
    public MIMEType readType(final SerializationInput in) throws IOException {
        return MIMEType.readKey(this, in);
    }

    /**
     * Returns the size of the MIME types.
     * @return Number of known MIME types.
     */
    public int size() {
        return types.size();
    }

    /**
     * Returns list of enumeration of visible type.
     * @return List of enumeration of visible type.
     */
    public Enumeration<MIMEType> getVisibleTypes() {
        final Iterator<MIMEType> allTypes = types.iterator();

        return new Enumeration<MIMEType>() {
            // The first visible element is fetched when the enumeration is created, so
            // hasMoreElements only checks for a pending element. It walks the live list, so the
            // list should not change while the enumeration is in use.
            MIMEType next = getNext();
            public boolean hasMoreElements() {
                if (next != null) {
                    return true;
                }
                return false;
            }
            public MIMEType nextElement() {
                MIMEType current = next;
                next = getNext();
                return current;
            }
            MIMEType getNext() {
                MIMEType ret = null;
                while (ret == null && allTypes.hasNext()) {
                    ret = allTypes.next();
                    if (isHidden(ret)) {
                        ret = null;
                    }
                }
                return ret;
            }
        };
    }

    /**
     * Returns true if the given MIME type is hidden.
     * @param type MIME type to check.
     * @return true if the given MIME type is hidden.
     */
    public static boolean isHidden(MIMEType type) {
        // Transient types and the three fallback types are left out of the visible list.
        if (type.isTransient()
            || type.equals(MIMEType.CONTENT_UNKNOWN)
            || type.equals(MIMEType.MELRIRIX_BROKEN)
            || type.equals(MIMEType.IMAGE_UNKNOWN)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the URL MIME type is image.
     * @param url URL to check.
     * @return true if the URL MIME type is image.
     */
    public static boolean isGraphic(final String url) {
        MIMEManager manager = getDefault();
        // The argument is treated as a file name, so only its extension decides, compared without
        // regard to case.
        MIMEType type = manager.getType(url, false);
        return type.isGraphic();
    }

    /**
     * Returns icon for the given MIME type.
     * @param type MIME type to find the icon.
     * @return Icon for a given MIME type.
     */
    public static Icon getIcon(MIMEType type) {
        Icon result = null;

        // All icons load together on the first call; htmlIcon serves as the loaded marker.
        if (htmlIcon == null) {
            htmlIcon = App.getAppIcon(HTML);
            imageIcon = App.getAppIcon(IMAGE);
            audioIcon = App.getAppIcon(AUDIO);
            videoIcon = App.getAppIcon(VIDEO);
            brokenIcon = App.getAppIcon(BROKEN);
            ruleIcon = App.getAppIcon(RULE);
            wkIcon = App.getAppIcon(WK);
            xmlIcon = App.getAppIcon(XML);
            textIcon = App.getAppIcon(TEXT);
            webitemIcon = App.getAppIcon(WEBITEM);
            mimeIcon = App.getAppIcon(HTTP_STREAM);
            testIcon = App.getAppIcon(SOAPTEST);
        }

        // XML is also HTML
        if (!type.isHTML() || type.equals(MIMEType.TEXT_XML) && type.isXML() ||
            type.equals(MIMEType.APPLICATION_XML) && type.isXML()) {
            if (type.isGraphic()) {
                result = imageIcon;
            } else if (type.isAudio()) {
                result = audioIcon;
            } else if (type.isVideo()) {
                result = videoIcon;
            } else if (type.equals(MIMEType.APPLICATION_TEST)) {
                result = testIcon;
            } else if (type.equals(MIMEType.MELRIRIX_BROKEN)) {
                result = brokenIcon;
            } else if (type.equals(MIMEType.APPLICATION_MIME)) {
                result = mimeIcon;
            } else if (type.equals(MIMEType.APPLICATION_RULE) || type.equals(MIMEType.APPLICATION_RULESET)) {
                result = ruleIcon;
            } else if (type.equals(MIMEType.APPLICATION_PROJECT) ||
                type.equals(MIMEType.APPLICATION_SITE) || type.equals(MIMEType.APPLICATION_REPORT)) {
                result = wkIcon;
            } else if (type.isXML()) {
                result = xmlIcon;
            } else if (type.isText()) {
                result = textIcon;
            } else {
                result = webitemIcon;
            }
        } else {
            result = htmlIcon;
        }

        return result;
    }

    /**
     * Returns action keys for a given MIME type.
     * @param matcher Provides a means to filter out unwanted MIME types.
     * @return Array of action keys if they are not filtered.
     */
    public ActionKey[] getManagerKeys(MIMEMatcher matcher) {
        Vector<MIMEType> matches = new Vector<MIMEType>();
        for (MIMEType t : types) {
            // Each MIMEType serves directly as its own action key, and the keys keep list order.
            if (matcher.accept(t)) {
                matches.addElement(t);
            }
        }
        ActionKey[] ak = new ActionKey[matches.size()];
        for (int i = 0; i < matches.size(); i++) {
            ak[i] = matches.elementAt(i);
        }
        return ak;
    }

    /**
     * Ensure that an element is unique then insert it. Fires an MIMEManagerEvent of type MIME_ADDED.
     * @param sorter Argument to order the requested invocation.
     * @param o The element to insert into the vector.
     */
    protected void insertUnique(Sorter<MIMEType> sorter, MIMEType o) {
        // MIME_ADDED is fired even when the list already held an equal element.
        types.insertUnique(sorter, o);
        fireMIMEChanged(o, MIME_ADDED);
    }

    /**
     * Remove the given type. Fires an MIMEManagerEvent of type MIME_REMOVED.
     * @param o The element to remove from the vector.
     */
    protected void removeElement(MIMEType o) {
        // MIME_REMOVED is fired even when the type was not in the list.
        types.removeElement(o);
        fireMIMEChanged(o, MIME_REMOVED);
    }

    /**
     * Adds the specified listener to this response.
     * @param listener MIMEManager's listerner.
     */
    public void addMIMEManagerListener(MIMEManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the specified listener from this response.
     * @param listener MIMEManager's listerner.
     */
    public void removeMIMEManagerListener(MIMEManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns listener for a MIMEManager.
     * @return Returns listener for a MIMEManager.
     */
    public Vector<MIMEManagerListener> getListeners() {
        return listeners;
    }

    /**
     * Notifies the listener of the requested change in the object.
     * @param o Object that was changed.
     * @param reason Reason of the changed.
     */
    protected void fireMIMEChanged(MIMEType o, int reason) {
        MIMEManagerEvent e = new MIMEManagerEvent(o, reason);
        // The live listener vector is read by index, so a listener added during notification is
        // also called in this pass.
        for (int i = 0; i < listeners.size(); i++) {
            MIMEManagerListener l = listeners.elementAt(i);
            l.MIMEChanged(e);
        }
    }

    /**
     * Create the default MIME type for the specified name.
     * @param name Default MIME type name.
     * @return MIME type for the given name.
     */
    public MIMEType createDefaultType(String name) {
        // Flags come from substrings anywhere in the name, so "application/xhtml+xml" is flagged
        // as HTML, XML and text. The new type is returned without being added to the list.
        boolean isHTML = StringUtil.indexOfIgnoreCase(name, HTML) >= 0;
        boolean isXML = StringUtil.indexOfIgnoreCase(name, XML) >= 0;
        boolean isText = isHTML || isXML || StringUtil.startsWithIgnoreCase(name, TEXT);
        return new MIMEType(name, new String[0], isHTML, isXML, isText);
    }

    /**
     * Listener for MIMEManager.
     */
    public static interface MIMEManagerListener {
        /**
         * Listener notifes when the MIME Manager has changed.
         * @param e MIME Type Manager Event
         */
        void MIMEChanged(MIMEManagerEvent e);
    }

    /**
     * Returns the internal text editor.
     * @return The internal text editor.
     */
    public Tool getInternalEditor() {
        // Ignores any external text editor, unlike getEditor.
        return (Edit)AppFeatureProvider.getAppFeature(Edit.class);
    }
}
