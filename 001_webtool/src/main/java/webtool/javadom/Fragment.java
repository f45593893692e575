/*
 * Names a block, found by its id attribute, that becomes a fragment class; the class name comes
 * from the name attribute or, when that is absent, from the id passed through
 * JavaDOMBuilder.makeValid.
 */
package webtool.javadom;

import com.ellelia.html.BeginAnchor;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * This class defines which blocks will be turned into fragments.
 */
public class Fragment {
	private static final String NL_ID = "id";
	private static final String NL_NAME = "name";

	String id, name;
	Vector interfaces;
	BeginAnchor match;

	public Fragment(Attributes attrs) {
		interfaces = null;
		match = null;
		id = attrs.getValue(NL_ID);
		name = attrs.getValue(NL_NAME);
		if (name == null) {
			name = JavaDOMBuilder.makeValid(id);
		}
	}

	boolean matches(BeginAnchor tag) {
		String id = tag.tokenValue(NL_ID);

		if (id == null)
			return false;
		// Exact, case-sensitive comparison with the configured id; tags without an id never match.
		return this.id.equals(id);
	}

	public String getFragmentClass() {
		return name;
	}

	public void addInterface(String s) {
		if (interfaces == null)
			interfaces = new Vector();
		interfaces.add(s);
	}
}
