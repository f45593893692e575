package webtool.diff;

/**
 * Asks which occurrences of a repeated element to ignore. The answer is one of the
 * RepeatedIgnoredXPathUtil ACTION_* values.
 */
public interface RepeatedIgnoredXPathHandler {
    /**
     * 
     * @param xpath
     * @param elementNameAndIndex
     * @param elementAllIndecies
     * @param elementXPath
     * @return RepeatedIgnoredXPathUtil.ACTION_IGNORE_SELECTED_ONLY,
     *          RepeatedIgnoredXPathUtil.ACTION_IGNORE_ALL,
     *          RepeatedIgnoredXPathUtil.ACTION_CANCEL          
     */
    public int handleRepeatedElements(String xpath,
            String[] elementNameAndIndex,
            String[] elementAllIndecies,
            String elementXPath);
}
