/*
 * Creates each WsdlWrapper with a reference back to this factory, and keeps one shared stack of
 * wrappers that callers push and pop. The fixSchemas setting is fixed at construction.
 */
package com.ellelia.ws.wsdl;

import java.io.IOException;
import java.util.Stack;

import javax.wsdl.Definition;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLEntityResolver;

public class WsdlWrapperFactoryImpl implements WsdlWrapperFactory {
	private final Stack<WsdlWrapper> contextStack;
	private final boolean fixSchemas;

	public WsdlWrapperFactoryImpl(boolean fixSchemas) {
		this.fixSchemas = fixSchemas;
		this.contextStack = new Stack<WsdlWrapper>();
	}

	public WsdlWrapper createWsdlWrapper(Definition definition,
			XMLGrammarPoolImpl grammarPool, XMLEntityResolver entityResolver,
			WsdlErrorHandler errorHandler) throws IOException {
		// Passing this lets the new wrapper reach the context stack and the fixSchemas flag.
		return new WsdlWrapper(definition, grammarPool, entityResolver,
				errorHandler, this);
	}

	public void pushContext(WsdlWrapper wrapper) {
		this.contextStack.push(wrapper);
	}

	/**
	 * java.util.Stack throws EmptyStackException when the stack is empty, so each pop needs an
	 * earlier push.
	 */
	public WsdlWrapper popContext() {
		return this.contextStack.pop();
	}

	/**
	 * Returns the live stack, so changes made through it alter the factory's context.
	 */
	public Stack<WsdlWrapper> getContextStack() {
		return this.contextStack;
	}

	public boolean fixSchemas() {
		return this.fixSchemas;
	}
}
