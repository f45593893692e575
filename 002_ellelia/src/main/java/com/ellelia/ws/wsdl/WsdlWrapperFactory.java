/*
 * Declares how WsdlWrapper objects are created, and keeps a stack of wrappers that serves as the
 * current context, together with a fixSchemas flag.
 */
package com.ellelia.ws.wsdl;

import java.io.IOException;
import java.util.Stack;

import javax.wsdl.Definition;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLEntityResolver;

public interface WsdlWrapperFactory {
	
	public WsdlWrapper createWsdlWrapper(Definition definition,
			XMLGrammarPoolImpl grammarPool, XMLEntityResolver entityResolver,
			WsdlErrorHandler errorHandler) throws IOException;

	public void pushContext(WsdlWrapper wrapper);

	public WsdlWrapper popContext();

	public Stack<WsdlWrapper> getContextStack();
	
	public boolean fixSchemas();

}
