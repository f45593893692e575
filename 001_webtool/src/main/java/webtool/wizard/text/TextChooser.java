/*
 * Builds a token-type filter from a rule component's node types and answers whether a parsed text
 * node matches it. The constructor sizes a boolean table to the parser's token count and walks
 * each type, flattening groups recursively, so that each leaf marks one or more table entries.
 * accept then looks up the node's type in that table.
 */
package webtool.wizard.text;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParser;
import com.ellelia.textparser.programming.ProgrammingConstants;

import java.util.Enumeration;

import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.rule.NodeComponent;

public class TextChooser implements ProgrammingConstants {
	private static final String NL_BOOLEAN_CONSTANT = "boolean constant";
	private static final String NL_VARIABLE = "variable";
	/**
	 * Indexed by parser token type; an entry is true where nodes of that type match. The
	 * no-argument constructor leaves it null.
	 */
	private boolean accept[];
	/**
	 * Counts leaf nodes visited, duplicates included; zero means no leaf types were given, and
	 * then only a null node is accepted and the table is never read.
	 */
	private int bits = 0;
	
	private void setBits(TextParser parser, AnyNode node) {
		if (node instanceof GroupNode) {
			Enumeration children = ((GroupNode)node).getChildren();
			while (children.hasMoreElements())
				setBits(parser, (AnyNode)children.nextElement());
		} else {
			bits++;
			String name = node.getName();
			// Generic names stand for several parser token types
			if (name.equalsIgnoreCase(NL_BOOLEAN_CONSTANT)) {
				accept[116] = true;
				accept[117] = true;
			} else if (name.equalsIgnoreCase(NL_VARIABLE)) {
				accept[14] = true;
				accept[112] = true;
				accept[196] = true;
				accept[199] = true;
				accept[197] = true;
				accept[198] = true;
			} else
				accept[parser.lookup(name)] = true;
		}
	}
	public boolean accept(TextNode node) {
		if (bits == 0) {
			if (node == null)
				return true;
			else
				return false;
		}
		if (node == null)
			return false;
		else
			return accept[node.getType()];
	}
	TextChooser() {}
	TextChooser(TextParser parser, NodeComponent nc) {
		accept = new boolean[parser.getNumTokens()];
		Enumeration types = nc.getTypes().elements();
		while (types.hasMoreElements()) {
			setBits(parser, (AnyNode)types.nextElement());
		}
	}
}
