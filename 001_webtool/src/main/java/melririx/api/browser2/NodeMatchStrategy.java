/*
 * Predicate over DOM nodes, used to pick the first matching element.
 */
package melririx.api.browser2;

import org.w3c.dom.Node;

public interface NodeMatchStrategy {
	
	public boolean matches( Node node );
}
