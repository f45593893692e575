package webtool.linktool;

import webtool.errview.SpecificBadURL;

/**
 * This class helps the link checker determine whether URLs are correct.
 */

public class CleanURLLinkChecker
{
	
	/**
	 * Three slashes after the scheme's colon.
	 */
	private static final String MULTIPLE_SLASHES = ":///";
	// Parent class
	private LinkChecker linkChecker = null;

	/**
	 * Constructs a CleanURLLinkChecker instance.
	 * 
	 * @param linkChecker
	 *            the parent LinkChecker instance.
	 */
	CleanURLLinkChecker(LinkChecker linkChecker)
	{
		this.linkChecker = linkChecker;
	}
	
	/**
	 * Test if bad slashes [///] are used to precede the domain in the URL
	 * @param trimmedURL URL stripped of arguments
	 * @return true if [:///] is in the URL, otherwise return false
	 */
	private boolean isURLWithExtraSlashes(String trimmedURL)
	{
	    if (trimmedURL.indexOf(MULTIPLE_SLASHES) != -1)
	    {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Remove multiple slashes preceding the domain name
	 * @param trimmedURL URL stripped of arguments
	 * @return URL with multiple slashes preceding domain name replaced 
	 * by double slash [//] to match the URL syntax pattern
	 */
	private String removeMultipleSlashes(String trimmedURL)
	{	    
	    // replace all ":///" in URL to "://" until none are left
        int index = trimmedURL.indexOf(MULTIPLE_SLASHES);
        while (index != -1)
        {
            StringBuffer strBuf = new StringBuffer(trimmedURL);
            // The four characters ":///" become the three characters "://".
            strBuf.replace(index, index + 4, "://");
            trimmedURL = strBuf.toString();
            index = trimmedURL.indexOf(MULTIPLE_SLASHES);
        }
        
        return trimmedURL;
	}
	
    /**
     * Test if backslashes [\] are used instead of forward slashes [/]
     * @param trimmedURL URL stripped of arguments
     * @return true if backslashes [\] are used in the URL,
     * otherwise return false
     */
    private boolean isURLWithWrongSlashes(String trimmedURL)
    {
        if (trimmedURL.indexOf('\\') != -1)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Combine the clean form of the URL with its arguments to produce 
     * the final clean URL. If the URL does not have arguments, the 
     * original URL is returned unchanged. 
     * @param trimmedURL the clean form of the URL without the arguments
     * @param url the original URL 
     * @return the URL with its pre-argument portion replaced by the
     * clean form 
     */
    private String replaceWithCleanURL(String trimmedURL, String url)
    {
        // Only the part before the arguments is replaced; the arguments are kept verbatim.
        StringBuffer strBuf = new StringBuffer(url);
        
        // index of where arguments begin in URL
        int argIndex = linkChecker.findURLArguments(url); 
        if (argIndex > -1)
        {
            // replace original pre-argument portion of URL 
            // with cleaned-up portion
            strBuf.replace(0, argIndex, trimmedURL);
        }
        
        return strBuf.toString();
    }
    
    /**
     * Remove the arguments from the URL
     * @param url the URL to trim
     * @return URL without its arguments if argument exist,
     * otherwise return original URL
     */
    private String getURLWithoutArguments(String url)
    {
        // index where arguments begin
        int i = linkChecker.findURLArguments(url);
        // if arguments exist then get the actual trimmed url
        if (i > -1)
        {
            url = url.substring(0, i);
        }
        
        return url;
    }

    /**
	 * Remove multiple slashes, replace backslashes, and replace the clean 
	 * portion of the URL if it has arguments
	 */
	String cleanURLAndReportErrors(String url)
	{
		
	    // remove url arguments
		String trimmedURL = getURLWithoutArguments(url);
		// argument exist if trimmedURL does not equal initial URL
		boolean trimmedArguments = !trimmedURL.equals(url);
		
		// collapse multiple slashes following the protocol
		if(isURLWithExtraSlashes(trimmedURL))
		{
		    // Reports quote the original url; one URL can be reported for both problems.
		    linkChecker.reportBadURL(url, SpecificBadURL.MULTIPLESLASHES);
		    trimmedURL = removeMultipleSlashes(trimmedURL);
		}
		
		// replace backslashes with forward slashes
        if(isURLWithWrongSlashes(trimmedURL)) 
		{   
            linkChecker.reportBadURL(url, SpecificBadURL.WRONGSLASHES);
		    // Backslashes are converted after collapsing, so slashes produced here are not
		    // collapsed.
		    trimmedURL = trimmedURL.replace('\\', '/');
		}
        
        if (trimmedArguments)
        {
            url = replaceWithCleanURL(trimmedURL, url);
        }
        else 
        {
            url = trimmedURL;
        }
        
		return url;
		
	} 
}
