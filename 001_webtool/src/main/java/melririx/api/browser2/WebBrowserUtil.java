/*
 * DOM search helpers. They find the first element with a given tag name, within a whole document
 * or under a container element, that a NodeMatchStrategy accepts. They also read an element's
 * descendant text with whitespace collapsed. Both getElement overloads narrow the candidates by
 * tag name and then pass them to one shared loop that tests them in document order.
 * hasMatchingChild and getChildElement use the same getElementsByTagName search, so "child" here
 * means a descendant at any depth, not only a direct child.
 */
package melririx.api.browser2;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class WebBrowserUtil {
	
	public static Element getElement( String name, NodeMatchStrategy strategy, Document document ) {
		if( document != null ) {
			NodeList elements = document.getElementsByTagName( name );
			return getElement( strategy, elements );
		}
		return null;
	}

	public static Element getElement( String name, NodeMatchStrategy strategy, Element containerElement ) {
		if( containerElement != null ) {
			NodeList elements = containerElement.getElementsByTagName( name );
			return getElement( strategy, elements );
		}
		return null;
	}


	/**
	 * Returns the first match in document order, or null if none. The strategy only ever sees
	 * elements, because getElementsByTagName returns nothing else.
	 */
	private static Element getElement( NodeMatchStrategy strategy, NodeList elements ) {
		for( int i = 0; i < elements.getLength(); i++ ) {
			Element element = (Element) elements.item( i );
			if( strategy.matches( element )) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Any descendant counts, so a td inside a nested table within the row also makes this true.
	 */
	public static boolean hasMatchingChild( String name, NodeMatchStrategy strategy, Element parentElement ) {
		Element matchingChild = getElement( name, strategy, parentElement );
		if( matchingChild != null ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the descendant text value for the given element.
	 * 
	 * @param element
	 * @return
	 */
	public static String getTrimmedText( Element element ) {
		// Each text node is followed by a space, so adjacent text nodes "a" and "b" become "a b"
		// and not "ab". The whitespace collapse afterwards folds the extra spaces.
		StringBuffer buf = new StringBuffer();
		List nodes = XMLUtil.getAllChildren( element );
		for( int i = 0; i < nodes.size(); i++ ) {
			Node n = (Node) nodes.get( i );
			if( n instanceof Text ) {
				buf.append( XMLUtil.getText( (Text) n ) );
				buf.append( " " );
			}
		}
		return StringUtil.collapseWhitespace( buf.toString() );
	}	

	/**
	 * @param index -- 0 based index of child <code>nodeName</code> element
	 * @param nodeName -- the tag name of the child elements
	 * @param parent
	 * @return
	 */
	public static Element getChildElement( int index, String nodeName, Element parent ) {
		if( parent != null ) {
			NodeList rows = parent.getElementsByTagName( nodeName );
			// For example, index 2 with three matching descendants returns the third one. A
			// negative index also passes this check, but NodeList.item returns null for it.
			if( index < rows.getLength() ) {
				return (Element) rows.item( index );
			}
		}
		return null;
	}
}
