package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.StringUtil;

import webtool.errview.MiscError;
import webtool.site.WebItemReference;

/**
 * The batch context of a {@link SearchTool} run. It holds the page being searched, runs the
 * tool's search over the page's text, and reports each match (or, in not-found mode, each term
 * not found) as an error against that page, with the message the tool associates with the term.
 */
public class SearchToolContext extends ErrorOutputBatchContext {
    private final SearchTool tool;
    private WebItemReference reference;

    public SearchToolContext(boolean isRecursive, Context context, Test test, BatchContext parent, SearchTool tool)
            throws InterruptedException {
        super(isRecursive, context, test, parent, tool, tool);
        this.tool = tool;
    }

    /**
     * Sets the page the next search reports against.
     */
    public void setReference(WebItemReference reference) {
        this.reference = reference;
    }

    public WebItemReference getReference() {
        return reference;
    }

    /**
     * Searches the text of the current page.
     *
     * @return true when the search found nothing to report
     */
    public boolean checkResponse(String response) {
        return tool.getSearcher().doSearch(response, this);
    }

    /**
     * Reports a match (or a term not found) against the current page.
     *
     * @param searchTerm the term searched for
     * @param match the text matched; the term itself when it was not found
     * @param line the line of the match, or -1 when there is none
     * @return true, since every report counts against the search
     */
    public boolean reportMatch(String searchTerm, String match, int line) {
        TextSearcher searcher = tool.getSearcher();
        String message = searcher.createMessage(searchTerm, match, this);
        // A term set without a message of its own (by a script or the API) has none here, and an
        // error without a message is dropped: it takes the searcher's default message instead.
        if (message == null)
            message = StringUtil.replace(searcher.getDisplayWhenFound() ? TextSearcher.STR_DEFAULT_OUTPUT_MESSAGE
                    : TextSearcher.STR_DEFAULT_FAILURE_MESSAGE, "%0", searcher.isRegex() ? match : searchTerm);
        report(new MiscError(reference, (line < 0) ? 0 : line, message, null, null));
        return true;
    }
}
