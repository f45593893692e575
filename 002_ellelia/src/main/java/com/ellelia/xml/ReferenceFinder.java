/*
 * Stops the base XMLTraversal at the first match by throwing the private ReferenceFound exception,
 * which references catches and turns into true; a walk that finishes without a match returns
 * false.
 */
package com.ellelia.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Checks whether an element tree contains the given prefix in prefixes, attribute values or text.
 */
public class ReferenceFinder extends XMLTraversal {
	
	private ReferenceFinder(String prefix) {
		this.prefix = prefix;
	}
	
	private void check(String value) {
		// Matching is substring containment, so the prefix ns also matches values such as xmlns or
		// any text that mentions ns.
		if (value != null && value.indexOf(prefix) > -1) {
			throw new ReferenceFound();
		}
	}
	
    public void visit (Attr e) {
    	check(e.getPrefix());
    	check(e.getValue());
    }
	
    public void visit (Text e) {
    	check(e.getData());
   }
	  
    public void visit (CDATASection s) {
    	check(s.getData());
    }
    
    public void visit (Element node) {
    	check(node.getPrefix());
    	super.visit(node);
    }
    
	public static boolean references(Element element, String prefix) {
		ReferenceFinder finder = new ReferenceFinder(prefix);
		try {
			finder.visit(element);
			return false;
		} catch (ReferenceFound e) {
			return true;
		}
	}
	
	private String prefix;
	
	private static class ReferenceFound extends RuntimeException {
	}
	
}
