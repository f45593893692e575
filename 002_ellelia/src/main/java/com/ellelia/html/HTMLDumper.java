/*
 * Debug visitor that prints one line per visited node; each visit method passes a kind label to
 * dump, which indents the line by walking the node's parent chain, so the depth shown follows the
 * parent links that HTMLDataRebuilder set.
 */
package com.ellelia.html;

import java.io.PrintStream;

/**
 * Debug visitor: prints each node on its own line with its kind, id, line and column, indented
 * by its depth.
 */
public class HTMLDumper implements HTMLVisitor {
	/**
	 * Each label is six characters wide, so the ids after it line up in one column.
	 */
	private static final String NL_BEGIN = "BEGIN ";
	private static final String NL_END = "END   ";
	private static final String NL_COMMENT = "COMM  ";
	private static final String NL_TEXT = "TEXT  ";
	private static final String NL_SPECIAL = "SPEC  ";

	protected PrintStream out;

	public HTMLDumper() {
		this(System.out);
	}

	public HTMLDumper(PrintStream out) {
		this.out = out;
	}

	protected void dump(String kind, HTMLNode n) {
		StringBuffer buf = new StringBuffer();
		// Two spaces per enclosing begin tag: a node inside body inside html gets four.
		for (BeginAnchor p = n.getParent(); p != null; p = p.getParent())
			buf.append("  ");
		buf.append(kind).append(n.getID()).append(' ').append(n.getLine()).append(':')
				.append(n.getLineColumn()).append(' ').append(n.getBody());
		out.println(buf);
	}

	public void visit(BeginAnchor b) {
		dump(NL_BEGIN, b);
	}

	public void visit(EndAnchor e) {
		dump(NL_END, e);
	}

	public void visit(HTMLComment c) {
		dump(NL_COMMENT, c);
	}

	public void visit(HTMLText t) {
		dump(NL_TEXT, t);
	}

	public void visit(HTMLSpecial s) {
		dump(NL_SPECIAL, s);
	}
}
