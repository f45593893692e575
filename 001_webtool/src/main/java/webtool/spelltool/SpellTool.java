package webtool.spelltool;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.SpecificPopupMenuProvider;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.WordDictionaryPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.spellcheck.AppUserWordDictionaryProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.errview.MiscError;
import webtool.file.FileAdaptor;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.site.FileReference;
import webtool.site.SiteUtil;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.spelltool.gui.SpellToolControl;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.util.WebtoolCommonUtil;
import webtool.xml.XMLElements;
import webtool.xml.XMLLinks;

/**
 * SpellCheck Tool. This is the main class for SpellCheck
 */
public final class SpellTool extends WebTool implements ErrorViewUser, ErrorProducer, NamedOutputProvider,
        DefaultMIMETypeProvider, SpecificPopupMenuProvider {
    private static final String STR_CHECK_SPELLING = WebtoolConstants.get("check.spelling");
    private static final String STR_MESSAGES = WebtoolConstants.get("messages");
    private static final String STR_SPELLING = WebtoolConstants.get("spelling");
    /**
     * Reports are filed under the same label as the icon, STR_SPELLING.
     */
    private static final String STR_REPORT_CATEGORY = STR_SPELLING;

    private static final String NL_UNKNOWN_CASE = "Unknown case"; //ok_no_translate

	private static final String NL_APPLICATION_PDF = "application/pdf";  //ok_no_translate

	private static final String NL_HTTP_WWW_W3 = "http://www.w3.org/2002/01/P3Pv1";  //ok_no_translate

	private static final String NL_DISPUTES = "DISPUTES";  //ok_no_translate

	private static final String NL_SHORT_DESCRIPTION = "short-description";  //ok_no_translate

	private static final String NL_CONSEQUENCE = "CONSEQUENCE";  //ok_no_translate

	private static final String NL_LONG_DESCRIPTION = "LONG-DESCRIPTION";  //ok_no_translate

	private static final String NL_HTTP_SCHEMAS_XMLSOAP = "http://schemas.xmlsoap.org/wsdl/";  //ok_no_translate

	private static final String NL_DOCUMENTATION = "documentation";  //ok_no_translate

	private static final String NL_HTTP_WWW_W3_2 = "http://www.w3.org/1999/XMLSchema";  //ok_no_translate

	private static final String NL_HTTP_WWW_W3_3 = "http://www.w3.org/2000/10/XMLSchema";  //ok_no_translate

	private static final String NL_HTTP_WWW_W3_4 = "http://www.w3.org/2001/XMLSchema";  //ok_no_translate

	private static final String NL_HTTP_WWW_W3_5 = "http://www.w3.org/2000/01/rdf-schema#";  //ok_no_translate

	private static final String NL_COMMENT = "comment";  //ok_no_translate

	/**
	 * These values stand in for ignoreApostropheS, checkAltAttribute and ignoreCase when reading
	 * streams older than version 9, which never stored them.
	 */
	public static boolean oldIgnoreApostropheS = false;
    public static boolean oldCheckAltAttribute = true;
    public static boolean oldIgnoreCase = true;

    private static final int VERSION = 13;

    public static final String NAME = STR_CHECK_SPELLING;

    public static final String DEFAULT_ICON = STR_SPELLING;

    /**
     * ignore words that end with 's (it is single-quote, followed by the lower
     * case letter 's).
     */
    boolean ignoreApostropheS = false;

    /**
     * ignore case
     */
    boolean ignoreCase = false;

    /**
     * check ALT (tooltip) attribute
     */
    boolean checkAltAttribute = true;

    /**
     * Should check HTML files
     */
    boolean checkHTML = true;

    /**
     * Should check PDF files
     */
    boolean checkPDF = false;

    /**
     * check XML files
     */
    boolean checkXML = false;

    /**
	 * Holds attributes that contain text to check
	 */
    XMLLinks xmlTextAttributes;

    /**
	 * Holds elements that contain text to check
	 */
    XMLElements xmlTextElements;

    /**
     * Show the message output
     */
    private boolean showMessages = false;

    /**
     * List of output tools
     */
    private List<RelocatableBranch> outputTools;
    
    /**
     * This is transient and looked up lazily in getToolManager, so it is null after
     * deserialization until first use.
     */
    private transient ToolManager toolManager;

    /**
     * Spell check tool.
     */
    public SpellTool() {
        super(NAME, DEFAULT_ICON);
        
        // Only the first SpellTool created is registered as the application feature; later
        // instances leave that registration alone.
        if (AppFeatureProvider.getAppFeature(SpellTool.class) == null)
            AppFeatureProvider.addAppFeature(this);
        
        outputTools = new ArrayList<RelocatableBranch>();
        toolManager = null;
        xmlTextAttributes = new XMLLinks();
        xmlTextAttributes.setUseDefaults(false);
        xmlTextElements = new XMLElements();
        // Version 0 makes a new tool start with every built-in XML attribute and element.
        setTextDefaults(0);
    }

    /**
     * Returns the action keys this tool is managed under.
     */
    public ActionKey[] getManagerKeys() {
        // Registered under text/html only, which matches getDefaultMIMEType, even though PDF and
        // XML can also be accepted.
        return new ActionKey[] { MIMEType.TEXT_HTML };
    }

    /**
     * Defines equals for tool. in addition to the tool comparison, compares
     * output tools and whether messages are shown.
     */
    public boolean equals(Object obj) {
        // The outputs are compared as ordered lists, so the same tools in a different order are
        // not equal.
        if (!(obj instanceof SpellTool))
            return false;
        SpellTool st = (SpellTool) obj;
        if (!st.outputTools.equals(outputTools))
            return false;
        if (!toolEquals(obj))
            return false;
        if (showMessages != st.showMessages)
            return false;
        return true;
    }

    /**
     * Returns <code>hashCode</code> for <code>SpellTool</code>.
     *
     * @see Object#hashCode
     */
    public int hashCode() {
        // Only the name is hashed, so tools that differ only in outputs or showMessages share a
        // hash code.
        return getName().hashCode();
    }

    /**
     * Spell checks a single input.
     */
    public boolean doApply(ToolUsable input, BatchContext batchContext, final Context context)
            throws InterruptedException {
        SpellBatchContext sbcontext = (SpellBatchContext) batchContext;
        SpellToolChecker spellCheck = sbcontext.getChecker();
        // If no adaptor exists for the input's MIME type, the input is skipped and counted as a
        // success.
        Object scanner = spellCheck.getSpellingAdaptor(getType(input));
        if (scanner == null)
            return true;
        Object item = input.getSpecific();
        WebItemReference ref = null;
        boolean ret = true;
        try {
            if (item instanceof WebItem) {
                WebItem page = (WebItem) item;
                ref = WebItemHandle.create(page);

                WebProject project = page.getProject();
                // Page and project dictionaries are set on the shared checker for every input.
                // Other branches reset them to null so the words of one page never carry over to
                // the next.
                spellCheck.setPageDict(page.getDictionary(false));
                if (project == null)
                    spellCheck.setProjectDict(null);
                else
                    spellCheck.setProjectDict(project.getDictionary());
                spellCheck.setPage(page);

                // When isEmpty() reports true, nothing is read and the input counts as a success.
                // The same holds in every branch below.
                if (spellCheck.isEmpty())
                    return true;
                if (scanner instanceof SpellingReader) {
                    Reader reader = null;
                    try {
                        // With storeExtraData set, HTML pages are read from the stored HTML held
                        // for this batch instead of being opened again.
                        if (WebItem.storeExtraData && page.isHTML())
                            reader = new InputStreamReader(page.getHTML(sbcontext).getStream());
                        else
                            reader = page.getReader(batchContext);

                        ret = doSpellCheck((SpellingReader) scanner, reader, spellCheck);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }
                } else {
                    InputStreamConnection isc = null;
                    try {
                        InputStream in = null;
                        if (WebItem.storeExtraData && page.isHTML()) {
                            in = page.getHTML(sbcontext).getStream();
                        } else {
                            isc = page.open(batchContext);
                            in = isc.getStream();
                        }
                        ret = doSpellCheck((SpellingInputStream) scanner, in, spellCheck);
                    } finally {
                        if (isc != null) {
                            try {
                                isc.close();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }
                }
            } else if (item instanceof URL) {
                URL url = (URL) item;
                ref = new URLReference(url);

                spellCheck.setPageDict(null);
                spellCheck.setProjectDict(null);
                spellCheck.setPage(url);

                if (spellCheck.isEmpty())
                    return true;

                URLConnectionHandle handle = SiteUtil.openConnection(url);

                // Connection problems are reported, and the check then continues on the same
                // handle.
                reportConnectionProblem(handle);

                if (scanner instanceof SpellingReader) {
                    Reader reader = URLUtil.createReader(handle);
                    try {
                        ret = doSpellCheck((SpellingReader) scanner, reader, spellCheck);
                    } finally {
                        FileUtil.close(reader);
                    }
                } else {
                    InputStream in = handle.getInputStream();
                    try {
                        ret = doSpellCheck((SpellingInputStream) scanner, in, spellCheck);
                    } finally {
                        FileUtil.close(in);
                    }
                }
            } else if (input instanceof DataProvider) {
                DataProvider dp = (DataProvider) input;

                spellCheck.setPageDict(null);
                spellCheck.setProjectDict(null);
                ref = WebTool.getWebItemReference(input);
                spellCheck.setPage(ref);
                if (spellCheck.isEmpty())
                    return true;

                if (scanner instanceof SpellingReader) {
                    Reader reader = dp.getReader(batchContext);
                    try {
                        ret = doSpellCheck((SpellingReader) scanner, reader, spellCheck);
                    } finally {
                        FileUtil.close(reader);
                    }
                } else {
                    InputStream in = dp.getInputStream(batchContext);
                    try {
                        ret = doSpellCheck((SpellingInputStream) scanner, in, spellCheck);
                    } finally {
                        FileUtil.close(in);
                    }
                }
            } else if (input instanceof FileAdaptor) {
                FileReference fileReference = new FileReference((FileAdaptor) input);
                ref = fileReference;
                spellCheck.setPageDict(null);
                spellCheck.setProjectDict(null);
                spellCheck.setPage(fileReference);

                if (spellCheck.isEmpty())
                    return true;
                if (scanner instanceof SpellingReader) {
                    Reader reader = WebtoolCommonUtil.createSmartReader(fileReference.getFile());
                    try {
                        ret = doSpellCheck((SpellingReader) scanner, reader, spellCheck);
                    } finally {
                        FileUtil.close(reader);
                    }
                } else {
                    InputStream in = new FileInputStream(fileReference.getFile());
                    try {
                        ret = doSpellCheck((SpellingInputStream) scanner, in, spellCheck);
                    } finally {
                        FileUtil.close(in);
                    }
                }
            } else if (item instanceof File) {
                File file = (File) item;
                ref = new FileReference(file);

                spellCheck.setPageDict(null);
                spellCheck.setProjectDict(null);
                spellCheck.setPage(file);

                if (spellCheck.isEmpty())
                    return true;

                if (scanner instanceof SpellingReader) {
                    Reader reader = WebtoolCommonUtil.createSmartReader(file);
                    try {
                        ret = doSpellCheck((SpellingReader) scanner, reader, spellCheck);
                    } finally {
                        FileUtil.close(reader);
                    }
                } else {
                    InputStream in = new FileInputStream(file);
                    try {
                        ret = doSpellCheck((SpellingInputStream) scanner, in, spellCheck);
                    } finally {
                        FileUtil.close(in);
                    }
                }
            } else {
                AppLogger.showMessage(WebtoolConstants.get("cannot.check.compound", name, item));
            }
        } catch (IOException e) {
            if (ref != null) {
                String msg = ExceptionUtil.getRootMessage(e);
                sbcontext.report(new MiscError(ref, 0, msg, null, null), true);
            } else {
                AppLogger.firewall("");
            }
        }
        // If any output tool is a success indicator, the input is reported as successful whatever
        // the checker found.
        if (ToolUtil.hasSuccessIndicators(outputTools.iterator()))
            ret = true;
        return ret;
    }

    /**
     * Returns whether or not the spell-check was successful. Successful means
     * that the spell check produced no errors.
     * 
     * @param spellCheck
     *            The checker.
     * @return <code>true</code> if spell check was successful, else
     *         <code>false</code>.
     */
    private boolean getSuccess(SpellToolChecker spellCheck) {
        // Success means the checker counted no errors for the document it last checked.
        return spellCheck.ct == 0;
    }

    /**
     * Utility method that drives the documents checker.
     * 
     * @param scanner
     *            The scanner used to interpret document content.
     * @param in
     *            The document input stream.
     * @param spellCheck
     *            The checker.
     * @return <code>true</code> if spell-check succeeded, else
     *         <code>false</code>.
     * @throws IOException
     *             if underlying reader encounters one.
     * @throws InterruptedException
     *             if testing is interrupted.
     */
    public boolean doSpellCheck(SpellingInputStream scanner, InputStream in, SpellToolChecker spellCheck)
            throws IOException, InterruptedException {
        // clear() runs before each check so that getSuccess reads the count for this input only.
        spellCheck.clear();
        spellCheck.check(scanner, in);
        return getSuccess(spellCheck);
    }

    /**
     * Utility method that drives the documents checker.
     *
     * @param scanner
     *            The scanner used to interpret document content.
     * @param theReader
     *            The document reader.
     * @param spellCheck
     *            The checker.
     * @return <code>true</code> if spell-check succeeded, else
     *         <code>false</code>.
     * @throws IOException
     *             if underlying reader encounters one.
     * @throws InterruptedException
     *             if testing is interrupted.
     */
    public boolean doSpellCheck(SpellingReader scanner, Reader theReader, SpellToolChecker spellCheck)
            throws IOException, InterruptedException {
        spellCheck.clear();
        spellCheck.check(scanner, theReader);
        return getSuccess(spellCheck);
    }

    /**
     * Do spell checking on some text. It is up to you to decide the context.
     *
     * @param usable
     *            The usable object. This is either the web page or file that
     *            should be associated with the context, or <code>null</code>
     *            if none.
     * @param lineOffset
     *            The line offset to give to the errors.
     * @param text
     *            The text to check.
     * @param spellCheck
     *            The checker.
     * @return The number of errors found.
     */
    public int doSpellCheck(ToolUsable usable, int lineOffset, String text, SpellToolChecker spellCheck)
            throws IOException, InterruptedException {
        Object item;
        if (usable == null)
            item = null;
        else
            item = usable.getSpecific(); 

        if (item instanceof WebItem) {
            WebItem page = (WebItem) item;
            spellCheck.setPageDict(page.getDictionary(false));
            WordDictionary projectDict = null;
            WebProject project = page.getProject();
            if (project != null)
                projectDict = project.getDictionary();
            spellCheck.setProjectDict(projectDict);
            spellCheck.setPage(page);
        } else if (item instanceof File) {
            spellCheck.setPageDict(null);
            spellCheck.setProjectDict(null);
            spellCheck.setPage((File) item);
        } else if (item instanceof URL) {
            spellCheck.setPageDict(null);
            spellCheck.setProjectDict(null);
            spellCheck.setPage((URL) item);
        } else {
            // A null usable or an unrecognised specific object is logged. The text is still
            // checked, with no page and no dictionaries.
            AppLogger.firewall(NL_UNKNOWN_CASE);
            spellCheck.setPageDict(null);
            spellCheck.setProjectDict(null);
            spellCheck.setPage((WebItemReference) null);
        }

        try {
            spellCheck.clear();
            // An offset below 1 leaves the offset at 0. For example, lineOffset 5 stores 4, so the
            // text's lines are shifted by 4.
            if (lineOffset > 0)
                spellCheck.offset = lineOffset - 1;
            // The HTML adaptor is always used here, whatever the type of the usable.
            spellCheck.check(spellCheck.htmlAdaptor, new StringReader(text));
            return spellCheck.ct;
        } finally {
            // The checker is shared, so the offset is reset even when check throws. Otherwise
            // later documents would be shifted.
            spellCheck.offset = 0;
        }
    }

    /**
     * Creates a new error view via the factory.
     *
     * @param console
     *            The console.
     * @return The new result view.
     */
    public ResultWindow createResultWindow(Console console) {
        return createErrorView(console);
    }

    /**
     * Creates a new error view via the factory.
     *
     * @param console
     *            The console.
     * @return The new error view.
     */
    public ErrorView createErrorView(Console console) {
        ErrorOutputFactory factory = (ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
        // The factory comes from the application features. No null check is made, so it must be
        // registered before a view is created.
        return factory.createErrorView(name);

    }

    /**
     * Determines whether a mime type will be accepted
     *
     * @param type
     *            The <code>MIMEType</code>
     */
    public boolean accepts(MIMEType type) {
        // A null type is never accepted. Each format is accepted only while its check flag is on.
        if (type == null)
            return false;
        if (checkHTML && type.isHTML())
            return true;
        // PDF is matched only by the exact string "application/pdf".
        if (checkPDF && type.toString().equals(NL_APPLICATION_PDF))
            return true;
        if (checkXML && type.isXML())
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#accepts(com.ellelia.tool.ToolUsable)
     */
    public boolean accepts(ToolUsable obj) {
        // The type test runs only after the base class accepts the object.
        if (super.accepts(obj)) {
            MIMEType type = getType(obj);
            return accepts(type);
        } else {
            return false;
        }
    }

    /**
     * Determines whether the object can be accepted by SpellCheck.
     *
     * @param usable
     *            The object to check.
     * @return <code>true</code> if object can be accepted by SpellCheck.
     */
    public static boolean canAccept(ToolUsable usable) {
        // Unlike accepts, this ignores the check flags and reports every format the tool can
        // handle.
        MIMEType type = getType(usable);
        if (type.isHTML() || type.isXML() || type.getName().equals(NL_APPLICATION_PDF))
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#createBatchContext(BatchUsable, boolean, int,
     *      Context, Test, BatchContext)
     */
    protected BatchContext createBatchContext(final BatchUsable batch, final boolean isRecursive,
            final int setupFlags, final Context context, final Test test, final BatchContext parent)
            throws InterruptedException {
        final SpellBatchContext sbc = new SpellBatchContext(isRecursive, context, test, parent, this);
        boolean first = true;
        WebtoolPreferences prefs = WebtoolApp.getWebtoolApp().getWebtoolPreferences();
        // This walks the preference chain from the application's preferences up through each
        // parent. The first level loads the configured extra dictionaries. Every later level adds
        // the user dictionary if it holds any words, so with no parent it is never added, and with
        // several parents it is added once for each.
        while (prefs != null) {
            if (first) {
                first = false;
                final Iterator it = AppPreferenceProvider.getDictionaryPreferenceProvider().getExtraDictionaries();
                if (it != null) {
                    while (it.hasNext()) {
                        String d = (String) it.next();
                        // A dictionary file that fails to load is logged and skipped, and the
                        // batch still runs with the rest.
                        try {
                            WordDictionary wd = WordDictionary.load(new File(d), prefs
                                    .getDictionaryPreferenceProvider().getAllowableChars());
                            sbc.getChecker().addExtraDict(wd);
                        } catch (IOException e) {
                            AppLogger.logException(e);
                        }
                    }
                }
            } else {
                // the default user dictionary is applied after the
                // configured ones
                final WordDictionaryPreferenceProvider user = AppUserWordDictionaryProvider.getUserDictionary();
                if (user.getWords().hasMoreElements()) {
                    sbc.getChecker().addExtraDict(user);
                }
            }
            prefs = (WebtoolPreferences) prefs.getParent();
        }
        return sbc;
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#endBatch(BatchContext, Context, boolean)
     */
    public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
        final SpellBatchContext sbc = (SpellBatchContext) b;
        // A failed finish turns the batch result false before it is passed to the outputs.
        toolResult &= sbc.finish();
        boolean result = sbc.writeToOutputs(outputTools, context, toolResult);
        // Any failure while ending the batches makes the whole result false, even when the outputs
        // succeeded.
        if (!sbc.endBatches(context, result))
            result = false;
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#getNewControl()
     */
    public ToolControl getNewControl() {
        return new SpellToolControl(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#isSuccessIndicator()
     */
    public boolean isSuccessIndicator() {
        return true;
    }

    private ToolManager getToolManager() {
        if (toolManager == null)
            toolManager = (ToolManager) AppFeatureProvider.getAppFeature(ToolManager.class);
        return toolManager;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.tool.NamedOutputProvider#addOutput(com.ellelia.util.RelocatableBranch)
     */
    public void addOutput(RelocatableBranch output) {
        // Null and duplicate outputs are ignored, so an output appears in the list at most once.
        if (output != null && !outputTools.contains(output))
            outputTools.add(output);
    }

    /**
     * Adds an output tool at an index (used to order in preferences)
     *
     * @param output
     *            The tool to add
     * @param index
     *            Index to add output tool at
     */
    public void addOutput(RelocatableBranch output, int index) {
        // Null and duplicate outputs are ignored. An index outside 0..size() throws
        // IndexOutOfBoundsException from List.add.
        if (output != null && !outputTools.contains(output))
            outputTools.add(index, output);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.tool.NamedOutputProvider#createOutput(java.lang.Object)
     */
    public RelocatableBranch createOutput(Object outputType) {
        return getToolManager().createTool(outputType);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.tool.NamedOutputProvider#getOutputs()
     */
    public Iterator<RelocatableBranch> getOutputs() {
        return outputTools.iterator();
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.tool.NamedOutputProvider#getPossibleOutputs(java.util.Vector)
     */
    public Iterator<?> getPossibleOutputs(Vector currentOutputs) {
        // The current outputs are not used here. All tool descriptors from the manager are
        // offered.
        return getToolManager().getToolDescriptors();
    }

    /**
     * Returns whether an output tool can be created from the given object,
     * such as a tool descriptor obtained from
     * {@link #getPossibleOutputs(Vector)}.
     *
     * @param output
     *            the candidate output
     */
    public boolean isValidOutput(Object output) {
        return getToolManager().canCreateToolFrom(output);
    }

    /**
     * Removes an output tool.
     */
    public void removeOutput(RelocatableBranch output) {
        outputTools.remove(output);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.tool.NamedOutputProvider#removeOutputs()
     */
    public void removeOutputs() {
        outputTools.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#writeExternal(com.ellelia.util.SerializationOutput)
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        // The field order here must match the fall-through order in readExternal: showMessages,
        // the three type flags, the two XML lists, the three word options, then the output count
        // and each output.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeBoolean(showMessages, "showMessages"); //ok_no_translate
        out.writeBoolean(checkHTML, "checkHTML", true); //ok_no_translate
        out.writeBoolean(checkPDF, "checkPDF"); //ok_no_translate
        out.writeBoolean(checkXML, "checkXML"); //ok_no_translate
        xmlTextAttributes.writeOn(out);
        xmlTextElements.writeOn(out);
        out.writeBoolean(ignoreApostropheS, "ignoreApostropheS"); //ok_no_translate
        out.writeBoolean(ignoreCase, "ignoreCase"); //ok_no_translate
        out.writeBoolean(checkAltAttribute, "checkAltAttribute", true); //ok_no_translate
        out.writeInt(outputTools.size(), "outputToolsSize"); //ok_no_translate
        Iterator<RelocatableBranch> outputs = outputTools.iterator();
        while (outputs.hasNext()) {
            // Each output must be a Tool, because the cast here fails for any other
            // RelocatableBranch.
            Tool tool = (Tool) outputs.next();
            tool.writeOn(out);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.tool.WebTool#readExternal(com.ellelia.util.SerializationInput)
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Both lists are emptied first. For version 10 and later they are then read from the
        // stream, and for older versions they are refilled by setTextDefaults(version) at the end.
        xmlTextAttributes.clear();
        xmlTextElements.clear();
        int version = in.readByteVersion();
        // Version 0 and anything newer than this class can read are rejected before any field is
        // touched.
        if (version < 1 || version > VERSION)
            throw new UnsupportedVersion(version);
        // Versions 1 to 8 never stored the word options, so they take the static old* values,
        // which can be set before reading.
        if (version < 9) {
            ignoreApostropheS = oldIgnoreApostropheS;
            ignoreCase = oldIgnoreCase;
            checkAltAttribute = oldCheckAltAttribute;
        }
        // Versions 1 to 7 use the older layout and return here. The output list, setTextDefaults
        // and the icon reset below do not run for them.
        if (version < 8) {
            oldToolReadExternal(in, version);
            return;
        } else {
            super.readExternal(in);
            // later versions fall through to read the fields of earlier ones
            switch (version) {
            case VERSION:
                showMessages = in.readBoolean("showMessages"); //ok_no_translate
            case 12:
            case 11:
                checkHTML = in.readBoolean("checkHTML", true); //ok_no_translate
                checkPDF = in.readBoolean("checkPDF"); //ok_no_translate
                checkXML = in.readBoolean("checkXML"); //ok_no_translate
            case 10:
                xmlTextAttributes = XMLLinks.readFrom(null, in);
                xmlTextElements = XMLElements.readFrom(in);
            case 9:
                ignoreApostropheS = in.readBoolean("ignoreApostropheS"); //ok_no_translate
                ignoreCase = in.readBoolean("ignoreCase"); //ok_no_translate
                checkAltAttribute = in.readBoolean("checkAltAttribute", true); //ok_no_translate
            case 8:
                break;
            default:
                throw new UnsupportedVersion(version);
            }
            int numOutputs = in.readInt("outputToolsSize"); //ok_no_translate
            for (int i = 0; i < numOutputs; i++)
                outputTools.add(Tool.readFrom(in, this));
        }
        // This adds only the XML defaults newer than the stream. A version 10 stream gets the
        // documentation elements but not the P3P entries, and a version 11 or later stream gets
        // nothing.
        setTextDefaults(version);
        // Streams older than version 12 get their icon reset to DEFAULT_ICON.
        if (version < 12)
            setIconName(DEFAULT_ICON);
    }

    public MIMEType getDefaultMIMEType() {
        return MIMEType.TEXT_HTML;
    }

    /**
     * Get ignoreApostropheS boolean.
     *
     * @return <code>true</code> if words that end with 's will be ignored.
     */
    public boolean getIgnoreApostropheS() {
        return ignoreApostropheS;
    }

    /**
     * Set ignored Apostrophes boolean. Words that end with 's(apostrophe)
     * followed by a lower case letter 's will be ignored if
     * <code>true</code>.
     *
     * @param b
     *            The new boolean.
     */
    public void setIgnoreApostropheS(boolean b) {
        ignoreApostropheS = b;
    }

    /**
     * Get ignoreCase boolean.
     *
     * @return <code>true</code> if spell check case is ignored.
     */
    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    /**
     * Set ignoreCase boolean.
     *
     * @param b
     *            The new boolean.
     */
    public void setIgnoreCase(boolean b) {
        ignoreCase = b;
    }

    /**
     * Get check ALT attribute boolean.
     *
     * @return <code>true</code> if ALT attributes are checked.
     */
    public boolean getCheckAltAttribute() {
        return checkAltAttribute;
    }

    /**
     * Set check ALT attribute boolean.
     *
     * @param b
     *            The new boolean.
     */
    public void setCheckAltAttribute(boolean b) {
        checkAltAttribute = b;
    }

    /**
     * Get checkHTML boolean.
     *
     * @return Whether HTML is scanned.
     */
    public boolean getCheckHTML() {
        return checkHTML;
    }

    /**
     * Set checkHTML boolean.
     *
     * @param b
     *            The new boolean.
     */
    public void setCheckHTML(boolean b) {
        checkHTML = b;
    }

    /**
     * Get checkPDF boolean.
     *
     * @return Whether PDF is scanned.
     */
    public boolean getCheckPDF() {
        return checkPDF;
    }

    /**
     * Set checkPDF boolean.
     *
     * @param b
     *            The new boolean.
     */
    public void setCheckPDF(boolean b) {
        checkPDF = b;
    }

    /**
     * Get checkXML boolean.
     *
     * @return Whether XML is scanned.
     */
    public boolean getCheckXML() {
        return checkXML;
    }

    /**
     * Set checkXML boolean.
     *
     * @param b
     *            The new boolean.
     */
    public void setCheckXML(boolean b) {
        checkXML = b;
    }

    /**
	 * Get XMLTextAttributes.
	 */
    public XMLLinks getXMLAttributes() {
        return xmlTextAttributes;
    }

    /**
	 * Get XMLTextElements.
	 */
    public XMLElements getXMLElements() {
        return xmlTextElements;
    }

    /**
     * Fills in the built-in XML text locations introduced up to version 10 and version 11. Passing
     * 0 adds all of them, and passing VERSION adds none. Entries are appended, so calling this on
     * lists that already hold them adds them a second time unless XMLLinks or XMLElements drop
     * duplicates.
     */
    void setTextDefaults(final int version) {
        if (version < 10) {
            XMLLinks atttributes = xmlTextAttributes;
            atttributes.add(NL_HTTP_WWW_W3, NL_DISPUTES, "", NL_SHORT_DESCRIPTION); //ok_no_translate

            XMLElements elements = xmlTextElements;
            elements.add(NL_HTTP_WWW_W3, NL_CONSEQUENCE);
            elements.add(NL_HTTP_WWW_W3, NL_LONG_DESCRIPTION);
        }
        if (version < 11) {
            xmlTextElements.add(NL_HTTP_SCHEMAS_XMLSOAP, NL_DOCUMENTATION);
            xmlTextElements.add(NL_HTTP_WWW_W3_2, NL_DOCUMENTATION);
            xmlTextElements.add(NL_HTTP_WWW_W3_3, NL_DOCUMENTATION);
            xmlTextElements.add(NL_HTTP_WWW_W3_4, NL_DOCUMENTATION);
            xmlTextElements.add(NL_HTTP_WWW_W3_5, NL_COMMENT);
        }
    }

    public int hasErrorOutput() {
        // The conditional applies to the whole OR. It returns 2 when messages are shown or when no
        // output tool is configured, and 1 only when messages are hidden and at least one output
        // exists.
        return showMessages || !getMessageOutputs().getOutputs().hasNext() ? 2 : 1;
    }

    public boolean hasNonErrorOutput() {
        return false;
    }

    public OutputProvider getMessageOutputs() {
        // This tool is its own message output provider, so getMessageOutputs().getOutputs() walks
        // outputTools.
        return this;
    }

    public boolean getShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean b) {
        showMessages = b;
    }

    public String getOutputProviderName() {
        return STR_MESSAGES;
    }

    public void addSpecificPopupMenuItems(MenuElement menu) {
        addSpecificPopupMenuItems(this, menu);
    }
    
    public String getReportType() {
        return STR_REPORT_CATEGORY;
    }
}
