package webtool.xml.assertion.gui;

import com.ellelia.xml.xpath.XPathUtil;

import java.util.Arrays;
import java.util.List;

import webtool.xml.XMLConstants;

/**
 * This class provides GUI specific utilities which help determine various
 * details about a XML Path Language (XPath) expression.
 */
public class AssertionXPathUtil implements AssertionXPathConstants {
	/**
	 * Adds a chunk of a XPath to a prefix with a delimiter '/'
	 * 
	 * @param xPathPrefix StringBuilder which contains the prefix for the next xPath element.
	 * @param chunk the next xPath element.  Not added if empty.
	 */
	public static void addChunk(StringBuilder xPathPrefix, String chunk) {
		// An empty chunk is skipped. For example, prefix "/a" and chunk "b" give "/a/b".
		if (chunk.length() > 0)
			xPathPrefix.append('/').append(chunk);
	}

	/**
	 * Splits an xPath into a list of elements.  Removes the first
	 * element which will always be a empty String creating because
	 * the xPath String splits on the '/' character.
	 * 
	 * @param xPath
	 * @return List of elements (splits by '/')
	 */
	public static List<String> getElementChunks(String xPath) {
		// "/a/b" splits into "", "a", "b", and the leading "" is dropped to give "a", "b". The
		// first element is dropped whatever it is, so the path must begin with '/'.
		List<String> list = Arrays.asList(xPath.split("/"));
		return list.subList(1, list.size());
	}

	/**
	 * Checks if a chunk has an index
	 * 
	 * @param chunk - the chunk to look for an index
	 * @return true if an index is detected
	 */
	public static boolean hasIndex(String chunk) {
		boolean ret = false;
		// A null chunk counts as having no index.
		if (chunk != null) {
			ret = chunk.matches(NL_INDEX_REGEX);
		}
		return ret;
	}
	
	/**
	 * Takes a chunk from the complete xPath and a detail
	 * and generates the approriate string so that the user
	 * is able to customize the assertion.
	 * 
	 * @param xPathPrefix The current xPath which will be limited by the next chunk.
	 * @param chunk The complete xPath chunk.
	 * @return The "element/" + element
	 */
	public static String getTitleStr(String xPathPrefix, String chunk) {
		String elementName = getElementName(chunk);
		String title = XMLConstants.get("element.compound", new String[] {
				XPathUtil.getShortXPath(xPathPrefix) + '/' + elementName});
		return title;
	}
	
	
	/**
	 * Get the string describing that any assertion applies
	 * to just this element.
	 * 
	 * @param chunk The complete xPath chunk.
	 */
	public static String getSingleOnlyStr(String chunk) {
		String elementName = getElementName(chunk);
		String singlesOnly = XMLConstants.get("apply.to.only.compound", new String[] {
				elementName + '[' + chunk.substring(chunk.lastIndexOf('[') + 1, chunk.length() - 1) + ']'});
		return singlesOnly;
	}
	
	public static String getAllSiblingStr(String chunk) {
		String elementName = getElementName(chunk);
		String allSibling = XMLConstants.get("apply.to.all.compound", new String[] {
				elementName + AssertionXPathConstants.NL_ALL_INDEX});
		return allSibling;
	}

	/**
	 * Gets the next element name for this chunk.  If the 
	 * element name includes a "local-name" func then it
	 * is pulled out because we are only want the name of the
	 * element. 
	 */
	public static String getElementName(String chunk) {
		// Find the char after the last '/'
		int start = chunk.lastIndexOf('/');
		int end;

		// If there is no '/', start is -1, so the search covers the whole chunk and the name
		// begins at index 0.
		int idx = chunk.indexOf(NL_LOCAL_NAME, start);

		if (idx > -1) {
			// The name is the text between the quotes. For example, *[local-name(.)="book"] gives
			// "book".
			end = chunk.indexOf('"', idx + NL_LOCAL_NAME.length());
			idx = idx + NL_LOCAL_NAME.length(); // Get char after '"'
		} else {
			// A namespace prefix is dropped and the name stops at the first '['. For example,
			// "ns:book[2]" gives "book", and "book" alone gives "book".
			idx = chunk.indexOf(':', start);
			end = chunk.indexOf('[', start);
			if (end < 0) {
				end = chunk.length();
			}
			if (idx < 0) {
				idx = start + 1; // char after last /
			} else {
				idx = idx + 1; // char after : idx
			}
		}
		return chunk.substring(idx, end);
	}
}
