package com.ellelia.ws.wsdl;

import java.io.IOException;

import javax.wsdl.Definition;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLEntityResolver;

/**
 * Creates <code>TestableWsdl</code>s (WSDLs whose operations are tested), optionally adding
 * schemas for the wrapper elements of RPC/literal operations.
 */
public class TestableWsdlFactory extends WsdlWrapperFactoryImpl {

	private final boolean checkRPCLiteral;

	public TestableWsdlFactory(boolean fixSchemas, boolean checkRPCLiteral) {
		super(fixSchemas);
		this.checkRPCLiteral = checkRPCLiteral;
	}

	/**
	 * True when schemas are built for the wrapper elements of RPC/literal operations, so that
	 * their messages can be checked.
	 */
	public boolean checkRPCLiteral() {
		return checkRPCLiteral;
	}

	@Override
	public WsdlWrapper createWsdlWrapper(Definition definition,
			XMLGrammarPoolImpl grammarPool, XMLEntityResolver entityResolver,
			WsdlErrorHandler errorHandler) throws IOException {
		return new TestableWsdl(definition, grammarPool, entityResolver, errorHandler, this);
	}
}
