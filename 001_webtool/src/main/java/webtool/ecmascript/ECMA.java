/*
 * Parses ECMAScript source files named on the command line and prints each parse tree as an
 * indented text outline. main reads the -labels switch, parses each existing file into a Vector of
 * top-level nodes, and hands every node to a fresh ECMA visitor. Each visit method prints its own
 * node line through action, then visits its children one at a time, each between a
 * printLabel/endLabel pair. Indentation lives in static fields (currentTab, labelTab, labelsOn)
 * that all instances share, so output stays aligned only while every printLabel is matched by one
 * endLabel.
 */
package webtool.ecmascript;

import com.ellelia.java.javacc.ParseException;

import java.io.File;
import java.io.FileNotFoundException;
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
 * Visitor whose visit overloads each print one node line and then recurse into that node's
 * children in source order, wrapping each child in a named heading such as CONDITION or OP 1.
 */
public class ECMA extends DefaultVisitor implements NodeVisitor
{
  /**
   * Command-line switch that sets labelsOn; it may appear anywhere among the file names.
   */
  private static final String NL_LABELS = "-labels";
  private static final String NL_JAVA_SCRIPT_PARSETREE_DUMPER = "JavaScript Parsetree dumper";
  private static final String NL_USAGE_ECMA_LABELS = "Usage:  ECMA [-labels] file1 file2 ...";
  private static final String NL_CANNOT_FIND_FILE = "Cannot find file called ";
  private static final String NL_PARSETREE_DUMP = "Parsetree dump of ";
  private static final String NL_LINE         = " [line ";
  private static final String NL_OP_1         = "OP 1";
  private static final String NL_OP_2         = "OP 2";
  private static final String NL_OP           = "OP";
  private static final String NL_NAME         = "NAME";
  private static final String NL_VALUE        = "VALUE";
  private static final String NL_TYPE         = "TYPE";
  private static final String NL_NODE         = "NODE ";
  /**
   * Prefix for call arguments, which are numbered from 2 so they follow the callee heading NL_OP_1
   * ("OP 1").
   */
  private static final String NL_OP2          = "OP ";
  private static final String NL_OP_3         = "OP 3";
  private static final String NL_CONDITION    = "CONDITION";
  private static final String NL_THEN         = "THEN";
  private static final String NL_ELSE         = "ELSE";
  private static final String NL_INDEX        = "INDEX";
  private static final String NL_BODY         = "BODY";
  private static final String NL_STATEMENT    = "STATEMENT";
  private static final String NL_WITH         = "WITH";
  /**
   * No trailing space, so VarStmt headings read VARDECL1, VARDECL2; NL_STATEMENT works the same in
   * BlockStmt.
   */
  private static final String NL_VARDECL      = "VARDECL";
  private static final String NL_EXPRESSION_1 = "EXPRESSION 1";
  private static final String NL_EXPRESSION_2 = "EXPRESSION 2";
  private static final String NL_EXPRESSION_3 = "EXPRESSION 3";
  private static final String NL_INITIAL      = "INITIAL";
  private static final String NL_PARAMETERS   = "PARAMETERS";

  protected static int    currentLine = 0, previousLine = 0;
  /**
   * currentTab is the number of spaces tab() prints before each line; TAB is the step one heading
   * adds.
   */
  protected static int    currentTab = 0, TAB = 2;

  /**
   * labelsOn decides whether headings are printed at all; labelTab is the extra indent the most
   * recent non-empty heading added, which endLabel takes back.
   */
  protected static boolean labelsOn = false;
  protected static int     labelTab = 0;

  /**
   * Processes arguments left to right, dumping each readable file in turn; missing files get a
   * message and the remaining names are still processed.
   */
  public static void main(String[] args)
  {
    //First see if we're outputting labels
    for(int i=0;i<args.length;i++)
    {
      if (args[i].equals(NL_LABELS))
      {
        labelsOn = true;
      }
    }
    // Only the first argument is tested for "?"; a lone "-labels" passes this test, but the loop
    // below then skips it and prints nothing.
    if(args.length == 0 || args[0].equals("?"))
    {
      System.out.println(NL_JAVA_SCRIPT_PARSETREE_DUMPER);
      System.out.println(NL_USAGE_ECMA_LABELS);
      System.exit(0);
    }

    for(int i=0;i<args.length;i++)
    {
      // Switches, including -labels, were handled in the first pass, so they are skipped here as
      // file names.
      if(args[i].startsWith("-")) continue;

      String filename = args[i];
      File file = new File(filename);

      if(file.exists())
      {
        ECMAScriptParser parser = null;
        // Starts as an empty Vector, so if opening or parsing fails the header is still printed
        // and the dump below is simply empty.
        Vector v = new Vector();
        Node node = null;
        FileReader reader = null;
        try
        {
          reader = new FileReader(file);
          parser = new ECMAScriptParser(reader);
          // Program returns the top-level statements and declarations as a Vector of Node objects,
          // which the loop below visits in order.
          v = parser.Program();
        }
        catch(FileNotFoundException ef)
        {
          ef.printStackTrace();
        }
        catch(ParseException ep)
        {
          ep.printStackTrace();
        }
        finally
        {
          // Closing in finally releases the file whether parsing succeeded or threw.
          if(reader != null)
          {
            try { reader.close(); } catch(IOException ei) { ei.printStackTrace(); }
          }
        }

        System.out.println("\n" + NL_PARSETREE_DUMP + filename + ":" + "\n");

        Enumeration enumr = v.elements();
        // A new visitor per file, but indentation is static, so it carries over from the previous
        // file; balanced label pairs bring it back to zero.
        ECMA dumper = new ECMA();
        while(enumr.hasMoreElements())
        {
          node = (Node) enumr.nextElement();
          node.visit(dumper);
        }
        System.out.println("");
      }
      else
      {
        System.out.println(NL_CANNOT_FIND_FILE + filename);
      }
    }
  }

  /**
   * Prints the node's own line at the current indent; every visit overload calls this first, so a
   * parent always appears above its children.
   */
  protected boolean action(Node n)
  {
    tab();
    outputNode(n);
  	System.out.print("\n");

    return true;
  }

  /**
   * Emits currentTab spaces without a newline; callers then print the text that belongs at that
   * depth.
   */
  protected static void tab()
  {
  	for(int x = 0; x < currentTab; x++)
  	{
  		System.out.print(" ");
  	}
  }


  /**
   * Indents one TAB step; with labels on, a non-empty label is also printed and adds a second
   * step. Example with labels on from depth 0: "OP 1: " is printed after 2 spaces and the child
   * then prints at 4; with labels off the child prints at 2.
   */
  protected static void printLabel(String label)
  {
		currentTab += TAB;
		labelTab = 0;

  	// The TAB step is already applied and labelTab reset to 0, so an empty heading still indents
  	// its child by one step.
  	if (label.equals("")) return;

  	if (labelsOn)
    {
      tab();
      System.out.println(label + ": ");
  	  labelTab =  TAB;
  	  currentTab += labelTab;
    }
  }

 	/**
 	 * Undoes one printLabel by subtracting TAB plus the current labelTab (4 with labels on, 2 with
 	 * them off), so calls must pair up with the most recent heading.
 	 */
 	public static void endLabel()
 	{
 		currentTab -= TAB+labelTab;
  }

  /**
   * Prints the simple class name, the node address and its line number with no newline; action
   * adds the line break.
   */
  public static void outputNode(Node node)
  {
	  String s = node.getClass().toString();

    if(s.lastIndexOf('.') != -1)
    {
      // Class.toString gives "class webtool.ecmascript.node.IfStmt"; cutting after the last '.'
      // leaves "IfStmt".
      s = new String(s.substring(1+s.lastIndexOf('.')));
    }
    System.out.print(s + " " + node.getAddress() + NL_LINE + node.getLine()+ "]");
  }

  /**
   * Shared by every two-operand node: the node line, then the left operand under OP 1 and the
   * right under OP 2. Example: a+b prints PlusExpr, then VarRef a under OP 1 and VarRef b under OP
   * 2.
   */
  protected void doBinaryOp(BinaryExpr n)
  {
    action(n);
    printLabel(NL_OP_1);
    n.getOp1().visit(this);
    endLabel();

    printLabel(NL_OP_2);
    n.getOp2().visit(this);
    endLabel();
  }

  /**
   * Shared by every one-operand node: the node line, then its single operand under the OP heading.
   */
  protected void doUnaryOp(UnaryExpr n)
  {
    action(n);
    printLabel(NL_OP);
    n.getOp().visit(this);
    endLabel();
  }

  /**
   * Prints a bare string one step deeper than the node line under a NAME heading, for identifiers
   * that are not child nodes.
   */
  protected void printName(String s)
  {
    printLabel(NL_NAME);
    tab();
    System.out.println(s);
    endLabel();
  }

  /**
   * The printed text comes from n.toString(); every caller passes that same string as s.
   */
  protected void printValue(String s, Node n)
  {
    printLabel(NL_VALUE);
   	tab();
	  System.out.println(n.toString());
    endLabel();
  }

  /**
   * Same layout as doUnaryOp: the node line, then the inner expression under OP.
   */
  public void visit(ParenExpr n)
  {
    action(n);
    printLabel(NL_OP);
    n.getOp().visit(this);
    endLabel();
  }

  /**
   * Unary operators, including the increment and decrement forms, all share the doUnaryOp layout.
   */
  public void visit(UnaryPlusExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(NegateExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(BitNotExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(TruthNotExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(PreDecrementExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(PreIncrementExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(PostDecrementExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(PostIncrementExpr n)
  {
    doUnaryOp(n);
  }

  /**
   * Logical, comparison, equality, bitwise, arithmetic and shift operators all share the
   * doBinaryOp layout.
   */
  public void visit(TruthAndExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(TruthOrExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(LTExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(LEExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(GTExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(GEExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(InstanceofExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(InExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(EQExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(NEExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(EEQExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(NEEExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(CompoundExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(BitAndExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(BitXorExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(BitIorExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(PlusExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(MinusExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(MultExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(DivExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(ModExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(LShiftExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(RShiftExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(ZeroRShiftExpr n)
  {
    doBinaryOp(n);
  }

  /**
   * Assignment forms print the target under OP 1 and the assigned value under OP 2.
   */
  public void visit(ModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(PlusModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(MinusModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(MultModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(DivModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(ModModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(AndModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(XorModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(IorModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(LShiftModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(RShiftModifyExpr n)
  {
    doBinaryOp(n);
  }

  public void visit(ZeroRShiftModifyExpr n)
  {
    doBinaryOp(n);
  }

  /**
   * Prints the constructed type under TYPE, then each argument under NODE 1, NODE 2 and so on.
   */
  public void visit(NewExpr n)
  {
    action(n);
    printLabel(NL_TYPE);
    n.getType().visit(this);
    endLabel();
		// Args may be null, and then only the TYPE heading is printed.
		if(n.getArgs() != null)
    {
			Enumeration enumr = n.getArgs().elements();
			int nodeNumber = 0;
			while(enumr.hasMoreElements())
			{
				Node n2 = (Node) enumr.nextElement();
        nodeNumber++;
        printLabel(NL_NODE + String.valueOf(nodeNumber));
		    n2.visit(this);
        endLabel();
			}
    }
  }

  /**
   * A variable reference prints its node line, then its name on the next line through printName.
   */
  public void visit(VarRef n)
  {
    action(n);
    printName(n.toString());
  }

  /**
   * Indexing uses the binary layout: the indexed object under OP 1 and the index under OP 2.
   */
  public void visit(ArrayRef n)
  {
    doBinaryOp(n);
  }

  /**
   * Property access is laid out like a binary node: the object under OP 1 and the selected member
   * under OP 2.
   */
  public void visit(ComponentRef n)
  {
    action(n);
    printLabel(NL_OP_1);
    n.getOp1().visit(this);
    endLabel();
    printLabel(NL_OP_2);
    n.getOp2().visit(this);
    endLabel();
  }

  /**
   * Prints the callee under OP 1, then each argument under OP 2, OP 3 and so on; a call f(x, y)
   * gives three headings.
   */
  public void visit(CallExpr n)
  {
    action(n);
    printLabel(NL_OP_1);
    n.getOp1().visit(this);
    endLabel();

    Vector v = n.getOp2();
    if(v != null)
    {
      Enumeration enumr = v.elements();
      // Starts at 1 and is incremented before use, so the first argument is labelled OP 2.
      int nodeNumber = 1;
      while(enumr.hasMoreElements())
      {
        Node n2 = (Node) enumr.nextElement();
        nodeNumber++;
        printLabel(NL_OP2 + String.valueOf(nodeNumber));
        n2.visit(this);
        endLabel();
      }
    }
  }

  public void visit(DeleteExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(VoidExpr n)
  {
    doUnaryOp(n);
  }

  public void visit(TypeofExpr n)
  {
    doUnaryOp(n);
  }

  /**
   * The three operands of the conditional print under OP 1, OP 2 and OP 3 in source order.
   */
  public void visit(CondExpr n)
  {
    action(n);
    printLabel(NL_OP_1);
    n.getOp1().visit(this);
    endLabel();
    printLabel(NL_OP_2);
    n.getOp2().visit(this);
    endLabel();
    printLabel(NL_OP_3);
    n.getOp3().visit(this);
    endLabel();
  }

  /**
   * The ELSE heading appears only when the statement has an else branch.
   */
  public void visit(IfStmt n)
  {
    action(n);
    printLabel(NL_CONDITION);
    n.getCond().visit(this);
    endLabel();
    printLabel(NL_THEN);
    n.getThen().visit(this);
    endLabel();
    if(n.getElse() != null)
    {
      printLabel(NL_ELSE);
    	n.getElse().visit(this);
      endLabel();
    }
  }

  /**
   * The BODY heading is omitted when the switch has no body node.
   */
  public void visit(SwitchStmt n)
  {
    action(n);
    printLabel(NL_INDEX);
    n.getIndex().visit(this);
    endLabel();
    if(n.getBody() != null)
    {
      printLabel(NL_BODY);
		n.getBody().visit(this);
		endLabel();
    }
	}

  /**
   * The statement's label is printed as a NAME line before the labelled statement.
   */
  public void visit(LabelStmt n)
  {
    action(n);
    printName(n.getLabel().getName());
    printLabel(NL_STATEMENT);
    n.getStmt().visit(this);
    endLabel();
  }

  /**
   * Each statement in the block gets its own numbered heading, STATEMENT1, STATEMENT2 and so on; a
   * null body prints only the node line.
   */
  public void visit(BlockStmt n)
  {
    action(n);
    if(n.getBody() != null)
    {
			Enumeration enumr = n.getBody().elements();
			int nodeNumber = 0;
			while(enumr.hasMoreElements())
			{
				Node n2 = (Node) enumr.nextElement();
        nodeNumber++;
        printLabel(NL_STATEMENT + String.valueOf(nodeNumber));
		    n2.visit(this);
        endLabel();
			}
    }
  }

  public void visit(WhileStmt n)
  {
    action(n);
    printLabel(NL_CONDITION);
    n.getCond().visit(this);
    endLabel();
    printLabel(NL_BODY);
    n.getBody().visit(this);
    endLabel();
  }

  /**
   * A return with no expression prints only its node line.
   */
  public void visit(ReturnStmt n)
  {
    action(n);
  	if(n.getBody() != null)
    {
    	printLabel(NL_BODY);
    	n.getBody().visit(this);
      endLabel();
    }
  }

  public void visit(CompoundStmt n)
  {
    action(n);
  	if(n.getBody() != null)
    {
    	printLabel(NL_BODY);
    	n.getBody().visit(this);
      endLabel();
    }
  }

  /**
   * The body is printed before the condition, matching the do...while source order.
   */
  public void visit(DoWhileStmt n)
  {
    action(n);
    printLabel(NL_BODY);
    n.getBody().visit(this);
    endLabel();
    printLabel(NL_CONDITION);
    n.getCond().visit(this);
    endLabel();
  }

  /**
   * The target label, if any, is used as the heading text itself, so it shows only with -labels;
   * printLabel and endLabel are called back to back because there is no child.
   */
  public void visit(BreakStmt n)
  {
    action(n);
    String label = n.getLabel();
    if(label != null)
    {
	    printLabel(label);
	    endLabel();
    }
  }

  public void visit(ContinueStmt n)
  {
    action(n);
    String label = n.getLabel();
    if(label != null)
    {
	    printLabel(label);
	    endLabel();
    }
  }

  public void visit(WithStmt n)
  {
    action(n);
    printLabel(NL_WITH);
    n.getWith().visit(this);
    endLabel();
    printLabel(NL_BODY);
    n.getBody().visit(this);
    endLabel();
  }

  /**
   * Every element of getVars is cast to VarDecl, so the Vector must hold only VarDecl nodes; each
   * one is printed under VARDECL1, VARDECL2 and so on.
   */
  public void visit(VarStmt n)
  {
    action(n);
    Enumeration enumr = n.getVars().elements();
		int nodeNumber = 0;
    while(enumr.hasMoreElements())
    {
      VarDecl var = (VarDecl) enumr.nextElement();
      nodeNumber++;
      printLabel(NL_VARDECL + String.valueOf(nodeNumber));
      var.visit(this);
      endLabel();
    }
  }

  /**
   * Each absent clause is left out without renumbering, so a loop with only a test prints
   * EXPRESSION 2 and then BODY.
   */
  public void visit(ForStmt n)
  {
    action(n);

    if(n.getE1() != null)
    {
      printLabel(NL_EXPRESSION_1);
      n.getE1().visit(this);
      endLabel();
    }

    if(n.getE2() != null)
    {
 			printLabel(NL_EXPRESSION_2);
      n.getE2().visit(this);
      endLabel();
    }

    if(n.getE3() != null)
    {
      printLabel(NL_EXPRESSION_3);
      n.getE3().visit(this);
      endLabel();
    }

    printLabel(NL_BODY);
    n.getBody().visit(this);
    endLabel();
  }

  /**
   * Prints EXPRESSION 1 and EXPRESSION 2 when present, then the loop body.
   */
  public void visit(ForInStmt n)
  {
    action(n);
    if(n.getE1() != null)
    {
      printLabel(NL_EXPRESSION_1);
    	n.getE1().visit(this);
      endLabel();
    }

    if(n.getE2() != null)
    {
      printLabel(NL_EXPRESSION_2);
      n.getE2().visit(this);
      endLabel();
    }

    printLabel(NL_BODY);
    n.getBody().visit(this);
    endLabel();
  }

  /**
   * Prints the variable name, then the initializer under INITIAL if one was given.
   */
  public void visit(VarDecl n)
  {
    action(n);
    printName(n.getName());
    if(n.getInitial() != null)
    {
      printLabel(NL_INITIAL);
	    n.getInitial().visit(this);
      endLabel();
    }
  }

  /**
   * All parameters share one PARAMETERS heading and print as VarRef nodes at the same depth,
   * followed by the function body under BODY.
   */
  public void visit(FunctionDecl n)
  {
    action(n);
    printName(n.getName());
    if(n.getParms() != null)
    {
      printLabel(NL_PARAMETERS);
			Enumeration enumr = n.getParms().elements();
			while(enumr.hasMoreElements())
			{
 				VarRef param = (VarRef) enumr.nextElement();
				param.visit(this);
			}
      endLabel();
    }
    printLabel(NL_BODY);
    n.getBody().visit(this);
    endLabel();
  }

  /**
   * Nodes with nothing beneath them print only their own line.
   */
  public void visit(ThisDecl n)
  {
    action(n);
  }

  public void visit(NullConstant n)
  {
    action(n);
  }

  public void visit(TrueConstant n)
  {
    action(n);
  }

  public void visit(FalseConstant n)
  {
    action(n);
  }

  /**
   * Literal constants print their node line, then their text one step deeper under VALUE.
   */
  public void visit(StringConstant n)
  {
    action(n);
    printValue(n.toString(), n);
  }

  public void visit(RegexpConstant n)
  {
    action(n);
    printValue(n.toString(), n);
  }

  public void visit(NumberConstant n)
  {
    action(n);
    printValue(n.toString(), n);
  }

  /**
   * The array literal is printed as a single VALUE string; its elements are not visited as
   * separate nodes.
   */
  public void visit(ArrayLiteral n)
  {
    action(n);
    printValue(n.toString(), n);
  }

  /**
   * Only the node line is printed; the literal's properties are not visited.
   */
  public void visit(ObjectLiteral n)
  {
    action(n);
  }
}
