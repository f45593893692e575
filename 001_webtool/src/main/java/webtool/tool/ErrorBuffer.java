package webtool.tool;

import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLData;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;
import webtool.errview.OriginalError;
import webtool.site.AuxString;
import webtool.site.NamedReference;
import webtool.site.TransientByteArray;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.util.LoadTestStatusIndicator;

/**
 * Buffers errors for error-augmenting by a user method.
 */
public class ErrorBuffer
{
    private static final String STR_FATAL_ERROR = WebtoolConstants.get("fatal.error");
    private static final String STR_BINARY_DATA_WAS = WebtoolConstants.get("binary.data.was.empty");
    private static final String STR_ERROR_AUGMENTOR_FAILED = WebtoolConstants.get("error.augmentor.failed");

    private static final String NL_EOBC = "EOBC";
    private static final String NL_ERROR_AUGMENTOR = "ErrorAugmentor";
    private static final String NL_ERROR = "Error";
    private static final String NL_LINE = "Line";
    private static final String NL_MESSAGE = "Message";
    private static final String NL_SOURCE = "Source";
    private static final String NL_CLONE_DID_NOT = "clone() did not do its job.";
    private static final String NL_NAME = "Name";
    private static final String NL_TYPE = "type";
    private static final String NL_FILE = "File";
    private static final String NL_CLASS = "Class";
    private static final String NL_METHOD = "Method";
    private static final String NL_ERRORS = "<Errors>";
    private static final String NL_ERRORS2 = "</Errors>";

    /**
     * Error output batch context identifier.
     */
    public static final String EOBC = NL_EOBC;

    /**
     * Indicates a fatal error.
     */
    public static final String FATAL_ERROR = STR_FATAL_ERROR;

    /**
     * This is shared by every ErrorBuffer, so setting or clearing it affects all of them at once.
     */
    private static final DefaultHook errorAugmentor = new DefaultHook(NL_ERROR_AUGMENTOR);

    private Vector<ErrorReference> errors;
    private WebItemReference page;
    String html;
    byte[] extraData;

    private Sorter<ErrorReference> sorter = new Sorter<ErrorReference>() {
        public int compare(ErrorReference aIn, ErrorReference bIn) {
            return aIn.error.getLine() - bIn.error.getLine();
        }
    };

    /**
     * Adds an error to be handled later.
     *
     * @param   error   error to report
     * @param   eobc    batch context to report the error through
     * @param   fatal   indicates whether it's a fatal error
     * @see     #flush
     */
    public synchronized void add(ErrorContext error, ErrorOutputBatchContext eobc, boolean fatal) {
        ErrorReference ref = new ErrorReference(error, eobc, fatal);

        // Dispose of the current batch if it's for a different page.
        if(page == null) {
            page = error.getReferringPage();
        }
        else if(page != error.getReferringPage()) {
            // Call flush to augment errors and pass them to the appropriate EOBCs.
            flush();
            page = error.getReferringPage();
        }

        // Get the HTML & extra data.
        setData(error);

        // No need to hold onto the page data in the error.
        error.clearErrorData("HTML");
        error.clearErrorData("Extra Data");

        // Add the error.
        if(errors == null)
            errors = new Vector<ErrorReference>();
        // Errors are inserted through the sorter, which orders them by ascending line number.
        SortableVector.insert(errors, sorter, ref);
    }

    // Get the HTML & extra data.
    private void setData(ErrorContext error) {
        // The HTML and extra data are only overwritten when the error carries them, so the last
        // error of a page that has them wins.
        AuxString as = (AuxString)error.getErrorData("HTML");
        if(as != null)
            html = as.getValue();

        TransientByteArray data = (TransientByteArray)error.getErrorData("Extra Data");
        if(data != null)
            extraData = data.getData();
    }

    /**
     * Flushes errors into batch contexts. <P>
     *
     * This method should be called after all of a page's errors have
     * been added to the error buffer. Once flush is called, it will
     * report all errors to their respective batch contexts. It also
     * empties the buffer to make room for a new page's errors and
     * removes page-specific data (since the new page is unknown).
     */
    protected void flush() {
        // Augment source info, "fan out" compound errors.
        updateErrors();

        // Copy the vector so that the original field can be cleared.
        Vector<ErrorReference> copy = (Vector<ErrorReference>)errors.clone();
        // Reporting goes through the copy, so the buffer is already empty for whatever comes next.
        // flush runs inside add's lock when called from there.
        errors.clear();

        // Report the errors.
        for(ErrorReference ref : copy)
            ref.eobc.report(ref.error, ref.fatal, false);

        // Remove references to page-specific data.
        page = null;
        html = null;
        extraData = null;
    }

    /**
     * Performs compound-error fixups. <P>
     *
     * Performs error-source augmentation and if multiple source
     * blocks are reported for one error, the error is split into
     * multiple reports.
     */
    private void updateErrors() {
        // Do nothing if no augmentor is set or if there is nothing to augment.
        if(errorAugmentor.isEmpty() || extraData == null) {
            return;
        }
        // If the extra data was empty alert the user and bail.
        if(extraData.length == 0) {
            // This happens when the marker comment was present but empty. The errors are then
            // reported unaugmented.
            String msg = page == null ? STR_BINARY_DATA_WAS :
                                        WebtoolConstants.get("binary.data.was.compound", page.displayString());
            AppLogger.showMessage(msg);
            return;
        }
        try {
            String pageErrors = createXML();

            // Update the errors with the augmented info.
            Document doc = XMLUtil.buildDocument(new StringReader(pageErrors));
            NodeList errorElements = doc.getElementsByTagName(NL_ERROR);
            for(int i = 0; i < errorElements.getLength(); i++) {
                Element errorElement = (Element)errorElements.item(i);
                String lineStr = getValue(errorElement, NL_LINE);
                // A missing or unparsable Line leaves 0, so only buffered errors on line 0 can
                // match.
                int line = 0;
                if(lineStr != null) {
                    try {
                        line = Integer.parseInt(lineStr);
                    }
                    catch(NumberFormatException e) {
                        AppLogger.logException(e);
                    }
                }
                String message = getValue(errorElement, NL_MESSAGE);
                NodeList sourceElements = errorElement.getElementsByTagName(NL_SOURCE);

                // Get an xml-string version of the error. Update the ErrorView
                // and store it separately from the other error data.
                OutputFormat format = new OutputFormat();
                format.setPreserveSpace(true);
                format.setOmitXMLDeclaration(true);
                StringWriter writer = new StringWriter();
                XMLSerializer serializer = new XMLSerializer(writer, format);
                serializer.serialize(errorElement);
                String xml = writer.toString();

                // The matches are copied into a new vector, so updateError can remove from and add
                // to errors while this loop runs. Every buffered error with the same line and
                // message gets the same source blocks.
                Iterator<ErrorReference> it = getMatchingErrors(line, message);
                while(it.hasNext()) {
                    ErrorReference ref = it.next();
                    updateError(ref, sourceElements, xml);
                }
            }
        }
        catch(IOException e) {
            AppLogger.showMessage(WebtoolConstants.get("error.reading.modified.compound", Util.getMessage(e)));
            AppLogger.logException(e);
        }
        catch(ParserConfigurationException e) {
            AppLogger.showMessage(WebtoolConstants.get("error.reading.modified.compound", Util.getMessage(e)));
            AppLogger.logException(e);
        }
        catch(SAXException e) {
            AppLogger.showMessage(WebtoolConstants.get("error.reading.modified.compound", Util.getMessage(e)));
            AppLogger.logException(e);
        }
    }

    /**
     * Updates a single error with the given source info. <P>
     *
     * If any source blocks are reported, the existing error is removed
     * from the <code>errors</code> vector and a clone()'d error is created
     * for each source block and given the appropriate source info.
     *
     * @param   ref             error to update
     * @param   sourceElements  source blocks from the modified compound tag
     * @param   xml             string with xml version of an error
     */
    private void updateError(ErrorReference ref, NodeList sourceElements, String xml) {
        int size = sourceElements.getLength();
        if(size > 0) {
            // Only remove the error if there's about to be a replacement.
            errors.remove(ref);
        }

        // Create the cloned errors.
        for(int i = 0; i < size; i++) {
            // Each source block gets its own clone, and the clone keeps the original under
            // STR_ORIGINAL_ERROR. If clone() returns null, that block is skipped, but the original
            // has already been removed above.
            ErrorContext newError = (ErrorContext)ref.error.clone();
            if(newError != null) {
                updateError(newError, (Element)sourceElements.item(i));
                newError.putDisposableErrorData(OriginalError.STR_ORIGINAL_ERROR, ref.error);
                errors.add(new ErrorReference(newError, ref.eobc, ref.fatal));
            }
            else
                AppLogger.firewall(ErrorBuffer.NL_CLONE_DID_NOT);
        }

        // Store the updated XML on the original error object.
        ref.error.putErrorData(ErrorView.XML_STRING, new AuxString(xml));
    }

    /**
     * Updates an error with the given source info.
     *
     * @param   error   error to update
     * @param   source  source block from the modified compound tag
     */
    private void updateError(ErrorContext error, Element source) {
        String name = getValue(source, ErrorBuffer.NL_NAME);

        WebItemReference ref = null;
        int line = 0;

        String type = source.getAttribute(ErrorBuffer.NL_TYPE);
        // For File blocks, a missing Line only shows a message. The reference is still updated,
        // with line 0.
        if(StringUtil.equals(type, ErrorBuffer.NL_FILE)) {
            if(name != null)
                ref = new NamedReference(name);
            String lineStr = getValue(source, ErrorBuffer.NL_LINE);
            if(lineStr != null) {
                try {
                    line = Integer.parseInt(lineStr);
                }
                catch(NumberFormatException e) {
                    AppLogger.showMessage(WebtoolConstants.get("bad.line.number.compound", lineStr));
                    AppLogger.logException(e);
                }
            }
            // the augmentor didn't fill in line data
            else {
                AppLogger.showMessage(WebtoolConstants.get("bad.line.number.compound", ""));
            }
        }
        else if(StringUtil.equals(type, ErrorBuffer.NL_CLASS)) {
            if(name != null) {
                String method = getValue(source, ErrorBuffer.NL_METHOD);
                if(method != null)
                    name = new StringBuilder(name)
                        .append(" - ")
                        .append(method)
                        .append("()")
                        .toString();
                ref = new NamedReference(name);
            }
        }
        else {
            // An unknown type leaves ref null, so the error's source info is not changed.
            String msg = WebtoolConstants.get("unexpected.type.attribute.compound", type);
            AppLogger.showMessage(msg);
        }

        // A block with no Name never updates the error, even when a line was parsed.
        if(ref != null) {
            error.updateSourceInfo(ref, line);
        }
    }

    /**
     * Iterates over errors that match specified criteria.
     *
     * @return  iterator over the <code>ErrorReference</code>s that
     *          match the parameters.
     */
    private Iterator<ErrorReference> getMatchingErrors(int line, String message) {
        Vector<ErrorReference> v = new Vector<ErrorReference>();
        for(ErrorReference ref : errors) {
            ErrorContext error = ref.error;
            if(error.getLine() == line && StringUtil.equals(error.getMessage(), message))
                v.add(ref);
        }

        return v.iterator();
    }

    /**
     * Gets the text of a node.
     */
    private String getValue(Element element, String name) {
        // Make sure the node's a direct child of the <error> element.
        // Some modified compound fields might get reported.
        NodeList list = element.getElementsByTagName(name);
        for(int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            // Don't return nested entries.
            if(child.getParentNode() != element)
                continue;

            Node text = child.getFirstChild();
            // An empty element has no child and yields null, the same as a missing element. A
            // CDATA section counts as Text.
            if(text instanceof Text)
                return ((Text)text).getData();
        }

        return null;
    }

    /**
     * Creates the XML representation of the 'modified' compound tag.
     *
     * @return  String with the XML inside of the compound tag XML.
     */
    private String createXML() throws IOException {
        // Build up the modified-compound xml.
        StringBuffer strBuf = new StringBuffer();
        for(ErrorReference ref : errors) {
            if(ref.error != null)
                ref.error.writeXMLError(strBuf, null);
        }
        // All buffered errors are wrapped in a single Errors root, so the augmentor sees the whole
        // page at once.
        String pageErrors = new StringBuilder(ErrorBuffer.NL_ERRORS)
            .append(strBuf.toString())
            .append(ErrorBuffer.NL_ERRORS2)
            .toString();

        Object[] ret = null;
        try {
            ret = errorAugmentor.collect(new Object[] {html, pageErrors, extraData},
                                         App.getAppContext());
        }
        catch(UserMethodException e) {
            e.showMessage(new StringBuilder(String.valueOf(ErrorBuffer.STR_ERROR_AUGMENTOR_FAILED)).append(" ").toString());
        }
        // The augmentor's result is used only if its first element is a String. Otherwise,
        // including when the augmentor fails, the unmodified XML built here is parsed instead.
        if(ret != null && ret.length > 0 && ret[0] instanceof String)
            pageErrors = (String)ret[0];

        return pageErrors;
    }

    /**
     * Returns extra data.
     *
     * <p>Extra data is expected to be stored in an HTML comment beginning with "observer-data-start".</p>
     *
     * @return the decoded extra data, an empty array if the data is empty,
     *         or null if there is none or its base64 length is invalid.
     */
    public static byte[] getExtraData(HTMLData data, WebItemReference ref) {
        String NL_OBSERVER_DATA_START = "observer-data-start";

        // look thru all comments, looking for our keyword
        HTMLComment node = data.getComments();
        while(node != null) {
            // extract and trim the comment body.
            String comment = node.getBody();
            // Drops the first four characters of the comment body. The closing "-->" is expected
            // to still be present, because it is searched for below.
            comment = comment.substring(4).trim();

            // is this the comment we're looking for?
            if(StringUtil.startsWithIgnoreCase(comment, NL_OBSERVER_DATA_START)) {
                // trim after the "-->"
                int end = StringUtil.indexOfIgnoreCase(comment, "-->");
                // Only the first comment that starts with the marker is used; later ones are
                // ignored.
                comment = comment.substring(NL_OBSERVER_DATA_START.length(), end);
                // remove white space
                comment = StringUtil.replace(comment, "\r", "");
                comment = StringUtil.replace(comment, "\n", "");
                comment = StringUtil.replace(comment, " ", "");
                // Base64 text comes in groups of four characters. For example, 12 characters
                // decode to at most 9 bytes. Tabs are not removed, so a tab makes the length check
                // fail.
                if(comment.length()%4 != 0) {
                    String msg = "";
                    if(ref != null)
                        msg = new StringBuilder(String.valueOf(ref.displayString())).append(": ").toString();
                    msg = new StringBuilder(msg).append(WebtoolConstants.get("length.of.base64")).toString();
                    AppLogger.showMessage(msg);
                    return null;
                }
                if(comment.trim().length() > 0) {
                    return Base64.decode(comment);
                }
                else {
                    // A marker with no payload gives an empty array rather than null, which
                    // callers treat differently.
                    return new byte[0];
                }
            }

            // try the next comment
            node = node.nextSimilar();
        }

        return null;
    }

    /**
     * Stores extra data associated with an HTMLData file.
     *
     * <p>Extra data is expected to be stored in an HTML comment beginning with "observer-data-start".</p>
     */
    public static void storeExtraData(BatchContext bc, HTMLData data, WebItemReference item, URLConnectionHandle handle) throws IOException {
        if(!WebItem.storeExtraData)
            return;

        if(bc instanceof ErrorOutputBatchContext) {
            if(data != null) {
                byte[] extraData = getExtraData(data, item);
                // A null result (no marker comment, or a bad base64 length) falls back to the
                // connection's binary data. An empty array does not fall back; updateErrors later
                // reports it as empty data.
                if(extraData == null && handle != null)
                    extraData = handle.getExtraBinaryData();

                if(extraData != null) {
                    ((ErrorOutputBatchContext)bc).storeData(item, extraData);
                    ((ErrorOutputBatchContext)bc).storeHTML(item, data.getData());
                }
            }
        }
    }


    /**
     * Indicates whether the ErrorBuffer should do anything.
     */
    public static boolean useBuffer() {
        // Don't use the buffer to augment errors if there is no
        // augmentor or if load-testing.
        if(!LoadTestStatusIndicator.isLoadTesting() && !errorAugmentor.isEmpty())
            return true;
        return false;
    }

    /**
     * Sets the error augmentor.
     *
     * @param method    function that augments errors with extra information
     *
     * @exception   UserMethodException thrown for invalid methods
     */
    public static void setErrorAugmentor(Method method) throws UserMethodException {
        errorAugmentor.set(method);
    }

    /**
     * Removes the error augmentor.
     *
     * @exception   UserMethodException thrown if the augmentor can't be cleared
     */
    public static void clearErrorAugmentor() throws UserMethodException {
        errorAugmentor.clear();
    }
}
