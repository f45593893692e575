package com.ellelia.html;

import java.io.PrintWriter;

/**
* HTMLReconstructor is a toString() equivalent for an HTMLNode, but
* writes the output to a PrintWriter.
*/
public class HTMLReconstructor implements HTMLVisitor {

	/**
	* The reconstructors target.
	*/
	protected PrintWriter pw;

	/**
	* Creates a new instance of HTMLReconstructor
	*/
	public HTMLReconstructor() {
		// Wraps standard output in a new writer; nothing in this class flushes it, so callers must
		// flush pw to see the output.
		this(new PrintWriter(System.out));
	}

	/**
	* Creates a new instance of HTMLReconstructor
	* @param pw the PrintWriter where output is placed
	*/
	public HTMLReconstructor(PrintWriter pw) {
		this.pw=pw;
	}

	/*
	* tag objects
	*/

	/**
	* implementation of visitor interface
	*/
	public void visit(BeginAnchor n) {
		// Each visit writes the node's own string form unchanged, so the output matches the source
		// only as far as each node's toString does.
		pw.print(n);
	}
	
	/**
	* implementation of visitor interface
	*/
	public void visit(EndAnchor n) {
		pw.print(n);
	}

	/*
	* basic objects
	*/

	/**
	* implementation of visitor interface
	*/
	public void visit(HTMLComment n) {
		pw.print(n);
	}
	
	/**
	* implementation of visitor interface
	*/
	public void visit(HTMLText n) {
		pw.print(n);
	}
	
	/**
	* implementation of visitor interface
	*/
	public void visit(HTMLSpecial n) {
		pw.print(n);
	}
}
