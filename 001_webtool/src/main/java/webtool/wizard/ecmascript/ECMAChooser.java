package webtool.wizard.ecmascript;

import com.ellelia.util.AppLogger;

import java.util.Enumeration;

import webtool.app.WebtoolConstants;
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
import webtool.wizard.Chooser;

import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.rule.NodeComponent;

/**
 * Decides whether an ECMAScript node may be inserted or replaced at a rule component. Construction
 * turns the component's allowed type names into one boolean flag per node class. accept then
 * visits the node, and the visit copies the flag for that node's class into the accept field. Some
 * node classes share a flag, and the final flags can never become true. Example: with types "a+b"
 * and "if", a PlusExpr or IfStmt is accepted, while a MinusExpr or null is rejected.
 */
public class ECMAChooser implements Chooser, NodeVisitor, LabelVisitor {
  /**
   * Message for a LabelStmt whose label is neither a case, default nor text label.
   */
  private static final String NL_UNKNOWN_LABEL_STMT = "Unknown LabelStmt subclass";
  
  /**
   * These are the names setBits compares against the component's type names. Operator names use a,
   * b and c as operand placeholders, so "a+=b" enables PlusModifyExpr. Editing a string changes
   * which configured names are recognised.
   */
  private static final String NL_BOOLEAN_CONSTANT = "boolean Constant";
  private static final String NL_ARRAY_LITERAL = "array Literal";
  private static final String NL_NUMBER_CONSTANT = "number Constant";
  private static final String NL_NULL = "null";
  private static final String NL_STRING_CONSTANT = "string Constant";
  private static final String NL_REGEXP_CONSTANT = "regexp Constant";
  private static final String NL_OBJECT_LITERAL = "object Literal";
  private static final String NL_FUNCTION = "Function";
  private static final String NL_REFERENCE = "Reference";
  private static final String NL_VARIABLE = "Variable";
  private static final String NL_EQ = "a=b";
  private static final String NL_PL_EQ = "a+=b";
  private static final String NL_MI_EQ = "a-=b";
  private static final String NL_DIV_EQ = "a/=b";
  private static final String NL_MUL_EQ = "a*=b";
  private static final String NL_MOD_EQ = "a%=b";
  private static final String NL_AMP_EQ = "a&=b";
  private static final String NL_CARET_EQ = "a^=b";
  private static final String NL_BAR_EQ = "a|=b";
  private static final String NL_LS_EQ = "a<<=b";
  private static final String NL_RS_EQ = "a>>=b";
  private static final String NL_ZRS_EQ = "a>>>=b";
  private static final String NL_OF = "a(b)";
  private static final String NL_PRE_DEC = "--a";
  private static final String NL_PRE_INC = "++a";
  private static final String NL_POST_DEC = "a--";
  private static final String NL_POST_INC = "a++";
  private static final String NL_TIL = "~a";
  private static final String NL_BAR = "a|b";
  private static final String NL_AMP = "a&b";
  private static final String NL_CARET = "a^b";
  private static final String NL_EQUAL = "a==b";
  private static final String NL_NOT_EQ = "a!=b";
  private static final String NL_EQUIV = "a===b";
  private static final String NL_NOT_EQUIV = "a!==b";
  private static final String NL_LT = "a<b";
  private static final String NL_LT_EQ = "a<=b";
  private static final String NL_GT = "a>b";
  private static final String NL_GT_EQ = "a>=b";
  private static final String NL_INSTANCEOF = "a instanceof b";
  private static final String NL_IN = "a in b";
  private static final String NL_NOT = "!a";
  private static final String NL_AND = "a&&b";
  private static final String NL_OR = "a||b";
  private static final String NL_DOT = "a.b";
  private static final String NL_INDEX = "a[b]";
  private static final String NL_COMMA = "a,b";
  private static final String NL_BOOL_EXP = "a?b:c";
  private static final String NL_DELETE = "delete";
  private static final String NL_NEW = "new";
  private static final String NL_TYPEOF = "typeof";
  private static final String NL_VOID = "void";
  private static final String NL_POS = "+a";
  private static final String NL_NEG = "-a";
  private static final String NL_SUM = "a+b";
  private static final String NL_DIFF = "a-b";
  private static final String NL_PROD = "a*b";
  private static final String NL_RATIO = "a/b";
  private static final String NL_REMAIN = "a%b";
  private static final String NL_L_SH = "a<<b";
  private static final String NL_R_SH = "a>>b";
  private static final String NL_Z_R_SH = "a>>>b";
  private static final String NL_BREAK = "break";
  private static final String NL_CASE = "case";
  private static final String NL_CONTINUE = "continue";
  private static final String NL_DEFAULT = "default";
  private static final String NL_DO_WHILE = "do while";
  private static final String NL_FOR = "for";
  private static final String NL_FOR_IN = "for in";
  private static final String NL_IF = "if";
  private static final String NL_RETURN = "return";
  private static final String NL_SWITCH = "switch";
  private static final String NL_WHILE = "while";
  private static final String NL_WITH = "with";
  private static final String NL_BLOCK = "Block";
  private static final String NL_SIMPLE = "Simple";

  /**
   * Holds the result of the current accept call. Each visit overwrites it with the flag for the
   * visited node's class.
   */
  private boolean accept;
  /**
   * Number of leaf type entries passed through setBits. It is zero until the constructor processes
   * at least one leaf.
   */
  private int bits = 0;

  // primary expressions
  private boolean _boolean = false;
  private boolean _number = false;
  private boolean _null = false;
  private boolean _string = false;
  private boolean _regexp = false;
  private boolean _function = false;
  private boolean _variable = false;
  private boolean _reference = false;
  /**
   * Final and false, and no name in setBits enables it, so parenthesised expressions are never
   * accepted.
   */
  private final boolean _parenExpr = false;

  // unary expressions
  private boolean _unaryPlusExpr = false;
  private boolean _negateExpr = false;
  private boolean _bitNotExpr = false;
  private boolean _truthNotExpr = false;
  private boolean _preDecrementExpr = false;
  private boolean _preIncrementExpr = false;
  private boolean _postDecrementExpr = false;
  private boolean _postIncrementExpr = false;

  // logical and relational expressions
  private boolean _truthAndExpr = false;
  private boolean _truthOrExpr = false;
  private boolean _LTExpr = false;
  private boolean _LEExpr = false;
  private boolean _GTExpr = false;
  private boolean _GEExpr = false;
  private boolean _instanceofExpr = false;
  private boolean _inExpr = false;
  private boolean _EQExpr = false;
  private boolean _NEExpr = false;
  private boolean _EEQExpr = false;
  private boolean _NEEExpr = false;
  private boolean _compoundExpr = false;

  // arithmetic expressions
  private boolean _bitAndExpr = false;
  private boolean _bitXorExpr = false;
  private boolean _bitIorExpr = false;
  private boolean _plusExpr = false;
  private boolean _minusExpr = false;
  private boolean _multExpr = false;
  private boolean _divExpr = false;
  private boolean _modExpr = false;
  private boolean _lShiftExpr = false;
  private boolean _rShiftExpr = false;
  private boolean _zeroRShiftExpr = false;

  // assignment expressions
  private boolean _modifyExpr = false;
  private boolean _plusModifyExpr = false;
  private boolean _minusModifyExpr = false;
  private boolean _multModifyExpr = false;
  private boolean _divModifyExpr = false;
  private boolean _modModifyExpr = false;
  private boolean _andModifyExpr = false;
  private boolean _xorModifyExpr = false;
  private boolean _iorModifyExpr = false;
  private boolean _lShiftModifyExpr = false;
  private boolean _rShiftModifyExpr = false;
  private boolean _zeroRShiftModifyExpr = false;

  // other expressions
  private boolean _newExpr = false;
  private boolean _arrayRef = false;
  private boolean _componentRef = false;
  private boolean _callExpr = false;
  private boolean _deleteExpr = false;
  private boolean _voidExpr = false;
  private boolean _typeofExpr = false;
  private boolean _condExpr = false;

  // statements
  private boolean _ifStmt = false;
  private final boolean _labelStmt = false;
  private boolean _switchStmt = false;
  private boolean _blockStmt = false;
  private boolean _whileStmt = false;
  private boolean _returnStmt = false;
  private boolean _compoundStmt = false;
  private boolean _doWhileStmt = false;
  private boolean _breakStmt = false;
  private boolean _continueStmt = false;
  private boolean _withStmt = false;
  /**
   * Final and false, and no name enables it, so var statements are never accepted.
   */
  private final boolean _varStmt = false;
  private boolean _forStmt = false;
  private boolean _forInStmt = false;

  // others
  private final boolean _this = false;
  private boolean _objectLiteral = false;
  private boolean _arrayLiteral = false;
  /**
   * Final and false, and no name enables it. Text labels are refused whether met alone or inside a
   * LabelStmt.
   */
  private final boolean _textLabel = false;
  private boolean _caseLabel = false;
  private boolean _defaultLabel = false;

  // visitors
  /**
   * Visitor for ParenExpr nodes.
   * @param n the ParenExpr node
   */
  public void visit(ParenExpr n) {
    // Always false, so parenthesised expressions are refused.
    accept = _parenExpr;
  }

  /**
   * Visitor for UnaryPlusExpr nodes.
   * @param n the UnaryPlusExpr node
   */
  public void visit(UnaryPlusExpr n) {
    accept = _unaryPlusExpr;
  }

  /**
   * Visitor for NegateExpr nodes.
   * @param n the NegateExpr node
   */
  public void visit(NegateExpr n) {
    accept = _negateExpr;
  }

  /**
   * Visitor for BitNotExpr nodes.
   * @param n the BitNotExpr node
   */
  public void visit(BitNotExpr n) {
    accept = _bitNotExpr;
  }

  /**
   * Visitor for TruthNotExpr nodes.
   * @param n the TruthNotExpr node
   */
  public void visit(TruthNotExpr n) {
    accept = _truthNotExpr;
  }

  /**
   * Visitor for PreDecrementExpr nodes.
   * @param n the PreDecrementExpr node
   */
  public void visit(PreDecrementExpr n) {
    accept = _preDecrementExpr;
  }

  /**
   * Visitor for PreIncrementExpr nodes.
   * @param n the PreIncrementExpr node
   */
  public void visit(PreIncrementExpr n) {
    accept = _preIncrementExpr;
  }

  /**
   * Visitor for PostDecrementExpr nodes.
   * @param n the PostDecrementExpr node
   */
  public void visit(PostDecrementExpr n) {
    accept = _postDecrementExpr;
  }

  /**
   * Visitor for PostIncrementExpr nodes.
   * @param n the PostIncrementExpr node
   */
  public void visit(PostIncrementExpr n) {
    accept = _postIncrementExpr;
  }

  /**
   * Visitor for TruthAndExpr nodes.
   * @param n the TruthAndExpr node
   */
  public void visit(TruthAndExpr n) {
    accept = _truthAndExpr;
  }

  /**
   * Visitor for TruthOrExpr nodes.
   * @param n the TruthOrExpr node
   */
  public void visit(TruthOrExpr n) {
    accept = _truthOrExpr;
  }

  /**
   * Visitor for LTExpr nodes.
   * @param n the LTExpr node
   */
  public void visit(LTExpr n) {
    accept = _LTExpr;
  }

  /**
   * Visitor for LEExpr nodes.
   * @param n the LEExpr node
   */
  public void visit(LEExpr n) {
    accept = _LEExpr;
  }

  /**
   * Visitor for GTExpr nodes.
   * @param n the GTExpr node
   */
  public void visit(GTExpr n) {
    accept = _GTExpr;
  }

  /**
   * Visitor for GEExpr nodes.
   * @param n the GEExpr node
   */
  public void visit(GEExpr n) {
    accept = _GEExpr;
  }

  /**
   * Visitor for InstanceofExpr nodes.
   * @param n the InstanceofExpr node
   */
  public void visit(InstanceofExpr n) {
    accept = _instanceofExpr;
  }

  /**
   * Visitor for InExpr nodes.
   * @param n the InExpr node
   */
  public void visit(InExpr n) {
    accept = _inExpr;
  }

  /**
   * Visitor for EQExpr nodes.
   * @param n the EQExpr node
   */
  public void visit(EQExpr n) {
    accept = _EQExpr;
  }

  /**
   * Visitor for NEExpr nodes.
   * @param n the NEExpr node
   */
  public void visit(NEExpr n) {
    accept = _NEExpr;
  }

  /**
   * Visitor for EEQExpr nodes.
   * @param n the EEQExpr node
   */
  public void visit(EEQExpr n) {
    accept = _EEQExpr;
  }

  /**
   * Visitor for NEEExpr nodes.
   * @param n the NEEExpr node
   */
  public void visit(NEEExpr n) {
    accept = _NEEExpr;
  }

  /**
   * Visitor for CompoundExpr nodes.
   * @param n the CompoundExpr node
   */
  public void visit(CompoundExpr n) {
    accept = _compoundExpr;
  }

  /**
   * Visitor for BitAndExpr nodes.
   * @param n the BitAndExpr node
   */
  public void visit(BitAndExpr n) {
    accept = _bitAndExpr;
  }

  /**
   * Visitor for BitXorExpr nodes.
   * @param n the BitXorExpr node
   */
  public void visit(BitXorExpr n) {
    accept = _bitXorExpr;
  }

  /**
   * Visitor for BitIorExpr nodes.
   * @param n the BitIorExpr node
   */
  public void visit(BitIorExpr n) {
    accept = _bitIorExpr;
  }

  /**
   * Visitor for PlusExpr nodes.
   * @param n the PlusExpr node
   */
  public void visit(PlusExpr n) {
    accept = _plusExpr;
  }

  /**
   * Visitor for MinusExpr nodes.
   * @param n the MinusExpr node
   */
  public void visit(MinusExpr n) {
    accept = _minusExpr;
  }

  /**
   * Visitor for MultExpr nodes.
   * @param n the MultExpr node
   */
  public void visit(MultExpr n) {
    accept = _multExpr;
  }

  /**
   * Visitor for DivExpr nodes.
   * @param n the DivExpr node
   */
  public void visit(DivExpr n) {
    accept = _divExpr;
  }

  /**
   * Visitor for ModExpr nodes.
   * @param n the ModExpr node
   */
  public void visit(ModExpr n) {
    accept = _modExpr;
  }

  /**
   * Visitor for LShiftExpr nodes.
   * @param n the LShiftExpr node
   */
  public void visit(LShiftExpr n) {
    accept = _lShiftExpr;
  }

  /**
   * Visitor for RShiftExpr nodes.
   * @param n the RShiftExpr node
   */
  public void visit(RShiftExpr n) {
    accept = _rShiftExpr;
  }

  /**
   * Visitor for ZeroRShiftExpr nodes.
   * @param n the ZeroRShiftExpr node
   */
  public void visit(ZeroRShiftExpr n) {
    accept = _zeroRShiftExpr;
  }

  /**
  *  Visitor for ModifyExpr nodes.
  *  @param n the ModifyExpr node
  */
  public void visit(ModifyExpr n) {
    accept = _modifyExpr;
  }

  /**
   * Visitor for PlusModifyExpr nodes.
   * @param n the PlusModifyExpr node
   */
  public void visit(PlusModifyExpr n) {
    accept = _plusModifyExpr;
  }

  /**
   * Visitor for MinusModifyExpr nodes.
   * @param n the MinusModifyExpr node
   */
  public void visit(MinusModifyExpr n) {
    accept = _minusModifyExpr;
  }

  /**
   * Visitor for MultModifyExpr nodes.
   * @param n the MultModifyExpr node
   */
  public void visit(MultModifyExpr n) {
    accept = _multModifyExpr;
  }

  /**
   * Visitor for DivModifyExpr nodes.
   * @param n the DivModifyExpr node
   */
  public void visit(DivModifyExpr n) {
    accept = _divModifyExpr;
  }

  /**
   * Visitor for ModModifyExpr nodes.
   * @param n the ModModifyExpr node
   */
  public void visit(ModModifyExpr n) {
    accept = _modModifyExpr;
  }

  /**
   * Visitor for AndModifyExpr nodes.
   * @param n the AndModifyExpr node
   */
  public void visit(AndModifyExpr n) {
    accept = _andModifyExpr;
  }

  /**
   * Visitor for XorModifyExpr nodes.
   * @param n the XorModifyExpr node
   */
  public void visit(XorModifyExpr n) {
    accept = _xorModifyExpr;
  }

  /**
   * Visitor for IorModifyExpr nodes.
   * @param n the IorModifyExpr node
   */
  public void visit(IorModifyExpr n) {
    accept = _iorModifyExpr;
  }

  /**
   * Visitor for LShiftModifyExpr nodes.
   * @param n the LShiftModifyExpr node
   */
  public void visit(LShiftModifyExpr n) {
    accept = _lShiftModifyExpr;
  }

  /**
   * Visitor for RShiftModifyExpr nodes.
   * @param n the RShiftModifyExpr node
   */
  public void visit(RShiftModifyExpr n) {
    accept = _rShiftModifyExpr;
  }

  /**
   * Visitor for ZeroRShiftModifyExpr nodes.
   * @param n the ZeroRShiftModifyExpr node
   */
  public void visit(ZeroRShiftModifyExpr n) {
    accept = _zeroRShiftModifyExpr;
  }

  /**
   * Visitor for NewExpr nodes.
   * @param n the NewExpr node
   */
  public void visit(NewExpr n) {
    accept = _newExpr;
  }

  /**
   * Visitor for VarRef nodes (the "Reference" node type).
   * @param n the VarRef node
   */
  public void visit(VarRef n) {
    // VarRef is enabled by the name "Reference", not "Variable".
    accept = _reference;
  }

  /**
   * Visitor for ArrayRef nodes.
   * @param n the ArrayRef node
   */
  public void visit(ArrayRef n) {
    accept = _arrayRef;
  }

  /**
   * Visitor for ComponentRef nodes.
   * @param n the ComponentRef node
   */
  public void visit(ComponentRef n) {
    accept = _componentRef;
  }

  /**
   * Visitor for CallExpr nodes.
   * @param n the CallExpr node
   */
  public void visit(CallExpr n) {
    accept = _callExpr;
  }

  /**
   * Visitor for DeleteExpr nodes.
   * @param n the DeleteExpr node
   */
  public void visit(DeleteExpr n) {
    accept = _deleteExpr;
  }

  /**
   * Visitor for VoidExpr nodes.
   * @param n the VoidExpr node
   */
  public void visit(VoidExpr n) {
    accept = _voidExpr;
  }

  /**
   * Visitor for TypeofExpr nodes.
   * @param n the TypeofExpr node
   */
  public void visit(TypeofExpr n) {
    accept = _typeofExpr;
  }

  /**
   * Visitor for CondExpr nodes.
   * @param n the CondExpr node
   */
  public void visit(CondExpr n) {
    accept = _condExpr;
  }

  /**
   * Visitor for IfStmt nodes.
   * @param n the IfStmt node
   */
  public void visit(IfStmt n) {
    accept = _ifStmt;
  }

  /**
   * Visitor for LabelStmt nodes.
   * @param n the LabelStmt node
   * @throws IllegalArgumentException if label is unknown
   */
  public void visit(LabelStmt n) throws IllegalArgumentException {
    // A label statement is judged by the kind of its label, not as a statement. It therefore
    // shares the case and default flags with the standalone label visits below.
    if (n.getLabel() instanceof CaseLabel) {
      accept = _caseLabel;
    } else if (n.getLabel() instanceof DefaultLabel) {
      accept = _defaultLabel;
    } else if (n.getLabel() instanceof TextLabel) {
      // _textLabel is final and false, so a statement carrying a text label is never accepted.
      accept = _textLabel;
    } else {
      // Any other label kind throws, and the exception propagates out of accept.
      throw new IllegalArgumentException(NL_UNKNOWN_LABEL_STMT);
    }
  }

  /**
   * Visitor for SwitchStmt nodes.
   * @param n the SwitchStmt node
   */
  public void visit(SwitchStmt n) {
    accept = _switchStmt;
  }

  /**
   * Visitor for BlockStmt nodes.
   * @param n the BlockStmt node
   */
  public void visit(BlockStmt n) {
    accept = _blockStmt;
  }

  /**
   * Visitor for WhileStmt nodes.
   * @param n the WhileStmt node
   */
  public void visit(WhileStmt n) {
    accept = _whileStmt;
  }

  /**
  *  Visitor for ReturnStmt nodes.
  *  @param n the ReturnStmt node
  */
  public void visit(ReturnStmt n) {
    accept = _returnStmt;
  }

  /**
   * Visitor for CompoundStmt nodes.
   * @param n the CompoundStmt node
   */
  public void visit(CompoundStmt n) {
    accept = _compoundStmt;
  }

  /**
   * Visitor for DoWhileStmt nodes.
   * @param n the DoWhileStmt node
   */
  public void visit(DoWhileStmt n) {
    accept = _doWhileStmt;
  }

  /**
  *  Visitor for BreakStmt nodes.
  *  @param n the BreakStmt node
  */
  public void visit(BreakStmt n) {
    accept = _breakStmt;
  }

  /**
   * Visitor for ContinueStmt nodes.
   * @param n the ContinueStmt node
   */
  public void visit(ContinueStmt n) {
    accept = _continueStmt;
  }

  /**
   * Visitor for WithStmt nodes.
   * @param n the WithStmt node
   */
  public void visit(WithStmt n) {
    accept = _withStmt;
  }

  /**
   * Visitor for VarStmt nodes.
   * @param n the VarStmt node
   */
  public void visit(VarStmt n) {
    // Always false, so var statements are refused.
    accept = _varStmt;
  }

  /**
   * Visitor for ForStmt nodes.
   * @param n the ForStmt node
   */
  public void visit(ForStmt n) {
    accept = _forStmt;
  }

  /**
   * Visitor for ForInStmt nodes.
   * @param n the ForInStmt node
   */
  public void visit(ForInStmt n) {
    accept = _forInStmt;
  }



  /**
  *  Visitor for VarDecl nodes (the "Variable" node type).
  *  @param n the VarDecl node
  */
  public void visit(VarDecl n) {
    // VarDecl is enabled by the name "Variable". VarRef uses "Reference".
    accept = _variable;
  }

  /**
  *  Visitor for FunctionDecl nodes.
  *  @param n the FunctionDecl node
  */
  public void visit(FunctionDecl n) {
    accept = _function;
  }

  /**
   * Visitor for ThisDecl nodes.
   * @param n the ThisDecl node
   */
  public void visit(ThisDecl n) {
    // Always false, so ThisDecl nodes are refused.
    accept = _this;
  }

  /**
  *  Visitor for NullConstant nodes.
  *  @param n the NullConstant node
  */
  public void visit(NullConstant n) {
    accept = _null;
  }

  /**
  *  Visitor for TrueConstant nodes.
  *  @param n the TrueConstant node
  */
  public void visit(TrueConstant n) {
    // True and false constants share one flag, which is set by "boolean Constant".
    accept = _boolean;
  }

  /**
  *  Visitor for FalseConstant nodes.
  *  @param n the FalseConstant node
  */
  public void visit(FalseConstant n) {
    // Same flag as TrueConstant, so both boolean constants are always allowed or refused together.
    accept = _boolean;
  }

  /**
  *  Visitor for StringConstant nodes.
  *  @param n the StringConstant node
  */
  public void visit(StringConstant n) {
    accept = _string;
  }

  /**
  *  Visitor for RegexpConstant nodes.
  *  @param n the RegexpConstant node
  */
  public void visit(RegexpConstant n) {
    accept = _regexp;
  }

  /**
  *  Visitor for NumberConstant nodes.
  *  @param n the NumberConstant node
  */
  public void visit(NumberConstant n) {
    accept = _number;
  }

  /**
  *  Visitor for ObjectLiteral nodes.
  *  @param n the ObjectLiteral node
  */
  public void visit(ObjectLiteral n) {
    accept = _objectLiteral;
  }


  /**
  *  Visitor for ArrayLiteral nodes.
  *  @param n the ArrayLiteral node
  */
  public void visit(ArrayLiteral n) {
    accept = _arrayLiteral;
  }

  // Visitor for Labels
  /**
  *  Visitor for TextLabel.
  *  @param t the TextLabel instance
  */
  public void visit(TextLabel t) {
    // Always false, so text labels are refused.
    accept = _textLabel;
  }

  /**
  *  Visitor for CaseLabel.
  *  @param t the CaseLabel instance
  */
  public void visit(CaseLabel t) {
    accept = _caseLabel;
  }

  /**
  *  Visitor for DefaultLabel.
  *  @param t the DefaultLabel instance
  */
  public void visit(DefaultLabel t) {
    accept = _defaultLabel;
  }

  /**
   * Recursively set appropriate node bits based on allowable child names.
   * @param node the Node
   */
  public void setBits(AnyNode node) {
    // Groups are flattened recursively, so nesting depth has no effect on which flags end up set.
    if (node instanceof GroupNode) {
      for (Enumeration enumr = ((GroupNode)node).getChildren();
            enumr.hasMoreElements(); ) {
        setBits((AnyNode)enumr.nextElement());
      }
      return;
    }
    // This counts leaf entries, not distinct types. Group nodes add nothing themselves, and a name
    // listed twice adds 2. Only the comparison with zero in accept reads it. Example: the type
    // "a+b" plus a group holding "if" and "while" gives bits 3.
    bits++;
    String name = node.getName();

    // Names are matched case-insensitively against the NL_ strings, so "IF" and "if" set the same
    // flag. A null name throws NullPointerException here. Every test is an exact match, so the
    // order of this chain does not matter. For example, "for in" never matches "for", and "a>>>b"
    // never matches "a>>b".
    if (name.equalsIgnoreCase(NL_BOOLEAN_CONSTANT)) {
      _boolean = true;
    } else if (name.equalsIgnoreCase(NL_ARRAY_LITERAL)) {
      _arrayLiteral = true;
    } else if (name.equalsIgnoreCase(NL_NUMBER_CONSTANT)) {
      _number = true;
    } else if (name.equalsIgnoreCase(NL_NULL)) {
      _null = true;
    } else if (name.equalsIgnoreCase(NL_STRING_CONSTANT)) {
      _string = true;
    } else if (name.equalsIgnoreCase(NL_REGEXP_CONSTANT)) {
      _regexp = true;
    } else if (name.equalsIgnoreCase(NL_OBJECT_LITERAL)) {
      _objectLiteral = true;
    } else if (name.equalsIgnoreCase(NL_FUNCTION)) {
      _function = true;
    } else if (name.equalsIgnoreCase(NL_REFERENCE)) {
      _reference = true;
    } else if (name.equalsIgnoreCase(NL_VARIABLE)) {
      _variable = true;
    } else if (name.equalsIgnoreCase(NL_EQ)) {
      // Plain "a=b" maps to ModifyExpr. Each compound assignment below has its own flag, so
      // allowing "a=b" does not allow "a+=b".
      _modifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_PL_EQ)) {
      _plusModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_MI_EQ)) {
      _minusModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_DIV_EQ)) {
      _divModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_MUL_EQ)) {
      _multModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_MOD_EQ)) {
      _modModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_AMP_EQ)) {
      _andModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_CARET_EQ)) {
      _xorModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_BAR_EQ)) {
      _iorModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_LS_EQ)) {
      _lShiftModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_RS_EQ)) {
      _rShiftModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_ZRS_EQ)) {
      _zeroRShiftModifyExpr = true;
    } else if (name.equalsIgnoreCase(NL_OF)) {
      // "a(b)" names a call expression.
      _callExpr = true;
    } else if (name.equalsIgnoreCase(NL_PRE_DEC)) {
      _preDecrementExpr = true;
    } else if (name.equalsIgnoreCase(NL_PRE_INC)) {
      _preIncrementExpr = true;
    } else if (name.equalsIgnoreCase(NL_POST_DEC)) {
      _postDecrementExpr = true;
    } else if (name.equalsIgnoreCase(NL_POST_INC)) {
      _postIncrementExpr = true;
    } else if (name.equalsIgnoreCase(NL_TIL)) {
      _bitNotExpr = true;
    } else if (name.equalsIgnoreCase(NL_BAR)) {
      _bitIorExpr = true;
    } else if (name.equalsIgnoreCase(NL_AMP)) {
      _bitAndExpr = true;
    } else if (name.equalsIgnoreCase(NL_CARET)) {
      _bitXorExpr = true;
    } else if (name.equalsIgnoreCase(NL_EQUAL)) {
      _EQExpr = true;
    } else if (name.equalsIgnoreCase(NL_NOT_EQ)) {
      _NEExpr = true;
    } else if (name.equalsIgnoreCase(NL_EQUIV)) {
      _EEQExpr = true;
    } else if (name.equalsIgnoreCase(NL_NOT_EQUIV)) {
      _NEEExpr = true;
    } else if (name.equalsIgnoreCase(NL_LT)) {
      _LTExpr = true;
    } else if (name.equalsIgnoreCase(NL_LT_EQ)) {
      _LEExpr = true;
    } else if (name.equalsIgnoreCase(NL_GT)) {
      _GTExpr = true;
    } else if (name.equalsIgnoreCase(NL_GT_EQ)) {
      _GEExpr = true;
    } else if (name.equalsIgnoreCase(NL_INSTANCEOF)) {
      _instanceofExpr = true;
    } else if (name.equalsIgnoreCase(NL_IN)) {
      _inExpr = true;
    } else if (name.equalsIgnoreCase(NL_NOT)) {
      _truthNotExpr = true;
    } else if (name.equalsIgnoreCase(NL_AND)) {
      _truthAndExpr = true;
    } else if (name.equalsIgnoreCase(NL_OR)) {
      _truthOrExpr = true;
    } else if (name.equalsIgnoreCase(NL_DOT)) {
      // "a.b" maps to ComponentRef, and "a[b]" just below maps to ArrayRef.
      _componentRef = true;
    } else if (name.equalsIgnoreCase(NL_INDEX)) {
      _arrayRef = true;
    } else if (name.equalsIgnoreCase(NL_COMMA)) {
      // "a,b" enables CompoundExpr, the comma expression. CompoundStmt is a separate flag, set by
      // "Simple".
      _compoundExpr = true;
    } else if (name.equalsIgnoreCase(NL_BOOL_EXP)) {
      // "a?b:c" enables CondExpr.
      _condExpr = true;
    } else if (name.equalsIgnoreCase(NL_DELETE)) {
      _deleteExpr = true;
    } else if (name.equalsIgnoreCase(NL_NEW)) {
      _newExpr = true;
    } else if (name.equalsIgnoreCase(NL_TYPEOF)) {
      _typeofExpr = true;
    } else if (name.equalsIgnoreCase(NL_VOID)) {
      _voidExpr = true;
    } else if (name.equalsIgnoreCase(NL_POS)) {
      _unaryPlusExpr = true;
    } else if (name.equalsIgnoreCase(NL_NEG)) {
      _negateExpr = true;
    } else if (name.equalsIgnoreCase(NL_SUM)) {
      _plusExpr = true;
    } else if (name.equalsIgnoreCase(NL_DIFF)) {
      _minusExpr = true;
    } else if (name.equalsIgnoreCase(NL_PROD)) {
      _multExpr = true;
    } else if (name.equalsIgnoreCase(NL_RATIO)) {
      _divExpr = true;
    } else if (name.equalsIgnoreCase(NL_REMAIN)) {
      _modExpr = true;
    } else if (name.equalsIgnoreCase(NL_L_SH)) {
      _lShiftExpr = true;
    } else if (name.equalsIgnoreCase(NL_R_SH)) {
      _rShiftExpr = true;
    } else if (name.equalsIgnoreCase(NL_Z_R_SH)) {
      _zeroRShiftExpr = true;
    } else if (name.equalsIgnoreCase(NL_BREAK)) {
      _breakStmt = true;
    } else if (name.equalsIgnoreCase(NL_CASE)) {
      // "case" and "default" set the label flags. These flags are read both for standalone labels
      // and for LabelStmt nodes.
      _caseLabel = true;
    } else if (name.equalsIgnoreCase(NL_CONTINUE)) {
      _continueStmt = true;
    } else if (name.equalsIgnoreCase(NL_DEFAULT)) {
      _defaultLabel = true;
    } else if (name.equalsIgnoreCase(NL_DO_WHILE)) {
      _doWhileStmt = true;
    } else if (name.equalsIgnoreCase(NL_FOR)) {
      _forStmt = true;
    } else if (name.equalsIgnoreCase(NL_FOR_IN)) {
      _forInStmt = true;
    } else if (name.equalsIgnoreCase(NL_IF)) {
      _ifStmt = true;
    } else if (name.equalsIgnoreCase(NL_RETURN)) {
      _returnStmt = true;
    } else if (name.equalsIgnoreCase(NL_SWITCH)) {
      _switchStmt = true;
    } else if (name.equalsIgnoreCase(NL_WHILE)) {
      _whileStmt = true;
    } else if (name.equalsIgnoreCase(NL_WITH)) {
      _withStmt = true;
    } else if (name.equalsIgnoreCase(NL_BLOCK)) {
      // "Block" enables BlockStmt, while "Simple" below enables CompoundStmt.
      _blockStmt = true;
    } else if (name.equalsIgnoreCase(NL_SIMPLE)) {
      _compoundStmt = true;
    } else {
      // A name not listed above throws IllegalArgumentException. Flags and bits already set by
      // earlier entries are not rolled back.
      throw new IllegalArgumentException(
          WebtoolConstants.get(
              "unknown.node.type.compound", name));
    }
  }

  /**
  *  Return true if node can be inserted or replaced at rule component.
  *  @param node the Node to check
  *  @return true if tool spec allows node to be chosen
  */
  public boolean accept(Object node) {
    // Zero bits means the component listed no leaf types, either none at all or only empty groups.
    // In that case the chooser accepts only null, meaning "choose nothing", and rejects every
    // node.
    if (bits == 0) {
      if (node == null) {
        return true;
      }
      return false;
    }
    // Once at least one type has been configured, null is never accepted.
    if (node == null) {
      return false;
    }
    // Reset before dispatch so that a non-Node argument returns false rather than the result left
    // over from the previous call.
    accept = false;
    if (node instanceof Node) {
      ((Node)node).visit(this);
    } else {
      // A non-Node object never reaches the visitor. After the firewall call, the reset value
      // false is returned.
      AppLogger.firewall("");
    }
    return accept;
  }

  /**
   * Leaves bits at 0, so accept returns true only for null.
   */
  ECMAChooser() {
  }

  ECMAChooser(NodeComponent nc) {
    // Each type entry must be an AnyNode, or the cast fails. Flags only accumulate, so the order
    // and repetition of entries do not change which types are allowed.
    for (Enumeration enumr = nc.getTypes().elements();
          enumr.hasMoreElements(); ) {
      setBits((AnyNode)enumr.nextElement());
    }
  }
}
