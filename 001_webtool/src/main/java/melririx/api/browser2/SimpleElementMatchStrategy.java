/*
 * Matches an element when its named attribute equals a fixed value. When the name is "text", the
 * element's whitespace-collapsed descendant text is compared instead.
 */
package melririx.api.browser2;

import com.ellelia.util.StringUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimpleElementMatchStrategy implements NodeMatchStrategy {
	
	private static final String	NL_TEXT	= "text";
	private String	name;
	private String	value;

	public SimpleElementMatchStrategy( String name, String value ) {
		this.name = name;
		this.value = value;
	}

	public boolean matches( Node node ) {
		String actualValue = null;
		if( node instanceof Element ) {
			Element element = (Element) node;
			// "text" is recognized in any letter case. Because of this, an attribute that is
			// actually named text cannot be matched.
			if( NL_TEXT.equalsIgnoreCase( name )) {
				actualValue = WebBrowserUtil.getTrimmedText( element );
			}
			else {
				Attr attr = (Attr) node.getAttributes().getNamedItem( name );
				actualValue = attr != null ? attr.getValue() : null;
			}
		}
		
		// For non-element nodes and absent attributes, actualValue is still null when this
		// comparison runs.
		return StringUtil.equals( value, actualValue );
	}
}
