/*
 * Turns an ECMAScript syntax tree back into source text and writes it to a PrintStream.
 * reconstruct stores the stream, resets the nesting depth and hands each top-level node its visit
 * call; each node then calls back into the matching visit method here, which prints its own tokens
 * and recurses into its children in source order. Labels are dispatched the same way through
 * LabelVisitor's accept. The indent field picks the layout: when it is positive, nested blocks are
 * indented and lines are broken, and when it is 0, push prints nothing and output runs on without
 * line breaks.
 */
package webtool.ecmascript;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import webtool.ecmascript.node.AndModifyExpr;
import webtool.ecmascript.node.ArrayLiteral;
import webtool.ecmascript.node.ArrayRef;
import webtool.ecmascript.node.BitAndExpr;
import webtool.ecmascript.node.BitIorExpr;
import webtool.ecmascript.node.BitNotExpr;
import webtool.ecmascript.node.BitXorExpr;
import webtool.ecmascript.node.BlockStmt;
import webtool.ecmascript.node.BreakStmt;
import webtool.ecmascript.node.CallExpr;
import webtool.ecmascript.node.CommonForStmt;
import webtool.ecmascript.node.CaseLabel;
import webtool.ecmascript.node.ComponentRef;
import webtool.ecmascript.node.CompoundExpr;
import webtool.ecmascript.node.CompoundStmt;
import webtool.ecmascript.node.CondExpr;
import webtool.ecmascript.node.ContinueStmt;
import webtool.ecmascript.node.DefaultLabel;
import webtool.ecmascript.node.DeleteExpr;
import webtool.ecmascript.node.DivExpr;
import webtool.ecmascript.node.DivModifyExpr;
import webtool.ecmascript.node.DoWhileStmt;
import webtool.ecmascript.node.EEQExpr;
import webtool.ecmascript.node.EQExpr;
import webtool.ecmascript.node.FalseConstant;
import webtool.ecmascript.node.ForInStmt;
import webtool.ecmascript.node.ForStmt;
import webtool.ecmascript.node.FunctionDecl;
import webtool.ecmascript.node.GEExpr;
import webtool.ecmascript.node.GTExpr;
import webtool.ecmascript.node.IfStmt;
import webtool.ecmascript.node.InExpr;
import webtool.ecmascript.node.InstanceofExpr;
import webtool.ecmascript.node.IorModifyExpr;
import webtool.ecmascript.node.LEExpr;
import webtool.ecmascript.node.LShiftExpr;
import webtool.ecmascript.node.LShiftModifyExpr;
import webtool.ecmascript.node.LTExpr;
import webtool.ecmascript.node.LabelStmt;
import webtool.ecmascript.node.LabelVisitor;
import webtool.ecmascript.node.MinusExpr;
import webtool.ecmascript.node.MinusModifyExpr;
import webtool.ecmascript.node.ModExpr;
import webtool.ecmascript.node.ModModifyExpr;
import webtool.ecmascript.node.ModifyExpr;
import webtool.ecmascript.node.MultExpr;
import webtool.ecmascript.node.MultModifyExpr;
import webtool.ecmascript.node.NEEExpr;
import webtool.ecmascript.node.NEExpr;
import webtool.ecmascript.node.NegateExpr;
import webtool.ecmascript.node.NewExpr;
import webtool.ecmascript.node.Node;
import webtool.ecmascript.node.NodeVisitor;
import webtool.ecmascript.node.NullConstant;
import webtool.ecmascript.node.NumberConstant;
import webtool.ecmascript.node.ObjectLiteral;
import webtool.ecmascript.node.ObjectProperty;
import webtool.ecmascript.node.ParenExpr;
import webtool.ecmascript.node.PlusExpr;
import webtool.ecmascript.node.PlusModifyExpr;
import webtool.ecmascript.node.PostDecrementExpr;
import webtool.ecmascript.node.PostIncrementExpr;
import webtool.ecmascript.node.PreDecrementExpr;
import webtool.ecmascript.node.PreIncrementExpr;
import webtool.ecmascript.node.RShiftExpr;
import webtool.ecmascript.node.RShiftModifyExpr;
import webtool.ecmascript.node.RegexpConstant;
import webtool.ecmascript.node.ReturnStmt;
import webtool.ecmascript.node.StringConstant;
import webtool.ecmascript.node.SwitchStmt;
import webtool.ecmascript.node.TextLabel;
import webtool.ecmascript.node.ThisDecl;
import webtool.ecmascript.node.TrueConstant;
import webtool.ecmascript.node.TruthAndExpr;
import webtool.ecmascript.node.TruthNotExpr;
import webtool.ecmascript.node.TruthOrExpr;
import webtool.ecmascript.node.TypeofExpr;
import webtool.ecmascript.node.UnaryPlusExpr;
import webtool.ecmascript.node.VarDecl;
import webtool.ecmascript.node.VarRef;
import webtool.ecmascript.node.VarStmt;
import webtool.ecmascript.node.VoidExpr;
import webtool.ecmascript.node.WhileStmt;
import webtool.ecmascript.node.WithStmt;
import webtool.ecmascript.node.XorModifyExpr;
import webtool.ecmascript.node.ZeroRShiftExpr;
import webtool.ecmascript.node.ZeroRShiftModifyExpr;

/**
 * Implements both visitor interfaces so that statement nodes and their labels dispatch back into
 * one object. out and depth are per-instance state set by reconstruct, so two reconstructions
 * running on the same instance would share them.
 */
public class NodeReconstructor implements NodeVisitor, LabelVisitor {

	/**
	 * Keyword texts carry the spaces that keep them from merging with the neighbouring identifier.
	 * The variants suffixed 2 add a space before "(" and are chosen only when indent is positive.
	 */
	private static final String NL_INSTANCEOF = " instanceof ";
	private static final String NL_NEW = "new ";
	private static final String NL_DELETE = "delete ";
	private static final String NL_VOID = "void ";
	private static final String NL_TYPEOF = "typeof ";
	private static final String NL_IF = "if(";
	private static final String NL_IF2 = "if (";
	private static final String NL_ELSE = "else ";
	private static final String NL_ELSE2 = " else ";
	private static final String NL_SWITCH = "switch(";
	private static final String NL_SWITCH2 = "switch (";
	private static final String NL_WHILE = "while(";
	private static final String NL_WHILE2 = "while (";
	private static final String NL_RETURN = "return ";
	private static final String NL_DO = "do ";
	private static final String NL_WHILE3 = "while";
	private static final String NL_BREAK = "break;";
	private static final String NL_CONTINUE = "continue;";
	private static final String NL_WITH = "with(";
	private static final String NL_WITH2 = "with (";
	private static final String NL_VAR = "var ";
	private static final String NL_FOR = "for(";
	private static final String NL_FOR2 = "for (";
	private static final String NL_IN = " in ";
	private static final String NL_FUNCTION = "function(";
	private static final String NL_FUNCTION2 = "function ";
	private static final String NL_THIS = "this";
	private static final String NL_NULL = "null";
	private static final String NL_TRUE = "true";
	private static final String NL_FALSE = "false";
	private static final String NL_CASE = "case ";
	private static final String NL_DEFAULT = "default:";

	int indent = 4; // 0 selects compact output without indentation or line breaks
	/**
	 * Current block nesting level, raised by BlockStmt only while it prints its body and reset to
	 * 0 by reconstruct.
	 */
	int depth;

	/**
	 * Target of every print; it is set only by reconstruct, so a visit method called on a fresh
	 * instance before reconstruct throws a NullPointerException.
	 */
	PrintStream out;

	/**
	 * Prints each top-level node at depth 0 without leading spaces. In indented mode each node is
	 * followed by a line break, while in compact mode consecutive nodes are written back to back.
	 */
	public void reconstruct(PrintStream out, Vector v) {
		depth = 0;
		this.out = out;
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			Node node = (Node) e.nextElement();
			node.visit(this);
			if (indent > 0) {
				out.println("");
			}
		}
	}

	/**
	 * Prints depth times indent spaces; for example, depth 2 with indent 4 gives 8 spaces. A zero
	 * or negative depth prints nothing, so callers may pass depth - 1 at the top level, and indent
	 * 0 makes every push print nothing.
	 */
	protected void push(int depth) {
		for (int i = 0; i < depth; i++) {
			for (int j = 0; j < indent; j++) {
				out.print(" ");
			}
		}
	}

	protected void push() {
		push(depth);
	}

	/**** Visitor Methods ****/

	public void visit(ParenExpr p) {
		// Only ParenExpr nodes produce parentheses; the binary and unary visitors add none, so
		// precedence in the output depends on ParenExpr nodes being present in the tree.
		out.print("(");
		p.getOp().visit(this);
		out.print(")");
	}

	public void visit(UnaryPlusExpr p) {
		out.print("+");
		p.getOp().visit(this);
	}

	public void visit(NegateExpr p) {
		out.print("-");
		p.getOp().visit(this);
	}

	public void visit(BitNotExpr p) {
		out.print("~");
		p.getOp().visit(this);
	}

	public void visit(TruthNotExpr p) {
		out.print("!");
		p.getOp().visit(this);
	}

	public void visit(PreDecrementExpr p) {
		out.print("--");
		p.getOp().visit(this);
	}

	public void visit(PreIncrementExpr p) {
		out.print("++");
		p.getOp().visit(this);
	}

	/**
	 * Postfix forms print the operand first and the operator after it.
	 */
	public void visit(PostDecrementExpr p) {
		p.getOp().visit(this);
		out.print("--");

	}

	public void visit(PostIncrementExpr p) {
		p.getOp().visit(this);
		out.print("++");
	}

	/**
	 * Spaces around && appear only in indented mode, giving "a && b" rather than "a&&b".
	 */
	public void visit(TruthAndExpr p) {
		p.getOp1().visit(this);
		if (indent == 0) {
			out.print("&&");
		} else {
			out.print(" && ");
		}
		p.getOp2().visit(this);
	}

	public void visit(TruthOrExpr p) {
		p.getOp1().visit(this);
		if (indent == 0) {
			out.print("||");
		} else {
			out.print(" || ");
		}
		p.getOp2().visit(this);
	}

	/**
	 * Unlike <=, > and >=, which are always printed tight, < is spaced in indented mode.
	 */
	public void visit(LTExpr p) {
		p.getOp1().visit(this);
		if (indent == 0) {
			out.print("<");
		} else {
			out.print(" < ");
		}
		p.getOp2().visit(this);
	}

	public void visit(LEExpr p) {
		p.getOp1().visit(this);
		out.print("<=");
		p.getOp2().visit(this);
	}

	public void visit(GTExpr p) {
		p.getOp1().visit(this);
		out.print(">"); //$NON-NLS-1$
		p.getOp2().visit(this);
	}

	public void visit(GEExpr p) {
		p.getOp1().visit(this);
		out.print(">=");
		p.getOp2().visit(this);
	}

	/**
	 * The keyword operators instanceof and in keep their spaces in both modes, because without
	 * them the keyword would fuse with the operands' identifiers.
	 */
	public void visit(InstanceofExpr p) {
		p.getOp1().visit(this);
		out.print(NL_INSTANCEOF);
		p.getOp2().visit(this);
	}

	public void visit(InExpr p) {
		p.getOp1().visit(this);
		out.print(NL_IN);
		p.getOp2().visit(this);
	}

	public void visit(EQExpr p) {
		p.getOp1().visit(this);
		out.print("==");
		p.getOp2().visit(this);
	}

	public void visit(NEExpr p) {
		p.getOp1().visit(this);
		out.print("!=");
		p.getOp2().visit(this);
	}

	public void visit(EEQExpr p) {
		p.getOp1().visit(this);
		out.print("===");
		p.getOp2().visit(this);
	}

	public void visit(NEEExpr p) {
		p.getOp1().visit(this);
		out.print("!==");
		p.getOp2().visit(this);
	}

	/**
	 * Comma operator, printed without a space in both modes.
	 */
	public void visit(CompoundExpr p) {
		p.getOp1().visit(this);
		out.print(",");
		p.getOp2().visit(this);
	}

	public void visit(BitAndExpr p) {
		p.getOp1().visit(this);
		out.print("&");
		p.getOp2().visit(this);
	}

	public void visit(BitXorExpr p) {
		p.getOp1().visit(this);
		out.print("^");
		p.getOp2().visit(this);
	}

	public void visit(BitIorExpr p) {
		p.getOp1().visit(this);
		out.print("|"); //$NON-NLS-1$
		p.getOp2().visit(this);
	}

	/**
	 * The space keeps the plus sign from joining a following unary plus or prefix increment. For
	 * example, a + (++b) without ParenExpr prints "a+ ++b", whereas "a+++b" would lex as a++ + b.
	 */
	public void visit(PlusExpr p) {
		p.getOp1().visit(this);
		out.print("+");
		if (p.getOp2() instanceof UnaryPlusExpr || p.getOp2() instanceof PreIncrementExpr) {
			out.print(" ");
		}
		p.getOp2().visit(this);
	}

	/**
	 * Same guard for minus: a NegateExpr, a PreDecrementExpr, or a NumberConstant whose text
	 * starts with "-" gets a separating space. For example, a minus -1 prints "a- -1" and not
	 * "a--1", which would read as a decrement.
	 */
	public void visit(MinusExpr p) {
		p.getOp1().visit(this);
		out.print("-");
		if (p.getOp2() instanceof NegateExpr || p.getOp2() instanceof PreDecrementExpr
				|| (p.getOp2() instanceof NumberConstant && p.getOp2().toString().startsWith("-"))) {
			out.print(" ");
		}
		p.getOp2().visit(this);
	}

	public void visit(MultExpr p) {
		p.getOp1().visit(this);
		out.print("*");
		p.getOp2().visit(this);
	}

	public void visit(DivExpr p) {
		p.getOp1().visit(this);
		out.print("/");
		p.getOp2().visit(this);
	}

	public void visit(ModExpr p) {
		p.getOp1().visit(this);
		out.print("%");
		p.getOp2().visit(this);
	}

	public void visit(LShiftExpr p) {
		p.getOp1().visit(this);
		out.print("<<");
		p.getOp2().visit(this);
	}

	public void visit(RShiftExpr p) {
		p.getOp1().visit(this);
		out.print(">>");
		p.getOp2().visit(this);
	}

	public void visit(ZeroRShiftExpr p) {
		p.getOp1().visit(this);
		out.print(">>>");
		p.getOp2().visit(this);
	}

	public void visit(ModifyExpr p) {
		p.getOp1().visit(this);
		out.print("=");
		p.getOp2().visit(this);
	}

	public void visit(PlusModifyExpr p) {
		p.getOp1().visit(this);
		out.print("+=");
		p.getOp2().visit(this);
	}

	public void visit(MinusModifyExpr p) {
		p.getOp1().visit(this);
		out.print("-=");
		p.getOp2().visit(this);
	}

	public void visit(MultModifyExpr p) {
		p.getOp1().visit(this);
		out.print("*=");
		p.getOp2().visit(this);
	}

	public void visit(DivModifyExpr p) {
		p.getOp1().visit(this);
		out.print("/=");
		p.getOp2().visit(this);
	}

	public void visit(ModModifyExpr p) {
		p.getOp1().visit(this);
		out.print("%=");
		p.getOp2().visit(this);
	}

	public void visit(AndModifyExpr p) {
		p.getOp1().visit(this);
		out.print("&=");
		p.getOp2().visit(this);
	}

	public void visit(XorModifyExpr p) {
		p.getOp1().visit(this);
		out.print("^=");
		p.getOp2().visit(this);
	}

	public void visit(IorModifyExpr p) {
		p.getOp1().visit(this);
		out.print("|="); //$NON-NLS-1$
		p.getOp2().visit(this);
	}

	public void visit(LShiftModifyExpr p) {
		p.getOp1().visit(this);
		out.print("<<=");
		p.getOp2().visit(this);
	}

	public void visit(RShiftModifyExpr p) {
		p.getOp1().visit(this);
		out.print(">>=");
		p.getOp2().visit(this);
	}

	public void visit(ZeroRShiftModifyExpr p) {
		p.getOp1().visit(this);
		out.print(">>>=");
		p.getOp2().visit(this);
	}

	/**
	 * A null argument vector prints no parentheses at all, as in "new Foo", while an empty vector
	 * prints "new Foo()". Arguments are separated by ", " in indented mode and by "," in compact
	 * mode.
	 */
	public void visit(NewExpr p) {
		out.print(NL_NEW);
		p.getType().visit(this);
		if (p.getArgs() != null) {
			out.print("(");
			for (Enumeration e = p.getArgs().elements(); e.hasMoreElements();) {
				Node n = (Node) e.nextElement();
				n.visit(this);
				if (e.hasMoreElements()) {
					if (indent == 0) {
						out.print(",");
					} else {
						out.print(", ");
					}
				}
			}
			out.print(")");
		}
	}

	/**
	 * The reference's toString supplies the identifier text.
	 */
	public void visit(VarRef p) {
		out.print(p.toString());
	}

	public void visit(ArrayRef p) {
		p.getOp1().visit(this);
		out.print("[");
		p.getOp2().visit(this);
		out.print("]");
	}

	/**
	 * The member name is printed directly from getOp2 rather than visited as a node.
	 */
	public void visit(ComponentRef p) {
		p.getOp1().visit(this);
		out.print(".");
		out.print(p.getOp2());
	}

	/**
	 * A null parameter vector and an empty one both print "()". Arguments are always separated by
	 * a bare ",", unlike the spacing rule NewExpr uses.
	 */
	public void visit(CallExpr p) {
		p.getOp1().visit(this);
		out.print("(");
		Vector params = p.getOp2();
		if (params != null) {
			for (Enumeration e = params.elements(); e.hasMoreElements();) {
				Node n = (Node) e.nextElement();
				n.visit(this);
				if (e.hasMoreElements()) {
					out.print(",");
				}
			}
		}
		out.print(")");
	}

	public void visit(DeleteExpr p) {
		out.print(NL_DELETE);
		p.getOp().visit(this);
	}

	public void visit(VoidExpr p) {
		out.print(NL_VOID);
		p.getOp().visit(this);
	}

	public void visit(TypeofExpr p) {
		out.print(NL_TYPEOF);
		p.getOp().visit(this);
	}

	/**
	 * The ternary gets spaces around ? and : only in indented mode, for example "a ? b : c".
	 */
	public void visit(CondExpr p) {
		p.getOp1().visit(this);
		if (indent == 0) {
			out.print("?");
		} else {
			out.print(" ? ");
		}
		p.getOp2().visit(this);
		if (indent == 0) {
			out.print(":");
		} else {
			out.print(" : ");
		}
		p.getOp3().visit(this);
	}

	/**
	 * In indented mode a block then-branch ends the line after ")", and because no push is done
	 * before BlockStmt prints "{", the brace opens the next line at its first column. A non-block
	 * branch follows after one space. The leading space in NL_ELSE2 separates else from the "}" or
	 * ";" that ends the then-branch.
	 */
	public void visit(IfStmt p) {
		if (indent == 0) {
			out.print(NL_IF);
		} else {
			out.print(NL_IF2);
		}

		p.getCond().visit(this);
		if (indent == 0) {
			out.print(")");
		} else {
			if (p.getThen() instanceof BlockStmt) {
				out.println(")");
			} else {
				out.print(") ");
			}
		}
		p.getThen().visit(this);

		if (p.getElse() != null) {
			if (indent == 0) {
				out.print(NL_ELSE);
			} else {
				out.print(NL_ELSE2);
			}
			p.getElse().visit(this);
		}
	}

	/**
	 * The label prints through LabelVisitor, and in indented mode it ends its own line. The
	 * labelled statement is then indented at the full depth. A directly nested label is pushed one
	 * level less, so stacked labels line up with the outer one.
	 */
	public void visit(LabelStmt p) {
		p.getLabel().accept(this);

		if (p.getStmt() instanceof LabelStmt) {
			push(depth - 1);
		} else {
			push();
		}

		p.getStmt().visit(this);
	}

	/**
	 * The index is wrapped in parentheses and the body follows ")" directly. Its case labels
	 * arrive as LabelStmt children, which BlockStmt outdents one level.
	 */
	public void visit(SwitchStmt p) {
		if (indent == 0) {
			out.print(NL_SWITCH);
		} else {
			out.print(NL_SWITCH2);
		}

		p.getIndex().visit(this);
		out.print(")");
		p.getBody().visit(this);
	}

	/**
	 * Children are indented at depth + 1 while the closing brace is pushed at the outer depth;
	 * LabelStmt children get one level less. For example, at depth 0 with indent 4, a
	 * one-statement body prints "{", then "    x=1;", then "}". A null body prints only the
	 * braces.
	 */
	public void visit(BlockStmt p) {
		if (indent == 0) {
			out.print("{");
		} else {
			out.println("{");
		}
		if (p.getBody() != null) {
			depth++;
			for (Enumeration e = p.getBody().elements(); e.hasMoreElements();) {
				Node n = (Node) e.nextElement();
				if (n instanceof LabelStmt) {
					push(depth - 1);
				} else {
					push();
				}
				n.visit(this);
				if (indent > 0){
					out.println("");
				}
			}
			depth--;
		}
		push();
		out.print("}");
	}

	/**
	 * Prints the condition in parentheses and appends the body immediately after ")".
	 */
	public void visit(WhileStmt p) {
		if (indent == 0) {
			out.print(NL_WHILE);
		} else {
			out.print(NL_WHILE2);
		}
		p.getCond().visit(this);
		out.print(")");
		p.getBody().visit(this);
	}

	public void visit(ReturnStmt p) {
		if (p.getBody() != null) {
			out.print(NL_RETURN);
			p.getBody().visit(this);
		}
		out.print(";");
	}

	/**
	 * Expression statement: the expression followed by ";", or just ";" when the body is null,
	 * which forms an empty statement.
	 */
	public void visit(CompoundStmt p) {
		if (p.getBody() != null) {
			p.getBody().visit(this);
		}
		out.print(";");
	}

	public void visit(DoWhileStmt p) {
		out.print(NL_DO);
		p.getBody().visit(this);
		out.print(NL_WHILE3);
		p.getCond().visit(this);
	}

	public void visit(BreakStmt p) {
		out.print(NL_BREAK);
	}

	public void visit(ContinueStmt p) {
		out.print(NL_CONTINUE);
	}

	public void visit(WithStmt p) {
		if (indent == 0) {
			out.print(NL_WITH);
		} else {
			out.print(NL_WITH2);
		}
		p.getWith().visit(this);
		out.print(")");
		p.getBody().visit(this);
	}

	public void visit(VarStmt p) {
		out.print(NL_VAR);
		for (Enumeration e = p.getVars().elements(); e.hasMoreElements();) {
			VarDecl vd = (VarDecl) e.nextElement();
			vd.visit(this);
			if (e.hasMoreElements()) {
				if (indent == 0) {
					out.print(",");
				} else {
					out.print(", ");
				}
			}
		}
		// In a for header the for statement prints what follows the declarations.
		Node context = p.getDirectContext();
		// A VarStmt is the for statement's own body only when it is reached through getBody, and
		// in that case it is a complete statement that needs its ";". When it sits in the header,
		// ForStmt prints ";" after E1 and ForInStmt prints " in ".
		if (!(context instanceof CommonForStmt) || ((CommonForStmt) context).getBody() == p) {
			out.print(";");
		}
	}

	/**
	 * Each absent header part leaves its slot empty, so three nulls print "for(;;)" in compact
	 * mode and "for (;;)" in indented mode.
	 */
	public void visit(ForStmt p) {
		if (indent == 0) {
			out.print(NL_FOR);
		} else {
			out.print(NL_FOR2);
		}

		if (p.getE1() != null) {
			p.getE1().visit(this);
		}
		out.print(";");
		if (p.getE2() != null) {
			p.getE2().visit(this);
		}
		out.print(";");
		if (p.getE3() != null) {
			p.getE3().visit(this);
		}
		out.print(")");
		p.getBody().visit(this);
	}

	/**
	 * The " in " separator is printed even when E1 or E2 is null.
	 */
	public void visit(ForInStmt p) {
		if (indent == 0) {
			out.print(NL_FOR);
		} else {
			out.print(NL_FOR2);
		}

		if (p.getE1() != null) {
			p.getE1().visit(this);
		}

		out.print(NL_IN);
		if (p.getE2() != null) {
			p.getE2().visit(this);
		}
		out.print(")");
		p.getBody().visit(this);
	}

	/**
	 * The initializer follows "=" with no spaces in either mode, for example "i=0".
	 */
	public void visit(VarDecl p) {
		out.print(p.getName());
		if (p.getInitial() != null) {
			out.print("=");
			p.getInitial().visit(this);
		}
	}

	/**
	 * A null name yields an anonymous "function(" without a space before the parenthesis, and a
	 * named function yields "function f(". Parameters must be VarRef nodes because of the cast.
	 * Indented mode puts one space between ")" and the body.
	 */
	public void visit(FunctionDecl p) {
		if (p.getName() == null) {
			out.print(NL_FUNCTION);
		} else {
			out.print(NL_FUNCTION2);
			out.print(p.getName());
			out.print("(");
		}
		if (p.getParms() != null) {
			for (Enumeration e = p.getParms().elements(); e.hasMoreElements();) {
				VarRef vr = (VarRef) e.nextElement();
				vr.visit(this);
				if (e.hasMoreElements()) {
					if (indent == 0) {
						out.print(",");
					} else {
						out.print(", ");
					}
				}
			}
		}
		if (indent == 0) {
			out.print(")");
		} else {
			out.print(") ");
		}
		p.getBody().visit(this);
	}

	public void visit(ThisDecl p) {
		out.print(NL_THIS);
	}

	public void visit(NullConstant p) {
		out.print(NL_NULL);
	}

	public void visit(TrueConstant p) {
		out.print(NL_TRUE);
	}

	public void visit(FalseConstant p) {
		out.print(NL_FALSE);
	}

	/**
	 * String, regexp and number constants are printed through their own toString, and this class
	 * adds no quoting or escaping around them.
	 */
	public void visit(StringConstant p) {
		out.print(p.toString());
	}

	public void visit(RegexpConstant p) {
		out.print(p.toString());
	}

	public void visit(NumberConstant p) {
		out.print(p.toString());
	}

	/**
	 * Property names are printed raw, followed by ":" without spaces. Properties are separated
	 * like call arguments in NewExpr: ", " in indented mode and "," in compact mode.
	 */
	public void visit(ObjectLiteral p) {
		out.print("{");
		if (p.getBody() != null) {
			for (Enumeration e = p.getBody().elements(); e
					.hasMoreElements();) {
				ObjectProperty op = (ObjectProperty) e.nextElement();
				out.print(op.getName());
				out.print(":");
				op.getValue().visit(this);
				if (e.hasMoreElements()) {
					if (indent == 0) {
						out.print(",");
					} else {
						out.print(", ");
					}
				}
			}
		}
		out.print("}");
	}

	/**
	 * A null element prints nothing but keeps its separators, which preserves holes. For example,
	 * the elements 1, null and 3 print "[1, , 3]" in indented mode and "[1,,3]" in compact mode.
	 */
	public void visit(ArrayLiteral p) {
		out.print("[");
		if (p.getBody() != null) {
			for (Enumeration e = p.getBody().elements(); e
					.hasMoreElements();) {
				Node n = (Node) e.nextElement();
				if (n != null) {
					n.visit(this);
				}
				if (e.hasMoreElements()) {
					if (indent == 0) {
						out.print(",");
					} else {
						out.print(", ");
					}
				}
			}
		}
		out.print("]");
	}

	/**** Label Visitor Methods ****/

	public void visit(TextLabel label) {
		// Indented mode ends the line after the colon; LabelStmt then pushes the labelled
		// statement onto its own indented line.
		if (indent == 0) {
			out.print(label.getText() + ":");
		} else {
			out.println(label.getText() + ":");
		}

	}

	/**
	 * The case expression is visited as an ordinary node, and the colon ends the line in indented
	 * mode so that the statements below it start fresh lines.
	 */
	public void visit(CaseLabel label) {
		out.print(NL_CASE);
		label.getExpr().visit(this);
		if (indent == 0) {
			out.print(":");
		} else {
			out.println(":");
		}
	}

	/**
	 * Like CaseLabel, it breaks the line after "default:" only when indent is positive.
	 */
	public void visit(DefaultLabel label) {
		if (indent == 0) {
			out.print(NL_DEFAULT);
		} else {
			out.println(NL_DEFAULT);
		}
	}

}
