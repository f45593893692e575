/*
 * Turns the items of CSSData back into CSS text on a PrintStream. reconstruct passes each item to
 * write, which picks the output by the item's kind. Rule sets and font-face rules are written
 * whole. Media and page rules only open a block, which a later END_BLOCK item or the end of
 * reconstruct closes. The level field is the shared nesting depth that line multiplies by indent,
 * so every increment must be matched by a decrement for the indentation to stay right.
 */
package webtool.css;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import webtool.css.node.AtRule;
import webtool.css.node.CharSetRule;
import webtool.css.node.Declaration;
import webtool.css.node.FontFaceRule;
import webtool.css.node.ImportRule;
import webtool.css.node.MediaRule;
import webtool.css.node.PageRule;
import webtool.css.node.RuleSet;
import webtool.css.node.UnknownAtRule;

/**
 * Writes parsed CSS back out as text: one rule set or at-rule after another, each declaration on
 * its own line, indented by the given number of spaces for each level of nesting.
 */
public class CSSReconstructor
{
	private static final String NL_WRITE_FAILED = "Error writing the reconstructed CSS";

	private PrintStream out;
	private int indent;
	private int level = 0;

	public CSSReconstructor(PrintStream out, int indent)
	{
		this.out = out;
		// A negative indent becomes 0, so nested lines are then written flush left.
		this.indent = Math.max(0, indent);
	}

	/**
	 * Writes every top-level item of the data.
	 * @throws IOException when writing to the stream failed
	 */
	public void reconstruct(CSSData data) throws IOException
	{
		level = 0;
		for (Enumeration<Object> e = data.items().elements(); e.hasMoreElements();)
		{
			write(e.nextElement());
		}
		// Blocks still open when the items run out, such as a media rule with no END_BLOCK, get
		// their closing brace here.
		while (level > 0)
		{
			closeBlock();
		}
		out.flush();
		// PrintStream swallows write errors, so checking after the flush is the only way a failed
		// write surfaces, here as an IOException.
		if (out.checkError())
			throw new IOException(NL_WRITE_FAILED);
	}

	private void write(Object item)
	{
		if (item == CSSReader.END_BLOCK)
		{
			// An END_BLOCK with no open block is dropped, which keeps level from going negative.
			if (level > 0)
				closeBlock();
		}
		else if (item instanceof RuleSet)
		{
			RuleSet rs = (RuleSet) item;
			line(rs.getSelectorString() + " {");
			writeDeclarations(rs.declarations());
			line("}");
			out.println();
		}
		else if (item instanceof FontFaceRule)
		{
			FontFaceRule rule = (FontFaceRule) item;
			line(rule.name() + " {");
			writeDeclarations(rule.declarations());
			line("}");
			out.println();
		}
		else if (item instanceof MediaRule || item instanceof PageRule)
		{
			line(((AtRule) item).name() + " {");
			// Items that follow are indented one step deeper until an END_BLOCK or the end of
			// reconstruct closes this block.
			level++;
		}
		else if (item instanceof CharSetRule)
		{
			CharSetRule rule = (CharSetRule) item;
			line(rule.name() + " " + rule.value() + ";");
		}
		else if (item instanceof ImportRule)
		{
			ImportRule rule = (ImportRule) item;
			line(rule.name() + " " + rule.value() + ";");
		}
		else if (item instanceof UnknownAtRule)
		{
			UnknownAtRule rule = (UnknownAtRule) item;
			// The body is written as stored, with no semicolon added.
			line(rule.name() + " " + rule.body());
		}
		else if (item instanceof Declaration)
		{
			line(item.toString() + ";");
		}
		else if (item != null)
		{
			line(item.toString());
		}
	}

	private void writeDeclarations(Vector declarations)
	{
		level++;
		for (Enumeration e = declarations.elements(); e.hasMoreElements();)
		{
			line(e.nextElement().toString() + ";");
		}
		level--;
	}

	private void closeBlock()
	{
		// Decrementing before writing puts the closing brace at the depth of the line that opened
		// the block.
		level--;
		line("}");
		out.println();
	}

	private void line(String text)
	{
		// For example, level 2 with indent 4 gives 8 leading spaces.
		int n = level * indent;
		for (int i = 0; i < n; i++)
			out.print(' ');
		out.println(text);
	}
}
