/*
 * Splits a request URI into segments, treating both '/' and ';' as separators; a missing leading
 * slash is added so the first real segment is index 0, and a URI without content gives an empty
 * list.
 */
package com.ellelia.stub;

import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UrlPathIndexUtil {
	public static List<String> getResourcePathParameterCollection(String uri) {
        String requestURI = uri;
        List<String> tokens = new ArrayList<String>();
        
        if (StringUtil.hasContent(requestURI)) {      	  
            if (!requestURI.startsWith("/")) {
                requestURI = "/" + requestURI;
            }
            String token = null;
            for (int i = 0; i < requestURI.length(); i++) {
                String tmp = requestURI.substring(i, i + 1);
                if ("/".equals(tmp) ||  ";".equals(tmp)) {
                    // Because the URI now starts with '/', token is null only at the first
                    // character, so no empty leading segment is added; later empty segments are
                    // kept, as in /a//b giving [a, , b].
                    if (token != null) {
                        tokens.add(token);
                    }
                    token = "";
                } else {
                    token += tmp;
                }             
            }
            if (token != null) {
                tokens.add(token);
            }
        }
        return tokens;
    }
}
