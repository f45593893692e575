/*
 * Prepares HTML for DOM work and for display. transformToXHTML unlinks leading doctype nodes from
 * the HTMLData node chain, then runs a configured HTMLCleanup on it through ToolUtil.
 * parseDocumentSource normalizes whitespace and escapes bare ampersands before parsing the text
 * with a Xerces DOMParser that HTMLDomParserConfigurator sets up and post-processes.
 * insertIdentifyingAttributes numbers BeginAnchor nodes with a locationindex attribute, and
 * getViewableContents serializes a node and strips that attribute along with several other
 * generated attributes.
 */
package webtool.html;

import com.ellelia.app.App;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLUtil;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import melririx.common.html.HTMLDomParserConfigurator;

import webtool.html.cleanup.HTMLCleanup;
import webtool.mime.MIMEType;
import webtool.tool.ObjectUsable;

public class HTMLTransformationUtil {

    private static final String NL_AMP = "&amp;";
    public static final String NL_LOCATION = "locationindex";
    /**
     * Matches one leading space plus an attribute such as locationindex="12", so removal leaves no
     * doubled space.
     */
    private static final String NL_LOCATIONINDEX_REGEX = " locationindex=\"[0-9]*\"";
    /**
     * Matches only empty style_ attributes such as style_color=""; ones with values are kept.
     */
    private static final String NL_STYLE_REGEX = " style_[a-zA-Z]*=\"\"";
    private static final String NL_SELECTED_TEXT_VALUE = " selected_text_value*=\"[^\"]*\"";
    private static final String NL_SELECTED_INDEX = " selectedindex*=\"[^\"]*\"";

    /**
     * The doctype is unlinked before cleanup runs, and the result of ToolUtil.apply is not used.
     */
    public static void transformToXHTML(HTMLData data) throws InterruptedException {
        //remove doctype tag

        removeDocTypeTag(data);
        HTMLCleanup cleanup = new HTMLCleanup();
        cleanup.setReportErrors(false);
        cleanup.setDocType(6);
        cleanup.setAddVersionHeader(false);
        cleanup.setKeepEmbededScripts(true);
        cleanup.setRemoveSpecialCharacters(true);
        ObjectUsable usable = new ObjectUsable(data, MIMEType.TEXT_HTML, null);
        ToolUtil.apply(cleanup, usable, App.getAppContext(), null, 0, TopBatchContext.create());
    }


    /**
     * Return a DOM representation of the given source
     */
    public static Document parseDocumentSource(String source) {
        // replace html white space
        source = HTMLUtil.replaceHTMLWhitespace(source);

        // Done before parsing so that a bare '&' in the text reaches the parser as "&amp;".
        source = encodeAmpersands(source);

        HTMLDomParserConfigurator configurator = new HTMLDomParserConfigurator();
        DOMParser parser = new DOMParser();
        configurator.configureParser(parser);

        try {
            parser.parse(new InputSource(new StringReader(source)));

            Document doc = parser.getDocument();

            // The configurator adjusts the parsed document before it is returned.
            configurator.modifyDocument(doc);

            return doc;

        } catch (IOException ex) {
            AppLogger.logException(ex);
        } catch (SAXException ex) {
            AppLogger.logException(ex);
        }
        // Reached only after an IOException or SAXException has been logged, so callers must
        // handle a null result.
        return null;
    }


    public static void insertIdentifyingAttributes(HTMLData data) {
        int index = 0;
        HTMLNode currentNode = data.top();
        // This local shadows the public constant and already includes the leading space and the
        // opening quote.
        String NL_LOCATION = " locationindex=\"";

        while (currentNode != null) {
            if (currentNode instanceof BeginAnchor) {
                String body = currentNode.getBody();
                // The last '>' is taken as the tag's end. If more text follows it, a firewall
                // message is logged, and the rebuild below drops that trailing text.
                int idx = body.lastIndexOf('>');

                if (idx > -1) {
                    if (idx != body.length() - 1) {
                        AppLogger.firewall("Expected '>' to be end of node.");
                    }


                    String end = ">";
                    // For "<br/>", idx moves from 3 to 2, so the body becomes "<br" + the
                    // attribute + "/>", keeping the tag self-closing.
                    if (idx > 0 && body.charAt(idx - 1) == '/') {
                        end = '/' + end;
                        idx--;
                    }


                    // Numbering starts at 0 and advances only for anchors that are rewritten, so
                    // anchors without '>' get no number.
                    body = body.substring(0, idx) + NL_LOCATION + (index++) + "\"" + end;
                    currentNode.setBody(body);

                } else { 
                    AppLogger.firewall("Expected '>' to be end of node.");
                }
            }

            currentNode = currentNode.getNext();
        }
    }


    public static String getViewableContents(Node node) {
        String contents = XMLUtil.toString(node);
        contents = HTMLUtil.replaceHTMLWhitespace(contents);
        contents = StringUtil.collapseWhitespace(contents);
        // Each generated attribute is removed together with its leading space.
        contents = contents.replaceAll(NL_LOCATIONINDEX_REGEX, "");
        contents = contents.replaceAll(NL_STYLE_REGEX, "");
        contents = contents.replaceAll(NL_SELECTED_INDEX, "");
        contents = contents.replaceAll(NL_SELECTED_TEXT_VALUE, "");
        return contents;
    }


    private static void removeDocTypeTag(HTMLData data) {
        HTMLNode prev = null;
        // Non-anchor nodes before the first anchor are kept and tracked as prev. Consecutive
        // leading doctype anchors are unlinked, and the walk stops at the first other anchor.
        for (HTMLNode node = data.top(); node != null; node = node.getNext()) {
            if (node instanceof BeginAnchor) {
                BeginAnchor anchor = (BeginAnchor)node;
                int id = anchor.getID();
                // 49 is the id of the doctype tag
                if (id == 49) {
                    HTMLNode next = anchor.getNext();
                    if (prev != null) {
                        prev.setNext(next);
                    } else {
                        data.setTop(next);
                    }
                    // prev is not advanced here, so a second doctype is unlinked from the same
                    // predecessor.
                    continue;
                } else {
                    return;
                }
            }
            prev = node;
        }
    }

    /**
     * A '&' that does not start an entity becomes "&amp;". Numeric and reserved entities are kept.
     * Other named entities are replaced by their representation, skipping the name plus one
     * following character.
     */
    private static String encodeAmpersands(String str) {
        StringBuffer buf = new StringBuffer();
        char c = ' ';

        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);

            // '&' is checked against the text that follows it.
            if (c == '&' && HTMLUtil.isEntity(str, i + 1)) {
                String entity = HTMLUtil.stripEntityValue(str, i + 1);
                if (entity != null) {
                    // Counts the name plus one following character. For "&nbsp;x", the length is
                    // 5, so i moves to ';' and the loop's i++ lands on 'x'.
                    int fullEntityLength = entity.length() + 1;
                    if (HTMLUtil.isEntityNumber(entity) || HTMLUtil.isReservedEntity(entity)) {
                        // Only the '&' is appended here; the entity's remaining characters are
                        // copied one by one on later iterations.
                        buf.append(c);
                    } else {
                        String number = HTMLUtil.getRepresentation(entity);
                        buf.append(number);
                        i += fullEntityLength;
                    }
                } else {
                   // If no entity name can be extracted, the '&' is kept as is.
                   buf.append(c);
                   Logger.getLogger().debug("Unable to verify if converting entity to numeric equivalent is necessary");
                }
            } else if (c == '&' && !HTMLUtil.isEntity(str, i + 1)) {
                buf.append(NL_AMP);
            } else {
                buf.append(c);
            }
        }

        return buf.toString();
    }

}
