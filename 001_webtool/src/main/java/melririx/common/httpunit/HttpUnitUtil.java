package melririx.common.httpunit;

import com.meterware.httpunit.HTMLElementPredicate;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebClient;
import com.meterware.httpunit.WebClientListener;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebImage;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;
import com.meterware.httpunit.scripting.ScriptableDelegate;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import melririx.common.html.HTMLDomParserConfigurator;

/**
 * Static helpers for finding elements in HttpUnit responses. A failed lookup raises
 * WebElementNotFoundException.
 */
public class HttpUnitUtil {
	/**
	 * Static timing state shared by every conversation given the listener. -1 means unset.
	 */
	static long startTime = -1;
	static long stopTime = -1;

	/**
	 * Extract a sub-String from the WebResponse view text bounded by the two
	 * supplied delimiters.
	 */
	public static String extractValue(WebResponse resp, String leftBoundary,
			String rightBoundary) throws IOException {
		return extractValue(resp.getText(), leftBoundary, rightBoundary);
	}

	/**
	 * Extract a sub-String from the String bounded by the two supplied
	 * delimiters.
	 */
	public static String extractValue(String source, String leftBoundary,
			String rightBoundary) throws IOException {

		// null string case
		if (source == null || leftBoundary == null || rightBoundary == null) {
			return null;
		}

		// collapse all html whitespace to a single space
		source = HttpUnitUtil.collapseWhitespace(source);

		// Boundaries are searched in the collapsed text, so a boundary that spans a line break
		// must be written with a single space. Example: "a\n  <b>x</b>" with "<b>" and "</b>"
		// gives "x".
		int leftIdx = 0;
		// if we have been passed an empty String then we use the start of the
		// source String
		if (leftBoundary.length() > 0) {
			leftIdx = source.indexOf(leftBoundary);
		}

		// A missing left boundary gives "". null is returned only when an argument is null.
		if (leftIdx == -1) {
			return "";
		}

		leftIdx = leftIdx + leftBoundary.length();
		int rightIdx = source.length();

		// if we have been passed an empty String then we use the end of the
		// source String
		if (rightBoundary.length() > 0) {
			// The right boundary is searched only after the end of the left one. If it is absent,
			// indexOf gives -1 and the result is "".
			rightIdx = source.indexOf(rightBoundary, leftIdx);
		}

		// Example: source "id=42;", left "id=", right ";" gives leftIdx 3 and rightIdx 5, so the
		// result is "42".
		if (rightIdx >= leftIdx) {
			return source.substring(leftIdx, rightIdx).trim();
		}
		// eg. if the user had specified the left string as something AFTER the
		// right string
		return "";
	}

	/**
	 * Indices are positions in the option values of the named control. An index out of range
	 * throws ArrayIndexOutOfBoundsException. Values are set through the scriptable object.
	 */
	public static void setParameterIndices(WebForm form, String name, int[] indices) {
		String[] optionValues = form.getOptionValues(name);
		String[] values = new String[indices.length];
		for (int i = 0; i < indices.length; i++) {
			values[i] = optionValues[indices[i]];
		}
		((ScriptableDelegate) form.getScriptableObject()).set(name, values);
	}

	/**
	 * Attribute nodes are supported in XPaths; getNodeValue() is used to get
	 * their values. If the Node type is something else, then attempt to
	 * return its value. An element returns its content.
	 * 
	 * @throws WebElementNotFoundException
	 */
	public static String getValueFromXPath(String xPath, WebResponse resp)
			throws WebElementNotFoundException {
		// A null response gives a null DOM and therefore returns null, not an exception. Any parse
		// failure is rethrown with only its message.
		try {
			return getValueFromXPath(xPath, getDOM(resp));
		} catch (Exception e) {
			throw new WebElementNotFoundException(e.getMessage());
		}
	}

	public static String getValueFromXPath(String xPath, Document dom)
			throws WebElementNotFoundException {
		if (xPath == null || dom == null) {
			return null;
		}
		try {
			// Single quotes become double quotes before evaluation, so 'a' and "a" are equivalent
			// in literals.
			String fixedXPath = xPath.replaceAll("'", "\"");
			Node match = XPathAPI.selectSingleNode(dom, fixedXPath);
			String value = null;
			// For an element only the first child's value is read, so text after a nested tag is
			// not included.
			if (match instanceof Element) {
				match = match.getFirstChild();
				if (match != null) {
					value = match.getNodeValue();
				}
			} else if (match instanceof Attr) {
				value = ((Attr) match).getNodeValue();
			} else if (match != null) {
				value = match.getNodeValue();
			}

			// No match and a matched node without a value are both reported as not found.
			if (value == null) {
				throw new WebElementNotFoundException(
						"The node specified by the XPath '" + xPath
								+ "' was not found on the page.");
			}

			value = value.trim();

			return value;
		} catch (TransformerException e) {
			throw new WebElementNotFoundException(e.getMessage());
		}
	}

	/**
	 * Only the first request after a reset sets startTime, while every response moves stopTime.
	 * The span therefore runs from the first request to the latest response.
	 */
	public static void setWebClientListener(WebConversation wc) {
		wc.addClientListener(new WebClientListener() {
			public void requestSent(WebClient src, WebRequest req) {
				if (startTime == -1) {
					startTime = System.currentTimeMillis();
				}
			}

			public void responseReceived(WebClient src, WebResponse resp) {
				stopTime = System.currentTimeMillis();
			}
		});
	}

	/**
	 * Example: start 1000, stop 1250 gives 250. Both fields are reset, so the next request starts
	 * a new measurement. With no traffic since the reset the result is 0.
	 */
	public static long getDurationFromListener() {

		long duration = stopTime - startTime;
		stopTime = -1;
		startTime = -1;

		return duration;
	}

	/**
	 * A missing cell, or a link index beyond the cell's links, gives this message. A missing table
	 * gives getTable's message instead.
	 */
	public static WebLink getLinkFromTable(WebResponse resp, String prefix,
			int tableIndex, int rowIndex, int colIndex, int linkIndex) throws WebElementNotFoundException {
		TableCell selectedCell = getTableCell(resp, prefix, tableIndex,
				rowIndex, colIndex);
		if (selectedCell != null) {
			WebLink[] links = selectedCell.getLinks();
			if (links.length > linkIndex) {
				return links[linkIndex];
			}
		}
		throw new WebElementNotFoundException(
				"Link could not be found from table cell, prefix as \"" + 
				prefix+"\", Table Index as \"" + tableIndex+"\", " +
				"Row Index as \""+rowIndex+"\", Column Index as "+
				"\""+colIndex+"\", Link Index as \""+linkIndex+
				"\"");
	}

	/**
	 * returns the table with the matching prefix and tableIndex
	 * 
	 * @throws WebElementNotFoundException
	 */
	public static WebTable getTable(String prefix, final WebResponse resp,
			int tableIndex) throws WebElementNotFoundException {
		WebTable[] tables = null;
		try {
			// Only the first non-empty cell of a table, in row order, decides a match. It may
			// start with spaces or '|' characters, then the prefix. The prefix is inserted into
			// the regex unescaped, so metacharacters in it take effect. Example: cell " | Orders
			// total" matches prefix "Orders".
			tables = resp.getMatchingTables(new HTMLElementPredicate() {
				public boolean matchesCriteria(Object htmlElement, Object criteria) {
					String prefix = ((String) criteria).toString();
					if (htmlElement instanceof WebTable) {
						WebTable table = (WebTable) htmlElement;
						String[][] text = table.asText();
						if (text.length > 0) {
							for (int i = 0, rowCount = text.length; i < rowCount; i++) {
								String[] oneRow = text[i];
								if (oneRow.length > 0) {
									for (int j = 0, columnCount = oneRow.length; j < columnCount; j++) {
										String content = oneRow[j];
										if (content.length() > 0) {
											return content.matches("[|\\s]*"
													+ prefix + "[\\w\\W\\s]*");
										}
									}
								}
							}
						}
					}
					// A table whose cells are all empty never matches.
					return false;
				}

			}, prefix);
		} catch (SAXException e) {
			throw(new WebElementNotFoundException("Table could not be found with table prefix as \""+prefix+"\" and "+
					"Table Index as \""+tableIndex+"\"."));
		}
		// tableIndex is 0-based and counts only the matching tables.
		if (tables != null && tables.length > tableIndex) {
			return tables[tableIndex];
		}
		throw(new WebElementNotFoundException("Table could not be found with table prefix as \""+prefix+"\" and "+
				"Table Index as \""+tableIndex+"\"."));
	}

	public static TableCell getTableCell(WebResponse resp, String prefix,
			int tableIndex, int rowIndex, int colIndex) throws WebElementNotFoundException {
		WebTable table = getTable(prefix, resp, tableIndex);
		// Row and column are checked against the table's overall counts. Out of range gives null,
		// which getLinkFromTable reports as not found.
		if (table != null && 
				table.getRowCount() > rowIndex && table.getColumnCount() > colIndex) {
			return table.getTableCell(rowIndex, colIndex);
		}
		return null;
	}

	/**
	 * Each call parses the response text again with a new parser, so the Document is never shared
	 * and always includes the configurator's defaults.
	 */
	public static Document getDOM(WebResponse resp) throws IOException, SAXException {
		if (resp == null) {
			return null;
		}
		HTMLDomParserConfigurator config = new HTMLDomParserConfigurator();
		HttpunitHTMLDOMParser parser = new HttpunitHTMLDOMParser(config);
		parser.parse(resp.getText());
		return parser.getDocument();
	}

    /**
     * Get the first link that contains <code>text</code> as its text.  If
     * there is none, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get links from.
     *
     * @return     The first link in the page that contains <code>text</code>
     *             as its text.
     *
     * @exception  WebElementNotFoundException is thrown if there are no
     * links with <code>text</code> as their text.
     */
    public static WebLink getLinkWith(String text, WebResponse response)
    throws SAXException, WebElementNotFoundException {
		return getLinkWith(text, response, 0);
	}

    /**
     * Get the nth link that contains <code>text</code> as its text.  If
     * there are none or fewer than n+1, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get links from.
     * @param      index The number of the link to return (0-based).
     *
     * @return     The nth link in the page that contains <code>text</code>
     *             as its text.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such link.
     */
    public static WebLink getLinkWith(String text, WebResponse response, int index)
    throws SAXException, WebElementNotFoundException {
		return getLinkWith(text, response, index, false);
	}

    /**
     * Get the nth link that contains <code>text</code> as its text.  If
     * there are none or fewer than n+1, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get links from.
     * @param      index The number of the link to return (0-based).
     * @param      isRegex If true, use <code>text</code> as a regex expression
     * on which to search, otherwise use it as the criteria of the link predicate.
     *
     * @return     The nth link in the page that matches <code>text</code>.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such link.
     */
    public static WebLink getLinkWith(String text, WebResponse response, int index, boolean isRegex)
    throws SAXException, WebElementNotFoundException {
		WebLink ret = null;
        Object[] matchingLinks = null;
        // In regex mode the pattern must match the whole link text, not part of it.
        if (! isRegex) {
            matchingLinks = getMatchingHTMLElements(
            		NL_LINK_CONTAINS_TEXT, text, response.getLinks());
        } else {
            matchingLinks =
                getObjectsUsingRegex(WebLink.class, "getText",
                		response.getLinks(), text);
        }

		// Too few matches or no matches give the same message, whatever the index.
		if (matchingLinks != null && index < matchingLinks.length) {
			ret = (WebLink) matchingLinks[index];
		}
        if (ret == null)
        	throw new WebElementNotFoundException("Link could not be found with link text \""+
        			text+"\".");
        return ret;
    }

	private static final HTMLElementPredicate NL_LINK_CONTAINS_TEXT = new MelriRixHTMLElementPredicate(
			WebLink.class, "getText");

    /**
     * Get the link of the first image that contains <code>text</code> as its
     * alt text.  If there is none, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get images from.
     *
     * @return     The link of the first image in the page that contains
     *             <code>text</code> as its alt text.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such link.
     */
    public static WebLink getLinkWithImageText(String text, WebResponse response)
    throws SAXException, WebElementNotFoundException {
		return getLinkWithImageText(text, response, 0);
	}

    /**
     * Get the link of the nth image that contains <code>text</code> as its
     * alt text.  If there is none, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get images from.
     * @param      index The number of the image to use (0-based).
     *
     * @return     The link of the nth image in the page that contains
     *             <code>text</code> as its alt text.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such link.
     */
    public static WebLink getLinkWithImageText(String text, WebResponse response,
    		int index) throws SAXException, WebElementNotFoundException {
		return getLinkWithImageText(text, response, index, false);
	}

    /**
     * Get the link of the nth image that contains <code>text</code> as its
     * alt text.  If there is none, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get images from.
     * @param      index The number of the image to use (0-based).
     * @param      isRegex If true, use <code>text</code> as a regex expression
     * on which to search, otherwise use it as the criteria of the image predicate.
     *
     * @return     The link of the nth image in the page that matches
     *             <code>text</code>.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such link.
     */
    public static WebLink getLinkWithImageText(String text, WebResponse response,
    		int index, boolean isRegex) throws SAXException, WebElementNotFoundException {
		WebLink ret = null;
		Object[] matchingImages;
        if (! isRegex) {
            matchingImages = getMatchingHTMLElements(
            		NL_IMAGE_HAS_ALT_TEXT, text, response.getImages());
        } else {
            matchingImages =
                getObjectsUsingRegex(WebImage.class, "getAltText",
                		response.getImages(), text);
        }
		if (matchingImages != null && index < matchingImages.length) {
			// A matching image that is not inside a link gives null, which is reported the same
			// way as no match.
			ret = ((WebImage) matchingImages[index]).getLink();
		}
        if (ret == null)
        	throw new WebElementNotFoundException("Link could not be found with alt text \""+
        			text+"\".");
        return ret;
    }

	private static final HTMLElementPredicate NL_IMAGE_HAS_ALT_TEXT = new MelriRixHTMLElementPredicate(
			WebImage.class, "getAltText");

    /**
     * Get the first image that contains <code>text</code> as its source.  If
     * there is none, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get images from.
     *
     * @return     The first image in the page that contains <code>text</code>
     *             as its source.
     *
     * @exception  WebElementNotFoundException is thrown if there are no
     * images with <code>text</code> as their source.
     */
    public static WebImage getImageWithSource(String text, WebResponse response)
    throws SAXException, WebElementNotFoundException {
		return getImageWithSource(text, response, 0);
	}

    /**
     * Get the nth image that contains <code>text</code> as its source.  If
     * there are none or fewer than n+1, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get images from.
     * @param      index The number of the image to return (0-based).
     *
     * @return     The nth image in the page that contains <code>text</code>
     *             as its source.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such image.
     */
    public static WebImage getImageWithSource(String text, WebResponse response,
    		int index) throws SAXException, WebElementNotFoundException {
		return getImageWithSource(text, response, index, false);
	}

    /**
     * Get the nth image that contains <code>text</code> as its source.  If
     * there are none or fewer than n+1, a WebElementNotFoundException is thrown.
     *
     * @param      text  The text to search on.
     * @param      response The response to get images from.
     * @param      index The number of the image to return (0-based).
     * @param      isRegex If true, use <code>text</code> as a regex expression
     * on which to search, otherwise use it as the criteria of the image predicate.
     *
     * @return     The nth image in the page that matches <code>text</code>.
     *
     * @exception  WebElementNotFoundException is thrown if there is no
     * such image.
     */
    public static WebImage getImageWithSource(String text, WebResponse response,
    		int index, boolean isRegex) throws SAXException, WebElementNotFoundException {
		WebImage ret = null;
		Object[] matchingImages;
        if (! isRegex) {
            matchingImages = getMatchingHTMLElements(
            		NL_IMAGE_HAS_SOURCE, text, response.getImages());
        } else {
            matchingImages =
                getObjectsUsingRegex(WebImage.class, "getSource", 
                		response.getImages(), text);
        }

		if (matchingImages != null && index < matchingImages.length) {
			ret = (WebImage) matchingImages[index];
		}
        if (ret == null)
        	throw new WebElementNotFoundException("Image could not be found with image source \""+
        			text+"\".");
        return ret;
    }
    
	private static final HTMLElementPredicate NL_IMAGE_HAS_SOURCE = new MelriRixHTMLElementPredicate(
			WebImage.class, "getSource");

	/** 
	 * Returns an array of the elements for which the criteria matches.
	 * 
	 * @param   predicate the piece of logic that will perform the matching test.
	 * @param   criteria  the value with which the elements will be matched.
	 * @param   elements  the array of elements to be searched.
	 */
	public static Object[] getMatchingHTMLElements(HTMLElementPredicate predicate, 
			Object criteria, Object[] elements) {
		// Input order is kept, so the index arguments count matches in page order.
		Vector matches = new Vector();
		for (int i = 0; i < elements.length; i++) {
			if (predicate.matchesCriteria(elements[i], criteria))
				matches.add(elements[i]);
		}
		return matches.toArray();
	}

    // We use reflection to call the methods to return objects whose text
    // or alt text matches their search string.
	private static Object[] getObjectsUsingRegex(Class cls,
			String methodName, Object[] elementsToFilter, String matchString) {
		
		// Returns null when the class has no public no-argument method of that name. Callers treat
		// null as no match.
		Method method = null;
		try {
			method = cls.getMethod(methodName, null);
		} catch (NoSuchMethodException nsme) {
			return null;
		}
		
		return getObjectsUsingRegex(matchString,
					elementsToFilter, method);
	}
	
	// We use reflection to call the methods to return objects whose text
	// or alt text matches their search string. Matching stops at the first
	// element whose method cannot be invoked.
	public static Object[] getObjectsUsingRegex(String regex, Object[] elements, Method method) {
		
		Vector ret = new Vector();
		Pattern p = null;
		// An invalid regex throws PatternSyntaxException to the caller. matches() requires the
		// whole text to match.
		p = Pattern.compile(regex);
		
		try {
			for (int i = 0; i < elements.length; i++) {
				String searchText = (String) method.invoke(elements[i], null);
				Matcher m = p.matcher(searchText);
				if (m.matches()) {
					ret.add(elements[i]);
				}
			}
		} catch (InvocationTargetException ite) {
		} catch (IllegalAccessException iae) {
		}
		
		return ret.toArray();
	}
	
	/** 
	 * Collapses whitespace in a String: line breaks, tabs and HTML whitespace
	 * become spaces, runs of spaces become a single space, and the result is
	 * trimmed.
	 */
	protected static String collapseWhitespace(String sIn) {
	    if (sIn == null) {
	        return sIn;
	    }
	    String sOut = sIn;
	    // Line breaks and tabs become spaces before runs are collapsed, so "a\r\n b" becomes "a
	    // b".
	    sOut = sOut.replaceAll("\n", " "); 
	    sOut = sOut.replaceAll("\r", " "); 
	    sOut = sOut.replaceAll("\t", " ");
        
	    sOut = replaceHTMLwhitespace(sOut);
	    
	    // converts any run of spaces to just a single space char.
	    while ( sOut.indexOf("  ") > -1 ) {
	        sOut = sOut.replaceAll("  ", " ");
	    }
	   
	    sOut = sOut.trim();
	    
	    return sOut;
	}
	
	  /** 
     * Detects HTML whitespace and translates it into plain text. Also
     * uses trim() to remove preceeding and trailing whitespace.
     */private static String replaceHTMLwhitespace(String original) {
        // replaceAll treats each entry as a regular expression. None contains a metacharacter, so
        // each matches literally and case-sensitively.
        String whiteSpace[] = {
            "&nbsp;", "&#160;", "&ensp;", "&#8194;",
            "&emsp;", "&#8195;", "&thinsp;", "&#8201;",
            "&#32;", "&#09;", '\u00A0' + ""
        };
        
        for( int i = 0; i < whiteSpace.length; i++ ){
            original = original.replaceAll( whiteSpace[i], " " );
        }
        
        return original.trim();
    }
}
