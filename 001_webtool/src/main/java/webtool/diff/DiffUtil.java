package webtool.diff;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;

import webtool.ecmascript.json.JSONUtil;
import webtool.mime.MIMEType;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;

/**
 * Utilities related to Diff functionality.
 */
public final class DiffUtil {
    private DiffUtil() {
        // empty
    }

    /**
     * Given a usable, determines its appropriate mime type to be used when
     * creating diffs or regression points.
     *
     * @param usable the usable
     * @param bc the BatchContext that is needed to read the String from
     * the usable
     * @return the determined mime type
     * @throws InterruptedException if the job was cancelled
     */
    public static MIMEType getMimeTypeForCreatingDiff(ToolUsable usable, BatchContext bc)
        throws InterruptedException {

        // The starting guess is the provider's declared type, or plain text for any other usable.
        MIMEType result = (usable instanceof DataProvider) ? ((DataProvider)usable).getType()
            : MIMEType.TEXT_PLAIN;
        try {

            String text = WebTool.readString(usable, bc);
            // Parsing the content overrides the declared type, and XML is checked before JSON.
            if (XMLUtil.isGoodXML(text, true)) {
                // if it can be parsed, it is xml
                result = MIMEType.TEXT_XML;
            } else if (JSONUtil.isValidJSON(text)) {
                result = MIMEType.APPLICATION_JSON;
            } else {
                // A declared XML or JSON type whose content fails to parse drops to plain text.
                // Other declared types are kept.
                if (result.isXML() || result.isJSON()) {
                    // not good xml, not really xml, so force it to be text
                    result = MIMEType.TEXT_PLAIN;
                }
            }
        } catch (IOException e) {
            // assume DataProvider is correct if there is a problem reading the text from it
        }

        // If reading the text throws IOException, the starting guess is returned unchanged.
        return result;
    }

}
