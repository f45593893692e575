package com.ellelia.stub;

import com.ellelia.net.URLUtil;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Utility function for url parsing
 */
public class UrlParamUtil {

    /**
     * HTTP header specifier
     */
    private static final String NL_HTTP_HEADER_PART = " HTTP/1."; //$NON-NLS-1$

    /**
     * Gets the URL parameter string after the '?',
     * and without the HTTP version part (if any).
     * @param header an HTTP header
     * @return the actual portion of the URL line, or <code>null</code> if there are no url parameters.
     */
    public static String getUrlArgumentPart(String header) {
        String ret = null;

        if ( header != null ) {
            // Only the first '?' splits. A trailing '?' leaves nothing and yields null. E.g. "GET
            // /a?x=1&y=2 HTTP/1.1" gives "x=1&y=2".
            int i = header.indexOf( '?' ); 
            if ( i > -1 && header.length() > i + 1 ) {
                ret = header.substring( i + 1 );
                // since this can be used to parse headers, trim the version as well     
                int spaceBeforeHttpVersion = ret.lastIndexOf(NL_HTTP_HEADER_PART);
                // The last " HTTP/1." and all after it are cut. One at position 0 is kept, so the
                // result is never emptied here.
                if (spaceBeforeHttpVersion > 0 && spaceBeforeHttpVersion < ret.length()) {
                    ret = ret.substring(0, spaceBeforeHttpVersion);
                }
            }
        }

        return ret;
    }

    /**
     * Get URL parameter values for a given parameter name.
     * @param header an HTTP header
     * @param paramName the parameter name
     * @return the parameter values
     */
    public static Set<UrlNameValuePair> getUrlParamValues(String header, String paramName) {
        final String argPart = getUrlArgumentPart(header);
        Set<UrlNameValuePair> pairs = getNameValuePairs(argPart, paramName);
        return pairs;
    }

    /**
     * Process URL parameters, outputting URL name value pairs. Optionally, filter common
     * name value pairs, which we do for recorded data.
     * @param urlArgumentsParts the URL argument parts to parse
     * @param eliminateCommonParams whether to eliminate common parameters
     * @return a list of sets of {@link UrlNameValuePair}
     */
    public static List<Set<UrlNameValuePair>> processUrlParameters(List<String> urlArgumentsParts, boolean eliminateCommonParams) {
        List<Set<UrlNameValuePair>> urlParams = new Vector<Set<UrlNameValuePair>>();
        // Blank parts are skipped, so result positions need not line up with input positions.
        for (String urlArgumentsPart : urlArgumentsParts) {
            if (StringUtil.hasContent(urlArgumentsPart)) {
                Set<UrlNameValuePair> pairs = getNameValuePairs(urlArgumentsPart, null);
                urlParams.add(pairs);
            }
        }

        // A pair is common only when every set contains it, so checking the first set's pairs is
        // enough. E.g. {a=1,b=2} and {a=1,b=3} become {b=2} and {b=3}.
        if (eliminateCommonParams && urlParams.size() > 1) {

            Set<UrlNameValuePair> commonParamsToRemove = new TreeSet<UrlNameValuePair>();
            Set<UrlNameValuePair> paramSet = urlParams.get(0);
            for (UrlNameValuePair urlNameValuePair : paramSet) {
                boolean common = false;
                for (int i = 1; i < urlParams.size(); i++) {
                    if (urlParams.get(i).contains(urlNameValuePair)) {
                        common = true;
                        continue;
                    }
                    common = false;
                    break;
                }
                if (common) {
                    commonParamsToRemove.add(urlNameValuePair);
                }
            }

            // now remove common paramaters
            for (UrlNameValuePair urlNameValuePairToRemove: commonParamsToRemove) {
                // Removal runs after collection, so no set is changed while it is being iterated.
                for (Set<UrlNameValuePair> urlNameValueSet : urlParams) {
                    urlNameValueSet.remove(urlNameValuePairToRemove);
                }
            }
        }
        return urlParams;
    }

    /**
     * Get a set of URL name-value pairs. Parameter values are just null unless they exist.
     * We optionally filter by name.
     * @param urlArgumentsPart the name/value portion of the URL to parse for
     * @param paramName optional, a URL line parameter name to filter on
     * @return a set of {@link UrlNameValuePair}
     */
    protected static Set<UrlNameValuePair> getNameValuePairs(String urlArgumentsPart, String paramName) {
        Set<UrlNameValuePair> pairs = new TreeSet<UrlNameValuePair>();
        if (urlArgumentsPart == null) {
            return pairs;
        }

        String[] nameValuePairs = urlArgumentsPart.split("&"); //$NON-NLS-1$
        for (String nameValuePair : nameValuePairs) {
            // A missing or empty value becomes null: "a" and "a=" both give value null. Text after
            // a second '=' is dropped, so "a=b=c" keeps "b".
            String[] nameValueArr = nameValuePair.split("="); //$NON-NLS-1$
            String name = nameValueArr[0];
            // The filter compares the raw name, before decoding.
            if(paramName != null && !paramName.equals(name)) {
                continue;
            }

            String value = null;
            if (nameValueArr.length > 1) {
                value = nameValueArr[1];
            }
            UrlNameValuePair pair = new UrlNameValuePair(URLUtil.decode(name, null), URLUtil.decode(value, null));
            // The TreeSet drops pairs that compare equal, such as a repeated a=1.
            pairs.add(pair);                
        }

        return pairs;
    }
}
