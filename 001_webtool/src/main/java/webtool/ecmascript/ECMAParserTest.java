/*
 * Command-line check that runs ECMAScriptParser.Program over every .js file in the named
 * directories, optionally recursing, and prints which files threw plus the share that parsed. The
 * same class is also a node visitor that dumps a syntax tree as indented text: each visit prints
 * its node through action, then wraps each child in a printLabel/endLabel pair so the child prints
 * one level deeper. Indentation, label and counter state live in static fields, so all instances
 * and recursive calls share them, and every printLabel must be matched by an endLabel for the
 * indent to return to where it started.
 */
package webtool.ecmascript;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import webtool.ecmascript.node.AndModifyExpr;
import webtool.ecmascript.node.ArrayLiteral;
import webtool.ecmascript.node.ArrayRef;
import webtool.ecmascript.node.BinaryExpr;
import webtool.ecmascript.node.BitAndExpr;
import webtool.ecmascript.node.BitIorExpr;
import webtool.ecmascript.node.BitNotExpr;
import webtool.ecmascript.node.BitXorExpr;
import webtool.ecmascript.node.BlockStmt;
import webtool.ecmascript.node.BreakStmt;
import webtool.ecmascript.node.CallExpr;
import webtool.ecmascript.node.ComponentRef;
import webtool.ecmascript.node.CompoundExpr;
import webtool.ecmascript.node.CompoundStmt;
import webtool.ecmascript.node.CondExpr;
import webtool.ecmascript.node.ConstantNode;
import webtool.ecmascript.node.ContinueStmt;
import webtool.ecmascript.node.DefaultVisitor;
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
import webtool.ecmascript.node.ThisDecl;
import webtool.ecmascript.node.TrueConstant;
import webtool.ecmascript.node.TruthAndExpr;
import webtool.ecmascript.node.TruthNotExpr;
import webtool.ecmascript.node.TruthOrExpr;
import webtool.ecmascript.node.TypeofExpr;
import webtool.ecmascript.node.UnaryExpr;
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
 * Every visit method here prints its own node before visiting any child, so the output is a
 * pre-order dump of the tree.
 */
public class ECMAParserTest extends DefaultVisitor implements NodeVisitor {

	/**
	 * Number of spaces tab() prints before each line; raised by printLabel and lowered by
	 * endLabel.
	 */
	protected static int currentTab = 0;
	/**
	 * Spaces added for each nesting level.
	 */
	protected static int TAB = 2;
	/**
	 * When true, printLabel prints the label text on its own line and indents the child a further
	 * TAB; while false, labels only indent.
	 */
	protected static boolean labelsOn = false;
	/**
	 * Set by a -r argument in any position, then passed down to parseFiles.
	 */
	protected static boolean recursionOn = false;
	
	/**
	 * Extra indent added by the most recent printLabel: TAB when label text was printed, otherwise
	 * 0. endLabel reads it to know how much to remove.
	 */
	protected static int labelTab = 0;
	
	/**
	 * Files whose Program() call returned without throwing.
	 */
	protected static int nFilesParsedOK = 0;
	/**
	 * Every .js entry attempted, passed or failed.
	 */
	protected static int nFilesParsed = 0;
	
	/**
	 * Arguments are scanned for -r before anything else. With no arguments, or ? as the first one,
	 * usage is printed and the process exits with status 0.
	 */
	public static void main(String[] args){
		for (int i = 0;i < args.length;i++){
			if (args[i].equals("-r")){
				recursionOn = true;
			}
		}
		
		if (args.length == 0 || args[0].equals("?")){
			System.out.println("JavaScript Parser Tester");
			System.out.println("Usage:  ECMAParserTest [directory] [.] [-r]");
			System.out.println("[" +"directory" +"] is the name of the " +"directory");
			System.out.println("[" +"." +"] denotes this " +"current directory");
			System.out.println("[" +"-r" +"] recurses through " +"subdirectories");
			System.exit(0);
		}
     
		// Every argument, -r included, is treated as a path; for -r or any other non-directory,
		// listFiles returns null and parseFiles returns with nothing counted.
		for (int i = 0;i < args.length;i++){
		
			String filename = args[i];
	    
			File fileDir = new File(filename);
			// A path whose last name is . is replaced by the parent of its absolute form; for
			// example . run from /work becomes /work/. whose parent is /work.
			if (fileDir.getName().equals(".")){
				fileDir = (fileDir.getAbsoluteFile()).getParentFile();
			}
			
			/* the main loop, parse each JavaScript file */
			parseFiles(fileDir, recursionOn);
		}
		
		/* inform how many files were parsed successfully */
		System.out.println(nFilesParsedOK + " out of " + nFilesParsed + " files succeeded.  (" 
					+ (float)nFilesParsedOK/nFilesParsed * 100 + "%)");
		
	}

	/**
	 * Walks the entries of fileDir in listing order, parsing each .js entry and bumping the static
	 * counters. listFiles returns null when fileDir is not a directory or cannot be read, and then
	 * nothing happens.
	 */
	protected static void parseFiles(File fileDir, boolean recursionOn){
		File[] names = fileDir.listFiles();
		if (names == null) return;
		
		for (int j = 0;j < names.length;j++){
			// The name test comes first, so a directory whose name ends in .js is tried as a file;
			// FileReader then throws, it is counted as a failure and it is not recursed into.
			if (names[j].getName().endsWith(".js")){
				++nFilesParsed;
				File file = names[j];
				ECMAScriptParser parser = null;
				FileReader reader = null;
				// Success means Program() returned normally. Any Throwable from the reader or
				// parser is caught, so one bad file is reported and the loop moves on.
				try {
					reader = new FileReader(file);
					parser = new ECMAScriptParser(reader);
					parser.Program();
					++nFilesParsedOK;
				}catch(Throwable e){
					System.out.println("File " + file.getAbsolutePath() + " failed.");
				}finally{
					// The reader is closed whether parsing passed or not. It stays null if the
					// FileReader constructor threw, and a failed close is ignored.
					if (reader != null){
						try {
							reader.close();
						}catch(IOException e){
						}
					}
				}
			} else if (recursionOn && names[j].isDirectory()){
				/* Recurse through all subdirectories. */
				if (names[j] != null){
					parseFiles(names[j], recursionOn);
				}
			}
		}
	}
	
	/**
	 * Prints one line for n at the current indent; always returns true.
	 */
	protected boolean action(Node n) {
		tab();
		outputNode(n);
		System.out.print("\n");
		return true;
	}

	/**
	 * Writes currentTab spaces with no newline, so the caller's text follows on the same line.
	 */
	protected static void tab() {
		for (int x = 0;x < currentTab; x++) {
			System.out.print(" ");
		}
	
	}

	/**
	 * Opens a nesting level, always adding TAB to currentTab. An empty label stops there with
	 * labelTab 0. With labelsOn true, a non-empty label prints at the new indent and a further TAB
	 * is added; from 0, printLabel("OP 1") prints at 2 and leaves currentTab at 4.
	 */
	protected static void printLabel(String label) {
		currentTab += TAB;
		labelTab = 0;
		if (label.equals("")) {
			return;
		}
		if (labelsOn) {
			tab();
			System.out.println(label +": ");
			labelTab = TAB;
			currentTab += labelTab;
		}
	
	}

	/**
	 * Closes a level by subtracting TAB plus labelTab. Because labelTab is one shared field, this
	 * uses the amount from the latest printLabel. That matches the level being closed whenever
	 * labelsOn is false (labelTab is then always 0) or all nested labels are non-empty.
	 */
	public static void endLabel() {
		currentTab -= (TAB + labelTab);
	}

	/**
	 * Class.toString gives "class " plus the qualified name; only the text after the last dot is
	 * kept, so class webtool.ecmascript.node.IfStmt prints as IfStmt, followed by the node's
	 * address and line, with no newline.
	 */
	public static void outputNode(Node node) {
		String s = node.getClass().toString();
		if (s.lastIndexOf('.') != -1) {
			s = new String(s.substring(s.lastIndexOf('.') +1));
		}
		System.out.print(s +" " +node.getAddress() +" [line " +node.getLine() +"]");
	}

	/**
	 * Prints n, then op1 under OP 1 and op2 under OP 2, each one level deeper. Every binary,
	 * comparison and compound-assignment visit here delegates to it, as does ArrayRef.
	 */
	protected void doBinaryOp(BinaryExpr n) {
		action(n);
		printLabel("OP 1");
		n.getOp1().visit(this);
		endLabel();
		printLabel("OP 2");
		n.getOp2().visit(this);
		endLabel();
	}

	/**
	 * Prints n, then its single operand one level deeper under OP.
	 */
	protected void doUnaryOp(UnaryExpr n) {
		action(n);
		printLabel("OP");
		n.getOp().visit(this);
		endLabel();
	}

	/**
	 * Prints s on its own line one level below the current node.
	 */
	protected void printName(String s) {
		printLabel("NAME");
		tab();
		System.out.println(s);
		endLabel();
	}

	/**
	 * Prints n's toString on its own line one level below the current node, under a VALUE label.
	 */
	protected void printValue(String s, ConstantNode n) {
		printLabel("VALUE");
		tab();
		System.out.println(n.toString());
		endLabel();
	}

	/**
	 * Same layout as doUnaryOp: the node line, then the inner expression under OP.
	 */
	public void visit(ParenExpr n) {
		action(n);
		printLabel("OP");
		n.getOp().visit(this);
		endLabel();
	}

	public void visit(UnaryPlusExpr n) {
		doUnaryOp(n);
	}

	public void visit(NegateExpr n) {
		doUnaryOp(n);
	}

	public void visit(BitNotExpr n) {
		doUnaryOp(n);
	}

	public void visit(TruthNotExpr n) {
		doUnaryOp(n);
	}

	public void visit(PreDecrementExpr n) {
		doUnaryOp(n);
	}

	public void visit(PreIncrementExpr n) {
		doUnaryOp(n);
	}

	public void visit(PostDecrementExpr n) {
		doUnaryOp(n);
	}

	public void visit(PostIncrementExpr n) {
		doUnaryOp(n);
	}

	public void visit(TruthAndExpr n) {
		doBinaryOp(n);
	}

	public void visit(TruthOrExpr n) {
		doBinaryOp(n);
	}

	public void visit(LTExpr n) {
		doBinaryOp(n);
	}

	public void visit(LEExpr n) {
		doBinaryOp(n);
	}

	public void visit(GTExpr n) {
		doBinaryOp(n);
	}

	public void visit(GEExpr n) {
		doBinaryOp(n);
	}

	public void visit(InstanceofExpr n) {
		doBinaryOp(n);
	}

	public void visit(InExpr n) {
		doBinaryOp(n);
	}

	public void visit(EQExpr n) {
		doBinaryOp(n);
	}

	public void visit(NEExpr n) {
		doBinaryOp(n);
	}

	public void visit(EEQExpr n) {
		doBinaryOp(n);
	}

	public void visit(NEEExpr n) {
		doBinaryOp(n);
	}

	public void visit(CompoundExpr n) {
		doBinaryOp(n);
	}

	public void visit(BitAndExpr n) {
		doBinaryOp(n);
	}

	public void visit(BitXorExpr n) {
		doBinaryOp(n);
	}

	public void visit(BitIorExpr n) {
		doBinaryOp(n);
	}

	public void visit(PlusExpr n) {
		doBinaryOp(n);
	}

	public void visit(MinusExpr n) {
		doBinaryOp(n);
	}

	public void visit(MultExpr n) {
		doBinaryOp(n);
	}

	public void visit(DivExpr n) {
		doBinaryOp(n);
	}

	public void visit(ModExpr n) {
		doBinaryOp(n);
	}

	public void visit(LShiftExpr n) {
		doBinaryOp(n);
	}

	public void visit(RShiftExpr n) {
		doBinaryOp(n);
	}

	public void visit(ZeroRShiftExpr n) {
		doBinaryOp(n);
	}

	public void visit(ModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(PlusModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(MinusModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(MultModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(DivModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(ModModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(AndModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(XorModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(IorModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(LShiftModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(RShiftModifyExpr n) {
		doBinaryOp(n);
	}

	public void visit(ZeroRShiftModifyExpr n) {
		doBinaryOp(n);
	}

	/**
	 * The constructed type goes under TYPE. Arguments, when the vector is present, follow as NODE
	 * 1, NODE 2 and so on, since the counter starts at 0 and is pre-incremented.
	 */
	public void visit(NewExpr n) {
		int nodeNumber;
	    
		action(n);
		printLabel("TYPE");
		n.getType().visit(this);
		endLabel();
	    
		/* does the NewExpr have arguments? */
		if (n.getArgs() != null){
			// Each element is cast to Node, so the argument vector may only hold nodes.
			Enumeration enum_ = n.getArgs().elements();
			nodeNumber = 0;
			while (enum_.hasMoreElements()) {
				Node n2 = (Node)enum_.nextElement();
				printLabel("NODE " + String.valueOf(++nodeNumber));
				n2.visit(this);
				endLabel();
			}
		}
	    
	}

	/**
	 * The reference prints its own line, then its toString as NAME.
	 */
	public void visit(VarRef n) {
		action(n);
		printName(n.toString());
	}

	public void visit(ArrayRef n) {
		doBinaryOp(n);
	}

	/**
	 * Same layout as doBinaryOp: op1 under OP 1, then op2 under OP 2.
	 */
	public void visit(ComponentRef n) {
		action(n);
		printLabel("OP 1");
		n.getOp1().visit(this);
		endLabel();
		printLabel("OP 2");
		n.getOp2().visit(this);
		endLabel();
	}

	/**
	 * op1 goes under OP 1, and the counter starts at 1 so the arguments continue that numbering:
	 * with op1 f and arguments a and b, f prints under OP 1, a under OP 2 and b under OP 3.
	 */
	public void visit(CallExpr n) {
		int nodeNumber;
	    
		action(n);
		printLabel("OP 1");
		n.getOp1().visit(this);
		endLabel();
	    
		/* does the CallExpr have any arguments? */
		Vector v = n.getOp2();
		if(v != null){
			Enumeration enum_ = v.elements();
			nodeNumber = 1;
			while(enum_.hasMoreElements()){
				Node n2 = (Node)enum_.nextElement();
				printLabel("OP " +String.valueOf(++nodeNumber));
				n2.visit(this);
				endLabel();
			}
		}
	}

	public void visit(DeleteExpr n) {
		doUnaryOp(n);
	}

	public void visit(VoidExpr n) {
		doUnaryOp(n);
	}

	public void visit(TypeofExpr n) {
		doUnaryOp(n);
	}

	/**
	 * The three operands print in order as OP 1, OP 2 and OP 3; all three must be non-null.
	 */
	public void visit(CondExpr n) {
		action(n);
		printLabel("OP 1");
		n.getOp1().visit(this);
		endLabel();
		printLabel("OP 2");
		n.getOp2().visit(this);
		endLabel();
		printLabel("OP 3");
		n.getOp3().visit(this);
		endLabel();
	}

	/**
	 * ELSE appears only when an else branch exists. The condition and then branch are visited
	 * unconditionally, so both must be non-null.
	 */
	public void visit(IfStmt n) {
		action(n);
		printLabel("CONDITION");
		n.getCond().visit(this);
		endLabel();
		printLabel("THEN");
		n.getThen().visit(this);
		endLabel();
		if (n.getElse() != null) {
			printLabel("ELSE");
			n.getElse().visit(this);
			endLabel();
		}
	}

	/**
	 * The index is always visited; BODY appears only when a body is present.
	 */
	public void visit(SwitchStmt n) {
		action(n);
		printLabel("INDEX");
		n.getIndex().visit(this);
		endLabel();
		if (n.getBody() != null) {
			printLabel("BODY");
			n.getBody().visit(this);
			endLabel();
	    	}
	}

	/**
	 * The label's name prints as NAME before the labelled statement.
	 */
	public void visit(LabelStmt n) {
		action(n);
		printName(n.getLabel().getName());
		printLabel("STATEMENT");
		n.getStmt().visit(this);
		endLabel();
	}

	/**
	 * Statements are numbered from 1 with no space, as STATEMENT1, STATEMENT2. A null body prints
	 * only the block's own line.
	 */
	public void visit(BlockStmt n) {
		int nodeNumber;
		action(n);
		if (n.getBody() != null) {
			Enumeration enum_ = n.getBody().elements();
			nodeNumber = 0;
			while (enum_.hasMoreElements()) {
				Node n2 = (Node)enum_.nextElement();
				printLabel("STATEMENT" +String.valueOf(++nodeNumber));
				n2.visit(this);
				endLabel();
			}
		}
	}

	public void visit(WhileStmt n) {
		action(n);
		printLabel("CONDITION");
		n.getCond().visit(this);
		endLabel();
		printLabel("BODY");
		n.getBody().visit(this);
		endLabel();
	}

	/**
	 * A return without a value prints only its own line.
	 */
	public void visit(ReturnStmt n) {
		action(n);
		if (n.getBody() != null) {
			printLabel("BODY");
			n.getBody().visit(this);
			endLabel();
		}
	}

	/**
	 * BODY appears only when a body is present.
	 */
	public void visit(CompoundStmt n) {
		action(n);
		if (n.getBody() != null) {
			printLabel("BODY");
			n.getBody().visit(this);
			endLabel();
		}
	}

	/**
	 * Body prints before condition, matching the order they appear in a do-while.
	 */
	public void visit(DoWhileStmt n) {
		action(n);
		printLabel("BODY");
		n.getBody().visit(this);
		endLabel();
		printLabel("CONDITION");
		n.getCond().visit(this);
		endLabel();
	}

	/**
	 * A target label is passed to printLabel as its text, so it shows only when labelsOn is true.
	 * The printLabel/endLabel pair leaves currentTab unchanged, whether the label is empty or not.
	 */
	public void visit(BreakStmt n) {
		action(n);
		String label = n.getLabel();
		if (label != null) {
			printLabel(label);
			endLabel();
		}
	}

	/**
	 * Same handling as BreakStmt.
	 */
	public void visit(ContinueStmt n) {
		action(n);
		String label = n.getLabel();
		if (label != null) {
			printLabel(label);
			endLabel();
		}
	}

	/**
	 * The with-expression prints under WITH, then the body under BODY.
	 */
	public void visit(WithStmt n) {
		action(n);
		printLabel("WITH");
		n.getWith().visit(this);
		endLabel();
		printLabel("BODY");
		n.getBody().visit(this);
		endLabel();
	}

	/**
	 * getVars is not null-checked, so it must return a vector, and each element is cast to
	 * VarDecl. Declarations are numbered VARDECL1, VARDECL2 and so on.
	 */
	public void visit(VarStmt n) {
		int nodeNumber;
		action(n);
		Enumeration enum_ = n.getVars().elements();
		nodeNumber = 0;
		while (enum_.hasMoreElements()){
			VarDecl var = (VarDecl)enum_.nextElement();
			printLabel("VARDECL" +String.valueOf(++nodeNumber));
			var.visit(this);
			endLabel();
		}
	}

	/**
	 * Each of the three header expressions is optional and printed only when present. The body is
	 * always visited, so it must be non-null.
	 */
	public void visit(ForStmt n) {
		action(n);
		if (n.getE1() != null) {
			printLabel("EXPRESSION 1");
			n.getE1().visit(this);
			endLabel();
		}
		if(n.getE2() != null){
			printLabel("EXPRESSION 2");
			n.getE2().visit(this);
			endLabel();
		}
		if(n.getE3() != null){
			printLabel("EXPRESSION 3");
			n.getE3().visit(this);
			endLabel();
		}
		printLabel("BODY");
		n.getBody().visit(this);
		endLabel();
	}

	/**
	 * Either header expression may be absent; the body is required.
	 */
	public void visit(ForInStmt n) {
		action(n);
		if (n.getE1() != null) {
			printLabel("EXPRESSION 1");
			n.getE1().visit(this);
			endLabel();
		}
		if (n.getE2() != null){
			printLabel("EXPRESSION 2");
			n.getE2().visit(this);
			endLabel();
		}
		printLabel("BODY");
		n.getBody().visit(this);
		endLabel();
	}

	/**
	 * The name prints as NAME; INITIAL follows only when an initialiser is present.
	 */
	public void visit(VarDecl n) {
		action(n);
		printName(n.getName());
		if (n.getInitial() != null) {
			printLabel("INITIAL");
			n.getInitial().visit(this);
			endLabel();
		}
	}

	/**
	 * All parameters share one PARAMETERS level, each printing its own line and name there.
	 * Elements are cast to VarRef, so the parameter vector may hold only VarRef nodes.
	 */
	public void visit(FunctionDecl n) {
		action(n);
		printName(n.getName());
		if(n.getParms() != null){
			printLabel("PARAMETERS");
			Enumeration enum_ = n.getParms().elements();
			while(enum_.hasMoreElements()){
				VarRef parm = (VarRef)enum_.nextElement();
				parm.visit(this);
			}
			endLabel();
		}
		printLabel("BODY");
		n.getBody().visit(this);
		endLabel();
	}

	/**
	 * Nodes with no children print only their own line.
	 */
	public void visit(ThisDecl n) {
		action(n);
	}

	
	public void visit(NullConstant n) {
		action(n);
	}

	public void visit(TrueConstant n) {
		action(n);
	}

	public void visit(FalseConstant n) {
		action(n);
	}

	/**
	 * The constant's text prints under VALUE, from the node's toString.
	 */
	public void visit(StringConstant n) {
		action(n);
		printValue(n.toString(), n);
	}

	public void visit(RegexpConstant n) {
		action(n);
		printValue(n.toString(), n);
	}

	public void visit(NumberConstant n) {	
		action(n);
		printValue(n.toString(), n);
	}

	/**
	 * Only the literal's own line is printed; its elements are not visited here.
	 */
	public void visit(ArrayLiteral n) {
		action(n);
	}

	/**
	 * Only the literal's own line is printed; its properties are not visited here.
	 */
	public void visit(ObjectLiteral n) {
		action(n);
	}
}
